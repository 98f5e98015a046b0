/*
 * Wraps an inflated layout that holds a container, a pickup address bar, a drop address bar and a
 * way-points bar, and drives those child views from outside calls. Every constructor ends in
 * initViews, which looks up the four children once. Most methods that act on a child skip it when
 * the lookup found nothing; the PickupAndDrop branch of applyStateWithModel instead requires the
 * container, drop bar and way-points bar. applyStateWithModel stores the UiModel, shows or hides
 * the bars for the chosen State and copies text, hints, flags and listeners from the model's
 * PickupInfo, DropInfo or WayPointsInfo into the matching bar. setState and applyStateVisibility
 * only toggle visibility by State ordinal, while the focus, clear and bind helpers act on one bar
 * at a time, with "pickup" against any other string choosing between the pickup and drop bars.
 */
package daltetia.olaone.location;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;

import daltetia.search.WayPoint;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends ConstraintLayout so it can be built in code or from XML. All three constructors call
 * initViews, so the child fields are filled before any public method can run.
 */
public final class OneLocationSearchBar extends ConstraintLayout {
    /**
     * Container found under IdRes.pick_drop_layout. Only applyStateWithModel changes its
     * visibility: GONE for PickupAndWayPoints and VISIBLE for the other four states.
     * applyStateVisibility never touches it.
     */
    private ConstraintLayout pickDropLayout;
    /**
     * The three bar fields are set once by initViews through findViewById and stay null when the
     * inflated layout lacks the id. Uses below either guard with a null check or, for the drop and
     * way-points bars in the PickupAndDrop branch, fail through Intrinsics.checkNotNull.
     */
    private OneLocationPickupAddressBar pickupBar;
    private OneLocationDropAddressBar dropBar;
    /**
     * Shown only in the PickupAndWayPoints state of applyStateWithModel, where it also receives
     * the pickup address and hint. Every other state of that method sets it GONE.
     */
    private OneLocationWayPointsAddressBar wayPointsBar;
    /**
     * Last model handed to a bind method or to applyStateWithModel. It is null until one of them
     * runs, and the bind methods accept null, so it can go back to null. Only the bind methods,
     * reading back what they just stored, and getUiModelInfo read it.
     */
    private UiModel uiModelInfo;

    public OneLocationSearchBar(Context context) {
        super(context);
        // Fails fast on a null context before anything is inflated. This one-argument form has no
        // attribute set to check.
        Intrinsics.checkNotNullParameter(context, "context");
        initViews(context);
    }

