package com.lorvinor.customer.utils;

import android.content.Context;

/**
 * The message dialog under the name the older booking screens use: everything of
 * {@link DialogHelper2}, plus an action told when the dialog's button is tapped and a dialog with
 * two calls to action.
 */
public class DialogHelper extends DialogHelper2 {

    /** Told when the button of a one-button dialog is tapped. */
    public interface ActionListener {
        void onAction();
    }

    public DialogHelper(Context context) {
        super(context);
    }

    public void showMessage(String title, String message) {
        showDialog(title, message);
    }

    public void setActionListener(final ActionListener listener) {
        setOkListener(listener == null ? null : new OkListener() {
            @Override
            public void onOk() {
                listener.onAction();
            }
        });
    }

    /** Told which button of a confirmation is tapped. */
    public interface DialogActionListener extends DialogListener {
    }

    /** Told when the dialog goes. */
    public interface DialogDismissListener extends DismissListener {
    }

    public void setActionListener(DialogActionListener listener) {
        setDialogListener(listener);
    }

    /** A confirmation: the positive button is reported as positive, the negative one as negative. */
    public void showConfirmation(String title, String message, String positive, String negative) {
        showYesNo(title, message, positive, negative);
    }

    /** Two calls to action: the primary one is reported as positive, the secondary as negative. */
    public void showTwoCtaDialog(String title, String message, String primaryCta, String secondaryCta) {
        showYesNo(title, message, primaryCta, secondaryCta);
    }
}
