package yoda.booking.model;

/**
 * The texts shown when payment authorisation for a booking fails or is still pending: a title, a
 * message, a call to action, and the text shown while authorisation is in progress.
 */
public class AuthFailureMessages {

    public final String title;
    public final String message;
    public final String ctaText;
    public final String authPendingText;

    public AuthFailureMessages(String title, String message, String ctaText, String authPendingText) {
        this.title = title;
        this.message = message;
        this.ctaText = ctaText;
        this.authPendingText = authPendingText;
    }
}
