package yoda.rearch;

import android.content.Context;

import androidx.annotation.DrawableRes;

/**
 * The bottom sheet error message under the name some screens use: a title, a message and either
 * an image or one button. It is DialogHelper's sheet, with the show, dismiss and listener calls
 * those screens make.
 */
public class ErrorDialog extends DialogHelper {

    public ErrorDialog(Context context) {
        super(context);
    }

    public ErrorDialog(Context context, boolean vertical) {
        super(context, vertical);
    }

    /**
     * Title and message with an image and an OK button.
     */
    public ErrorDialog show(String title, String message, @DrawableRes int imageRes) {
        showOkMessageWithImage(title, message, imageRes);
        return this;
    }

    /**
     * Title and message with one button labelled buttonText.
     */
    public ErrorDialog show(String title, String message, String buttonText) {
        showMessageWithButton(title, message, buttonText);
        return this;
    }

    public void dismiss() {
        dismissDialog();
    }

    /**
     * Runs when the sheet is closed.
     */
    public ErrorDialog setOnDismissAction(OnCloseListener action) {
        setCloseListener(action);
        return this;
    }

    public ErrorDialog setListener(ActionListener listener) {
        setActionListener(listener);
        return this;
    }
}
