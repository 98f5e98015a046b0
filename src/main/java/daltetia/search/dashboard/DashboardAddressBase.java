package daltetia.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base class for dashboard address bar views (pickup and drop)
 */
public abstract class DashboardAddressBase extends ConstraintLayout {
    protected String name;
    protected String address;

    public DashboardAddressBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createView runs inside the superclass constructor, before any subclass field
        // initializer; subclass fields with initializers are assigned only after it returns.
        createView(this);
    }

    /**
     * Creates the view for a DashboardAddressBar
     */
    protected abstract View createView(ViewGroup parent);
}
