/*
 * Static helpers for the UPI screens: random request ids, turning a Volley error body into an
 * HttpsErrorCodes object and its message, building non-cancelable dialogs from library layouts,
 * hiding the soft keyboard, and showing text on a TextView for a limited time. parseErrorCodes
 * feeds getErrorMessage, and createImageDialog hands auto-closing to DialogAutoDismissListener.
 * showTemporaryText stores its pending CountDownTimer in the view's tag, so repeated calls on one
 * view replace the timer instead of adding another. The class keeps no static state.
 */
package com.lorvinor.upi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.upi.UpiDrawableIds;
import com.lorvinor.upi.UpiLayoutIds;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.UpiViewIds;
import com.lorvinor.upi.rest.model.HttpsErrorCodes;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class Utils {
    public static String generateUuid() {
        // Returns a new random version-4 UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    public static String getErrorMessage(Throwable throwable) {
        // Never returns null. It falls back to an empty string when the throwable is not a Volley
        // error with a body, when the body is not valid JSON, or when its text field is null or
        // empty.
        HttpsErrorCodes error = parseErrorCodes(throwable);

        if (error != null && !TextUtils.isEmpty(error.getText())) {
            return error.getText();
        }
        return "";
    }

    public static HttpsErrorCodes parseErrorCodes(Throwable throwable) {
        Gson gson;
        HttpsErrorCodes errorCodes = null;
        // Parses only a VolleyError whose networkResponse and raw data are both present; any other
        // throwable, including null, yields null.
        if (throwable instanceof VolleyError && ((VolleyError) (throwable)).networkResponse != null && ((VolleyError) (throwable)).networkResponse.data != null) {
            // Decodes the bytes with the platform default charset before Gson reads them.
            String json = new String(((VolleyError) (throwable)).networkResponse.data);
            gson = new Gson();
            try {
                errorCodes = gson.fromJson(json, HttpsErrorCodes.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and swallowed, so the caller gets null instead of an
                // exception.
                e.printStackTrace();
            }
        }
        return errorCodes;
    }


    /**
     * Returns null for a null context. Otherwise it returns a built but unshown dialog with the
     * header, the message and an icon chosen by isDismissible: tertiary when true, secondary when
     * false. Neither back press nor an outside touch closes it; closing is left to the button, the
     * auto-dismiss listener or code.
     */
    public static AlertDialog createImageDialog(Context context, final boolean isDismissible, String header, String text, final DialogInterface.OnClickListener clickListener) {
        if (context == null) {
            return null;
        }
        final AlertDialog dialog;
        View dialogView = null;
        final TextView okButton;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because setView attaches the view to the dialog later.
        dialogView = inflater.inflate(UpiLayoutIds.imageDialog, null);
        ImageView image = dialogView.findViewById(UpiViewIds.dialogImage);

        int drawable;
        if (isDismissible) {
            drawable = UpiDrawableIds.upiIconTertiary;
        } else {
            drawable = UpiDrawableIds.upiIconSecondary;
        }

        image.setImageResource(drawable);

        TextView headerText = (TextView) dialogView.findViewById(UpiViewIds.dialogHeader);
        headerText.setText(header);
        TextView middleTextView = (TextView) dialogView.findViewById(UpiViewIds.dialogMessage);
        middleTextView.setText(text);
        okButton = (TextView) dialogView.findViewById(UpiViewIds.primaryButton);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();

        if (isDismissible) {
            // no button: the dialog closes itself shortly after it is shown
            okButton.setVisibility(View.GONE);
            // The auto-dismiss listener is attached only when there is a listener to notify; with
            // a null listener no OnShowListener is set.
            if (clickListener != null) {
                dialog.setOnShowListener(new DialogAutoDismissListener(dialog, clickListener));
            }
        } else {
            // Dismisses first, then reports android.R.id.button1, the same value the auto-dismiss
            // path reports, so one listener can serve both modes.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(dialog, android.R.id.button1);
                    }
                }
            });
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returns null for a null context. Otherwise it builds an unshown, non-cancelable dialog with
     * up to three buttons. A button is hidden only when its text is empty and its listener is
     * null. A listener with empty text gets a default label from string resources, and text with a
     * null listener gives a button that only dismisses.
     */
    public static AlertDialog createThreeButtonDialog(Context context, String header, String text, String primaryButtonText, final DialogInterface.OnClickListener primaryButtonListener,
                                                      String rightButtonText, final DialogInterface.OnClickListener rightButtonListener, String leftButtonText, final DialogInterface.OnClickListener leftButtonListener) {

        if (context == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(UpiLayoutIds.threeButtonDialog, null);
        TextView headerText = dialogView
                .findViewById(UpiViewIds.dialogHeader);
        headerText.setText(header);

        TextView middleText = dialogView
                .findViewById(UpiViewIds.dialogMessage);
        middleText.setText(text);

        final TextView primaryButton = dialogView
                .findViewById(UpiViewIds.primaryButton);
        final TextView rightButton = dialogView
                .findViewById(UpiViewIds.rightButton);
        final TextView leftButton = dialogView
                .findViewById(UpiViewIds.leftButton);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        //primary button configurations
        if (TextUtils.isEmpty(primaryButtonText) && primaryButtonListener == null) {
            primaryButton.setVisibility(View.GONE);
        } else {

            // Example: primaryButtonText "" with a listener shows
            // UpiStringIds.primaryButtonDefault, while "Retry" shows Retry.
            primaryButton.setText(TextUtils.isEmpty(primaryButtonText) ? context.getString(UpiStringIds.primaryButtonDefault) : primaryButtonText);
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button dismisses before calling its listener and reports its own id
                    // (button1 for primary, button2 for right, button3 for left), so one shared
                    // listener can tell them apart.
                    dialog.dismiss();
                    if (primaryButtonListener != null) {
                        primaryButtonListener.onClick(dialog, android.R.id.button1);
                    }
                }
            });
        }

        //right button configurations
        if (TextUtils.isEmpty(rightButtonText) && rightButtonListener == null) {
            rightButton.setVisibility(View.GONE);
        } else {

            rightButton.setText(TextUtils.isEmpty(rightButtonText) ? context.getString(UpiStringIds.rightButtonDefault) : rightButtonText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (rightButtonListener != null) {
                        rightButtonListener.onClick(dialog, android.R.id.button2);
                    }
                }
            });
        }

        //left button configurations
        if (TextUtils.isEmpty(leftButtonText) && leftButtonListener == null) {
            leftButton.setVisibility(View.GONE);
        } else {

            leftButton.setText(TextUtils.isEmpty(leftButtonText) ? context.getString(UpiStringIds.leftButtonDefault) : leftButtonText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (leftButtonListener != null) {
                        leftButtonListener.onClick(dialog, android.R.id.button3);
                    }
                }
            });
        }

        // Back press and outside touches are ignored, so the dialog closes through its buttons or
        // from code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing for a null activity or when no view holds focus, because the window token
        // comes from the focused view.
        if (activity == null) {
            return;
        }
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            // Clears focus first, then asks the input method manager to hide the keyboard for that
            // view's window with no flags.
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }


    /**
     * Sets the text and makes the view visible; for a positive duration it hides the view again
     * after durationMillis. A null view or empty text returns at once and leaves any running timer
     * alone. A zero or negative duration leaves the text visible with no timer.
     */
    public static void showTemporaryText(TextView view, String text, long durationMillis) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        Object tag = view.getTag();
        // Cancels a timer stored by an earlier call so it cannot hide this newer text too early.
        // Example: a 3000 ms call, then a second 3000 ms call 2000 ms later, cancels the first
        // timer, and the view hides at 5000 ms instead of 3000 ms.
        if (tag instanceof CountDownTimer) {
            CountDownTimer timer = (CountDownTimer) tag;
            timer.cancel();
            view.setTag(null);
        }

        view.setText(text);
        view.setVisibility(View.VISIBLE);
        if (durationMillis > 0) {
            // hides the text again once the duration has passed
            final WeakReference<TextView> ref = new WeakReference<>(view);
            // The tick interval equals the whole duration, so onTick has nothing to do and only
            // onFinish matters. The weak reference keeps the pending timer from holding the view
            // in memory.
            CountDownTimer timer = new CountDownTimer(durationMillis, durationMillis) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Skips if the view has been collected. Otherwise it clears the tag so the
                    // next call finds no timer, then hides the view.
                    if (ref.get() != null) {
                        ref.get().setTag(null);
                        ref.get().setVisibility(View.GONE);
                    }
                }
            };
            // Replaces any existing tag on the view, including one set by other code.
            view.setTag(timer);
            timer.start();
        }

    }
}
