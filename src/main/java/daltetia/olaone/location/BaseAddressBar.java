package daltetia.olaone.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base class of the search screen's address bars: each one inflates its content into itself when
 * it is constructed.
 */
public abstract class BaseAddressBar extends ConstraintLayout {

    public BaseAddressBar(Context context) {
        super(context);
        inflateView(this);
    }

    public BaseAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(this);
    }

    public BaseAddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(this);
    }

    /**
     * Inflates the bar's layout into the container and looks up its views. Runs inside the
     * constructor, before the field initializers of a subclass.
     */
    protected abstract void inflateView(ViewGroup container);
}
