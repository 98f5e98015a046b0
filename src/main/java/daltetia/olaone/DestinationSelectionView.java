/*
 * Compound view that inflates the drop-location row into itself and shows a destination name, an
 * icon and an optional vertical separator. Every constructor inflates the same layout, and a click
 * anywhere on the view is forwarded to the listener given to setCallback.
 */
package daltetia.olaone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.R;

import daltetia.search.dashboard.OneDashboardSearchBar;

public final class DestinationSelectionView extends ConstraintLayout {
    private AppCompatTextView dropText;
    private AppCompatImageView dropDot;
    private View separator;

    public DestinationSelectionView(Context context) {
        super(context);
        inflateLayout(this);
    }

    /**
     * The casts assume the layout defines these ids with these widget types. Only the separator
     * may be missing, which is why it alone is null-checked later, while setDrop needs the text
     * and icon.
     */
    private void inflateLayout(ViewGroup parent) {
        View view = ViewGroup.inflate(parent.getContext(), R.layout.one_destination_selection_view, parent);
        View findViewById = view.findViewById(R.id.tv_drop);
        dropText = (AppCompatTextView) findViewById;
        View dropDotView = view.findViewById(R.id.img_drop);
        dropDot = (AppCompatImageView) dropDotView;
        this.separator = view.findViewById(R.id.drop_separator_vertical);
    }

    public DestinationSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(this);
    }

    public DestinationSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(this);
    }

    public final void setDrop(int drawableId, String destinationName, boolean isSeparatorVisible) {
        dropText.setText(destinationName);
        dropDot.setImageResource(drawableId);
        View view = this.separator;
        if (view != null) {
            view.setVisibility(isSeparatorVisible ? VISIBLE : GONE);
        }
    }

    public final void setSeparatorVisibility(int visibility) {
        View view = this.separator;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static void onCallbackClick(OneDashboardSearchBar.OnCallbackListener l, View v) {
        if (l != null) {
            l.onCallback();
        }

    }

    /**
     * Setting a click listener makes the view clickable even when callback is null, in which case
     * taps do nothing.
     */
    public final void setCallback(OneDashboardSearchBar.OnCallbackListener callback) {
        this.setOnClickListener(v -> onCallbackClick(callback, v));
    }
}
