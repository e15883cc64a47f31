/*
 * A text span that, when tapped, hands its url to the system as a VIEW intent wrapped in a chooser
 * titled by title.
 */
package com.thl.thl_advertlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that opens its url; the title names the chooser.
 */
public class ComplexClickText extends ClickableSpan {
    private final Context context;
    private final String url;
    private final String title;

    public ComplexClickText(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        // The chooser asks the user to pick the handling app each time rather than using a
        // default.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
    }
}
