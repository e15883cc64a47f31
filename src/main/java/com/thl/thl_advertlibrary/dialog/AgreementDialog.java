/*
 * A dialog that the user cannot cancel, built from a layout the caller chooses. On creation it
 * hands tv_content's text to the listener for styling. The agree and disagree buttons each dismiss
 * it, then call onConfirm or onCancel.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;

/**
 * The user-agreement dialog: its text goes to the listener to be made clickable, and each button
 * closes it and reports the choice.
 */
public class AgreementDialog extends Dialog {
    private final int layoutId;
    private final OnAgreementDialogListener listener;

    public AgreementDialog(Context context, int layoutId, OnAgreementDialogListener listener) {
        super(context);
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_content, bt_agree and bt_disagree. If one is missing,
        // findViewById returns null and onCreate throws.
        setContentView(layoutId);
        // Back presses and taps outside do not close it, so one of the two buttons must be chosen.
        setCancelable(false);
        TextView tvContent = findViewById(R.id.tv_content);
        listener.initSpannableString(tvContent, tvContent.getText().toString());
        findViewById(R.id.bt_agree).setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so the callback starts with no dialog
            // on screen.
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.bt_disagree).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }

    public interface OnAgreementDialogListener {
        void onConfirm();

        void onCancel();

        void initSpannableString(TextView tv, String content);
    }
}
