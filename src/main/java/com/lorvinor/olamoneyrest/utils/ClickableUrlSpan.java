/*
 * A link span that, when tapped and its URL is not null, logs the click through EventTagger and
 * then opens the URL with Utils.openUrl, using the tapped view's context.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

public class ClickableUrlSpan extends NoUnderlineUrlSpan {
    public ClickableUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View view) {
        String url = getURL();
        if (url != null) {
            EventTagger.trackTextLinkClicked(url, null);
            Utils.openUrl(view.getContext(), null, null, url, null, -1);
        }
    }
}
