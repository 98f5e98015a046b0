/*
 * Shows the drop address as one clickable text row with a separator strip, inflated into the bar
 * itself during construction and kept hidden until a caller shows it. DashboardSearchBar drives
 * it: it makes the bar visible, sets its enabled state, its text and its click callback, and
 * toggles the separator depending on whether frequent items are shown.
 */
package daltetia.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.utils.AccessibilityKt;
import daltetia.utils.Utils;

/**
 * Represents the Drop address bar of the dashboard search bar.
 */
public class DashboardDropAddressBar extends DashboardAddressBase {
    private AppCompatTextView addressText;

    private AppCompatImageView icon;

    private View separator;

    private View highlightView;

    public String getAddress() {
        return this.address;
    }

    public DashboardDropAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Because parent (this bar) is passed as the root, inflate attaches the layout into the
        // bar and returns the bar itself, so the lookups below search its children. This runs from
        // the base constructor, before this class's field initializers run; the view fields have
        // no initializer, so these assignments are not reset afterwards.
        View view = inflate(parent.getContext(), LayoutIds.dropAddressBarLayout, parent);
        addressText = view.findViewById(ViewIds.dropAddressText);
        icon = view.findViewById(ViewIds.dropIcon);
        separator = view.findViewById(ViewIds.dropSeparator);
        highlightView = view.findViewById(ViewIds.dropHighlightView);
        AccessibilityKt.setViewHeading(view);
        // The bar starts hidden and appears only when a caller sets it VISIBLE, as the search
        // bar's bind does in the Drop and Pickup_Drop modes.
        setVisibility(GONE);
        return view;
    }

    /**
     * Sets the address text.
     */
    public void setAddressText(String address) {
        // The text is also kept in the inherited address field, so getAddress returns the last
        // value passed here.
        DashboardDropAddressBar.this.address = address;
        addressText.setText(address);
        Utils.isNonEmpty(address);
    }

    /**
     * Sets a click listener on the entire component.
     */
    public void setCallback(final DashboardSearchBar.ClickCallback callback) {
        // Each call replaces the earlier listener, and setting a listener makes the bar clickable
        // even when the callback is null; a null callback then does nothing on click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Hides the separator strip, whatever the highlighted flag is.
     */
    public void setHighlightedBackground(boolean highlighted) {
        setSeparatorVisibility(GONE);
    }

    /**
     * Controls visibility of the bar's spacing separator strip.
     */
    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
