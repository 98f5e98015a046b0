/*
 * Drop-point address bar built on LocationAddressBar. initViews inflates its layout into the given
 * group, caches the child views, hides the spinner and keeps the whole bar GONE until a caller
 * shows it. Callers change the look through the focus, editing and cross methods. Cross and
 * add-waypoints clicks arrive at one onClick and go on to listeners that the setters install.
 * Typed text reaches callers through added TextWatchers and the keyboard's search action, and
 * setAddressText tags its own writes so watchers can tell them apart.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.LoadingSearchView;

public class LocationDropAddressBar extends LocationAddressBar implements View.OnClickListener {
    private AppCompatImageView crossButton;
    private AppCompatImageView searchIcon;
    private AppCompatImageView connector;
    private AppCompatEditText addressEditText;
    private AppCompatImageView backIcon;
    private LoadingSearchView loadingView;
    private View backgroundView;
    private View overlayView;
    private DropCrossClickListener crossClickListener;
    private ConstraintLayout addWayPointsLayout;
    private ImageView ftuxIndicator;
    private InputMethodManager inputMethodManager;

    /**
     * Null until setOnAddWayPointsClickListener runs, and onClick checks for null, so the
     * add-waypoints row is inert until then.
     */
    AddWayPointsClickListener addWayPointsClickListener;

    public interface DropCallback {
    }

    public interface ReadOnlyClickListener {
        void onReadOnlyClick();
    }

    public LocationDropAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(ViewGroup viewGroup) {
        // With a non-null root the inflated views are attached to viewGroup and viewGroup itself
        // is returned, so each findViewById below searches the whole group.
        View layout = View.inflate(viewGroup.getContext(), LayoutIds.locationDropAddressBar, viewGroup);
        addressEditText = layout.findViewById(ViewIds.dropAddressEditText);
        searchIcon = layout.findViewById(ViewIds.dropSearchIcon);
        backIcon = layout.findViewById(ViewIds.backIcon);
        connector = layout.findViewById(ViewIds.dropConnector);
        backgroundView = layout.findViewById(ViewIds.dropBackground);
        crossButton = layout.findViewById(ViewIds.searchCross);
        // The cross and the add-waypoints row share this as their click listener, and onClick
        // tells them apart by view id.
        crossButton.setOnClickListener(this);
        loadingView = layout.findViewById(ViewIds.loadingSearchView);
        // The spinner starts hidden, and hideLoading and updateCrossVisibility hide it again.
        loadingView.hide();
        //call  fn to draw the background on view
        backgroundView.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableRes.addressBarBackground));
        overlayView = layout.findViewById(ViewIds.overlayView);
        addWayPointsLayout = layout.findViewById(ViewIds.addWayPointsLayout);
        addWayPointsLayout.setOnClickListener(this);
        ftuxIndicator = layout.findViewById(ViewIds.ftuxIndicator);
        setVisibility(GONE);
        // handleFocusChange and showKeyboard use this cached manager without a null check, while
        // hideKeyboard looks the service up again and checks for null.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard follows the field's focus: it is shown implicitly when focus is gained and
        // hidden by the field's window token when focus is lost.
        addressEditText.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(v, hasFocus));
    }

    private void handleFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(addressEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(addressEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The field is disabled along with the bar so it cannot be typed into; the cross's
        // visibility is left as it was.
        addressEditText.setEnabled(enabled);
    }

    public void setHint(String message) {
        addressEditText.setHint(message);
    }

    public void setOnCrossClickListener(DropCrossClickListener l) {
        this.crossClickListener = l;
    }

    public interface AddWayPointsClickListener {
        void onAddWayPointsClick();
    }

    public void setOnAddWayPointsClickListener(AddWayPointsClickListener WayPointsClickListener) {
        this.addWayPointsClickListener = WayPointsClickListener;
    }

    public void setTextWatcher(TextWatcher watcher) {
        // A null watcher is ignored, and each non-null call adds one more watcher while earlier
        // ones stay attached, so calling twice makes every text change reach both.
        if (watcher != null) {
            addressEditText.addTextChangedListener(watcher);
        }
    }

    public void setFTUXIndicatorView(boolean hideOrShow) {
        ftuxIndicator.setVisibility(hideOrShow ? VISIBLE : GONE);
    }

    /**
     * With focus and existing text, the whole address is selected so the next keystroke replaces
     * it, and the cross is shown to clear it; with empty text there is nothing to clear, so the
     * cross stays hidden.
     */
    public void setFocusedState(boolean hasFocus) {
        if (hasFocus) {
            backIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(addressEditText.getText())) {
                crossButton.setVisibility(View.GONE);
            } else {
                addressEditText.setSelectAllOnFocus(true);
                addressEditText.selectAll();
                crossButton.setVisibility(View.VISIBLE);
            }
        } else {
            hideKeyboard();
            backIcon.setVisibility(View.GONE);
            crossButton.setVisibility(View.GONE);
        }
    }

    /**
     * The cross is hidden whatever the text; updateCrossVisibility brings it back to match the
     * text.
     */
    public void hideLoading() {
        crossButton.setVisibility(View.GONE);
        loadingView.hide();
    }

    /**
     * Enlarges the search icon to 1.2x and fires the field's click listener, such as the one from
     * setReadOnlyInfo; shrinkFocus returns the icon to 1x.
     */
    public void expandFocus() {
        backIcon.setVisibility(View.VISIBLE);
        searchIcon.animate().scaleX(1.2f).scaleY(1.2f).start();
        addressEditText.performClick();
    }

    public void shrinkFocus() {
        backIcon.setVisibility(View.VISIBLE);
        searchIcon.animate().scaleX(1f).scaleY(1f).start();
    }

    /**
     * This undoes disableEditing's focus lock before asking for focus, and the keyboard request is
     * posted so it runs on a later pass of the UI thread rather than inside this call.
     */
    public void focusEditor() {
        addressEditText.setFocusable(true);
        addressEditText.setFocusableInTouchMode(true);
        addressEditText.requestFocus();
        addressEditText.post(() -> showKeyboard());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
        }
    }

    /**
     * Once the field cannot take focus, taps reach its click listener instead of starting an edit.
     * The search icon shrinks to 0.8x.
     */
    public void disableEditing() {
        addressEditText.setFocusable(false);
        addressEditText.setFocusableInTouchMode(false);
        crossButton.setVisibility(View.GONE);
        searchIcon.animate().scaleX(0.8f).scaleY(0.8f).start();
    }

    /**
     * Removes the overlay and its click handler. Only when zoneIntro is true is the field focused
     * and the keyboard toggled with SHOW_FORCED, and a toggle hides a keyboard that is already
     * showing.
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
     * This replaces any earlier click listener on the field; a null listener is allowed and makes
     * taps do nothing.
     */
    public void setReadOnlyInfo(final ReadOnlyClickListener readOnlyClickListener) {
        addressEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readOnlyClickListener != null) {
                    readOnlyClickListener.onReadOnlyClick();
                }

            }
        });
    }

    public interface DropCrossClickListener {
        void onCrossClick();
    }

    @Override
    public void onClick(View v) {
        // The listener is told before the text is cleared. The setText("") then fires the
        // TextWatchers without the tag that setAddressText sets.
        if (v.getId() == crossButton.getId()) {
            if (crossClickListener != null) {
                crossClickListener.onCrossClick();
            }
            crossButton.setVisibility(View.GONE);
            addressEditText.setText("");
        } else if (v.getId() == addWayPointsLayout.getId()) {
            if (addWayPointsClickListener != null) {
                addWayPointsClickListener.onAddWayPointsClick();
            }
        }
    }

    public void setConnectorVisibility(int visibility) {
        connector.setVisibility(visibility);
    }

    public void setAddWayPointsView(boolean zoneIntro) {
        addWayPointsLayout.setVisibility(zoneIntro ? View.VISIBLE : View.GONE);
    }

    /**
     * The cross is visible only for non-empty text, e.g. "Airport" shows it and "" hides it; the
     * spinner is hidden either way.
     */
    public void updateCrossVisibility() {
        if (TextUtils.isEmpty(addressEditText.getText())) {
            crossButton.setVisibility(View.GONE);
        } else {
            crossButton.setVisibility(View.VISIBLE);
        }
        loadingView.hide();
    }

    public void setAddressText(String address) {
        // The tag is non-null only for the length of setText. TextWatchers run inside that call
        // and can read getDropTag to skip programmatic changes; e.g. setAddressText("Airport")
        // lets afterTextChanged see "programatically", and a user keystroke afterwards sees null.
        addressEditText.setTag("programatically");
        addressEditText.setText(address);
        addressEditText.setTag(null);
    }

    public String getAddress() {
        return addressEditText.getText().toString();
    }

    /**
     * Outside a setAddressText call this returns null unless other code has set a tag on the
     * field.
     */
    public Object getDropTag() {
        return addressEditText.getTag();
    }

    public interface SearchSubmitListener {
        public void onSearchSubmit(CharSequence text);
    }

    /**
     * listener is called without a null check, so it must be non-null. Only IME_ACTION_SEARCH is
     * consumed by returning true; every other action returns false and gets the default handling.
     */
    public void setEditorActionListener(final SearchSubmitListener listener) {
        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence text = getEditText(LocationDropAddressBar.this).getText();
                    listener.onSearchSubmit(text);
                    return true;
                }

                return false;
            }
        });
    }

    public void setCallback(DropCallback callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * A package-private static accessor, used by the editor-action callback to reach the field.
     */
    static AppCompatEditText getEditText(LocationDropAddressBar locationBar) {
        return locationBar.addressEditText;
    }

}
