/*
 * Abstract ConstraintLayout base for the pickup and drop address rows. The constructor has the
 * subclass inflate its children into this layout. It also shares the current address, a
 * click-style accessibility setup for the address text view, and a margin helper.
 */
package daltetia.search.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BookingAddressBar extends ConstraintLayout {

    protected String address;

    public BookingAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createView runs inside the superclass constructor, before subclass constructor bodies
        // and field initializers. Subclass fields assigned there keep their values only because
        // they have no initializers.
        createView(this);
    }

    protected abstract View createView(ViewGroup parent);

    protected void setAccessibilityDelegate(final AppCompatTextView textView) {
        textView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The description is taken from the text each time the node is built, so it
                // replaces any content description the view itself holds.
                info.setClickable(true);

                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setContentDescription(textView.getText());
            }
        });
    }

    protected void setMarginParams(int endMargin) {
        // The cast requires the bar's parent to be a ConstraintLayout. Only rightMargin changes,
        // and setLayoutParams re-applies the params so a new layout is requested.
        ViewGroup.MarginLayoutParams pickupLayoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        pickupLayoutParams.rightMargin = endMargin;
        setLayoutParams(pickupLayoutParams);
    }
}
