package com.lorvinor.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A simple message dialog: a title and a message with an OK button, or with yes and no buttons.
 * One dialog shows at a time; showing again replaces the one on screen. The listeners hear the
 * button taps and the dismissal.
 */
public class MessageDialog {

    /** Told when OK is tapped. */
    public interface OkListener {
        void onOk();
    }

    /** Told which of the two buttons is tapped. */
    public interface YesNoListener {
        void onNo();

        void onYes();
    }

    /** Told when the dialog goes away, however it is closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private static final String DEFAULT_OK = "OK";

    private final Context context;
    private AlertDialog dialog;
    private OkListener okListener;
    private YesNoListener yesNoListener;
    private DismissListener dismissListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void setOkListener(OkListener listener) {
        this.okListener = listener;
    }

    public void setYesNoListener(YesNoListener listener) {
        this.yesNoListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void show(String title, String message) {
        showOkWithButton(title, message, DEFAULT_OK);
    }

    public void show(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    public void showOk(String title, String message) {
        showOkWithButton(title, message, DEFAULT_OK);
    }

    public void showMessage(String title, String message) {
        showOkWithButton(title, message, DEFAULT_OK);
    }

    /** Shows the alert; returns this dialog, so that a caller can say what to do once it goes. */
    public MessageDialog showAlert(String title, String message) {
        showOkWithButton(title, message, DEFAULT_OK);
        return this;
    }

    /** Runs the action once the dialog goes (in place of any dismiss listener). */
    public void setOnDismiss(final Runnable action) {
        setDismissListener(action == null ? null : action::run);
    }

    public void showAlert(String title, String message, String button) {
        showOkWithButton(title, message, button);
    }

    /** Title and message with one button, which reports to the OK listener. */
    public void showOkWithButton(String title, String message, String button) {
        AlertDialog.Builder builder = builder(title, message)
                .setPositiveButton(button != null ? button : DEFAULT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (okListener != null) {
                            okListener.onOk();
                        }
                    }
                });
        present(builder);
    }

    /** Title and message with a yes and a no button, which report to the yes/no listener. */
    public void showYesNo(String title, String message, String yes, String no) {
        AlertDialog.Builder builder = builder(title, message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (yesNoListener != null) {
                            yesNoListener.onYes();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (yesNoListener != null) {
                            yesNoListener.onNo();
                        }
                    }
                });
        present(builder);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private AlertDialog.Builder builder(String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true);
    }

    private void present(AlertDialog.Builder builder) {
        // A dialog cannot be shown for a finishing activity.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismiss();
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.show();
    }
}
