/*
 * A styled TextView that counts down five seconds once startCountDown() is called, shows the skip
 * label with the whole seconds left on each tick, and calls the listener's onEnd when time runs
 * out. Its timer is cancelled when the view leaves its window, so onEnd never fires after the view
 * is removed. onStart reaches only a listener set before startCountDown.
 */
package com.thl.thl_advertlibrary.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;

/**
 * The skip button over a Pangle splash: counts down 5 s from startCountDown(), then calls onEnd,
 * unless the view has left its window (the splash has gone) by then.
 */
public class CountdownView extends TextView {
    private static final long DURATION = 5000;
    private CountdownListener countdownListener;
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(24, 12, 24, 12);
        setBackgroundColor(0x99000000);
        setTextColor(Color.WHITE);
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void startCountDown() {
        if (countdownListener != null) {
            countdownListener.onStart();
        }
        timer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up: 5000 ms shows 5, 4200 ms shows 5 and 1000 ms shows 1, so
                // the label never shows 0 before onFinish.
                setText(getContext().getString(R.string.fhad_skip) + " " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                // The field is read when the timer finishes, so a listener set after
                // startCountDown still receives onEnd.
                if (countdownListener != null) {
                    countdownListener.onEnd();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // timer stays null if startCountDown was never called.
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface CountdownListener {
        void onStart();

        void onPause();

        void onEnd();
    }
}
