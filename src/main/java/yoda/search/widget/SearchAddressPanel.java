/*
 * Shows a pickup row and a drop row over a white half-background and a card background, and
 * reports taps to a listener as numeric action codes. setPickupState and setDropState store an
 * address and a state string in a shared SearchAddressState and set up that row's views. Each then
 * calls refreshLayout, which uses both states together to size the backgrounds, the connector line
 * and the drop row's margin. setAddressBarData swaps in a whole state object and replays pickup,
 * then drop. All heights are dimension resources read once in the constructor.
 */
package yoda.search.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.NoCabsView;

import yoda.utils.StringUtils;

public class SearchAddressPanel extends ConstraintLayout implements View.OnClickListener, platform.search.view.AddressBarView {
    /**
     * Receives 0 for a pickup tap, 1 for the drop row, 4 for add drop, 5 for pickup edit and 6 for
     * drop edit.
     */
    public interface OnAddressActionListener {
        void onAddressAction(int addressType);
    }

    private Context context;
    protected View rootView;

    private View divider;
    private View pickupToDropLine;
    private View whiteBackground;
    private View cardBackground;
    private NoCabsView updatingPickup;
    private NoCabsView updatingDrop;
    private TextView pickupLocationText;
    private TextView editPickupButton;
    private View dropLocationRow;
    private MultiDropLayout dropLayout;
    private View addDropButton;
    private View addDivider;
    private ImageView dropDot;
    private TextView editDropButton;

    /**
     * Shared by every setter and by refreshLayout. It starts as a default-built instance so the
     * setters never see a null object.
     */
    private SearchAddressState addressBarData;
    private OnAddressActionListener clickListener;
    private int editBackgroundHeight;
    private int pickupFixedHeight;
    private int fixedHeight;
    private int oneEditableHeight;
    private int editableHeight;
    private int cardMargin;
    private int dropViewMargin;
    private int smallConnectorHeight;
    private int connectorHeight;
    private boolean cardEditable;

    public SearchAddressPanel(Context context) {
        this(context, null);
    }

