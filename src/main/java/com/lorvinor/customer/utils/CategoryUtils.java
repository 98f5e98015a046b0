package com.lorvinor.customer.utils;

import android.content.Context;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What the booking screens show and allow for a category id: its image (the drawable
 * category_&lt;id&gt;, else category_default), its "book any" texts, and the rules that depend on the
 * category (Select, feedback, cancel on stock-out).
 */
public final class CategoryUtils {

    /** Categories a Select membership covers. */
    private static final Set<String> SELECT_CATEGORIES = new HashSet<>(Arrays.asList("mini", "micro", "prime", "prime_play", "prime_plus", "suv"));

    /** Categories whose rides are rated after the trip. */
    private static final Set<String> NO_FEEDBACK_CATEGORIES = new HashSet<>(Arrays.asList("shuttle", "shuttle_outstation", "self_drive"));

    /** Categories whose booking is cancelled when the category runs out of cabs. */
    private static final Set<String> CANCEL_ON_STOCKOUT = new HashSet<>(Arrays.asList("outstation", "local"));

    private CategoryUtils() {
    }

    private static String normalize(String categoryId) {
        return categoryId == null ? "" : categoryId.trim().toLowerCase(Locale.US).replace('-', '_');
    }

    /** The drawable category_&lt;id&gt;, or category_default when there is none. */
    public static int getCategoryImageRes(String categoryId) {
        Context context = OlaApp.appContext;
        if (context != null && !normalize(categoryId).isEmpty()) {
            int id = context.getResources().getIdentifier("category_" + normalize(categoryId), "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.category_default;
    }

    public static int getCategoryImage(String categoryId) {
        return getCategoryImageRes(categoryId);
    }

    public static int getCategoryIcon(String categoryId) {
        return getCategoryImageRes(categoryId);
    }

    /** The image of the category a ride is upgraded to. */
    public static int getUpgradeImage(String categoryId) {
        return getCategoryImageRes(categoryId);
    }

    /** The category's theme colour for the retry screens. */
    public static int getCategoryTheme(String categoryId) {
        Context context = OlaApp.appContext;
        if (context != null && !normalize(categoryId).isEmpty()) {
            int id = context.getResources().getIdentifier("category_" + normalize(categoryId), "color", context.getPackageName());
            if (id != 0) {
                return context.getResources().getColor(id);
            }
        }
        return 0;
    }

    /**
     * The share of cabs "book any" adds for the category, as the dialog shows it (e.g. "30%").
     * No category data of the app carries it, so there is none (null): the dialog leaves it out.
     */
    public static String getBookAnyPercentage(String categoryId) {
        return null;
    }

    public static boolean isSelectEligibleCategory(String categoryId) {
        return SELECT_CATEGORIES.contains(normalize(categoryId));
    }

    public static boolean isFeedbackSupported(String categoryId) {
        return !NO_FEEDBACK_CATEGORIES.contains(normalize(categoryId));
    }

    public static boolean shouldCancelOnStockout(String categoryId) {
        return CANCEL_ON_STOCKOUT.contains(normalize(categoryId));
    }
}
