package daltetia.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base class for the dashboard address bar views: keeps the name and address texts and inflates
 * the subclass's view into itself.
 */
public abstract class BaseDashboardAddressBar extends ConstraintLayout {
    protected String nameText;
    protected String addressText;

    public BaseDashboardAddressBar(Context context) {
        super(context);
        inflateView(this);
    }

    public BaseDashboardAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(this);
    }

    public BaseDashboardAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(this);
    }

    /**
     * Creates the view of the address bar inside parent.
     */
    protected abstract View inflateView(ViewGroup parent);
}
