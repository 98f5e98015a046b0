package yoda.rearch;

/**
 * Holds start and end x/y coordinates; all are 0 until set.
 */
public class CategoryListSize {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
}
