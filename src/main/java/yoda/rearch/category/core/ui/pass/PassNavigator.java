package yoda.rearch.category.core.ui.pass;

/**
 * Opens the pass (subscription) screens from the category screen, for a category and the source
 * that asked for it (e.g. "coupon").
 */
public interface PassNavigator {

    void openPass(String categoryId, String source);

    void openPassSheet(String categoryId, String source);
}
