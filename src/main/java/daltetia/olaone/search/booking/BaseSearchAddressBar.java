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
     * The row's start and end margin, in pixels. The search bar gives both rows the same one so
     * they stay aligned; without margin layout params nothing changes.
     */
    public void setMarginParams(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.setMarginStart(margin);
            marginParams.setMarginEnd(margin);
            setLayoutParams(marginParams);
        }
    }

    /**
     * Creates the view of the row inside parent.
     */
    protected abstract View inflateView(ViewGroup parent);
}
