package com.lorvinor.customer.common.dialog;

import android.content.Context;

/**
 * The button dialog as the shuttle pass screens call it: a header, a message and its buttons.
 */
public class AlertDialog2 extends MultiButtonDialog {

    public AlertDialog2(Context context) {
        super(context);
    }

    public void setHeader(String header) {
        setTitle(header);
    }

    /**
     * The text of the dialog's button; each call adds one.
     */
    public void setButtonText(String text) {
        addButton(text);
    }

    public void setPositiveText(String text) {
        addButton(text);
    }
}
