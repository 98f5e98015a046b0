package daltetia.search;

/**
 * Touches and swipes on the booking search bar rows.
 */
public interface SearchListener {
    void onTouchDown();

    void onTouchUp();

    void onDropSwipeLeft();

    void onDropSwipeRight();
}