    /**
     * Replaces the drop text with an empty string, as clearDropBar does and as clearSelectedBar
     * does for any value other than "pickup". This method makes no focus or visibility call
     * itself.
     */
    public final void clearDropText() {
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.setAddressText("");
        }
    }

    /**
     * Pickup counterpart of clearDropText, with the same effect as clearSelectedBar("pickup").
     */
    public final void clearPickupText() {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.setAddressText("");
        }
    }

    /**
     * Marks the pickup bar inactive and tells the drop bar it gained focus. activatePickupBar
     * passes the opposite values to the same two calls, so when both bars exist they end up with
     * opposite flags after either method.
     */
    public final void activateDropBar() {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.setActive(false);
        }
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.onFocusChanged(true);
        }
    }

    /**
     * Mirror of activateDropBar: pickup setActive(true), then drop onFocusChanged(false). In both
     * methods the pickup side is changed first.
     */
    public final void activatePickupBar() {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.setActive(true);
        }
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.onFocusChanged(false);
        }
    }

    /**
     * This only moves focus to the drop bar, as resetPickupBar does for the pickup bar.
     */
    public final void resetDropBar() {
        // Makes the same focusDropField call as focusDrop and as focusBar with a non-pickup value.
        // It does not go through requestDropFocus, which setDropEditable and clearDropFocus use.
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.focusDropField();
        }
    }

    /**
     * Forwards the flag to the pickup bar's setEditMode. The flag is not kept in uiModelInfo or in
     * any field of this class.
     */
    public final void setPickupEditable(boolean editable) {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.setEditMode(editable);
        }
    }

    /**
     * An exact, case-sensitive match on "pickup" clears the pickup text. Every other value, for
     * example "drop" or "Pickup", clears the drop text instead. Null is rejected first by
     * checkNotNullParameter.
     */
    public final void clearSelectedBar(String selectedBar) {
        Intrinsics.checkNotNullParameter(selectedBar, "selectedBar");
        boolean isPickup = Intrinsics.areEqual(selectedBar, "pickup");
        if (isPickup) {
            OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
            if (oneLocationPickupAddressBar != null) {
                oneLocationPickupAddressBar.setAddressText("");
            }
        } else {
            OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
            if (oneLocationDropAddressBar != null) {
                oneLocationDropAddressBar.setAddressText("");
            }
        }
    }

    /**
     * Its body is identical to clearDropText, so the two can be used interchangeably.
     */
    public final void clearDropBar() {
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.setAddressText("");
        }
    }

    /**
     * Sends the flag through requestDropFocus, the same call that bindDropInfo and
     * applyStateWithModel make with an editable value. setDropEditable(false) therefore does
     * exactly what clearDropFocus does.
     */
    public final void setDropEditable(boolean editable) {
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            oneLocationDropAddressBar.requestDropFocus(editable);
        }
    }

    /**
     * Reads the drop bar through its BaseAddressBar type rather than through uiModelInfo. It
     * returns null when initViews found no drop view, and otherwise whatever the bar's getAddress
     * reports.
     */
    public final String getDropText() {
        BaseAddressBar baseAddressBar = this.dropBar;
        if (baseAddressBar == null) {
            return null;
        }
        return baseAddressBar.getAddress();
    }

    /**
     * Returns the live child view held in the field, not a copy. The result is null when the
     * layout has no drop id.
     */
    public final OneLocationDropAddressBar getLocationDropAddressBar() {
        return this.dropBar;
    }

    public final OneLocationPickupAddressBar getLocationPickupAddressBar() {
        return this.pickupBar;
    }

    /**
     * Null when no pickup view was found. In the PickupAndWayPoints state the pickup address goes
     * to the way-points bar, so this returns whatever the pickup bar itself last held.
     */
    public final String getPickupText() {
        BaseAddressBar baseAddressBar = this.pickupBar;
        if (baseAddressBar == null) {
            return null;
        }
        return baseAddressBar.getAddress();
    }

    /**
     * Returns the stored model itself. UiModel's setters only assign fields, so changing the model
     * afterwards updates no view until it is passed to applyStateWithModel or a bind method again.
     */
    public final OneLocationSearchBar.UiModel getUiModelInfo() {
        return this.uiModelInfo;
    }

    /**
     * Only the PickupAndWayPoints branch of applyStateWithModel fills this bar with data. The
     * other states of that method set it GONE.
     */
    public final OneLocationWayPointsAddressBar getWayPointsAddressBar() {
        return this.wayPointsBar;
    }

    /**
     * Makes the single call requestPickupFocus, as focusPickupBar, focusPickup and
     * focusBar("pickup") also do. The pickup text is left as it is.
     */
    public final void resetPickupBar() {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.requestPickupFocus();
        }
    }

    /**
     * Switches on the enum's position, not its name, so it depends on State's declaration order: 0
     * Pickup, 1 Drop, 2 PickupAndDrop, 3 PickupAndDropReadOnly, 4 PickupAndWayPoints. Only the two
     * address bars are touched. pickDropLayout, the way-points bar and every text, hint or
     * listener stay as they were.
     */
    public final void applyStateVisibility(OneLocationSearchBar.State state) {
        Intrinsics.checkNotNullParameter(state, "state");
        // Example: State.PickupAndWayPoints has ordinal 4, matches none of the branches below and
        // leaves every view unchanged.
        int ordinal = state.ordinal();
        // Pickup alone: the pickup bar's connector and separator are hidden, the pickup bar is
        // shown and the drop bar is set GONE.
        if (ordinal == 0) {
            OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
            if (oneLocationPickupAddressBar != null) {
                oneLocationPickupAddressBar.setConnectorVisibility(View.GONE);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar2 = this.pickupBar;
            if (oneLocationPickupAddressBar2 != null) {
                oneLocationPickupAddressBar2.setSeparatorVisibility(false);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar3 = this.pickupBar;
            if (oneLocationPickupAddressBar3 != null) {
                oneLocationPickupAddressBar3.setVisibility(View.VISIBLE);
            }
            OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
            if (oneLocationDropAddressBar != null) {
                oneLocationDropAddressBar.setVisibility(View.GONE);
            }
        } else if (ordinal == 1) {
            // Drop alone: both connectors and the pickup separator are switched off even though
            // the pickup bar is then set GONE. They are therefore already off if that bar is later
            // shown by a call that does not set them.
            OneLocationPickupAddressBar oneLocationPickupAddressBar5 = this.pickupBar;
            if (oneLocationPickupAddressBar5 != null) {
                oneLocationPickupAddressBar5.setSeparatorVisibility(false);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar4 = this.pickupBar;
            if (oneLocationPickupAddressBar4 != null) {
                oneLocationPickupAddressBar4.setConnectorVisibility(View.GONE);
            }
            OneLocationDropAddressBar oneLocationDropAddressBar2 = this.dropBar;
            if (oneLocationDropAddressBar2 != null) {
                oneLocationDropAddressBar2.setConnectorVisibility(View.GONE);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar6 = this.pickupBar;
            if (oneLocationPickupAddressBar6 != null) {
                oneLocationPickupAddressBar6.setVisibility(View.GONE);
            }
            OneLocationDropAddressBar oneLocationDropAddressBar3 = this.dropBar;
            if (oneLocationDropAddressBar3 != null) {
                oneLocationDropAddressBar3.setVisibility(View.VISIBLE);
            }
        } else if (ordinal == 2 || ordinal == 3) {
            // Ordinals 2 and 3 share one layout: both bars visible, both connectors shown and the
            // pickup separator on. The read-only difference of state 3 is applied only by
            // applyStateWithModel.
            OneLocationPickupAddressBar oneLocationPickupAddressBar7 = this.pickupBar;
            if (oneLocationPickupAddressBar7 != null) {
                oneLocationPickupAddressBar7.setConnectorVisibility(View.VISIBLE);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar8 = this.pickupBar;
            if (oneLocationPickupAddressBar8 != null) {
                oneLocationPickupAddressBar8.setSeparatorVisibility(true);
            }
            OneLocationDropAddressBar oneLocationDropAddressBar4 = this.dropBar;
            if (oneLocationDropAddressBar4 != null) {
                oneLocationDropAddressBar4.setConnectorVisibility(View.VISIBLE);
            }
            OneLocationPickupAddressBar oneLocationPickupAddressBar9 = this.pickupBar;
            if (oneLocationPickupAddressBar9 != null) {
                oneLocationPickupAddressBar9.setVisibility(View.VISIBLE);
            }
            OneLocationDropAddressBar oneLocationDropAddressBar5 = this.dropBar;
            if (oneLocationDropAddressBar5 != null) {
                oneLocationDropAddressBar5.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the model first and then reads it back from the field, so the text shown always comes
     * from uiModelInfo. A null model, or a model without DropInfo, sets the text to null. The
     * focus call still runs in that case: bindDropInfo(null, true) gives setAddressText(null)
     * followed by requestDropFocus(TRUE).
     */
    public final void bindDropInfo(UiModel uiModel, boolean editable) {
        this.uiModelInfo = uiModel;
        OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
        if (oneLocationDropAddressBar != null) {
            OneLocationSearchBar.UiModel uiModel2 = this.uiModelInfo;
            String address = null;
            UiModel.DropInfo dropInfo;
            if (!(uiModel2 == null || (dropInfo = uiModel2.getDropInfo()) == null)) {
                address = dropInfo.getAddress();
            }
            oneLocationDropAddressBar.setAddressText(address);
        }
        OneLocationDropAddressBar oneLocationDropAddressBar2 = this.dropBar;
        if (oneLocationDropAddressBar2 != null) {
            // requestDropFocus accepts a Boolean, and applyStateWithModel shows that it can
            // receive null. Here the value is always non-null.
            oneLocationDropAddressBar2.requestDropFocus(Boolean.valueOf(editable));
        }
    }

    /**
     * Uses the same read-back pattern as bindDropInfo but sets only the pickup text. A null model
     * or a missing PickupInfo passes null as the text.
     */
    public final void bindPickupInfo(UiModel uiModel, boolean editable) {
        this.uiModelInfo = uiModel;
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            OneLocationSearchBar.UiModel uiModel2 = this.uiModelInfo;
            String address = null;
            UiModel.PickupInfo pickupInfo;
            if (!(uiModel2 == null || (pickupInfo = uiModel2.getPickupInfo()) == null)) {
                address = pickupInfo.getAddress();
            }
            oneLocationPickupAddressBar.setAddressText(address);
        }
    }

    /**
     * Routes by exact match on "pickup": that value calls requestPickupFocus, and anything else,
     * for example "drop", calls focusDropField. focusDrop, focusTv, select, selectField and
     * setFocusedField all end here.
     */
    public final void focusBar(String selectedBar) {
        Intrinsics.checkNotNullParameter(selectedBar, "selectedBar");
        boolean isPickup = Intrinsics.areEqual(selectedBar, "pickup");
        if (isPickup) {
            OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
            if (oneLocationPickupAddressBar != null) {
                oneLocationPickupAddressBar.requestPickupFocus();
            }
        } else {
            OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
            if (oneLocationDropAddressBar != null) {
                oneLocationDropAddressBar.focusDropField();
            }
        }
    }

    /**
     * Changes visibility only; no model is stored or bound. Use applyStateWithModel when text,
     * hints or listeners must change along with the state.
     */
    public final void setState(OneLocationSearchBar.State state) {
        applyStateVisibility(state);
    }

    /**
     * Runs the ordinal 0 branch of applyStateVisibility. The container and the way-points bar keep
     * their last visibility.
     */
    public final void showPickupSearch() {
        applyStateVisibility(State.Pickup);
    }

    /**
     * Runs the ordinal 1 branch, which sets the pickup bar GONE and the drop bar VISIBLE.
     */
    public final void showDropSearch() {
        applyStateVisibility(State.Drop);
    }

    /**
     * Goes straight to focusPickupBar instead of through focusBar. The result is the same
     * requestPickupFocus call.
     */
    public final void focusPickup() {
        focusPickupBar();
    }

    /**
     * "drop" is not "pickup", so focusBar takes its drop branch and calls focusDropField.
     */
    public final void focusDrop() {
        focusBar("drop");
    }

    /**
     * Passes straight to focusBar, with the same routing on "pickup" against any other value and
     * the same rejection of null.
     */
    public final void focusTv(String selectedBar) {
        focusBar(selectedBar);
    }

    public final void select(String selectedBar) {
        focusBar(selectedBar);
    }

    public final void selectField(String selectedBar) {
        focusBar(selectedBar);
    }

    public final void setFocusedField(String selectedBar) {
        focusBar(selectedBar);
    }

    /**
     * Hides the keyboard and then clears focus on the pickup bar. The drop side makes no keyboard
     * call here and uses requestDropFocus(false) instead.
     */
    public final void clearPickupFocus() {
        if (this.pickupBar != null) {
            this.pickupBar.hideKeyboard();
            this.pickupBar.clearFocus();
        }
    }

    /**
     * Makes the same call as setDropEditable(false). The drop bar's requestDropFocus decides what
     * false means for it.
     */
    public final void clearDropFocus() {
        if (this.dropBar != null) {
            this.dropBar.requestDropFocus(false);
        }
    }

    /**
     * true requests pickup focus through focusPickupBar; false hides the keyboard and clears focus
     * through clearPickupFocus.
     */
    public final void setPickupFocus(boolean focus) {
        if (focus) {
            focusPickupBar();
        } else {
            clearPickupFocus();
        }
    }

    /**
     * true ends in focusDropField by way of focusDrop and focusBar; false sends
     * requestDropFocus(false). The two directions therefore use different drop-bar calls.
     */
    public final void setDropFocus(boolean focus) {
        if (focus) {
            focusDrop();
        } else {
            clearDropFocus();
        }
    }

    /**
     * Shows the drop bar's loading state while its address is looked up; the pickup bar has none.
     */
    public final void showLoading(String selectedBar) {
        // Null, or any value other than "pickup", reaches the drop bar, because
        // "pickup".equals(null) is false. showLoading("pickup") does nothing.
        if (!"pickup".equals(selectedBar) && this.dropBar != null) {
            this.dropBar.showLoading();
        }
    }

    /**
     * Alias of bindPickupInfo. uiModelInfo is replaced by the given model.
     */
    public final void bindPickup(UiModel uiModel, boolean editable) {
        bindPickupInfo(uiModel, editable);
    }

    /**
     * Alias of bindDropInfo, including its focus call with the editable flag.
     */
    public final void bindDrop(UiModel uiModel, boolean editable) {
        bindDropInfo(uiModel, editable);
    }

    /**
     * Binds pickup and then drop with the same model, so the drop bar's requestDropFocus runs last
     * and uiModelInfo ends up as the given model. Visibility is not changed; pair this with
     * setState, or use applyStateWithModel.
     */
    public final void updateState(UiModel uiModel, boolean editable) {
        bindPickupInfo(uiModel, editable);
        bindDropInfo(uiModel, editable);
    }

    /**
     * Shared by focusPickup and setPickupFocus(true). When there is no pickup view it does
     * nothing.
     */
    public final void focusPickupBar() {
        OneLocationPickupAddressBar oneLocationPickupAddressBar = this.pickupBar;
        if (oneLocationPickupAddressBar != null) {
            oneLocationPickupAddressBar.requestPickupFocus();
        }
    }

    /**
     * Stores the model, then takes exactly one branch for the state. Each branch sets visibility
     * first and then copies the model's section into its bar, but a bar only gets new text, hints
     * and listeners when that section is non-null; otherwise it keeps what the previous call left.
     * Setters a branch does not call, such as enabled state, watchers, the FTUX indicator or the
     * separator depending on the state, also keep earlier values, so switching states without
     * rebinding can leave mixed settings.
     */
    public final void applyStateWithModel(OneLocationSearchBar.State state, OneLocationSearchBar.UiModel uiModel) {
        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar;
        OneLocationPickupAddressBar oneLocationPickupAddressBar2;
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(uiModel, "uiModelInfo");
        // Stored before any view work, so getUiModelInfo returns this model even if a branch below
        // stops early or fails a checkNotNull.
        this.uiModelInfo = uiModel;
        switch (state) {
            // Shows the container and hides the drop and way-points bars. The pickup bar's own
            // visibility is set only inside the block below. For example, a Pickup call with no
            // PickupInfo that follows a Drop call leaves all three bars GONE.
            case Pickup -> {
                ConstraintLayout constraintLayout = this.pickDropLayout;
                if (constraintLayout != null) {
                    constraintLayout.setVisibility(View.VISIBLE);
                }
                OneLocationDropAddressBar oneLocationDropAddressBar = this.dropBar;
                if (oneLocationDropAddressBar != null) {
                    oneLocationDropAddressBar.setVisibility(View.GONE);
                }
                OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar2 = this.wayPointsBar;
                if (oneLocationWayPointsAddressBar2 != null) {
                    oneLocationWayPointsAddressBar2.setVisibility(View.GONE);
                }
                // Runs only when both the PickupInfo and the pickup view exist. The assignment
                // inside the condition captures the bar for use in the block.
                if (!(uiModel.getPickupInfo() == null || (oneLocationPickupAddressBar2 = this.pickupBar) == null)) {
                    UiModel.PickupInfo pickupInfo = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo);
                    oneLocationPickupAddressBar2.setAddressText(pickupInfo.getAddress());
                    UiModel.PickupInfo pickupInfo2 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo2);
                    oneLocationPickupAddressBar2.setHint(pickupInfo2.getHint());
                    UiModel.PickupInfo pickupInfo3 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo3);
                    oneLocationPickupAddressBar2.setTextWatcher(pickupInfo3.getTextWatcher());
                    // The focus listener comes from the same PickupInfo as the text watcher. Both
                    // are replaced on every Pickup bind, with null passed when the PickupInfo has
                    // none.
                    oneLocationPickupAddressBar2.setFocusListener(pickupInfo3.getFocusListener());
                    UiModel.PickupInfo pickupInfo4 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo4);
                    // The model's flag is inverted: disabled true gives setEnabled(false). Only
                    // this branch reads isDisabled; PickupAndDrop always enables the pickup bar.
                    oneLocationPickupAddressBar2.setEnabled(!pickupInfo4.isDisabled());
                    UiModel.PickupInfo pickupInfo5 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo5);
                    oneLocationPickupAddressBar2.setReadOnlyInfo(pickupInfo5.getReadOnlyInfo());
                    UiModel.PickupInfo pickupInfo6 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo6);
                    oneLocationPickupAddressBar2.setOnCrossClickListener(pickupInfo6.getCrossClickListener());
                    UiModel.PickupInfo pickupInfo7 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo7);
                    oneLocationPickupAddressBar2.setEditorActionListener(pickupInfo7.getEditorActionListener());
                    // Visible, connector GONE and separator off together match the ordinal 0
                    // branch of applyStateVisibility.
                    oneLocationPickupAddressBar2.setVisibility(View.VISIBLE);
                    oneLocationPickupAddressBar2.setConnectorVisibility(View.GONE);
                    UiModel.PickupInfo pickupInfo8 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo8);
                    // The highlighted flag selects the focus background. zoneIntro, applied next,
                    // is set only in this branch.
                    oneLocationPickupAddressBar2.setFocusBackground(pickupInfo8.isHighlighted());
                    oneLocationPickupAddressBar2.setSeparatorVisibility(false);
                    UiModel.PickupInfo pickupInfo9 = uiModel.getPickupInfo();
                    Intrinsics.checkNotNull(pickupInfo9);
                    oneLocationPickupAddressBar2.setIsZoneIntro(pickupInfo9.isZoneIntro());
                    return;
                }
                return;
            }
            // Mirrors Pickup for the drop bar and also hides the way-points bar. The pickup bar is
            // set GONE but still receives its read-only listener (null when the model has no
            // PickupInfo), separator off and connector GONE, so those values are already in place
            // when a later call shows it without setting them.
            case Drop -> {
                ConstraintLayout constraintLayout2 = this.pickDropLayout;
                if (constraintLayout2 != null) {
                    constraintLayout2.setVisibility(View.VISIBLE);
                }
                OneLocationPickupAddressBar oneLocationPickupAddressBar3 = this.pickupBar;
                if (oneLocationPickupAddressBar3 != null) {
                    oneLocationPickupAddressBar3.setVisibility(View.GONE);
                }
                OneLocationDropAddressBar oneLocationDropAddressBar2 = this.dropBar;
                if (oneLocationDropAddressBar2 != null) {
                    oneLocationDropAddressBar2.setVisibility(View.VISIBLE);
                }
                OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar3 = this.wayPointsBar;
                if (oneLocationWayPointsAddressBar3 != null) {
                    oneLocationWayPointsAddressBar3.setVisibility(View.GONE);
                }
                OneLocationPickupAddressBar oneLocationPickupAddressBar4 = this.pickupBar;
                if (oneLocationPickupAddressBar4 != null) {
                    UiModel.PickupInfo pickupInfo10 = uiModel.getPickupInfo();
                    oneLocationPickupAddressBar4.setReadOnlyInfo(pickupInfo10 == null ? null : pickupInfo10.getReadOnlyInfo());
                }
                OneLocationPickupAddressBar oneLocationPickupAddressBar5 = this.pickupBar;
                if (oneLocationPickupAddressBar5 != null) {
                    oneLocationPickupAddressBar5.setSeparatorVisibility(false);
                }
                OneLocationPickupAddressBar oneLocationPickupAddressBar6 = this.pickupBar;
                if (oneLocationPickupAddressBar6 != null) {
                    oneLocationPickupAddressBar6.setConnectorVisibility(View.GONE);
                }
                // Without DropInfo, nothing further is set on the drop bar; its text, hint and
                // listeners stay as they were.
                if (uiModel.getDropInfo() != null) {
                    OneLocationDropAddressBar oneLocationDropAddressBar3 = this.dropBar;
                    if (oneLocationDropAddressBar3 != null) {
                        UiModel.DropInfo dropInfo = uiModel.getDropInfo();
                        oneLocationDropAddressBar3.setAddressText(dropInfo == null ? null : dropInfo.getAddress());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar4 = this.dropBar;
                    if (oneLocationDropAddressBar4 != null) {
                        UiModel.DropInfo dropInfo2 = uiModel.getDropInfo();
                        oneLocationDropAddressBar4.setHint(dropInfo2 == null ? null : dropInfo2.getHint());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar5 = this.dropBar;
                    if (oneLocationDropAddressBar5 != null) {
                        UiModel.DropInfo dropInfo3 = uiModel.getDropInfo();
                        oneLocationDropAddressBar5.setOnCrossClickListener(dropInfo3 == null ? null : dropInfo3.getCrossClickListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar6 = this.dropBar;
                    if (oneLocationDropAddressBar6 != null) {
                        // The drop bar is enabled unconditionally in this state. DropInfo has no
                        // disabled flag.
                        oneLocationDropAddressBar6.setEnabled(true);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar7 = this.dropBar;
                    if (oneLocationDropAddressBar7 != null) {
                        oneLocationDropAddressBar7.setVisibility(View.VISIBLE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar8 = this.dropBar;
                    if (oneLocationDropAddressBar8 != null) {
                        oneLocationDropAddressBar8.setConnectorVisibility(View.GONE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar9 = this.dropBar;
                    if (oneLocationDropAddressBar9 != null) {
                        UiModel.DropInfo dropInfo4 = uiModel.getDropInfo();
                        oneLocationDropAddressBar9.setReadOnlyInfo(dropInfo4 == null ? null : dropInfo4.getReadOnlyInfo());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar10 = this.dropBar;
                    if (oneLocationDropAddressBar10 != null) {
                        UiModel.DropInfo dropInfo5 = uiModel.getDropInfo();
                        oneLocationDropAddressBar10.setEditorActionListener(dropInfo5 == null ? null : dropInfo5.getEditorActionListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar11 = this.dropBar;
                    if (oneLocationDropAddressBar11 != null) {
                        UiModel.DropInfo dropInfo6 = uiModel.getDropInfo();
                        oneLocationDropAddressBar11.setTextWatcher(dropInfo6 == null ? null : dropInfo6.getTextWatcher());
                        oneLocationDropAddressBar11.setFocusListener(dropInfo6 == null ? null : dropInfo6.getFocusListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar12 = this.dropBar;
                    if (oneLocationDropAddressBar12 != null) {
                        UiModel.DropInfo dropInfo7 = uiModel.getDropInfo();
                        // The editable flag goes through requestDropFocus, the same call that
                        // bindDropInfo and setDropEditable use.
                        oneLocationDropAddressBar12.requestDropFocus(dropInfo7 == null ? null : Boolean.valueOf(dropInfo7.isEditable()));
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar13 = this.dropBar;
                    if (oneLocationDropAddressBar13 != null) {
                        UiModel.DropInfo dropInfo8 = uiModel.getDropInfo();
                        // Whether the add-way-points control is shown comes from
                        // DropInfo.isAddWayPointsVisible, which is false unless it was set.
                        oneLocationDropAddressBar13.setAddWayPointsView(dropInfo8 == null ? null : Boolean.valueOf(dropInfo8.isAddWayPointsVisible()));
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar14 = this.dropBar;
                    if (oneLocationDropAddressBar14 != null) {
                        UiModel.DropInfo dropInfo9 = uiModel.getDropInfo();
                        oneLocationDropAddressBar14.setOnAddWayPointsClickListener(dropInfo9 == null ? null : dropInfo9.getOnAddWayPointsClickListener());
                    }
                }
            }
            // Unlike the other branches, this one requires the container, the drop bar and the
            // way-points bar: checkNotNull fails if initViews found any of them missing. By then
            // uiModelInfo has already been replaced.
            case PickupAndDrop -> {
                ConstraintLayout constraintLayout3 = this.pickDropLayout;
                Intrinsics.checkNotNull(constraintLayout3);
                constraintLayout3.setVisibility(View.VISIBLE);
                OneLocationDropAddressBar oneLocationDropAddressBar15 = this.dropBar;
                Intrinsics.checkNotNull(oneLocationDropAddressBar15);
                oneLocationDropAddressBar15.setVisibility(View.VISIBLE);
                OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar4 = this.wayPointsBar;
                Intrinsics.checkNotNull(oneLocationWayPointsAddressBar4);
                oneLocationWayPointsAddressBar4.setVisibility(View.GONE);
                // Copies the PickupInfo's text, hint and listeners, including the read-only one.
                // The bar is enabled regardless of the disabled flag, and its connector and
                // separator are switched on, as in the ordinal 2 branch of applyStateVisibility.
                if (uiModel.getPickupInfo() != null) {
                    UiModel.PickupInfo pickupInfo11 = uiModel.getPickupInfo();
                    if (pickupInfo11 != null) {
                        OneLocationPickupAddressBar oneLocationPickupAddressBar7 = this.pickupBar;
                        if (oneLocationPickupAddressBar7 != null) {
                            oneLocationPickupAddressBar7.setAddressText(pickupInfo11.getAddress());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar8 = this.pickupBar;
                        if (oneLocationPickupAddressBar8 != null) {
                            oneLocationPickupAddressBar8.setHint(pickupInfo11.getHint());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar9 = this.pickupBar;
                        if (oneLocationPickupAddressBar9 != null) {
                            oneLocationPickupAddressBar9.setOnCrossClickListener(pickupInfo11.getCrossClickListener());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar10 = this.pickupBar;
                        if (oneLocationPickupAddressBar10 != null) {
                            oneLocationPickupAddressBar10.setEnabled(true);
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar11 = this.pickupBar;
                        if (oneLocationPickupAddressBar11 != null) {
                            oneLocationPickupAddressBar11.setTextWatcher(pickupInfo11.getTextWatcher());
                            oneLocationPickupAddressBar11.setFocusListener(pickupInfo11.getFocusListener());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar12 = this.pickupBar;
                        if (oneLocationPickupAddressBar12 != null) {
                            oneLocationPickupAddressBar12.setVisibility(View.VISIBLE);
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar13 = this.pickupBar;
                        if (oneLocationPickupAddressBar13 != null) {
                            oneLocationPickupAddressBar13.setConnectorVisibility(View.VISIBLE);
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar14 = this.pickupBar;
                        if (oneLocationPickupAddressBar14 != null) {
                            oneLocationPickupAddressBar14.setReadOnlyInfo(pickupInfo11.getReadOnlyInfo());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar15 = this.pickupBar;
                        if (oneLocationPickupAddressBar15 != null) {
                            oneLocationPickupAddressBar15.setEditorActionListener(pickupInfo11.getEditorActionListener());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar16 = this.pickupBar;
                        if (oneLocationPickupAddressBar16 != null) {
                            oneLocationPickupAddressBar16.setFocusBackground(pickupInfo11.isHighlighted());
                        }
                        OneLocationPickupAddressBar oneLocationPickupAddressBar17 = this.pickupBar;
                        if (oneLocationPickupAddressBar17 != null) {
                            oneLocationPickupAddressBar17.setSeparatorVisibility(true);
                        }
                    }
                }
                // The fullest drop binding in the class. Besides the setters used in the Drop
                // state, it also sets the drop connector VISIBLE and the FTUX indicator.
                if (uiModel.getDropInfo() != null) {
                    UiModel.DropInfo dropInfo10 = uiModel.getDropInfo();
                    if (dropInfo10 == null) {
                        return;
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar16 = this.dropBar;
                    if (oneLocationDropAddressBar16 != null) {
                        oneLocationDropAddressBar16.setAddressText(dropInfo10.getAddress());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar17 = this.dropBar;
                    if (oneLocationDropAddressBar17 != null) {
                        oneLocationDropAddressBar17.setHint(dropInfo10.getHint());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar18 = this.dropBar;
                    if (oneLocationDropAddressBar18 != null) {
                        oneLocationDropAddressBar18.setOnCrossClickListener(dropInfo10.getCrossClickListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar19 = this.dropBar;
                    if (oneLocationDropAddressBar19 != null) {
                        oneLocationDropAddressBar19.setEnabled(true);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar20 = this.dropBar;
                    if (oneLocationDropAddressBar20 != null) {
                        oneLocationDropAddressBar20.setVisibility(View.VISIBLE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar21 = this.dropBar;
                    if (oneLocationDropAddressBar21 != null) {
                        oneLocationDropAddressBar21.setConnectorVisibility(View.VISIBLE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar22 = this.dropBar;
                    if (oneLocationDropAddressBar22 != null) {
                        oneLocationDropAddressBar22.setReadOnlyInfo(dropInfo10.getReadOnlyInfo());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar23 = this.dropBar;
                    if (oneLocationDropAddressBar23 != null) {
                        oneLocationDropAddressBar23.setEditorActionListener(dropInfo10.getEditorActionListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar24 = this.dropBar;
                    if (oneLocationDropAddressBar24 != null) {
                        oneLocationDropAddressBar24.setTextWatcher(dropInfo10.getTextWatcher());
                        oneLocationDropAddressBar24.setFocusListener(dropInfo10.getFocusListener());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar25 = this.dropBar;
                    if (oneLocationDropAddressBar25 != null) {
                        oneLocationDropAddressBar25.requestDropFocus(Boolean.valueOf(dropInfo10.isEditable()));
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar26 = this.dropBar;
                    if (oneLocationDropAddressBar26 != null) {
                        oneLocationDropAddressBar26.setAddWayPointsView(Boolean.valueOf(dropInfo10.isAddWayPointsVisible()));
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar27 = this.dropBar;
                    if (oneLocationDropAddressBar27 != null) {
                        // The only place the FTUX indicator is set. Other states leave it as it
                        // was, so a later Drop bind keeps the indicator from the last
                        // PickupAndDrop bind.
                        oneLocationDropAddressBar27.setFTUXIndicatorView(dropInfo10.isFtuxShown());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar35 = this.dropBar;
                    if (oneLocationDropAddressBar35 == null) {
                        return;
                    }
                    oneLocationDropAddressBar35.setOnAddWayPointsClickListener(dropInfo10.getOnAddWayPointsClickListener());
                }
            }
            // Shows text, hint, connector and read-only listener for both bars, but sets no
            // enabled state, text watcher, focus listener, editor listener or separator. Those
            // stay as the previous bind left them. Example: after a PickupAndDrop bind, the pickup
            // separator stays on and the text watchers set by that bind are not replaced.
            case PickupAndDropReadOnly -> {
                ConstraintLayout constraintLayout4 = this.pickDropLayout;
                if (constraintLayout4 != null) {
                    constraintLayout4.setVisibility(View.VISIBLE);
                }
                OneLocationDropAddressBar oneLocationDropAddressBar28 = this.dropBar;
                if (oneLocationDropAddressBar28 != null) {
                    oneLocationDropAddressBar28.setVisibility(View.VISIBLE);
                }
                OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar5 = this.wayPointsBar;
                if (oneLocationWayPointsAddressBar5 != null) {
                    oneLocationWayPointsAddressBar5.setVisibility(View.GONE);
                }
                // The pickup view is shown only when PickupInfo exists, as in the Pickup branch.
                // The drop view was already made visible above, whether or not DropInfo exists.
                if (uiModel.getPickupInfo() != null) {
                    OneLocationPickupAddressBar oneLocationPickupAddressBar18 = this.pickupBar;
                    if (oneLocationPickupAddressBar18 != null) {
                        UiModel.PickupInfo pickupInfo12 = uiModel.getPickupInfo();
                        oneLocationPickupAddressBar18.setAddressText(pickupInfo12 == null ? null : pickupInfo12.getAddress());
                    }
                    OneLocationPickupAddressBar oneLocationPickupAddressBar19 = this.pickupBar;
                    if (oneLocationPickupAddressBar19 != null) {
                        UiModel.PickupInfo pickupInfo13 = uiModel.getPickupInfo();
                        oneLocationPickupAddressBar19.setHint(pickupInfo13 == null ? null : pickupInfo13.getHint());
                    }
                    OneLocationPickupAddressBar oneLocationPickupAddressBar20 = this.pickupBar;
                    if (oneLocationPickupAddressBar20 != null) {
                        oneLocationPickupAddressBar20.setVisibility(View.VISIBLE);
                    }
                    OneLocationPickupAddressBar oneLocationPickupAddressBar21 = this.pickupBar;
                    if (oneLocationPickupAddressBar21 != null) {
                        oneLocationPickupAddressBar21.setConnectorVisibility(View.VISIBLE);
                    }
                    OneLocationPickupAddressBar oneLocationPickupAddressBar22 = this.pickupBar;
                    if (oneLocationPickupAddressBar22 != null) {
                        UiModel.PickupInfo pickupInfo14 = uiModel.getPickupInfo();
                        oneLocationPickupAddressBar22.setReadOnlyInfo(pickupInfo14 == null ? null : pickupInfo14.getReadOnlyInfo());
                    }
                }
                if (uiModel.getDropInfo() != null) {
                    OneLocationDropAddressBar oneLocationDropAddressBar29 = this.dropBar;
                    if (oneLocationDropAddressBar29 != null) {
                        UiModel.DropInfo dropInfo11 = uiModel.getDropInfo();
                        oneLocationDropAddressBar29.setAddressText(dropInfo11 == null ? null : dropInfo11.getAddress());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar30 = this.dropBar;
                    if (oneLocationDropAddressBar30 != null) {
                        UiModel.DropInfo dropInfo12 = uiModel.getDropInfo();
                        oneLocationDropAddressBar30.setHint(dropInfo12 == null ? null : dropInfo12.getHint());
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar31 = this.dropBar;
                    if (oneLocationDropAddressBar31 != null) {
                        oneLocationDropAddressBar31.setVisibility(View.VISIBLE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar32 = this.dropBar;
                    if (oneLocationDropAddressBar32 != null) {
                        oneLocationDropAddressBar32.setConnectorVisibility(View.VISIBLE);
                    }
                    OneLocationDropAddressBar oneLocationDropAddressBar33 = this.dropBar;
                    if (oneLocationDropAddressBar33 == null) {
                        return;
                    }
                    UiModel.DropInfo dropInfo13 = uiModel.getDropInfo();
                    oneLocationDropAddressBar33.setReadOnlyInfo(dropInfo13 != null ? dropInfo13.getReadOnlyInfo() : null);
                }
            }
            // The container and the drop bar go GONE and the way-points bar is shown. The pickup
            // bar's own visibility is not set here. The pickup address and hint are written into
            // the way-points bar instead of the pickup bar.
            case PickupAndWayPoints -> {
                ConstraintLayout constraintLayout5 = this.pickDropLayout;
                if (constraintLayout5 != null) {
                    constraintLayout5.setVisibility(View.GONE);
                }
                OneLocationDropAddressBar oneLocationDropAddressBar34 = this.dropBar;
                if (oneLocationDropAddressBar34 != null) {
                    oneLocationDropAddressBar34.setVisibility(View.GONE);
                }
                OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar6 = this.wayPointsBar;
                if (oneLocationWayPointsAddressBar6 != null) {
                    oneLocationWayPointsAddressBar6.setVisibility(View.VISIBLE);
                }
                if (uiModel.getPickupInfo() != null) {
                    OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar7 = this.wayPointsBar;
                    if (oneLocationWayPointsAddressBar7 != null) {
                        UiModel.PickupInfo pickupInfo15 = uiModel.getPickupInfo();
                        oneLocationWayPointsAddressBar7.setAddressText(pickupInfo15 == null ? null : pickupInfo15.getAddress());
                    }
                    OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar8 = this.wayPointsBar;
                    if (oneLocationWayPointsAddressBar8 != null) {
                        UiModel.PickupInfo pickupInfo16 = uiModel.getPickupInfo();
                        oneLocationWayPointsAddressBar8.setHint(pickupInfo16 == null ? null : pickupInfo16.getHint());
                    }
                    OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar9 = this.wayPointsBar;
                    if (oneLocationWayPointsAddressBar9 != null) {
                        // The bar is disabled only inside the PickupInfo block. With no PickupInfo
                        // it keeps its previous enabled state.
                        oneLocationWayPointsAddressBar9.setEnabled(false);
                    }
                    OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar10 = this.wayPointsBar;
                    if (oneLocationWayPointsAddressBar10 != null) {
                        oneLocationWayPointsAddressBar10.setVisibility(View.VISIBLE);
                    }
                    OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar11 = this.wayPointsBar;
                    if (oneLocationWayPointsAddressBar11 != null) {
                        oneLocationWayPointsAddressBar11.setConnectorVisibility(View.VISIBLE);
                    }
                }
                // Way point details are only applied when way-points info is present.
                if (uiModel.getWayPointsInfo() != null) {
                    UiModel.WayPointsInfo wayPointsInfo = uiModel.getWayPointsInfo();
                    if (wayPointsInfo != null) {
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar12 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar12 != null) {
                            // The int defaults to 0 when WayPointsInfo.setMaxWayPoints was never
                            // called, and that 0 is passed on.
                            oneLocationWayPointsAddressBar12.setMaxWayPoints(wayPointsInfo.getMaxWayPoints());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar13 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar13 != null) {
                            oneLocationWayPointsAddressBar13.setReorderable(wayPointsInfo.isReorderable());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar14 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar14 != null) {
                            // The main list is passed even when it is null. The two lists below
                            // are skipped when null and so keep the bar's previous lists.
                            oneLocationWayPointsAddressBar14.setWayPoints(wayPointsInfo.getWayPoints());
                        }
                        // The assignment inside the condition reuses the local declared at the top
                        // of the method; the reached-stops check below does the same.
                        if (!(wayPointsInfo.getDropStopPoints() == null || (oneLocationWayPointsAddressBar = this.wayPointsBar) == null)) {
                            ArrayList<WayPoint> dropStopPoints = wayPointsInfo.getDropStopPoints();
                            Intrinsics.checkNotNull(dropStopPoints);
                            oneLocationWayPointsAddressBar.setDropStopPoints(dropStopPoints);
                        }
                        if (!(wayPointsInfo.getReachedStopPoints() == null || (oneLocationWayPointsAddressBar = this.wayPointsBar) == null)) {
                            ArrayList<WayPoint> reachedStopPoints = wayPointsInfo.getReachedStopPoints();
                            Intrinsics.checkNotNull(reachedStopPoints);
                            oneLocationWayPointsAddressBar.setReachedStopsPoints(reachedStopPoints);
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar15 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar15 != null) {
                            // The four listeners are passed through as stored, so null goes to the
                            // bar for any listener the WayPointsInfo never received.
                            oneLocationWayPointsAddressBar15.setAddDropClickListener(wayPointsInfo.getAddDropClickListener());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar16 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar16 != null) {
                            oneLocationWayPointsAddressBar16.setDeleteDropClickListener(wayPointsInfo.getDeleteDropClickListener());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar17 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar17 != null) {
                            oneLocationWayPointsAddressBar17.setSwapDropsClickListener(wayPointsInfo.getSwapDropsClickListener());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar18 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar18 != null) {
                            oneLocationWayPointsAddressBar18.setSwapAnimationListener(wayPointsInfo.getSwapAnimationListener());
                        }
                        OneLocationWayPointsAddressBar oneLocationWayPointsAddressBar19 = this.wayPointsBar;
                        if (oneLocationWayPointsAddressBar19 != null) {
                            // refresh runs after every setter above, once the new maximum, order
                            // flag, lists and listeners are in place. It is skipped entirely when
                            // there is no way-points info.
                            oneLocationWayPointsAddressBar19.refreshWayPoints();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Each of the five State constants has its own case, so none of them reaches this
            // branch. A constant added to State would land here and change nothing.
            default -> {
                return;
            }
        }
    }

    /**
     * Used when inflating from XML. It requires a non-null attribute set as well as a context,
     * then builds the same children as the one-argument form.
     */
    public OneLocationSearchBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        initViews(context);
    }

    /**
     * Also takes a default style attribute, which is forwarded to ConstraintLayout; initViews does
     * not use it.
     */
    public OneLocationSearchBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        initViews(context);
    }

    /**
     * Inflates the layout with this view as the parent, so ViewGroup.inflate attaches the children
     * and returns this view. The lookups below therefore search this view's own subtree. An id
     * missing from the layout leaves its field null, and an id bound to a view of another type
     * fails at the cast.
     */
    private final void initViews(Context context) {
        View inflate = ViewGroup.inflate(context, LayoutRes.one_location_search_bar, this);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(context, R.layout.one_location_search_bar, this)");
        this.pickDropLayout = (ConstraintLayout) inflate.findViewById(IdRes.pick_drop_layout);
        this.pickupBar = (OneLocationPickupAddressBar) inflate.findViewById(IdRes.pickup);
        this.dropBar = (OneLocationDropAddressBar) inflate.findViewById(IdRes.drop);
        this.wayPointsBar = (OneLocationWayPointsAddressBar) inflate.findViewById(IdRes.wayPoints);
    }

    /**
     * Declaration order is part of the behaviour: applyStateVisibility maps ordinals 0 to 4 onto
     * these constants, so inserting or reordering constants changes which views it shows.
     */
    public enum State {
        Pickup,
        Drop,
        PickupAndDrop,
        PickupAndDropReadOnly,
        PickupAndWayPoints
    }

    /**
     * Mutable holder passed to applyStateWithModel and to the bind methods. Each of its three
     * sections is optional, and each state reads only some of them. Pickup uses PickupInfo, Drop,
     * PickupAndDrop and PickupAndDropReadOnly use PickupInfo and DropInfo, and PickupAndWayPoints
     * uses PickupInfo and WayPointsInfo.
     */
    public static final class UiModel {
        private OneLocationSearchBar.UiModel.DropInfo dropInfo;
        private OneLocationSearchBar.UiModel.PickupInfo pickupInfo;
        private OneLocationSearchBar.UiModel.WayPointsInfo wayPointsInfo;

        /**
         * Values copied into the drop bar by the Drop, PickupAndDrop and PickupAndDropReadOnly
         * branches, and by bindDropInfo for the address only. Booleans are false and object fields
         * null until set.
         */
        public static final class DropInfo {
            /**
             * Passed to the drop bar's setFocusListener, only by the Drop and PickupAndDrop
             * branches.
             */
            private OneLocationDropAddressBar.FocusListener focusListener;

            public final OneLocationDropAddressBar.FocusListener getFocusListener() {
                return this.focusListener;
            }

            public final void setFocusListener(OneLocationDropAddressBar.FocusListener focusListener) {
                this.focusListener = focusListener;
            }

            /**
             * Read back by isEditable and sent to the drop bar through requestDropFocus.
             */
            public final void setEditable(boolean editable) {
                this.editable = editable;
            }

            private String address;
            private OneLocationDropAddressBar.CrossClickListener crossClickListener;
            private OneLocationDropAddressBar.EditorActionListener editorActionListener;
            private String hint;
            private OneLocationDropAddressBar.AddWayPointsListener onAddWayPointsClickListener;
            private boolean addWayPointsVisible;
            private boolean editable;
            /**
             * Read only by the PickupAndDrop branch, through setFTUXIndicatorView.
             */
            private boolean ftuxShown;
            private OneLocationDropAddressBar.ReadOnlyClickListener readOnlyInfo;
            private TextWatcher textWatcher;

            public DropInfo() {
            }

            public final String getAddress() {
                return this.address;
            }

            public final boolean isAddWayPointsVisible() {
                return this.addWayPointsVisible;
            }

            public final void setAddWayPointsVisible(boolean bl) {
                this.addWayPointsVisible = bl;
            }

            public final OneLocationDropAddressBar.CrossClickListener getCrossClickListener() {
                return this.crossClickListener;
            }

            public final OneLocationDropAddressBar.EditorActionListener getEditorActionListener() {
                return this.editorActionListener;
            }

            public final String getHint() {
                return this.hint;
            }

            public final boolean isEditable() {
                return this.editable;
            }

            public final OneLocationDropAddressBar.ReadOnlyClickListener getReadOnlyInfo() {
                return this.readOnlyInfo;
            }

            public final TextWatcher getTextWatcher() {
                return this.textWatcher;
            }

            public final boolean isFtuxShown() {
                return this.ftuxShown;
            }

            public final void setFtuxShown(boolean bl) {
                this.ftuxShown = bl;
            }

            public final void setTextWatcher(TextWatcher textWatcher2) {
                this.textWatcher = textWatcher2;
            }

            public final void setHint(String string) {
                this.hint = string;
            }

            public final void setReadOnlyInfo(OneLocationDropAddressBar.ReadOnlyClickListener readOnlyClickListener) {
                this.readOnlyInfo = readOnlyClickListener;
            }

            public final void setCrossClickListener(OneLocationDropAddressBar.CrossClickListener crossClickListener2) {
                this.crossClickListener = crossClickListener2;
            }

            public final void setEditorActionListener(OneLocationDropAddressBar.EditorActionListener editorActionListener2) {
                this.editorActionListener = editorActionListener2;
            }

            public final void setAddress(String string) {
                this.address = string;
            }

            public final OneLocationDropAddressBar.AddWayPointsListener getOnAddWayPointsClickListener() {
                return this.onAddWayPointsClickListener;
            }

            public final void setOnAddWayPointsClickListener(OneLocationDropAddressBar.AddWayPointsListener addWayPointsListener) {
                this.onAddWayPointsClickListener = addWayPointsListener;
            }
        }

        /**
         * Values copied into the pickup bar. In the PickupAndWayPoints state only the address and
         * hint are used, and they go to the way-points bar.
         */
        public static final class PickupInfo {
            private OneLocationPickupAddressBar.FocusListener focusListener;

            public final OneLocationPickupAddressBar.FocusListener getFocusListener() {
                return this.focusListener;
            }

            public final void setFocusListener(OneLocationPickupAddressBar.FocusListener focusListener) {
                this.focusListener = focusListener;
            }

            private String address;
            /**
             * Read only by the Pickup branch, which inverts it into setEnabled.
             */
            private boolean disabled;
            private OneLocationPickupAddressBar.OnEditorActionCallback editorActionListener;
            private String hint;
            /**
             * Read by the Pickup and PickupAndDrop branches and passed to setFocusBackground.
             */
            private boolean highlighted;
            private OneLocationPickupAddressBar.OnReadOnlyClickListener readOnlyInfo;
            private TextWatcher textWatcher;
            private OneLocationPickupAddressBar.OnCrossClickListener crossClickListener;
            /**
             * Used only by the Pickup branch, through setIsZoneIntro.
             */
            private boolean zoneIntro;

            public PickupInfo() {
            }

            public final String getAddress() {
                return this.address;
            }

            public final OneLocationPickupAddressBar.OnCrossClickListener getCrossClickListener() {
                return this.crossClickListener;
            }

            public final boolean isDisabled() {
                return this.disabled;
            }

            public final OneLocationPickupAddressBar.OnEditorActionCallback getEditorActionListener() {
                return this.editorActionListener;
            }

            public final String getHint() {
                return this.hint;
            }

            public final boolean isHighlighted() {
                return this.highlighted;
            }

            public final OneLocationPickupAddressBar.OnReadOnlyClickListener getReadOnlyInfo() {
                return this.readOnlyInfo;
            }

            public final TextWatcher getTextWatcher() {
                return this.textWatcher;
            }

            public final boolean isZoneIntro() {
                return this.zoneIntro;
            }

            public final void setCrossClickListener(OneLocationPickupAddressBar.OnCrossClickListener onCrossClickListener) {
                this.crossClickListener = onCrossClickListener;
            }

            public final void setDisabled(boolean bl) {
                this.disabled = bl;
            }

            public final void setEditorActionListener(OneLocationPickupAddressBar.OnEditorActionCallback onEditorActionCallback) {
                this.editorActionListener = onEditorActionCallback;
            }

            public final void setHint(String string) {
                this.hint = string;
            }

            public final void setReadOnlyInfo(OneLocationPickupAddressBar.OnReadOnlyClickListener onReadOnlyClickListener) {
                this.readOnlyInfo = onReadOnlyClickListener;
            }

            public final void setAddress(String string) {
                this.address = string;
            }

            public final void setTextWatcher(TextWatcher textWatcher) {
                this.textWatcher = textWatcher;
            }

            public final void setZoneIntro(boolean bl) {
                this.zoneIntro = bl;
            }
        }

        /**
         * Data for the way-points bar, read only by the PickupAndWayPoints branch. That branch
         * ends with refreshWayPoints after copying everything it uses.
         */
        public static final class WayPointsInfo {
            private OneLocationWayPointsAddressBar.AddDropClickListener addDropClickListener;
            private OneLocationWayPointsAddressBar.DeleteDropClickListener deleteDropClickListener;
            /**
             * Optional: when this list is null, the bar's setter is skipped, unlike for wayPoints.
             */
            private ArrayList<WayPoint> dropStopPoints;
            private int maxWayPoints;
            private ArrayList<WayPoint> reachedStopPoints;
            private boolean reorderable;
            private OneLocationWayPointsAddressBar.SwapAnimationListener swapAnimationListener;
            private OneLocationWayPointsAddressBar.SwapDropsClickListener swapDropsClickListener;
            private ArrayList<WayPoint> wayPoints;

            public WayPointsInfo() {
            }

            public final OneLocationWayPointsAddressBar.AddDropClickListener getAddDropClickListener() {
                return this.addDropClickListener;
            }

            public final OneLocationWayPointsAddressBar.DeleteDropClickListener getDeleteDropClickListener() {
                return this.deleteDropClickListener;
            }

            public final ArrayList<WayPoint> getDropStopPoints() {
                return this.dropStopPoints;
            }

            public final int getMaxWayPoints() {
                return this.maxWayPoints;
            }

            public final ArrayList<WayPoint> getReachedStopPoints() {
                return this.reachedStopPoints;
            }

            public final boolean isReorderable() {
                return this.reorderable;
            }

            public final OneLocationWayPointsAddressBar.SwapAnimationListener getSwapAnimationListener() {
                return this.swapAnimationListener;
            }

            public final OneLocationWayPointsAddressBar.SwapDropsClickListener getSwapDropsClickListener() {
                return this.swapDropsClickListener;
            }

            public final ArrayList<WayPoint> getWayPoints() {
                return this.wayPoints;
            }

            public final void setDropStopPoints(ArrayList<WayPoint> list) {
                this.dropStopPoints = list;
            }

            public final void setMaxWayPoints(int n) {
                this.maxWayPoints = n;
            }

            public final void setReorderable(boolean bl) {
                this.reorderable = bl;
            }

            public final void setAddDropClickListener(OneLocationWayPointsAddressBar.AddDropClickListener addDropClickListener2) {
                this.addDropClickListener = addDropClickListener2;
            }

            public final void setDeleteDropClickListener(OneLocationWayPointsAddressBar.DeleteDropClickListener deleteDropClickListener2) {
                this.deleteDropClickListener = deleteDropClickListener2;
            }

            public final void setReachedStopPoints(ArrayList<WayPoint> list) {
                this.reachedStopPoints = list;
            }

            public final void setSwapAnimationListener(OneLocationWayPointsAddressBar.SwapAnimationListener swapAnimationListener2) {
                this.swapAnimationListener = swapAnimationListener2;
            }

            public final void setSwapDropsClickListener(OneLocationWayPointsAddressBar.SwapDropsClickListener swapDropsClickListener2) {
                this.swapDropsClickListener = swapDropsClickListener2;
            }

            public final void setWayPoints(ArrayList<WayPoint> list) {
                this.wayPoints = list;
            }
        }

        public final PickupInfo getPickupInfo() {
            return this.pickupInfo;
        }

        public final void setPickupInfo(PickupInfo pickupInfo2) {
            this.pickupInfo = pickupInfo2;
        }

        public final WayPointsInfo getWayPointsInfo() {
            return this.wayPointsInfo;
        }

        public final void setWayPointsInfo(WayPointsInfo wayPointsInfo2) {
            this.wayPointsInfo = wayPointsInfo2;
        }

        public final DropInfo getDropInfo() {
            return this.dropInfo;
        }

        public final void setDropInfo(DropInfo dropInfo2) {
            this.dropInfo = dropInfo2;
        }

        // Intentionally does nothing.
        public final void markChanged(boolean changed) {
        }
    }

    /**
     * Has no members. Its public constructor takes a DefaultConstructorMarker, ignores the
     * argument and delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
