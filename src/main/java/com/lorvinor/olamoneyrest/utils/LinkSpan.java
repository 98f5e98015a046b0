/*
 * Opens a span's URL on click: the URL is passed to LinkUtils.onLinkClicked, then to
 * WebPageLauncher.launch; a null URL does nothing.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

public class LinkSpan extends NoUnderlineUrlSpan {

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url != null) {
            LinkUtils.onLinkClicked(url, null);
            WebPageLauncher.launch(widget.getContext(), null, null, url, null, -1);
        }
    }
}
