/*
 * Forwards each call to LollipopAlertDialog, which builds, shows and returns the dialog; this
 * class keeps no state and adds no logic. showDialog and showTwoButtonDialog make the same call,
 * so they give the same dialog. showSingleButtonDialog goes through showInfoDialog instead, which
 * the back key or a tap outside cannot close.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs of the payment screens; each is shown and returned.
 */
public final class AlertDialogHelper {

    private AlertDialogHelper() {
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
                                         DialogInterface.OnClickListener positiveListener, String negativeText,
                                         DialogInterface.OnClickListener negativeListener) {
        return LollipopAlertDialog.showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, String buttonText,
                                                     DialogInterface.OnClickListener listener) {
        // showInfoDialog sets the dialog non-cancelable, so the button is the user's only way out;
        // with an empty buttonText no button is added and only the caller's dismiss closes it.
        return LollipopAlertDialog.showInfoDialog(context, title, message, buttonText, listener);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String positiveText,
                                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                                  DialogInterface.OnClickListener negativeListener) {
        // Same call as showDialog: a button whose text is empty is left out, and a null listener
        // makes its button just close the dialog.
        return LollipopAlertDialog.showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }
}
