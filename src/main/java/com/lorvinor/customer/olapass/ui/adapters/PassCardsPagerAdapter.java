/*
 * Holds the passes for a ViewPager and leaves card creation to subclasses, tagging each card with
 * its page position. The pager's child order is not page order, so updateCurrentItem finds the
 * current page by that tag and selects only that card. instantiateItem marks a new card using the
 * last recorded current page.
 */
package com.lorvinor.customer.olapass.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.model.olapass.PassItems;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of pass cards, one page a pass; the page the pager shows is marked selected.
 * Subclasses make the card of a pass.
 */
abstract class PassCardsPagerAdapter extends PagerAdapter {

    private final List<PassItems> items = new ArrayList<>();
    private int currentItem;

    protected abstract View createCard(ViewGroup container, PassItems item, int position);

    public void setItems(List<PassItems> passes) {
        items.clear();
        items.addAll(passes);
    }

    /** Marks the pager's current page as the selected card. */
    public void updateCurrentItem(ViewPager pager) {
        currentItem = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The tag is a boxed Integer, so equals compares values; a view without a tag is
            // simply left unselected.
            page.setSelected(Integer.valueOf(currentItem).equals(page.getTag()));
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View card = createCard(container, items.get(position), position);
        card.setTag(position);
        // Pages built after a swipe but before the next updateCurrentItem are compared with the
        // older current page.
        card.setSelected(position == currentItem);
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
