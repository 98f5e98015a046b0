/*
 * Keeps rate card details by category id and builds one vertical page of text views per category
 * for a ViewPager. categoryIds fixes the page order, and cards maps each id to its details.
 * putCategoryDetails and clear keep the two in step, notify the pager and refresh the indicator.
 * setShowing, onShown and onDismissed track whether the cards are up and log events, and
 * destroyItem tells the listener when the expanded selected page is taken down.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvinor.customer.booking.category.MapHost;
import com.lorvinor.customer.model.CabFeature;
import com.lorvinor.customer.model.CategoryDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The rate cards of the booking sheet, one page a category in the order they were added: the
 * category's name, its rate card text and features. Shown and dismissed cards are tracked.
 */
public class RateCardAdapter extends PagerAdapter {

    /** What the host of the rate cards hears. */
    public interface Listener {

        /** The detail of a card was closed. */
        void onDetailClosed();

        /** A card asks for the page at the position. */
        void setCurrentPage(int position);
    }

    private final Context context;
    /**
     * Keyed by category id; putting an id again replaces its details.
     */
    private final LinkedHashMap<String, CategoryDetails> cards = new LinkedHashMap<>();
    /**
     * Maps a page position to its category id, and must hold exactly the keys of cards.
     */
    private final List<String> categoryIds = new ArrayList<>();
    private Listener listener;
    private MapHost bottomSheetHost;
    private com.lorvinor.customer.presenter.category.MapHost mapHost;
    private ViewPagerIndicator indicator;
    private String merchandiseBaseUrl;
    private String knowMoreBaseUrl;
    /**
     * Sent as "true" or "false" with each shown event.
     */
    private boolean surchargeApplied;
    private boolean showing;
    private boolean expanded;
    /**
     * Set by setSelected and setSelectedPage without a bounds check; getCategoryIdAt yields null
     * when it is out of range.
     */
    private int selectedPosition;
    private String shownCategory;

    public RateCardAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBottomSheetHost(MapHost host) {
        this.bottomSheetHost = host;
    }

    public void setMapHost(com.lorvinor.customer.presenter.category.MapHost host) {
        this.mapHost = host;
    }

    public void setIndicator(ViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    public void setMerchandiseBaseUrl(String url) {
        this.merchandiseBaseUrl = url;
    }

    public void setKnowMoreBaseUrl(String url) {
        this.knowMoreBaseUrl = url;
    }

    public void setSurchargeApplied(boolean surchargeApplied) {
        this.surchargeApplied = surchargeApplied;
    }

    /** Adds (or replaces) the card of the category. */
    public void putCategoryDetails(String categoryId, CategoryDetails details) {
        // Only new ids are appended, so a replaced card keeps its page; putting "a", then "b",
        // then "a" again leaves the pages [a, b].
        if (!cards.containsKey(categoryId)) {
            categoryIds.add(categoryId);
        }
        cards.put(categoryId, details);
        notifyDataSetChanged();
        // The indicator, when set, is refreshed after each change to the cards.
        if (indicator != null) {
            indicator.refresh();
        }
    }

    public void clear() {
        cards.clear();
        categoryIds.clear();
        notifyDataSetChanged();
        if (indicator != null) {
            indicator.refresh();
        }
    }

    public boolean hasRateCard(String categoryId) {
        // A null id gives false without any lookup.
        return categoryId != null && cards.containsKey(categoryId);
    }

    /** The page of the category, or -1. */
    public int indexOf(String categoryId) {
        // Also -1 for null, through a linear search of the page order.
        return categoryIds.indexOf(categoryId);
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < categoryIds.size();
    }

    public String getCategoryIdAt(int position) {
        // An out-of-range position gives null instead of throwing.
        return isValidPosition(position) ? categoryIds.get(position) : null;
    }

    public void setSelected(int position) {
        this.selectedPosition = position;
    }

    public void setSelectedPage(int position) {
        this.selectedPosition = position;
    }

    /** While the cards show, the sheet of the host is laid out again around them. */
    public void setShowing(boolean showing) {
        this.showing = showing;
        // Whichever hosts are set are refreshed; either one may be null.
        if (bottomSheetHost != null) {
            bottomSheetHost.refreshBottomSheet();
        }
        if (mapHost != null) {
            mapHost.refreshPanel();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void onShown(String categoryId) {
        shownCategory = categoryId;
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", categoryId);
        params.put("surcharge_applied", String.valueOf(surchargeApplied));
        Analytics.trackEvent("rate card shown", params);
    }

    public void onDismissed(String trigger) {
        HashMap<String, String> params = new HashMap<>();
        // Without a category recorded by onShown, the id at the selected page is used; this is
        // null if that position is invalid.
        params.put("cab_category", shownCategory != null ? shownCategory : getCategoryIdAt(selectedPosition));
        params.put("trigger", trigger);
        Analytics.trackEvent("rate card dismissed", params);
        // Unlike setShowing, this resets the flags without refreshing the hosts.
        showing = false;
        expanded = false;
    }

    @Override
    public int getCount() {
        return categoryIds.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on each
        // notifyDataSetChanged, so replaced details always show up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view returned by instantiateItem is itself the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The details may be null; every use below checks for that.
        CategoryDetails details = cards.get(categoryIds.get(position));
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        // Falls back to the raw category id when the name chain is incomplete.
        title.setText(details != null && details.baseCategoryInfo != null && details.baseCategoryInfo.getConfig() != null
                ? details.baseCategoryInfo.getConfig().getName() : categoryIds.get(position));
        page.addView(title);
        if (details != null && details.cityBaseCarModelDetailsResponse != null) {
            TextView text = new TextView(context);
            text.setText(details.cityBaseCarModelDetailsResponse.text);
            page.addView(text);
            if (details.cityBaseCarModelDetailsResponse.features != null) {
                for (CabFeature feature : details.cityBaseCarModelDetailsResponse.features) {
                    TextView featureView = new TextView(context);
                    featureView.setText(feature.text);
                    page.addView(featureView);
                }
            }
        }
        // The position captured here stays correct, because every page is rebuilt when the data
        // changes.
        page.setOnClickListener(v -> {
            if (listener != null) {
                listener.setCurrentPage(position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Destroying the selected page while it is expanded collapses it and tells the listener.
        // expanded is cleared first, so a later destroy of the same page does not report again.
        if (expanded && position == selectedPosition && listener != null) {
            expanded = false;
            listener.onDetailClosed();
        }
    }
}
