package notification;

/**
 * Told when the count of unread notifications changes.
 */
public interface NotificationCountListener {

    void onCountChanged(long count);
}
