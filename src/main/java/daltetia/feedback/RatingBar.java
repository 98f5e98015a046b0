/*
 * Rating bar whose accessibility event text speaks the current whole-star rating, or a hint string
 * from resources when the rating is zero. The framework's class name is replaced with an empty
 * string.
 */
package daltetia.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.lorvinor.customer.daltetia.DalteTiaStrings;

public class RatingBar extends AppCompatRatingBar {
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // The cast truncates the rating, so 3.5 is read as "3 star" and 0.5 falls into the zero
        // case with the hint.
        int rating = (int) getRating();
        String defaultLabel = getResources().getString(DalteTiaStrings.ratingBarHint);
        if (rating == 0) {
            event.getText().add("Rating bar." + defaultLabel);
        } else {
            event.getText().add(rating + " star , rating bar.");
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Returning an empty string replaces the rating-bar class name the framework would otherwise
     * report with this view's events.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return "";
    }
}
