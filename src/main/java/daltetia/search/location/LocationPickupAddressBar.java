/*
 * Pickup-point address bar built on LocationAddressBar. initViews inflates the layout into the
 * given group, caches the child views and starts with the spinner and cross hidden. Every change
 * to the cross goes through setSearchCrossVisibility, which keeps the cross hidden while the field
 * is disabled, so setEnabled, setFocusedState, hideLoading, disableEditing, onClick and
 * updateCrossVisibility all keep that rule. setAddressText tags its own writes for TextWatchers,
 * and setIsZoneIntro restyles the field and resizes the spinner and background for the zone-intro
 * mode.
 */
package daltetia.search.location;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.LoadingSearchView;
import daltetia.utils.Utils;

public class LocationPickupAddressBar extends LocationAddressBar implements View.OnClickListener {
    private AppCompatImageView searchIcon;
    private AppCompatImageView backIcon;
    private AppCompatImageView connector;
    private AppCompatImageView crossButton;
    private LoadingSearchView loadingView;
    private PickupCrossClickListener crossClickListener;
    private AppCompatEditText addressEditText;
    private View backgroundView;
    private View overlayView;
    private View separatorView;

    public interface PickupCallback {
    }

    public interface PickupReadOnlyClickListener {
        void onReadOnlyClick();
    }

