/*
 * Maps the names that the booking and profile screens call onto MessageDialog, with each method
 * forwarding to one base setter or show method, so all of them share one dialog and one set of
 * listeners. Two-button taps reach a DialogListener through a wrapped YesNoListener, where
 * positive means yes and negative means no.
 */
package com.lorvinor.customer.utils;

import android.content.Context;

/**
 * The message dialog as the booking and profile screens call it: one-button dialogs under
 * several names, and two-button dialogs that report to a {@link DialogListener}.
 */
public class DialogHelper2 extends MessageDialog {

    /** Told which of the two buttons is tapped. */
    public interface DialogListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    public DialogHelper2(Context context) {
        super(context);
    }

    public void setDialogListener(final DialogListener listener) {
        // A null listener clears the base listener instead of being wrapped, so later taps report
        // nothing.
        setYesNoListener(listener == null ? null : new YesNoListener() {
            @Override
            public void onNo() {
                listener.onNegativeClick();
            }

            @Override
            public void onYes() {
                listener.onPositiveClick();
            }
        });
    }

    /**
     * This stores the same single yes/no listener as setDialogListener, so calling either one
     * replaces the other.
     */
    public void setListener(DialogListener listener) {
        setDialogListener(listener);
    }

    /**
     * Both dismiss setters replace one shared listener, and the last one set wins.
     */
    public void setOnDismissListener(DismissListener listener) {
        setDismissListener(listener);
    }

    public void setOnDismissAction(DismissListener listener) {
        setDismissListener(listener);
    }

    /**
     * The three OK setters share one listener that the base class reads on each tap, so a listener
     * set after showing still hears the tap.
     */
    public void setOnOkClickListener(OkListener listener) {
        setOkListener(listener);
    }

    public void setOnOkClicked(OkListener listener) {
        setOkListener(listener);
    }

    public void setOnButtonClickListener(OkListener listener) {
        setOkListener(listener);
    }

    public void showDialog(String title, String message) {
        // The button gets the base class's default "OK" label.
        showOk(title, message);
    }

    public void showDialog(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    /** Two buttons: positive, then negative. */
    public void showDialog(String title, String message, String positive, String negative) {
        showYesNo(title, message, positive, negative);
    }

    public void show(String title, String message, String positive, String negative) {
        showYesNo(title, message, positive, negative);
    }

    public void showConfirmDialog(String title, String message, String positive, String negative) {
        showYesNo(title, message, positive, negative);
    }

    /** Two buttons: the secondary (negative) label comes first. */
    public void showTwoButtonDialog(String title, String message, String secondary, String primary) {
        // The arguments are swapped: showTwoButtonDialog(t, m, "Cancel", "Pay") shows "Pay" as the
        // positive button, which reports onPositiveClick.
        showYesNo(title, message, primary, secondary);
    }

    /**
     * This looks and behaves the same as showDialog(title, message).
     */
    public void showErrorDialog(String title, String message) {
        showOk(title, message);
    }

    public void showAlertDialog(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    public void showDialogWithButton(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    public void showSingleButtonDialog(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    public void showInfoDialog(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }
}
