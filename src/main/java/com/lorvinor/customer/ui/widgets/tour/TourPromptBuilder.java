package com.lorvinor.customer.ui.widgets.tour;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour of the booking screen's category tabs: a prompt under its anchor with a title, one row
 * a tab (its icon and label, the selected one in bold) and an action that ends the tour.
 */
public class TourPromptBuilder {

    private final PopupWindow popupWindow;
    private final View anchor;

    private TourPromptBuilder(PopupWindow popupWindow, View anchor) {
        this.popupWindow = popupWindow;
        this.anchor = anchor;
    }

    public void show() {
        if (anchor != null && anchor.getWindowToken() != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.START);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public static class Builder {

        private final Activity activity;
        private View anchor;
        private String title;
        private String actionText;
        private Runnable action;
        private List<TourTabItem> items = new ArrayList<>();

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

        /** The action's label and what a tap on it runs. */
        public Builder setAction(String actionText, Runnable action) {
            this.actionText = actionText;
            this.action = action;
            return this;
        }

        public Builder setItems(List<TourTabItem> items) {
            this.items = items != null ? items : new ArrayList<TourTabItem>();
            return this;
        }

        public TourPromptBuilder build() {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            content.addView(titleView);
            for (TourTabItem item : items) {
                TextView row = new TextView(activity);
                if (item.getView() instanceof TextView) {
                    row.setText(((TextView) item.getView()).getText());
                }
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                content.addView(row);
            }
            TextView actionView = new TextView(activity);
            actionView.setText(actionText);
            content.addView(actionView);
            PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            actionView.setOnClickListener(v -> {
                if (action != null) {
                    action.run();
                } else {
                    popupWindow.dismiss();
                }
            });
            return new TourPromptBuilder(popupWindow, anchor);
        }
    }
}
