/*
 * Built from two private helpers: builder sets the title and message only when they are non-empty,
 * and show creates and shows the result. Each public method adds its buttons, a custom view or a
 * cancelable flag to that builder and then calls show. showAlert, show(...) and the four-argument
 * showMessageDialog all lead to the five-argument showMessageDialog. showProgressDialog builds its
 * own spinner layout and does not go through builder.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Material-style alert dialogs of the wallet. Each method builds the dialog, shows it and returns
 * it. An empty title or button text leaves that part out; a null listener just dismisses.
 */
public final class LollipopAlertDialog {

    private LollipopAlertDialog() {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. The layout and view dialogs pass a null message,
     * so their custom view stands without a message area.
     */
    private static AlertDialog.Builder builder(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        return builder;
    }

    /**
     * The dialog is created and shown in one step and returned, so the caller holds the handle it
     * needs to dismiss it later.
     */
    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A message with one button.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, String buttonText,
                                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = builder(context, title, message);
        if (!TextUtils.isEmpty(buttonText)) {
            // With an empty buttonText no button is added, and only the back key or an outside tap
            // closes the dialog. A null listener makes the button just close it.
            builder.setPositiveButton(buttonText, listener);
        }
        return show(builder);
    }

    /**
     * Passes a null listener, so the button only closes the dialog.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, String buttonText) {
        return showMessageDialog(context, title, message, buttonText, null);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String buttonText,
                                        DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, title, message, buttonText, listener);
    }

    public static AlertDialog show(Context context, String title, String message, String buttonText,
                                   DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, title, message, buttonText, listener);
    }

    /**
     * Like showMessageDialog, but the user must press the button to close it.
     */
    public static AlertDialog showInfoDialog(Context context, String title, String message, String buttonText,
                                             DialogInterface.OnClickListener listener) {
        // setCancelable(false) blocks the back key and outside taps. With an empty buttonText the
        // dialog has no button, and only the caller's dismiss closes it.
        AlertDialog.Builder builder = builder(context, title, message).setCancelable(false);
        if (!TextUtils.isEmpty(buttonText)) {
            builder.setPositiveButton(buttonText, listener);
        }
        return show(builder);
    }

    /**
     * A message with a positive and a negative button.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
                                         DialogInterface.OnClickListener positiveListener, String negativeText,
                                         DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = builder(context, title, message);
        // The two buttons are checked separately. An empty positiveText with a negativeText gives
        // a dialog with only a negative button, and two empty texts give one with none.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return show(builder);
    }

    public static AlertDialog showConfirmationDialog(Context context, String title, String message, String positiveText,
                                                     DialogInterface.OnClickListener positiveListener, String negativeText,
                                                     DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Same as showDialog, except the caller decides whether back and outside taps may close
        // the dialog.
        AlertDialog.Builder builder = builder(context, title, message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return show(builder);
    }

    /**
     * Shows the layout layoutId with one button.
     */
    public static AlertDialog showLayoutDialog(Context context, String title, int layoutId, String buttonText,
                                               DialogInterface.OnClickListener listener) {
        // The message is null, so the layout fills the body. setView(int) inflates layoutId when
        // the dialog is created, not here.
        AlertDialog.Builder builder = builder(context, title, null).setView(layoutId);
        if (!TextUtils.isEmpty(buttonText)) {
            builder.setPositiveButton(buttonText, listener);
        }
        return show(builder);
    }

    /**
     * Shows contentView with a positive and a negative button.
     */
    public static AlertDialog showViewDialogFull(Context context, String title, View contentView, String positiveText,
                                                 DialogInterface.OnClickListener positiveListener, String negativeText,
                                                 DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // contentView is added to the dialog, so it must not already belong to another parent, or
        // Android throws IllegalStateException when the dialog is shown.
        AlertDialog.Builder builder = builder(context, title, null).setView(contentView).setCancelable(cancelable);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return show(builder);
    }

    /**
     * A spinner with message that the user cannot dismiss; callers dismiss it when done.
     */
    public static AlertDialog showProgressDialog(Context context, String message) {
        // 24dp is converted to pixels with the screen density; at density 3.0 this is 72 px. The
        // value is used on every side of the layout and as the gap between the spinner and the
        // text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Only left padding is set, to keep the text apart from the spinner; the layout already
        // pads the other sides.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        // There is no title and no button, and the dialog is not cancelable, so it stays until the
        // caller dismisses it.
        return show(new AlertDialog.Builder(context).setView(layout).setCancelable(false));
    }
}
