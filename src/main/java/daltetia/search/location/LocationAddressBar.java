package daltetia.search.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base class for address bars that set up their views when constructed.
 */
public abstract class LocationAddressBar extends ConstraintLayout {

    /**
     * Creates a new address bar component.
     * 
     * @param context the context
     * @param attrs the attribute set for custom attributes
     */
    public LocationAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the superclass constructor, before subclass field initializers. Subclass
        // fields set here must therefore have no initializer, or it overwrites them.
        initViews(this);
    }

    /**
     * Initializes the view components.
     * 
     * @param root the view group to inflate the views into
     */
    protected abstract void initViews(ViewGroup root);
}
