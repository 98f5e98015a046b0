package daltetia.olaone.search.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base class for the booking search bar rows (pickup and drop): keeps the address text and
 * inflates the subclass's view into itself.
 */
public abstract class BaseSearchAddressBar extends ConstraintLayout {
    private String addressText;

    public BaseSearchAddressBar(Context context) {
        super(context);
        inflateView(this);
    }

    public BaseSearchAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(this);
    }

    public BaseSearchAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(this);
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String text) {
        this.addressText = text;
    }

    /**
     * Sets the row's end margin (the search bar gives both rows the same one, so they stay
     * aligned beside the ride-mode card) and lays the row out again.
     */
    public void setMarginParams(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMarginEnd(margin);
            setLayoutParams(params);
        }
    }

    /**
     * Creates the view of the row inside parent.
     */
    protected abstract View inflateView(ViewGroup parent);
}
