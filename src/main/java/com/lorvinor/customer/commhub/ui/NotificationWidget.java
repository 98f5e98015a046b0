/*
 * Shows a bell view with a count badge. It inflates its layout into itself, shows the badge only
 * for a positive count, and swaps icon and badge drawables for dark or light themes. A click logs
 * two analytics events, one of them carrying the last count set, and opens
 * NotificationInboxActivity.
 */
package com.lorvinor.customer.commhub.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.util.HashMap;

import yoda.analytics.Analytics;
public class NotificationWidget extends FrameLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView badgeView;
    private int count;

    public NotificationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationWidget(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, inflate returns this widget, so the click listener is set on
            // the whole widget.
            View view = inflater.inflate(R.layout.notification_bell, this, true);
            iconView = (ImageView) view.findViewById(R.id.icon);
            badgeView = (TextView) view.findViewById(R.id.badge);
            view.setOnClickListener(this);
        }
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> attributes = new HashMap<>();
        // Sends the last value passed to setCount, which is 0 if setCount was never called.
        attributes.put("Batch Count", String.valueOf(count));
        Analytics.trackEvent("Bell Clicked", attributes);
        Analytics.trackEvent("bell_clicked");
        getContext().startActivity(new Intent(getContext(), NotificationInboxActivity.class));
    }

    /**
     * The count is stored for the click event even when it is zero or negative, where the badge is
     * hidden.
     */
    public void setCount(int count) {
        this.count = count;
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badgeView.setText(String.valueOf(this.count));
    }

    public void updateIconTheme(boolean isDarkTheme) {
        // Each theme changes both the icon and the badge background, so the two always match.
        iconView.setImageResource(isDarkTheme ? R.drawable.notification_bag_black : R.drawable.notification_bell_icon);
        badgeView.setBackgroundResource(isDarkTheme ? R.drawable.notification_badge_bg_black : R.drawable.notification_badge_bg);
    }
}
