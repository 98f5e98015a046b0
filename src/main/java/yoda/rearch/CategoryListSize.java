package yoda.rearch;

/**
 * Holds start and end x/y coordinates; all are 0 until set.
 */
public class CategoryListSize {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    /**
     * Row counts of the category list as the view models fill them: all rows, group headers,
     * categories, list rows and banners.
     */
    public int totalCount;
    public int headerCount;
    public int categoryCount;
    public int listCount;
    public int bannerCount;
    /**
     * The same counts as the sheet sizing reads them: rows, then rows of each height class.
     */
    public int count;
    public int primaryCount;
    public int secondaryCount;
    public int tertiaryCount;
}