    public SearchAddressPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchAddressPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.search_address_bar, this, true);

        divider = rootView.findViewById(R.id.divider);
        pickupToDropLine = rootView.findViewById(R.id.pickup_to_drop_line);
        whiteBackground = rootView.findViewById(R.id.background_white);
        cardBackground = rootView.findViewById(R.id.background_card);
        updatingPickup = (NoCabsView) rootView.findViewById(R.id.updating_pickup);
        updatingDrop = (NoCabsView)rootView.findViewById(R.id.updating_drop);

        pickupLocationText = (TextView) rootView.findViewById(R.id.pickup_location);
        editPickupButton = (TextView) rootView.findViewById(R.id.edit_button_pickup);
        dropLocationRow = rootView.findViewById(R.id.drop_location);
        dropLayout = (MultiDropLayout) dropLocationRow.findViewById(R.id.drop_layout);
        addDropButton = dropLocationRow.findViewById(R.id.add_drop);
        addDivider = dropLocationRow.findViewById(R.id.add_divider);
        dropDot = (ImageView) dropLocationRow.findViewById(R.id.drop_dot);
        editDropButton = (TextView) dropLocationRow.findViewById(R.id.edit_button_drop);

        // Starts from a default-built state so refreshLayout and the drop helpers read defaults
        // until real data arrives.
        addressBarData = new SearchAddressState.Builder().build();

        dropLocationRow.setOnClickListener(this);
        pickupLocationText.setOnClickListener(this);
        addDropButton.setOnClickListener(this);

        editPickupButton.setOnClickListener(this);
        editDropButton.setOnClickListener(this);

        Resources resources = context.getResources();
        // getDimension returns pixels as a float; the int cast drops any fraction.
        editBackgroundHeight = (int) resources.getDimension(R.dimen.search_background_edit);
        pickupFixedHeight = (int) resources.getDimension(R.dimen.search_background_pickup_fixed);
        fixedHeight = (int) resources.getDimension(R.dimen.search_background_fixed);
        oneEditableHeight = (int) resources.getDimension(R.dimen.search_card_one_editable);
        editableHeight = (int) resources.getDimension(R.dimen.search_card_editable);
        cardMargin = (int) resources.getDimension(R.dimen.search_card_margin);
        smallConnectorHeight = (int) resources.getDimension(R.dimen.pickup_drop_connector_small);
        connectorHeight = (int) resources.getDimension(R.dimen.pickup_drop_connector);
        dropViewMargin = (int) resources.getDimension(R.dimen.drop_view_margin);
    }

    /**
     * When pickup is fixed or updating: with drop editing, the background is the edit height and
     * the card is one-editable high with cardMargin above it. With drop not available, there is no
     * card and the background is the pickup-fixed height. Otherwise the background is the fixed
     * height, the card keeps that height only when cardEditable is set, and the drop margin is 0.
     * When pickup is editing, both rows editing shows the divider and uses the edit background and
     * the editable card; otherwise the sizes are editable and one-editable. Any other pickup state
     * leaves the heights as they were.
     */
    private void refreshLayout() {
        SearchAddressState addressData = addressBarData;
        String pickupState = addressData.pickupState;
        String dropState = addressData.dropState;

        // The divider is hidden first; only the case where both rows are editing shows it again.
        divider.setVisibility(View.GONE);
        int topMargin = dropViewMargin;

        // Putting the literal first lets a null state string simply fail the match instead of
        // throwing.
        if ("fixed".equalsIgnoreCase(pickupState) ||
                "updating".equalsIgnoreCase(pickupState)) {
            if ("editing".equalsIgnoreCase(dropState)) {
                setHalfViewHeight(editBackgroundHeight);
                setCardHeight(oneEditableHeight, cardMargin);
            } else if ("not available".equalsIgnoreCase(dropState)) {
                // Drop location is not enabled for editing.
                setCardHeight(0, 0);
                setHalfViewHeight(pickupFixedHeight);
            } else {
                // Set above margin of drop row to 0; the card only keeps its height when editable.
                setCardHeight(cardEditable ? fixedHeight : 0, 0);
                // Change height of the background
                setHalfViewHeight(fixedHeight);
                topMargin = 0;
            }
        } else if ("editing".equalsIgnoreCase(pickupState)) {
            if ("editing".equalsIgnoreCase(dropState)) {
                divider.setVisibility(View.VISIBLE);
                setHalfViewHeight(editBackgroundHeight);
                setCardHeight(editableHeight, 0);
            } else {
                setHalfViewHeight(editableHeight);
                setCardHeight(oneEditableHeight, 0);
            }
        }

        int lineViewVisibility = VISIBLE;
        // INVISIBLE rather than GONE keeps the connector's space in the layout when there is no
        // drop address or the drop is not available.
        if (TextUtils.isEmpty(addressBarData.dropAddress) ||
                "not available".equalsIgnoreCase(dropState)) {
            lineViewVisibility = INVISIBLE;
        }
        pickupToDropLine.setVisibility(lineViewVisibility);

        // A top margin of 0 makes setDropViewMargin switch to the short connector.
        setDropViewMargin(topMargin);
    }

    /**
     * Sets the height of the white background view.
     */
    public void setHalfViewHeight(int halfHeight) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) whiteBackground.getLayoutParams();
        layoutParams.height = halfHeight;
        whiteBackground.setLayoutParams(layoutParams);
    }

    /**
     * Sets the height and the top margin of the card background view.
     *
     * @param height : Height of card view.
     * @param aboveMargin : Top margin of card view.
     */
    public void setCardHeight(int height, int aboveMargin) {
        // cardEditable keeps the card visible even when its height is 0.
        cardBackground.setVisibility(height > 0 || cardEditable ? View.VISIBLE : View.GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardBackground.getLayoutParams();
        layoutParams.height = height;
        layoutParams.topMargin = aboveMargin;
        cardBackground.setLayoutParams(layoutParams);
    }

    /**
     * Sets the height of the line connecting pickup to drop location.
     *
     * @param topMargin Top margin of the drop view subview.
     */
    public void setDropViewMargin(int topMargin) {
        // A non-zero margin gives the full-height connector with no offset. A zero margin gives
        // the short connector pushed down by margin_2. The same margin is then applied to the drop
        // row.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pickupToDropLine.getLayoutParams();
        layoutParams.height = connectorHeight;
        layoutParams.topMargin = 0;

        if (topMargin == 0) {
            layoutParams.height = smallConnectorHeight;
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.margin_2);
        }
        pickupToDropLine.setLayoutParams(layoutParams);

        // Set the Spacing from top.
        ConstraintLayout.LayoutParams dropLayoutParams = (ConstraintLayout.LayoutParams) dropLocationRow.getLayoutParams();
        dropLayoutParams.topMargin = topMargin;
        dropLocationRow.setLayoutParams(dropLayoutParams);
    }

    public void setDropState(String address, String state) {
        // A null or empty state is treated, and stored, as fixed. This also keeps the string
        // switch below from receiving null.
        state = TextUtils.isEmpty(state) ? "fixed" : state;
        addressBarData.dropAddress = address;
        addressBarData.dropState = state;

        switch (state) {
            case "fixed":
                dropLocationRow.setEnabled(false);
                dropLayout.setEnabled(false);
                // Set drop location text
                setDropLocationText(StringUtils.isNotEmpty(address) ? address : context.getString(R.string.pin_location));
                updatingDrop.setVisibility(GONE);
                dropLocationRow.setVisibility(VISIBLE);
                addDropButton.setVisibility(INVISIBLE);
                addDivider.setVisibility(INVISIBLE);
                editDropButton.setVisibility(GONE);
                break;
            case "updating":
                dropLocationRow.setEnabled(false);
                dropLayout.setEnabled(false);
                setDropLocationText(address);
                // While updating, the drop dot always shows the filled indicator, and the progress
                // view is shown.
                dropDot.setImageResource(R.drawable.drop_indicator_1);
                dropLocationRow.setVisibility(VISIBLE);
                addDropButton.setVisibility(INVISIBLE);
                addDivider.setVisibility(INVISIBLE);
                editDropButton.setVisibility(GONE);
                updatingDrop.setVisibility(VISIBLE);
                updatingDrop.show();
                break;
            case "editing":
                dropLocationRow.setEnabled(true);
                dropLayout.setEnabled(true);
                updatingDrop.setVisibility(GONE);
                dropLocationRow.setVisibility(VISIBLE);
                setDropLocationText(address);
                int resourceID = R.drawable.drop_indicator_1;
                if (TextUtils.isEmpty(address)) {
                    resourceID = R.drawable.drop_indicator_0;
                }
                dropDot.setImageResource(resourceID);
                // The add-drop button and its divider appear only when multi-drop and add-drop are
                // both enabled. In that case the edit button is hidden; otherwise it is styled
                // from dropEditStyle.
                addDropButton.setVisibility(isDropEnabled() ? VISIBLE : INVISIBLE);
                addDivider.setVisibility(isDropEnabled() ? VISIBLE : INVISIBLE);
                if (isDropEnabled()) {
                    editDropButton.setVisibility(GONE);
                } else {
                    applyEditButtonStyle(editDropButton, addressBarData.dropEditStyle);
                }
                dropLayout.setContentDescription(context.getString(R.string.drop_at) + address);
                break;
            // Hides the drop row and its edit button, then falls into default, which changes
            // nothing more.
            case "not available" :
                dropLocationRow.setVisibility(View.GONE);
                editDropButton.setVisibility(View.GONE);
            default:
                break;
        }
        // Runs after every drop change so the backgrounds and connector follow the new state.
        refreshLayout();
    }

    public void setPickupState(String address, String state) {
        // A null or empty pickup state becomes fixed, the same as for drop.
        state = TextUtils.isEmpty(state) ? "fixed" : state;
        addressBarData.pickupState = state;
        addressBarData.pickupAddress = address;

        switch (state) {
            case "fixed":
                pickupLocationText.setEnabled(false);
                updatingPickup.setVisibility(View.GONE);
                pickupLocationText.setVisibility(View.VISIBLE);
                pickupLocationText.setContentDescription(context.getString(R.string.pickup_at) + address);
                editPickupButton.setVisibility(View.GONE);
                break;
            case "editing":
                pickupLocationText.setEnabled(true);
                updatingPickup.setVisibility(View.GONE);
                // Editing enables the pickup text and styles its edit button from pickupEditStyle,
                // leaving the text's visibility as it was.
                applyEditButtonStyle(editPickupButton, addressBarData.pickupEditStyle);
                break;
            case "updating":
                pickupLocationText.setEnabled(false);
                updatingPickup.setVisibility(View.VISIBLE);
                updatingPickup.show();
                pickupLocationText.setVisibility(View.VISIBLE);
                editPickupButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // The pickup text is set for every state, including unrecognised ones.
        pickupLocationText.setText(address);
        refreshLayout();
    }

    private void setDropLocationText(String location) {
        // The stop count is passed only when multi-drop is enabled; otherwise 0 hides the count
        // label. For example, stopCount 3 shows a count of 2.
        dropLayout.setLocationAndStops(location, addressBarData.multiDropEnabled ? addressBarData.stopCount : 0);
    }

    private boolean isDropEnabled() {
        return addressBarData.multiDropEnabled && addressBarData.addDropEnabled;
    }

    /**
     * "icon" shows the edit drawable at the end with no text. "text" shows the edit string with no
     * drawable. null or any other value hides the button.
     */
    private void applyEditButtonStyle(TextView view, String action) {
        action = action == null ? "" : action;
        switch (action) {
            case "icon" :
                view.setText("");
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_zones_edit_icon, 0);
                view.setVisibility(VISIBLE);
                break;
            case "text" :
                view.setText(getResources().getString(R.string.edit));
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                view.setVisibility(VISIBLE);
                break;
            default:
                view.setVisibility(GONE);
                break;
        }
    }

    /**
     * The given object becomes the shared state, and the setters write their addresses and states
     * back into it. Pickup goes first, so the second refreshLayout run sees both final states.
     */
    public void setAddressBarData(SearchAddressState addressData) {
        addressBarData = addressData;
        setPickupState(addressBarData.pickupAddress, addressData.pickupState);
        setDropState(addressBarData.dropAddress, addressData.dropState);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every tap is ignored.
        if (clickListener != null) {
            switch (view.getId()) {
                case R.id.pickup_location:
                    clickListener.onAddressAction(0);
                    break;
                case R.id.drop_location:
                    clickListener.onAddressAction(1);
                    break;
                case R.id.add_drop:
                    clickListener.onAddressAction(4);
                    break;
                case R.id.edit_button_pickup:
                    clickListener.onAddressAction(5);
                    break;
                case R.id.edit_button_drop:
                    clickListener.onAddressAction(6);
                    break;
                default:
                    break;
            }
        }
    }

    public void setClickListener(OnAddressActionListener listener) {
        clickListener = listener;
    }

    /**
     * The hint is forwarded to the drop layout. A later empty-address setLocationAndStops replaces
     * it with that layout's own enter-drop hint.
     */
    public void setDropHint(int stringRes) {
        dropLayout.setHint(stringRes);
    }

}
