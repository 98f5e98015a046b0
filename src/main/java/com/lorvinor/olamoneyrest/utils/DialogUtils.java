/*
 * Static shortcuts that each make exactly one LollipopAlertDialog call. showAlert and
 * showAlertDialog are the same call: a one-button dialog the user can also close with back or an
 * outside tap. showSingleButtonDialog uses the non-cancelable info dialog.
 * showAlertDialogWithOption lets the caller choose whether the dialog can be cancelled.
 * showTwoButtonDialog gives a positive and a negative button.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shortcuts for the wallet's alert dialogs; each shows the dialog (except createProgressDialog)
 * and returns it so the caller can dismiss it.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A spinner with message, built but not shown.
     */
    public static AlertDialog createProgressDialog(Context context, String message) {
        // showProgressDialog already shows the dialog, so it is dismissed at once. The returned
        // dialog keeps its spinner and text, and the caller calls show() on it when needed.
        AlertDialog dialog = LollipopAlertDialog.showProgressDialog(context, message);
        dialog.dismiss();
        return dialog;
    }

    public static AlertDialog showAlert(Context context, String title, String message, String buttonText,
                                        DialogInterface.OnClickListener listener) {
        return LollipopAlertDialog.showMessageDialog(context, title, message, buttonText, listener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String buttonText,
                                              DialogInterface.OnClickListener listener) {
        return LollipopAlertDialog.showMessageDialog(context, title, message, buttonText, listener);
    }

    public static AlertDialog showAlertDialogWithOption(Context context, String title, String message, String buttonText,
                                                        DialogInterface.OnClickListener listener, boolean cancelable) {
        // A null negative text and listener add no negative button, so the result is a one-button
        // dialog. When cancelable is false, that button (or the caller's dismiss) is the only way
        // to close it.
        return LollipopAlertDialog.showConfirmationDialog(context, title, message, buttonText, listener, null, null, cancelable);
    }

    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, String buttonText,
                                                     DialogInterface.OnClickListener listener) {
        // This dialog cannot be closed with back or an outside tap, unlike showAlert and
        // showAlertDialog.
        return LollipopAlertDialog.showInfoDialog(context, title, message, buttonText, listener);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String positiveText,
                                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                                  DialogInterface.OnClickListener negativeListener) {
        return LollipopAlertDialog.showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }
}
