package com.lorvinor.customer.utils;

import android.content.Context;

/**
 * A message dialog with one button, whose tap goes to an {@link OnButtonClickListener}.
 */
public class CustomAlertDialog extends MessageDialog {

    /** Told when the dialog's button is tapped. */
    public interface OnButtonClickListener {
        void onOkClick();
    }

    /** A type for the objects that handle this dialog's taps on behalf of a screen. */
    public interface DialogClickListener {
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void setListener(final OnButtonClickListener listener) {
        setOkListener(listener == null ? null : new OkListener() {
            @Override
            public void onOk() {
                listener.onOkClick();
            }
        });
    }
}