    public LocationPickupAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(ViewGroup viewGroup) {
        View layout = View.inflate(viewGroup.getContext(), LayoutIds.locationPickupAddressBar, viewGroup);
        searchIcon = layout.findViewById(ViewIds.pickupSearchIcon);
        backIcon = layout.findViewById(ViewIds.backIcon);
        separatorView = layout.findViewById(ViewIds.pickupSeparator);
        addressEditText = layout.findViewById(ViewIds.pickupAddressEditText);
        backgroundView = layout.findViewById(ViewIds.pickupBackground);
        backgroundView.requestFocus();
        loadingView = layout.findViewById(ViewIds.loadingSearchView);
        loadingView.hide();
        crossButton = layout.findViewById(ViewIds.searchCross);
        crossButton.setOnClickListener(this);
        // This must come after addressEditText and crossButton are assigned, because
        // setSearchCrossVisibility reads the field's enabled state and sets the cross's
        // visibility.
        setSearchCrossVisibility(View.GONE);
        backgroundView.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableRes.addressBarBackground));
        overlayView = layout.findViewById(ViewIds.overlayView);
        connector = layout.findViewById(ViewIds.pickupConnector);
    }

    private void hideKeyboard() {
        // The service is looked up again on each call and skipped if null, so hiding works without
        // a cached manager.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the cross at once. Enabling leaves it hidden until the next
        // setSearchCrossVisibility call.
        addressEditText.setEnabled(enabled);
        if (!enabled) {
            setSearchCrossVisibility(View.GONE);
        }
    }

    public void setHint(String message) {
        addressEditText.setHint(message);
    }

    public void setOnCrossClickListener(PickupCrossClickListener l) {
        this.crossClickListener = l;
    }

    /**
     * A null watcher is ignored, and each non-null call adds another watcher without removing
     * earlier ones.
     */
    public void setTextWatcher(TextWatcher watcher) {
        if (watcher != null) {
            addressEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * With focus and text, select-all is only switched on for later focus gains and nothing is
     * selected now; the cross is requested visible, but setSearchCrossVisibility still hides it if
     * the field is disabled.
     */
    public void setFocusedState(boolean hasFocus) {
        if (hasFocus) {
            backIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(addressEditText.getText())) {
                setSearchCrossVisibility(View.GONE);
            } else {
                addressEditText.setSelectAllOnFocus(true);
                setSearchCrossVisibility(View.VISIBLE);
            }
        } else {
            hideKeyboard();
            backIcon.setVisibility(View.GONE);
            setSearchCrossVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        setSearchCrossVisibility(View.GONE);
        loadingView.hide();
    }

    /**
     * This only shows the back icon and enlarges the search icon to 1.2x; it does not click or
     * focus the field.
     */
    public void expandFocus() {
        backIcon.setVisibility(View.VISIBLE);
        searchIcon.animate().scaleX(1.2f).scaleY(1.2f).start();
    }

    /**
     * Once the field cannot take focus, taps reach the click listener from setReadOnlyInfo instead
     * of editing; focusEditor makes it focusable again.
     */
    public void disableEditing() {
        addressEditText.setFocusable(false);
        addressEditText.setFocusableInTouchMode(false);
        setSearchCrossVisibility(View.GONE);
        searchIcon.animate().scaleX(0.8f).scaleY(0.8f).start();
    }

    /**
     * The overlay and its handler are removed every time. Focus and a SHOW_FORCED keyboard toggle
     * happen only when zoneIntro is true, and the toggle hides a keyboard that is already showing.
     */
    public void enableEditing(boolean zoneIntro) {
        overlayView.setVisibility(View.GONE);
        overlayView.setOnClickListener(null);
        if (zoneIntro) {
            addressEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Replaces any earlier click listener on the field; with a null listener, taps do nothing.
     */
    public void setReadOnlyInfo(final PickupReadOnlyClickListener readOnlyClickListener) {
        addressEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readOnlyClickListener != null) {
                    readOnlyClickListener.onReadOnlyClick();
                }

            }
        });
    }

    public interface PickupCrossClickListener {
        void onCrossClick();
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, and then the cross is hidden and the field cleared, which fires
        // TextWatchers with no setAddressText tag on the field.
        if (v.getId() == crossButton.getId()) {
            if (crossClickListener != null) {
                crossClickListener.onCrossClick();
            }
            setSearchCrossVisibility(View.GONE);
            addressEditText.setText("");
        }
    }

    public void setConnectorVisibility(int visibility) {
        connector.setVisibility(visibility);
    }


    /**
     * The cross is requested visible only for non-empty text, and the disabled-field rule in
     * setSearchCrossVisibility still applies; the spinner is hidden either way.
     */
    public void updateCrossVisibility() {
        if (TextUtils.isEmpty(addressEditText.getText())) {
            setSearchCrossVisibility(View.GONE);
        } else {
            setSearchCrossVisibility(View.VISIBLE);
        }
        loadingView.hide();
    }

    public void setAddressText(String address) {
        // The tag is non-null only while setText runs, which is when TextWatchers fire, so they
        // can check getPickupTag to tell these writes from typing; afterwards the tag is null
        // again.
        addressEditText.setTag("programatically");
        addressEditText.setText(address);
        addressEditText.setTag(null);
    }

    public String getAddress() {
        return addressEditText.getText().toString();
    }

    public Object getPickupTag() {
        return addressEditText.getTag();
    }

    public interface PickupSearchSubmitListener {
        void onSearchSubmit(CharSequence text);
    }

    /**
     * listener must be non-null because it is invoked unchecked. Only the search action is
     * consumed (returns true); other actions return false for default handling.
     */
    public void setEditorActionListener(final PickupSearchSubmitListener listener) {
        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence text = getEditText(LocationPickupAddressBar.this).getText();
                    listener.onSearchSubmit(text);
                    return true;
                }

                return false;
            }
        });
    }

    public void setCallback(PickupCallback callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setSeparatorVisibility(boolean isPredefinedDrop) {
        if (isPredefinedDrop) {
            separatorView.setVisibility(VISIBLE);
        } else {
            separatorView.setVisibility(GONE);
        }
    }

    /**
     * A disabled field always forces the cross to GONE, whatever visibility is asked for; e.g.
     * VISIBLE on a disabled bar still gives GONE.
     */
    public void setSearchCrossVisibility(int visibility) {
        if (!addressEditText.isEnabled()) {
            crossButton.setVisibility(GONE);
        } else {
            crossButton.setVisibility(visibility);
        }
    }

    /**
     * Only true changes anything, and nothing undoes the change. The field gets the zone-intro
     * text style, the back icon is hidden, the left margin is 18dp, and the top and bottom padding
     * are 10dp with left and right kept. The spinner gets a height of 24dp and the background
     * wraps its content. The layout params are cast to ConstraintLayout.LayoutParams, so each view
     * must sit in a ConstraintLayout.
     */
    public void setIsZoneIntro(boolean hideRoundedRect) {
        if (hideRoundedRect) {
            addressEditText.setTextAppearance(addressEditText.getContext(), DesignStyles.zoneIntroTextAppearance);
            backIcon.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) addressEditText.getLayoutParams();
            layoutParams.leftMargin = Utils.dpToPx(backgroundView.getContext(), 18);
            int pd = Utils.dpToPx(backgroundView.getContext(), 10);
            addressEditText.setPadding(addressEditText.getPaddingLeft(), pd, addressEditText.getPaddingRight(), pd);
            // Setting the params again after changing them in place makes the view pick up the new
            // margin.
            addressEditText.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParamsLoading = (ConstraintLayout.LayoutParams) loadingView.getLayoutParams();
            layoutParamsLoading.height = Utils.dpToPx(loadingView.getContext(), 24);
            loadingView.setLayoutParams(layoutParamsLoading);

            ConstraintLayout.LayoutParams layoutParamsBackground = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
            layoutParamsBackground.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            backgroundView.setLayoutParams(layoutParamsBackground);

        }
    }

    /**
     * Restores focusability, requests focus and posts the keyboard request so it runs later on the
     * UI thread. The posted task looks up the input service again and does nothing if it is null.
     */
    public void focusEditor() {
        addressEditText.setFocusable(true);
        addressEditText.setFocusableInTouchMode(true);
        addressEditText.requestFocus();
        addressEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(getEditText(LocationPickupAddressBar.this), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * A package-private accessor that the editor-action and focusEditor callbacks use to reach the
     * field.
     */
    static AppCompatEditText getEditText(LocationPickupAddressBar locationBar) {
        return locationBar.addressEditText;
    }


}
