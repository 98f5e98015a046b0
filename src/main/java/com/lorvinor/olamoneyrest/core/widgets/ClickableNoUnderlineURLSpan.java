/*
 * Extends the no-underline URL span so a click first runs the parent's own click handling, then an
 * optional listener; a null listener leaves only the parent behaviour.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.view.View;

import com.lorvinor.olamoneyrest.utils.NoUnderlineUrlSpan;

public class ClickableNoUnderlineURLSpan extends NoUnderlineUrlSpan {
    private final View.OnClickListener clickListener;

    public ClickableNoUnderlineURLSpan(String url, View.OnClickListener listener) {
        super(url);
        this.clickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

}
