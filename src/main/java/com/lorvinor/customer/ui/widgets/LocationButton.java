/*
 * Image view that keeps an integer level and passes it to the drawable's image level only when it
 * is 0 or 1. Any other level is stored for isLevelZero, while the image keeps its last 0 or 1
 * level.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LocationButton extends AppCompatImageView {

    private int level;

    public LocationButton(Context context) {
        super(context);
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLevelZero() {
        return level == 0;
    }

    public void setLevel(int level) {
        this.level = level;
        if (level == 0 || level == 1) {
            setImageLevel(level);
        }
    }
}
