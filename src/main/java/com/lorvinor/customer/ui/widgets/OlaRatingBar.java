/*
 * Rating bar that adds its own spoken text to accessibility events and reports an empty
 * accessibility class name. A rating of 0 is announced as a generic label followed by the
 * instruction string, and any other rating as its whole-star count.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.lorvinor.customer.R;

public class OlaRatingBar extends AppCompatRatingBar {
    public OlaRatingBar(Context context) {
        super(context);
    }

    public OlaRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OlaRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Half stars are dropped by the cast: 3.5 is announced as 3.
        int rating = (int) this.getRating();
        String appendText = getResources().getString(R.string.accessibility_rating_instruction);
        if (rating == 0) {
            event.getText().add("Rating bar." + appendText);
        } else {
            event.getText().add(rating + " star , rating bar.");
        }
        // The custom text is added first, so it comes before anything the base class adds.
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return "";
    }
}
