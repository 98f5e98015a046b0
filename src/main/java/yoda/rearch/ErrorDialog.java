package yoda.rearch;

import android.content.Context;

import androidx.annotation.DrawableRes;

/**
 * The bottom sheet error message under the name some screens use: a title, a message and either
 * an image or one button. It is DialogHelper's sheet, with the show, dismiss and listener calls
 * those screens make.
 */
public class ErrorDialog extends DialogHelper implements ConfirmationDialog {

    private String contentTitle;
    private String contentMessage;
    private String positiveText;
    private String negativeText;
    private int contentImage;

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

    @Override
    public void setContent(String title, String message, String positiveText, String negativeText) {
        setContent(title, message, positiveText, negativeText, 0);
    }

    @Override
    public void setContent(String title, String message, String positiveText, String negativeText, int imageRes) {
        this.contentTitle = title;
        this.contentMessage = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.contentImage = imageRes;
    }

    /**
     * Shows the content given to setContent, with its image when one was given.
     */
    @Override
    public void show() {
        if (contentImage != 0) {
            showMessageWithImage(contentTitle, contentMessage, positiveText, negativeText, contentImage);
        } else {
            showSimpleMessage(contentTitle, contentMessage, positiveText, negativeText);
        }
    }

    @Override
    public void show(String title, String message, String acceptText, String cancelText) {
        setContent(title, message, acceptText, cancelText);
        show();
    }

    /**
     * The positive button is the first action, the negative one the second.
     */
    @Override
    public void setListener(final ConfirmationDialog.Listener listener) {
        setActionListener(listener == null ? null : new DialogHelper.ActionListener() {
            @Override
            public void onFirstAction() {
                listener.onPositiveClick();
            }

            @Override
            public void onSecondAction() {
                listener.onNegativeClick();
            }
        });
    }

    @Override
    public void setListener(final ConfirmationDialog.AcceptListener listener) {
        setActionListener(listener == null ? null : new DialogHelper.ActionListener() {
            @Override
            public void onFirstAction() {
                listener.onAccept();
            }

            @Override
            public void onSecondAction() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void setOnOkClickListener(final Runnable action) {
        setActionListener(action == null ? null : new DialogHelper.ActionListener() {
            @Override
            public void onFirstAction() {
                action.run();
            }

            @Override
            public void onSecondAction() {
            }
        });
    }
}
