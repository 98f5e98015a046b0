package notification.inbox.core.data;

/**
 * One message of the app's inbox: what the list shows (title, text), where a tap leads (a deep
 * link, may be null) and until when it is shown (validTo, epoch millis; 0 for no end).
 */
public class InboxMessage {
    public String id;
    public String title;
    public String text;
    public String deepLink;
    public long createdAt;
    public long validTo;
}
