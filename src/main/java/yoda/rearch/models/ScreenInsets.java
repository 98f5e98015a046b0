package yoda.rearch.models;

/**
 * The window insets under the name some screens use for them; the same four pixel values as
 * Insets.
 */
public class ScreenInsets extends Insets {

    public ScreenInsets(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
