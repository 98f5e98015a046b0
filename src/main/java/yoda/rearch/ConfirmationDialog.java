package yoda.rearch;

/**
 * A sheet that asks the user to confirm: a title, a message and a positive and a negative button
 * (optionally an image), or a single OK button.
 */
public interface ConfirmationDialog {

    interface Listener {
        void onNegativeClick();

        void onPositiveClick();
    }

    interface AcceptListener {
        void onAccept();

        void onCancel();
    }

    /** Shows the content given to setContent. */
    void show();

    /** Shows a title and a message with one button. */
    ConfirmationDialog show(String title, String message, String buttonText);

    /** Shows a title and a message with an accept and a cancel button. */
    void show(String title, String message, String acceptText, String cancelText);

    void setContent(String title, String message, String positiveText, String negativeText);

    void setContent(String title, String message, String positiveText, String negativeText, int imageRes);

    void setListener(Listener listener);

    void setListener(AcceptListener listener);

    /** Runs when the single OK button is pressed. */
    void setOnOkClickListener(Runnable action);

    boolean isShowing();

    void dismiss();
}
