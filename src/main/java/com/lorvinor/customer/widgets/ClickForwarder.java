package com.lorvinor.customer.widgets;

import android.view.View;

/**
 * The click listener a CtaButton installs on itself: it hands each click to the button, which
 * passes it on to the listener set through setOnClickListener.
 */
class ClickForwarder implements View.OnClickListener {

    private final CtaButton button;

    ClickForwarder(CtaButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.dispatchClick(v);
    }
}
