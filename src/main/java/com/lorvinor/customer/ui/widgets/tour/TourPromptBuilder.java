/*
 * Builds and shows a one-off tour bubble. The nested Builder collects the activity, anchor, title,
 * action and a copy of the tab items, and build() passes that same Builder to the prompt. show()
 * reads its fields only when called, lays out the title, an icon row and the action text in a
 * vertical LinearLayout created in code, and drops it under the anchor in a PopupWindow.
 * isShowing() and dismiss() work on that popup, which dismiss() then forgets.
 */
package com.lorvinor.customer.ui.widgets.tour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour of the toolbar's tabs: a bubble under the anchor with a title, the tabs' icons (the
 * selected one highlighted) and an action that closes it.
 */
public class TourPromptBuilder {

    public static class Builder {

        private final Activity activity;
        private View anchor;
        private String title;
        private String actionText;
        private Runnable action;
        /**
         * Holds a copy of the caller's list, so later changes to that list do not reach the tour.
         */
        private final List<TourTabItem> items = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAction(String actionText, Runnable action) {
            this.actionText = actionText;
            this.action = action;
            return this;
        }

        /**
         * Replaces the items rather than appending; passing null leaves the tour with no icons.
         */
        public Builder setItems(List<TourTabItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        /**
         * The prompt keeps a reference to this Builder, not a snapshot, so setters called after
         * build() still change what the next show() draws.
         */
        public TourPromptBuilder build() {
            return new TourPromptBuilder(this);
        }
    }

    private final Builder builder;
    private PopupWindow popup;

    private TourPromptBuilder(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // A PopupWindow needs the anchor's window, so nothing is shown while the anchor is not
        // attached (its window token is null) or no activity or anchor was given.
        if (builder.activity == null || builder.anchor == null || builder.anchor.getWindowToken() == null) {
            return;
        }
        LinearLayout content = new LinearLayout(builder.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(builder.activity);
        titleView.setText(builder.title);
        content.addView(titleView);
        LinearLayout icons = new LinearLayout(builder.activity);
        for (TourTabItem item : builder.items) {
            ImageView icon = new ImageView(builder.activity);
            icon.setImageResource(item.iconRes);
            // The selected tab's icon is fully opaque; each other icon is drawn at half alpha.
            icon.setAlpha(item.selected ? 1f : 0.5f);
            icons.addView(icon);
        }
        content.addView(icons);
        TextView actionView = new TextView(builder.activity);
        actionView.setText(builder.actionText);
        // With an action set, the click runs it and leaves closing the bubble to that action;
        // without one, the click just closes the bubble.
        actionView.setOnClickListener(v -> {
            if (builder.action != null) {
                builder.action.run();
            } else {
                dismiss();
            }
        });
        content.addView(actionView);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(builder.anchor);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Clearing the field makes isShowing() report false afterwards and makes a second dismiss() do
     * nothing.
     */
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
