/*
 * Runs the booking screen's bottom panel: a horizontal strip of category items, a rate-card pager
 * laid over it, failure and empty states, an ETA strip, an upfront-pricing panel and a card slot
 * for the food_panda category. Category lists arrive through EventBus onEvent handlers, and taps
 * arrive through the CategoryListener callbacks; both end in selectCategoryAt, which updates
 * currentCategory and selectedIndex, binds the item's message, header, footer and waypoints, and
 * reports the change to the MapHost listener. The categories list, selectedIndex and
 * currentCategory are shared by nearly every method and must stay consistent. onAttach must run
 * before onCreate because it supplies resources, and onViewCreated must run before anything that
 * reads bottomViews.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.booking.category.CategoryGroupItem;
import com.lorvinor.customer.booking.category.CategoryItem;
import com.lorvinor.customer.booking.category.CategoryListener;
import com.lorvinor.customer.booking.category.MapHost;
import com.lorvinor.customer.booking.model.BaseCategory;
import com.lorvinor.customer.booking.model.GroupCategory;
import com.lorvinor.customer.cabs.events.CabInfoEvent;
import com.lorvinor.customer.cabs.events.EmptyStateEvent;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.cabs.events.SurchargeEvent;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CarModels;
import com.lorvinor.customer.model.EtaInfo;
import com.lorvinor.customer.model.SurchargeFareData;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.FareInfo;
import com.lorvinor.customer.model.TooltipConfig;
import com.lorvinor.customer.model.CategoryDetails;
import com.lorvinor.customer.model.ReAllotmentInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.offline.OfflineMoreDetailsFragment;
import com.lorvinor.customer.offline.OfflineDialogListener;
import com.lorvinor.customer.offline.widget.OfflineWidget;
import com.lorvinor.customer.tracking.booking.CabPriceTracker;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.callbacks.BottomCallback;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.events.BookingScreenStopEvent;
import com.lorvinor.customer.ui.utils.CategoryAdapter;
import com.lorvinor.customer.ui.utils.CategoryItemAnimator;
import com.lorvinor.customer.ui.widgets.searchbar.WayPointsModel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.AnimUtils;
import com.lorvinor.customer.utils.TooltipHelper;

import de.greenrobot.event.EventBus;

import sdk.camera.CameraUpdateListener;
import sdk.camera.update.source.CameraUpdateSource;
import v2.panel.PanelCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.analytics.Analytics;
import v2.foodpanda.FoodPandaCardListener;
import v2.foodpanda.FoodPandaIntro;
import v2.foodpanda.view.card.FoodPandaController;

import yoda.ui.FoodPandaFtue;
import yoda.utils.StringUtils;

/**
 * Acts as the callback target for its own children: category items call back through
 * BottomCallback and CategoryListener, the rate card adapter through RateCardAdapter.Listener, the
 * rate card pager through OnPageChangeListener, and the rate card and cross buttons through
 * OnClickListener.
 */
public class BottomFragment extends Fragment implements BottomCallback, CategoryListener, BackPressListener, View.OnClickListener, ViewPager.OnPageChangeListener, CategoryViewProvider, RateCardAdapter.Listener, FoodPandaCardListener, CameraUpdateListener, PanelCallback {

    /**
     * Multiplied by 400 in showNetworkStatus, so the value 1 gives a 400 ms wait before the
     * offline popup is shown.
     */
    private static final int NETWORK_FAILURE_THRESHOLD = 1;
    /**
     * The Message.what value that the handler built in createHandler reacts to; any other message
     * is ignored.
     */
    private static final int NETWORK_FAILURE = 1101;

    // Fragments
    private BookingFragment bookingFragment;

    /**
     * Assigned in onCreate; isOffline, handleDeepLink and setCategoryData read it, so they must
     * not run before onCreate.
     */
    private AppComponent appDataManager;
    /**
     * Gates showOfflinePopup: set through setFailureVisible and cleared when a CabInfoEvent
     * arrives and in onStop, so a failure raised while false is kept as pending.
     */
    private boolean isVisibleToUser;
    private BottomSheetDialog bottomSheetDialog;
    // Layouts
    private View bottomViews;
    private RelativeLayout emptyView;
    private LinearLayout failureContainer;
    private TextView failureHeader;
    private TextView failureDesc;
    private ImageView failureIcon;
    private LinearLayout categoryContainer;
    /**
     * The per-side padding returned by getCategoryWidth and used to build the spacing decoration;
     * onEvent compares it with a fresh value to decide whether the decoration must be replaced.
     */
    private int categoryItemWidth = 0;

    /**
     * Replaced wholesale by onEvent(CabInfoEvent) and setCategories, so holders of the old list
     * reference see stale data after a refresh.
     */
    private List<CategoryItem> categories = new ArrayList<>();

    // Recycler Views
    private RecyclerView categoryView;

    // Adapters

    private CategoryAdapter categoryAdapter;
    /**
     * Kept so that exactly this decoration instance can be removed before a new one with a
     * different width is added.
     */
    private RecyclerView.ItemDecoration categoryItemDecoration;
    private LinearLayoutManager categoryLayoutManager;
    private RelativeLayout etaMainContainer;
    private EtaStripController etaStripController;
    private OfflineWidget offlineWidget;
    private Resources resources;
    /**
     * Strip height used when surcharge listing is on; categoryRecyclerHeight is used otherwise.
     * Both are read from dimensions in onCreate.
     */
    private int priceRecyclerHeight;
    private int categoryRecyclerHeight;
    // Booking data
    private CategoryConfig currentCategory;
    /**
     * Index into categories of the selected item. selectCategoryAt reads it as the previous
     * selection before overwriting it, and onEvent resets it to 0 whenever the list is replaced.
     */
    private int selectedIndex;
    /**
     * Keyed by each category config's ETA key, not by its id; see getEtaInfo.
     */
    private HashMap<String, EtaInfo> etaInfoMap;
    /**
     * When set, an ETA whose cta is "realloted" shows this object's text on the ETA strip instead
     * of the ETA's own text.
     */
    private ReAllotmentInfo reAllotmentInfo;
    private CardView poorInternetCard;
    private CustomerSession bookingConfig;
    private boolean merchandisingEnabled;

    private MapHost bottomSheetListener;

    /**
     * The last non-blank category name reported by a CabInfoEvent, kept only when it differs
     * (ignoring case) from the stored one.
     */
    private String lastCategory;

    /**
     * Id of the category that was selected before the latest selectCategoryAt call;
     * restoreLastCategory and the left scroll in scrollToCategory rely on it.
     */
    private String lastCategoryId;
    private FoodPandaController ftueListener;
    /**
     * True when an offline popup was requested while the panel was hidden; setFailureVisible shows
     * it later with pendingFailureType.
     */
    private boolean failurePending;
    private EventCabInfoFailure.FailureType pendingFailureType;

    private boolean surchargeApplied;
    /**
     * Holds the most recent fares-in animation; animateFaresIn replaces it, and the surcharge
     * handler and animatePriceOut end it early so its final values are applied.
     */
    private AnimatorSet priceAnimatorSet;
    private RelativeLayout upfrontPricingPanel;
    private TextView priceComparisonTip;
    private LinearLayout fetchingFares;
    private FoodPandaFtue foodPandaFtue;
    private View pricingBgView;
    private NoCabsView noCabsView;
    private TextView priceErrorText;
    private RelativeLayout rateCardContainer;
    private RateCardAdapter rateCardAdapter;
    private ImageView crossRateCard;
    private ViewPager rateCardPager;
    private ViewPagerIndicator pagerIndicator;
    private FrameLayout messageContainer;
    private FrameLayout headerContainer;
    private FrameLayout footerContainer;
    private FrameLayout foodPandaCard;
    /**
     * Category id taken from a deep link; handleDeepLink acts only while it equals the current
     * category id, and handleCategoryLink clears it when done.
     */
    private String deeplinkCategory;
    /**
     * A one-shot layout listener: it removes itself after the footer first gets a non-zero height.
     */
    private View.OnLayoutChangeListener footerLayoutListener;
    /**
     * Side output of getCategoryWidth: the width each slot gets once the strip is spread over the
     * screen.
     */
    private int merchandiseWidth;
    /**
     * Replaced in onCreate by createHandler; onStop removes every pending message, including a
     * queued NETWORK_FAILURE.
     */
    private Handler handler = new Handler();
    private CameraUpdateSource cameraUpdateSource;
    /**
     * Cleared while a reveal runs; onCategoryClicked and onLongPress return at once while it is
     * false.
     */
    private boolean interactionEnabled = true;
    private String pickupAddress;
    private TextView headerAddressText;
    /**
     * Lets the offline widget close the bottom sheet dialog that hosts it.
     */
    private OfflineDialogListener offlineDialogListener = new OfflineDialogListener() {
        @Override
        public void onDismissRequested() {
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * When the offline sheet is dismissed, connectivity is checked again; if still offline, a new
     * NETWORK_FAILURE is posted, so the popup comes back about 400 ms after each dismissal until
     * the network returns.
     */
    private DialogInterface.OnDismissListener dismissListener = dialog -> showNetworkStatus();

    /**
     * Tells the map host about height changes of the panel: a moved top edge reports a height
     * change, and otherwise a change of selected category reports a category height change.
     */
    private View.OnLayoutChangeListener bottomViewsLayoutListener = new View.OnLayoutChangeListener() {

        // Id of the category selected at the previous layout pass; it lets repeated layouts of the
        // same category be skipped.
        private String lastId;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottomSheetListener != null) {
                String currentId = getCurrentCategoryId();
                // Example: the top edge moves from 900 to 850 → onBottomViewsHeightChanged; the
                // edge stays put and the id is unchanged → nothing; the edge stays put and the id
                // changes from "mini" to "prime" → onCategoryViewsHeightChanged.
                if (top != oldTop) {
                    bottomSheetListener.onBottomViewsHeightChanged(bottomViews.getMeasuredHeight());
                } else if (!TextUtils.isEmpty(lastId) && lastId.equalsIgnoreCase(currentId)) {
                    // no further calculation required
                } else {
                    bottomSheetListener.onCategoryViewsHeightChanged(bottomViews.getMeasuredHeight());
                }

                // Stored after every branch, so the next pass compares against this pass's
                // category.
                lastId = currentId;
            }

        }
    };

    private String merchandiseTooltipText(String categoryName) {
        String s = bookingConfig.getMerchandiseToolTipText();
        if (!StringUtils.isNotBlank(s)) {
            s = "Tap on the category icon to learn about @category";
        }
        return s.replaceAll("@category", categoryName);
    }

    /**
     * Replays a tap on the selected index with no view, which takes the "current category clicked"
     * branch of onCategoryClicked, then redraws every item.
     */
    @Override
    public void onReselectCategory() {
        onCategoryClicked(selectedIndex, null);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Routed through onLongPress, so showing the rate card also tracks a long press and notifies
     * the item.
     */
    @Override
    public void onShowRateCard() {
        onLongPress(selectedIndex);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFoodPandaCard(View foodPandaView) {
        // Shows the card only when a view was given and the food_panda category is selected or the
        // current config asks for the card; otherwise the category's message view is put back and
        // the card slot is emptied.
        if (StringUtils.isPresent(foodPandaView) && (isFoodPandaSelected() || hasFoodPandaCard())) {
            foodPandaCard.removeAllViews();
            // A View can have only one parent, so it is detached from any previous container
            // before addView.
            if (foodPandaView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) foodPandaView.getParent();
                viewGroup.removeView(foodPandaView);
            }
            foodPandaCard.addView(foodPandaView);
            foodPandaCard.setVisibility(View.VISIBLE);
            // The host's own bottom cards and the message container are hidden while this card
            // occupies the panel.
            bookingFragment.setBottomCardsVisible(false);
            messageContainer.setVisibility(View.GONE);
        } else {
            restoreMessageView();
            hideFoodPandaCard();
        }
    }

    @Override
    public void selectCategoryById(String categoryId) {
        // Looks the id up among group children too, so a child id selects its group; an unknown id
        // (-1) changes nothing.
        int index = indexOfDeeplinkCategory(categoryId);
        if (index != -1) {
            categoryAdapter.setSelectedPosition(index);
            selectCategoryAt(index);
            // Called after selectCategoryAt so that the item is already selected when it handles
            // the deep link.
            categories.get(index).onDeeplinkSelected();
        }
    }

    /**
     * Toggles the rate card for the given id: shown only when online and the adapter has a card
     * for it, hidden otherwise.
     */
    private void selectCategory(String category) {
        if (!isOffline() && rateCardAdapter.hasRateCard(category)) {
            showRateCard(category);
        } else {
            hideRateCard();
        }
    }

    /**
     * The page visible when the card is closed becomes the selected category, and the strip
     * scrolls to it, so swiping through the pager and closing it changes the selection.
     */
    private void dismissRateCard(String trigger) {
        rateCardAdapter.onDismissed(trigger);
        rateCardContainer.setVisibility(View.GONE);
        String category = rateCardAdapter.getCategoryIdAt(rateCardPager.getCurrentItem());
        if (StringUtils.isNotBlank(category)) {
            loadCategoryById(category);
            scrollToCategory(indexOfCategory(category));
        }
    }

    private void updateListPosition(int position) {
        //update position of list.
        if (bottomSheetListener != null) {
            bottomSheetListener.setListPosition(position);
        }
    }

    /**
     * Chooses and selects the starting category after the list has been replaced, then tracks the
     * choice as "default" with a 1-based position.
     */
    private void selectDefaultCategory(String defaultCategory) {
        OLog.debug("defaultCategory " + defaultCategory);

        // In the merchandising flow, while the intro is pending, the requested default is
        // overridden with the food_panda id.
        if (merchandisingEnabled && bookingConfig.shouldShowFPIntro()) {
            //merchandising flow
            defaultCategory = "food_panda";
        }

        int position = 0;
        // With nothing selected, the default's index is used; indexOfCategory falls back to
        // selectedIndex (0 after a refresh) when the default is missing. Otherwise the current id
        // is kept if it is still listed, else the default, else index 0.
        if (TextUtils.isEmpty(getCurrentCategoryId())) {
            position = indexOfCategory(defaultCategory);

        } else {
            position = indexOfCategoryWithFallback(getCurrentCategoryId(), defaultCategory);
        }

        OLog.debug("position " + position);
        // The host is told before the adapter and the selection change, so it can prepare for the
        // new category.
        bottomSheetListener.prepareCategoryChange();
        categoryAdapter.setSelectedPosition(position);
        selectCategoryAt(position);
        BaseCategory baseCategory = categories.get(position).getCategory();
        trackCategorySelected(baseCategory, position + 1, "default");

    }

    /**
     * Shows the card for the given id at its pager page; when the adapter reports the position as
     * invalid, nothing becomes visible.
     */
    private void showRateCard(String category) {
        bookingConfig.showMerchandiseToolTip();
        int position = rateCardAdapter.indexOf(category);
        if (rateCardAdapter.isValidPosition(position)) {
            rateCardAdapter.setSelected(position);
            rateCardAdapter.onShown(category);
            rateCardContainer.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            // Jumps straight to the page with no smooth scroll, so pages between the old and new
            // position are not animated through.
            rateCardPager.setCurrentItem(position, false);
            rateCardAdapter.setShowing(true);
        }
    }

    /**
     * Ignores blank names and names equal (ignoring case) to the stored one.
     */
    private void rememberCategory(String category) {
        if (StringUtils.isNotBlank(category) && isNewCategory(category)) {
            this.lastCategory = category;
        }
    }

    /**
     * Distance to scroll the strip left by about half a screen. itemWidth is a child's width plus
     * the padding on both sides, and moveOffset corrects for how much of the first visible item is
     * showing. Example with 4 fully visible items: 4/2+1=3 is less than 4, so 3 items are
     * scrolled; with 2 items, 2/2+1=2 is not less than 2, so 1 item is scrolled.
     */
    private int computeLeftScrollPosition(int endOffset) {
        int itemWidth = categoryLayoutManager.getChildAt(0).getWidth() + (getCategoryWidth() * 2);
        int firstVisiblePosition = categoryLayoutManager.findFirstVisibleItemPosition();
        View firstItemView = categoryLayoutManager.findViewByPosition(firstVisiblePosition);
        Rect rect = new Rect();
        firstItemView.getGlobalVisibleRect(rect);
        // Example: itemWidth 240, padding 20, first item showing 100 px → moveOffset = 120 − 20 −
        // 100 = 0.
        int moveOffset = itemWidth / 2 - getCategoryWidth() - rect.width(); //Buffer view is added
        int offset = -((endOffset / 2 + 1 < endOffset) ? endOffset / 2 + 1 : endOffset / 2) * itemWidth - moveOffset;
        return offset;
    }

    /**
     * The right-hand mirror of computeLeftScrollPosition, measured against the last visible item
     * and returning a positive offset; used by scrollToPosition.
     */
    private int scrollRightOffset(int startOffset) {
        int itemWidth = categoryLayoutManager.getChildAt(0).getWidth() + (getCategoryWidth() * 2);
        int lastVisiblePosition = categoryLayoutManager.findLastVisibleItemPosition();
        View lastItemView = categoryLayoutManager.findViewByPosition(lastVisiblePosition);
        Rect rect = new Rect();
        lastItemView.getGlobalVisibleRect(rect);
        int moveOffset = itemWidth / 2 - getCategoryWidth() - rect.width(); //Buffer view is added
        // Example: 5 visible, itemWidth 240, moveOffset 10 → 5/2+1=3 is less than 5, so 3 × 240 +
        // 10 = 730 px.
        int offset = ((startOffset / 2 + 1 < startOffset) ? startOffset / 2 + 1 : startOffset / 2) * itemWidth + moveOffset;
        return offset;
    }


    /**
     * Based on whether ride-now is enabled for the item at the given position, not on its live cab
     * count.
     */
    private String availabilityText(int position) {
        return (categories.get(position).getCategory().getConfig().isRideNowEnable()) ? "cabs available" : "no cabs";
    }

    /**
     * cab_category always reports the currently selected id, while Availability reads the item at
     * the given position; after a selection change both refer to the same item.
     */
    private HashMap<String, String> analyticsParams(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", getCurrentCategoryId());
        params.put("position", String.valueOf(position));
        params.put("Availability", availabilityText(position));
        return params;
    }

    /**
     * For every startOffset below Integer.MAX_VALUE the ternary yields startOffset, so the result
     * is that many whole item widths to the left; e.g. 2 items of 240 px gives −480.
     */
    private int leftScrollOffset(int startOffset) {
        int itemWidth = categoryLayoutManager.getChildAt(0).getWidth() + (getCategoryWidth() * 2);
        int firstVisiblePosition = categoryLayoutManager.findFirstVisibleItemPosition();
        View firstItemView = categoryLayoutManager.findViewByPosition(firstVisiblePosition);
        Rect rect = new Rect();
        firstItemView.getGlobalVisibleRect(rect);
        int offset = -(startOffset + 1 < startOffset ? startOffset + 1 : startOffset) * itemWidth;
        return offset;
    }

    /**
     * Scrolls startOffset whole items right, plus moveOffset so that a partly visible last item
     * ends up fully shown. Example: itemWidth 240, padding 20, last item showing 60 px →
     * moveOffset 160; startOffset 2 → 640.
     */
    private int rightScrollOffset(int startOffset) {
        int itemWidth = categoryLayoutManager.getChildAt(0).getWidth() + (getCategoryWidth() * 2);
        int lastVisiblePosition = categoryLayoutManager.findLastVisibleItemPosition();
        View lastItemView = categoryLayoutManager.findViewByPosition(lastVisiblePosition);
        Rect rect = new Rect();
        lastItemView.getGlobalVisibleRect(rect);
        int moveOffset = itemWidth - getCategoryWidth() - rect.width();
        int offset = (startOffset + 1 < startOffset ? startOffset + 1 : startOffset) * itemWidth + moveOffset;
        return offset;
    }

    /**
     * Matches "transport" and every id that starts with it.
     */
    private boolean isTransportCategory(int position) {
        return (categories.get(position).getCategory().getCategoryId() != null) && (categories.get(position).getCategory().getCategoryId().startsWith("transport"));
    }

    /**
     * Boolean.TRUE.equals treats a null showFpCard as false.
     */
    private boolean hasFoodPandaCard() {
        return (currentCategory != null && Boolean.TRUE.equals(currentCategory.showFpCard));
    }

    /**
     * Central selection routine; an empty list is a no-op. Order matters: the previous item is
     * cleared and its zone is captured before selectedIndex is overwritten, and the host is
     * notified before the item is bound and the strip scrolled.
     */
    private void selectCategoryAt(int idx) {
        // Leaves selectedIndex and currentCategory unchanged when there is nothing to select.
        if (!StringUtils.isPresent(categories)) {
            return;
        }
        CategoryItem previousCategory = categories.get(selectedIndex);
        if (previousCategory != null) {
            previousCategory.clearSelection();
        }
        ZoneController previousZone = categories.get(selectedIndex).getZoneController();
        CategoryItem category = categories.get(idx);

        if (category.getCategory().getConfig().isCabAvailable()) {
            // Only an available category triggers this; the host gets no matching call when an
            // unavailable one is chosen.
            bottomSheetListener.onCabAvailable();
        }

        if (currentCategory != null) {
            // The outgoing id is kept for restoreLastCategory and for the left-scroll distance in
            // scrollToCategory.
            lastCategoryId = currentCategory.getId();
        }
        this.currentCategory = category.getCategory().getConfig();

        updateFoodPandaVisibility();
        if (!((idx == selectedIndex) && (category.getCategory().isGroup()))) {
            // re-animate unless the same group category is selected again.
            categories.get(selectedIndex).stopAnimation();
            // If the previous item had a zone selected, the new item is selected with false, which
            // is passed through to its select call.
            boolean isNewZone = previousZone != null && previousZone.isZoneSelected();
            category.select(!isNewZone);
        }

        selectedIndex = idx;
        ConfigurationResponse configurationResponse = bookingConfig.getConfigurationResponse();

        // A toast is shown when the chosen category has waypoints disabled while more than one
        // waypoint is set; the configured text wins over the string resource when it is not blank.
        if (isAdded() && hasWayPoints()) {
            String statusMessage = configurationResponse != null && StringUtils.isNotBlank(configurationResponse.wayPointsDisabledText)
                    ? configurationResponse.wayPointsDisabledText : getString(R.string.way_point_disabled_text);
            Toast.makeText(getContext(), statusMessage, Toast.LENGTH_SHORT).show();
        }
        // Popups of the new item are closed before the ETA strip and host are updated, so they
        // don't linger over the new layout.
        category.dismissPopups();
        updateEtaStrip();
        notifyCategoryChanged(currentCategory);
        notifyZone(category.getZoneController());
        bindCategory(idx);
        category.onSelectionComplete();
        scrollToPosition(idx);
    }

    /**
     * Picks one of three panel states: offline with a valid offline session shows the
     * poor-internet card over the strip; offline without one shows the no-internet failure;
     * outside the service area shows that failure; in every other case the strip is shown and both
     * failure views are hidden.
     */
    private void updateFailureState() {
        if (isOffline()) {
            if (appDataManager.getSessionInfo().isOfflineValid()) {
                // The slide-in animation runs only when the card was not already visible, so
                // repeated calls don't replay it.
                if (poorInternetCard.getVisibility() != View.VISIBLE) {
                    categoryContainer.setVisibility(View.VISIBLE);
                    failureContainer.setVisibility(View.GONE);
                    poorInternetCard.setVisibility(View.VISIBLE);
                    poorInternetCard.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_bottom));
                    hidePriceError();
                }
            } else {
                // Routed through onEvent, so the failure uses the current out-of-service flag to
                // pick its icon.
                onEvent(new EventCabInfoFailure(getString(R.string.no_internet),
                        EventCabInfoFailure.FailureType.NO_INTERNET,
                        getString(R.string.nointernet_header),
                        getString(R.string.nointernet_desc)));
                failureContainer.setVisibility(View.VISIBLE);
            }
        } else if (bookingFragment.isOutOfServiceArea()) {
            showFailure(bookingFragment.isOutOfServiceArea(), new EventCabInfoFailure(getString(R.string.out_of_service_area),
                    EventCabInfoFailure.FailureType.OUT_OF_SERVICE_AREA,
                    getString(R.string.noservice_header),
                    getString(R.string.noservice_desc)));
        } else {
            categoryContainer.setVisibility(View.VISIBLE);
            failureContainer.setVisibility(View.GONE);
            poorInternetCard.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the strip so the selected index comes into view. When no item is fully visible (both
     * positions −1, as before the first layout), it jumps without animation: to the target if it
     * lies past the first screenful, otherwise to the start. Otherwise it smooth-scrolls about
     * half a screen in the needed direction.
     */
    private void scrollToPosition(int toPosition) {
        int lastVisiblePosition = categoryLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisiblePosition = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int countVisible = lastVisiblePosition - firstVisiblePosition + 1;

        if ((firstVisiblePosition == -1) && (lastVisiblePosition == -1)) {
            // Example: with 4 categories fitting on screen, a target of 6 jumps to 6, while a
            // target of 2 jumps to 0.
            if (toPosition >= getMaxVisibleCategories()) {
                categoryLayoutManager.scrollToPosition(toPosition);
            } else {
                categoryLayoutManager.scrollToPosition(0);
            }
        } else if (lastVisiblePosition < toPosition) {
            categoryView.smoothScrollBy(scrollRightOffset(countVisible), 0);
        } else if (firstVisiblePosition > toPosition) {
            categoryView.smoothScrollBy(computeLeftScrollPosition(countVisible), 0);
        }
    }

    /**
     * Returns −1 when the id is not found. A match on a plain item returns at once; a match inside
     * a group records the index but only leaves the inner loop, so later items are still scanned
     * and a later match replaces it. A group's children list must have at least as many entries as
     * its child configs.
     */
    private int indexOfDeeplinkCategory(String categoryId) {
        int position = -1;
        for (int i = 0; i < categories.size(); i++) {
            BaseCategory baseCategory = categories.get(i).getCategory();
            if ((baseCategory.isGroup()) && (baseCategory.getChildConfigs() != null)) {
                int newTotalSize = baseCategory.getChildConfigs().size();
                for (int j = 0; j < newTotalSize; j++) {
                    String category = ((CategoryGroupItem) categories.get(i)).getChildren().get(j).getCategory().getCategoryId();
                    if (categoryId.equalsIgnoreCase(category)) {
                        position = i;
                        break;
                    }
                }
            } else {
                if (categoryId.equalsIgnoreCase(baseCategory.getCategoryId())) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Like indexOfCategory but with a second id to fall back to. A plain-item match on the first
     * id returns at once; a group-child match is used only when no plain item matches; otherwise
     * the last index whose id equals the fallback is returned, or 0 if there is none.
     */
    private int indexOfCategoryWithFallback(String categoryId, String fallbackCategoryId) {
        int groupPosition = -1;
        int fallbackPosition = 0;
        for (int i = 0; i < categories.size(); i++) {
            BaseCategory baseCategory = categories.get(i).getCategory();
            if ((baseCategory.isGroup()) && (baseCategory.getChildConfigs() != null)) {
                for (CategoryConfig categoryConfig : baseCategory.getChildConfigs()) {
                    String id = categoryConfig.getId();
                    if (categoryId.equalsIgnoreCase(id)) {
                        groupPosition = i;
                        // The break ends this group's scan before the fallback check for the same
                        // child.
                        break;
                    }
                    if (fallbackCategoryId.equalsIgnoreCase(id)) {
                        fallbackPosition = i;
                    }
                }
            } else {
                String id = baseCategory.getCategoryId();
                if (categoryId.equalsIgnoreCase(id)) {
                    return i;
                }
                if (fallbackCategoryId.equalsIgnoreCase(id)) {
                    fallbackPosition = i;
                }
            }
        }
        return groupPosition != -1 ? groupPosition : fallbackPosition;
    }

    /**
     * Carries out the booking action requested by a deep link, but only when the deep-link
     * category is the one now selected. Otherwise the handling is marked complete and the location
     * info and pending flag are left as they are.
     */
    private void handleDeepLink() {
        if (currentCategory == null || !StringUtils.isNotBlank(currentCategory.getId())) {
            appDataManager.getDeepLinkInfo().setHandlingCompleted();
            return;
        }

        if (deeplinkCategory == null || !deeplinkCategory.equals(currentCategory.getId())) {
            appDataManager.getDeepLinkInfo().setHandlingCompleted();
            return;
        }

        DeepLinkInfo.BkAction mBkAction = appDataManager.getDeepLinkInfo().mBkAction;
        // A ride-now request on an outstation category with continue enabled is turned into
        // ride-later here.
        if (DeepLinkInfo.BkAction.RIDE_NOW == mBkAction) {
            mBkAction = applyRideLaterOverride(mBkAction);
        }

        int index;
        if (mBkAction != null) {
            switch (mBkAction) {
                case RIDE_NOW:
                    // Booking type 1 is used for RIDE_NOW and 2 for RIDE_LATER throughout this
                    // method. When ride-now is off and the category can't continue, handling is
                    // just marked complete.
                    if (currentCategory.isRideNowEnable() || canContinue()) {
                        index = indexOfCategory(currentCategory.getId());
                        CategoryItem category = categories.get(index);
                        category.startBooking(1, category.getBookingData(1));
                    } else {
                        appDataManager.getDeepLinkInfo().setHandlingCompleted();
                    }
                    break;
                case RIDE_LATER:
                    if (currentCategory.isRideLaterEnable() || canContinue()) {
                        index = indexOfCategory(currentCategory.getId());
                        CategoryItem category = categories.get(index);
                        category.startBooking(2, category.getBookingData(2));
                    }
                    break;
            }
            // Clearing the action stops a later call from booking again for the same link.
            appDataManager.getDeepLinkInfo().mBkAction = null;
        } else if (("true".equals(appDataManager.getDeepLinkInfo().getRideNow()) || appDataManager.getDeepLinkInfo().isConfPanelPending()) && currentCategory.isRideNowEnable()) {
            int action = 1;
            mBkAction = applyRideLaterOverride(DeepLinkInfo.BkAction.RIDE_NOW);
            if (mBkAction == DeepLinkInfo.BkAction.RIDE_LATER) {
                action = 2;
            }
            index = indexOfCategory(currentCategory.getId());
            CategoryItem category = categories.get(index);
            category.startBooking(action, category.getBookingData(action));
        }
        // Reached by every path past the two early returns, so the link's location data and
        // pending-panel flag are reset after any attempt.
        appDataManager.getDeepLinkInfo().clearLocationInfo();
        appDataManager.getDeepLinkInfo().setIsConfPanelPending(false);
    }

    public static BottomFragment newInstance() {
        return new BottomFragment();
    }

    /**
     * When online, the host is told the network is back and the empty view is shown. When offline,
     * NETWORK_FAILURE is posted with a 400 ms delay (1 × 400), so the popup appears through the
     * handler rather than at once.
     */
    private void showNetworkStatus() {
        if (com.lorvinor.customer.utils.StringUtils.isConnected(getActivity())) {
            bottomSheetListener.onNetworkRestored();
            emptyView.setVisibility(View.VISIBLE);

        } else {
            Message message = handler.obtainMessage(NETWORK_FAILURE);
            handler.sendMessageDelayed(message, NETWORK_FAILURE_THRESHOLD * 400);
        }

    }

    /**
     * The selected config's ETA key is looked up in etaInfoMap. indexOfCategory never returns −1;
     * on an empty list it returns 0, which the emptiness check guards. A missing key or an empty
     * map yields null.
     */
    private EtaInfo getEtaInfo() {
        int selectedCategoryIndex = indexOfCategory(getCurrentCategoryId());

        if (StringUtils.isPresent(categories)) {
            CategoryConfig categoryConfig = categories.get(selectedCategoryIndex).getCategory().getConfig();
            if (categoryConfig != null) {
                String categoryId = categoryConfig.getEtaKey();
                if (categoryId != null && etaInfoMap != null && !etaInfoMap.isEmpty()) {
                    return etaInfoMap.get(categoryId);
                }
            }
        }
        return null;
    }

    private void trackDoubleTap(int positon) {
        Analytics.trackEvent("Category Double Tap", analyticsParams(positon));
    }

    private void trackLongPress(int i) {
        Analytics.trackEvent("Category Long Press", analyticsParams(i));
    }

    /**
     * Needs an attached activity, since the component is read from its application object.
     */
    private AppComponent getAppStateManager() {
        AppComponent appStateManager = ((OlaApp)getActivity().getApplicationContext()).getComponent();
        return appStateManager;
    }

    private void trackMerchandiseTooltip(int merchandiseTooltipPosition) {
        Analytics.trackEvent("merchandising tooltip shown", analyticsParams(merchandiseTooltipPosition));
    }

    /**
     * Returns the padding to add on each side of an item so that the strip fills the screen, and
     * stores the full slot width in merchandiseWidth as a side effect. Returns 0 for an empty
     * list.
     */
    private int getCategoryWidth() {
        getAppStateManager().ensureDeviceInfo();

        int displayWidth = DeviceInfo.getScreenWidth();
        int defaultCategoryWidth = (int) resources.getDimension(R.dimen.category_width);
        int totalSize = categories.size();
        int padding = 0;

        if (totalSize > 0) {

            // Example: a 1080 px screen with a 200 px default and 7 categories → 1080/7=154, so
            // 200 is kept; 1080/200=5 (integer division); 5 is less than 7, so the slot is
            // round(1080/4.5)=240 and the padding (240−200)/2=20. With 4 categories: 270 per item,
            // ratio 4, slot 270, padding 0.
            int newCategoryWidth = displayWidth / totalSize;
            int categoryWidth = (newCategoryWidth > defaultCategoryWidth) ? newCategoryWidth : defaultCategoryWidth;
            // Both operands are ints, so the ratio is truncated before it becomes a float.
            float widthRatio = displayWidth / categoryWidth;
            if (widthRatio < categories.size()) {
                merchandiseWidth = (int) (Math.round(displayWidth / (Math.round(widthRatio) - 0.5)));
            } else {
                merchandiseWidth = displayWidth / categories.size();
            }
            padding = (merchandiseWidth - categoryWidth) / 2;
        }

        return padding;
    }

    /**
     * Moves the item's own views into the panel containers and pushes its waypoints, sheet header,
     * list position and price visibility to the host. The message view is replaced only while
     * canShowHeader allows it, so the food_panda card is not covered.
     */
    private void bindCategory(int position) {
        if (canShowHeader()) {
            setMessageView(categories.get(position).getMessageView());
        }
        setFooterView(categories.get(position).getFooterView());
        setHeaderContainerView(categories.get(position).getHeaderView());
        notifyWayPoint(categories.get(position).getWayPoints());
        setHeader(categories.get(position).getSheetHeaderView());
        updateListPosition(categories.get(position).getListPosition());
        setPriceVisible(categories.get(position).isPriceVisible());
        notifyListChanged();
        notifyCurrentCategory(categories.get(position).getCategory().getConfig());
    }

    /**
     * Shows the ETA strip for the selected category, or clears it when there is no ETA, no current
     * category, no id, or the category is a shuttle. A reallotted ETA with reallotment info shows
     * the reallotment text with no duration or subcategory; otherwise the strip is shown only for
     * an allotted cab with non-blank text.
     */
    private void updateEtaStrip() {
        EtaInfo etaInfo = getEtaInfo();

        if (etaInfo != null && currentCategory != null && !currentCategory.isShuttle() && currentCategory.getId() != null) {
            // Set before any branch, so the strip knows the booking id even when it ends up
            // cleared.
            etaStripController.setLastBookingId(etaInfo.getLastBookingId());
            if (reAllotmentInfo != null && "realloted".equalsIgnoreCase(etaInfo.getCta())) {
                etaStripController.show(reAllotmentInfo.reAllotmentText, null, etaInfo.getCategoryId(),
                        etaInfo.cta, null);
            } else {
                if (etaInfo.isCabAlloted() && StringUtils.isNotBlank(etaInfo.etaStripText)) {
                    etaStripController.show(etaInfo.etaStripText, etaInfo.etaStripDuration, etaInfo.getCategoryId(),
                            etaInfo.cta, etaInfo.getSubCategory());
                } else {
                    // send cabCTA empty.
                    etaStripController.clear();
                }
            }

        } else {
            etaStripController.clear();
        }
    }

    private void hidePriceError() {
        priceErrorText.setVisibility(View.GONE);
    }

    /**
     * Puts away the whole pricing panel, including the fetching-fares row and the no-cabs view.
     */
    private void hideFareError() {
        upfrontPricingPanel.setVisibility(View.GONE);
        fetchingFares.setVisibility(View.GONE);
        noCabsView.hide();
    }

    /**
     * True only when online, the current category has waypoints disabled, and more than one
     * waypoint is set. Reads currentCategory without a null check, so it needs a selection first.
     */
    private boolean hasWayPoints() {
        ArrayList<LocationData> wayPointsData = bookingConfig.getWayPointsData();
        return !isOffline() && !currentCategory.isWayPointEnabled && wayPointsData != null && wayPointsData.size() > 1;
    }

    /**
     * equalsIgnoreCase(null) is false, so any name counts as new before the first one is
     * remembered.
     */
    private boolean isNewCategory(String category) {
        return !category.equalsIgnoreCase(lastCategory);
    }

    /**
     * Assigns the field as well as returning it. The no-argument Handler binds to the calling
     * thread's Looper, which is the main thread when called from onCreate, so the popup is shown
     * on the UI thread.
     */
    private Handler createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == NETWORK_FAILURE) {
                    showOfflinePopup(EventCabInfoFailure.FailureType.NO_INTERNET);
                    trackNetworkNotFound();

                }
            }
        };
        return handler;
    }

    private void trackOfflineCategory(String action, String category) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", category);
        map.put("value", action);
        // The network type is read at tracking time, not at selection time.
        map.put("network type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
        Analytics.trackEvent("category_selected_offline", map);
    }

    /**
     * The check uses the item at selectedIndex, while the config passed to the host may come from
     * elsewhere; the host is not told while offline.
     */
    private void notifyCurrentCategory(CategoryConfig categoryConfig) {
        if (bottomSheetListener != null && categories.get(selectedIndex).canShowDetails() && !isOffline()) {
            bottomSheetListener.onCategoryReselected(categoryConfig);
        }
    }

    private void notifyListChanged() {
        if (bottomSheetListener != null) {
            bottomSheetListener.refreshBottomSheet();
        }
    }

    private void setPriceVisible(boolean visible) {
        if (bottomSheetListener != null) {
            bottomSheetListener.setPriceVisible(visible);
        }
    }

    /**
     * Order matters: the failure state is settled first, then the current id is selected again to
     * rebind its views, then the rate card entries are rebuilt.
     */
    public void refreshOnResume() {
        updateFailureState();
        selectCategoryAt(indexOfCategory(getCurrentCategoryId()));
        refreshCategoryCards();
    }

    /**
     * Offline or outside the service area, the rate card is just hidden. Otherwise every entry is
     * rebuilt from the leaf categories, with group children expanded, and the adapter is marked as
     * not showing.
     */
    private void refreshCategoryCards() {
        if (isOffline() || bookingFragment.isOutOfServiceArea()) {
            hideRateCard();
        } else {
            rateCardAdapter.clear();
            for (CategoryItem item : categories) {
                if (item.getCategory().isGroup()) {
                    // This local list shadows the categories field; it holds only the group's
                    // children.
                    List<CategoryItem> categories = ((CategoryGroupItem) item).getChildren();
                    for (CategoryItem category : categories) {
                        setCategoryData(category);
                    }
                } else {
                    setCategoryData(item);
                }
            }
            rateCardAdapter.setShowing(false);
        }
    }

    /**
     * Without a context only the app's offline flag counts; with one, a missing connection also
     * counts as offline.
     */
    private boolean isOffline() {
        if (getContext() == null) {
            return appDataManager.getAppConfig().isOfflineState();
        }
        return (appDataManager.getAppConfig().isOfflineState()) || !com.lorvinor.customer.utils.StringUtils.isConnected(getContext());
    }

    /**
     * The header is always allowed unless merchandising is on and the current config asks for the
     * food_panda card; in that case it is allowed only while the intro is collapsed and the card
     * is not visible.
     */
    public boolean canShowHeader() {
        return !merchandisingEnabled || !hasFoodPandaCard()
                || (ftueListener.isCollapsed() && foodPandaCard.getVisibility() != View.VISIBLE);
    }

    /**
     * Continue is honoured only for "outstation" and ids starting with "transport", and only when
     * the config enables it.
     */
    private boolean canContinue() {
        String categoryid = getCurrentCategoryId();
        if (currentCategory.isContinueEnabled()) {
            if ("outstation".equalsIgnoreCase(categoryid)) // for outstation
            {
                return true;
            } else
                // for transport and its variants
                return categoryid != null && categoryid.startsWith("transport");
        }
        return false;
    }

    /**
     * Makes a trailing piece of the poor-internet string a white, underlined link that opens the
     * offline details screen above the booking panel and adds it to the back stack.
     */
    private void setupPoorInternetText(View view) {
        poorInternetCard = (CardView) view.findViewById(R.id.poor_internet_card);
        TextView poorInternetTextView = (TextView) view.findViewById(R.id.poor_internet_text);
        String poorInternet = getString(R.string.offline_poor_internet);
        SpannableString spannableString = new SpannableString(poorInternet);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                    fragmentTransaction.replace(R.id.auxiliary_fragment_container, OfflineMoreDetailsFragment.newInstance());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
        };
        // The span covers the 9 characters before the last one: for a 40-character string, start
        // 30 and end 39 cover indexes 30 to 38.
        int end = poorInternet.length() - 1;
        int start = end - 9;
        spannableString.setSpan(clickableSpan, start, end, 0);
        spannableString.setSpan(new UnderlineSpan(), start, end, 0);
        // LinkMovementMethod is needed for a ClickableSpan in a TextView to receive taps.
        poorInternetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        poorInternetTextView.setText(spannableString);
    }

    /**
     * False whenever surcharge data or its car models are missing.
     */
    private boolean isFareIncluded() {
        SurchargeFareData surchargeFareData = bookingConfig.getSurchargeFareData();
        if (surchargeFareData != null) {
            CarModels carModels = surchargeFareData.getCarModels();
            if (carModels != null) {
                return carModels.mIsFareIncluded;
            }
        }
        return false;
    }

    public void setHeader(View header) {
        bottomSheetListener.setHeaderView(header);
    }

    /**
     * The container is emptied even when the new header is null, so a category without a header
     * leaves it blank.
     */
    private void setHeaderContainerView(View headerView) {
        headerContainer.removeAllViews();
        if (headerView == null) {
            return;
        }
        // The stray parent is logged, then the view is detached so addView can take it.
        if (headerView.getParent() != null) {
            OLog.logError(new MysteriousParentException(), "headerView's mysterious parent : " + headerView.getParent() + " HeaderContainer " + headerContainer);
            ViewGroup p = (ViewGroup) headerView.getParent();
            p.removeView(headerView);
        }
        headerContainer.addView(headerView);
    }

    public View getBottomViews() {
        return bottomViews;
    }

    /**
     * The container becomes visible even when there is no view to put in it. The background is
     * dimmed only while the rate card pager is on screen.
     */
    private void setMessageView(View view) {
        messageContainer.setVisibility(View.VISIBLE);
        messageContainer.removeAllViews();
        if (view != null) {
            if (rateCardPager.isShown()) {
                messageContainer.setBackgroundColor(resources.getColor(R.color.ola_black_dialog_transparency));
            } else {
                messageContainer.setBackgroundColor(resources.getColor(R.color.transparent));
            }
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                OLog.logError(new MysteriousParentException(), "messageView's mysterious parent : " + p + " MessageContainer " + messageContainer);
                p.removeView(view);
            }
            messageContainer.addView(view);
        }
    }

    /**
     * How many slots fit on screen, using the same slot rule as getCategoryWidth. Example: 1080 px
     * and a 200 px default give 5 default slots; with 7 categories, 5 ≤ 7 so the slot is
     * round(1080/4.5)=240 and the result 1080/240=4; with 3 categories the slot is 360, giving 3;
     * with none, 5.
     */
    public int getMaxVisibleCategories() {
        int displayWidth = DeviceInfo.getScreenWidth();
        int defaultCategoryWidth = (int) resources.getDimension(R.dimen.category_width);
        int maxDefaultCount = displayWidth / defaultCategoryWidth;
        int maxVisibleCategories = categories.size() > 0 ? displayWidth / ((maxDefaultCount <= categories.size()) ? Math.round(displayWidth / (maxDefaultCount - 0.5f))
                : displayWidth / categories.size()) : maxDefaultCount;
        return maxVisibleCategories;
    }

    /**
     * Nothing happens until a selection change has recorded a previous id.
     */
    public void restoreLastCategory() {
        if (StringUtils.isNotBlank(lastCategoryId)) {
            loadCategoryById(lastCategoryId);
        }
    }

    /**
     * A null footer leaves the previous footer in place, unlike setHeaderContainerView, which
     * empties its container.
     */
    public void setFooterView(View footerView) {
        if (footerView != null) {
            footerContainer.removeAllViews();
            if (footerView.getParent() != null) {
                OLog.logError(new MysteriousParentException(), "footerView's mysterious parent : " + footerView.getParent() + " FooterContainer " + footerContainer);
                ViewGroup p = (ViewGroup) footerView.getParent();
                p.removeView(footerView);
            }
            footerContainer.addView(footerView);
        }
    }

    public String getLastCategoryId() {
        return lastCategoryId;
    }

    public RateCardAdapter getRateCardAdapter() {
        return rateCardAdapter;
    }

    @Override
    public void onDetailClosed() {
        Analytics.trackEvent("detail view closed");
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    /**
     * Returns "" rather than null when nothing is selected, so callers can use equalsIgnoreCase on
     * it directly.
     */
    public String getCurrentCategoryId() {
        return (currentCategory != null && currentCategory.getId() != null) ? currentCategory.getId() : "";
    }

    /**
     * The host's bottom cards are made visible again even when the card view doesn't exist yet.
     */
    public void hideFoodPandaCard() {
        if (foodPandaCard != null) {
            foodPandaCard.removeAllViews();
            foodPandaCard.setVisibility(View.GONE);
        }
        bookingFragment.setBottomCardsVisible(true);
    }

    public void hideRateCard() {
        rateCardContainer.setVisibility(View.GONE);
        pagerIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows the food_panda card when merchandising is on and that category is selected or the
     * config asks for the card; the visibility check keeps the view from being re-added on every
     * selection. Otherwise the card goes and the message view comes back.
     */
    public void updateFoodPandaVisibility() {
        if (merchandisingEnabled && (isFoodPandaSelected() || hasFoodPandaCard())) {
            if (foodPandaCard.getVisibility() != View.VISIBLE) {
                showFoodPandaCard(bottomSheetListener.getFoodPandaView());
            }
        } else {
            hideFoodPandaCard();
            restoreMessageView();
        }
    }

    /**
     * Same rules as scrollToPosition, but the distances differ: scrolling right moves (target −
     * visible count) items, and scrolling left moves by the gap between the previous category's
     * index and the target. Example: previous index 6, target 2 → 4 items left.
     */
    public void scrollToCategory(int toPosition) {
        int lastVisiblePosition = categoryLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisiblePosition = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int countVisible = lastVisiblePosition - firstVisiblePosition + 1;

        if ((firstVisiblePosition == -1) && (lastVisiblePosition == -1)) {
            if (toPosition >= getMaxVisibleCategories()) {
                categoryLayoutManager.scrollToPosition(toPosition);
            } else {
                categoryLayoutManager.scrollToPosition(0);
            }
        } else if (lastVisiblePosition < toPosition) {
            categoryView.smoothScrollBy(rightScrollOffset(toPosition - countVisible), 0);
        } else if (firstVisiblePosition > toPosition) {
            categoryView.smoothScrollBy(leftScrollOffset(indexOfCategory(lastCategoryId) - toPosition), 0);
        }
    }

    /**
     * The fragment must be nested in a parent fragment, which is taken as the BookingFragment;
     * without one the hosting MainActivity is finished. Resources are stored here because onCreate
     * reads dimensions from them.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            bookingFragment = (BookingFragment) fragment;
        } else {
            ((MainActivity) activity).finish();
        }
        resources = getActivity().getResources();
    }

    /**
     * Prices are cleared in the session and all items redrawn, so none of them shows a stale fare.
     */
    public void clearPriceCache() {
        bookingConfig.clearCategoryPriceMap();
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(int position) {
        // Selects the current index again, ignoring the position passed in.
        selectCategoryAt(selectedIndex);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRateCardClosed(int position) {
        // The card is hidden directly, with no dismiss tracking and no selection change, unlike
        // dismissRateCard.
        rateCardContainer.setVisibility(View.GONE);
        categories.get(position).onRateCardClosed();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the rate card is visible and enabled; otherwise it falls
        // through to the caller.
        if (rateCardContainer.isShown() && rateCardContainer.isEnabled()) {
            dismissRateCard("back button");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ratecard_container:
                dismissRateCard("tap on background overlay");
                break;
            case R.id.cross_rate_card:
                dismissRateCard("dismiss button");
                break;
            case R.id.fp_intro_cta:
                FoodPandaIntro.onCtaClicked();
                break;
            case R.id.ftue_food_panda_view:
                ftueListener.launch("ftux");
                break;
        }
    }

    /**
     * Builds the adapters and reads config. The category adapter gets a WeakReference to this
     * fragment. The rate card adapter receives bottomSheetListener as it is at this point, so the
     * host must be set before onCreate for the adapter to see it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new CategoryAdapter(getActivity(), new WeakReference<>(this));
        rateCardAdapter = new RateCardAdapter(getActivity());
        rateCardAdapter.setBottomSheetHost(bottomSheetListener);
        rateCardAdapter.setListener(this);
        categoryAdapter.setCategories(categories);
        appDataManager = AppComponent.from(getActivity());
        bookingConfig = appDataManager.getAppConfig();
        handler = createHandler();
        // Both heights are read once here and chosen between in updateCategoryLayout.
        categoryRecyclerHeight = resources.getDimensionPixelSize(R.dimen.recyler_height);
        priceRecyclerHeight = resources.getDimensionPixelSize(R.dimen.price_recyler_height);
        priceAnimatorSet = new AnimatorSet();
    }

    /**
     * Inflates the panel and wires the strip, rate card pager, failure views and pricing views.
     * EventBus registration happens here, so events are received only while the view exists;
     * onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom, container, false);
        foodPandaFtue = (FoodPandaFtue) view.findViewById(R.id.ftue_food_panda_view);
        emptyView = (RelativeLayout) view.findViewById(R.id.bottom_empty_view);
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        categoryView = (RecyclerView) view.findViewById(R.id.cab_category_view);
        categoryLayoutManager = new LinearLayoutManager(getActivity());
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryView.setLayoutManager(categoryLayoutManager);

        categoryView.setAdapter(categoryAdapter);
        // Computed from the categories known at this point; onEvent replaces the decoration if the
        // padding changes once the real list arrives.
        categoryItemWidth = getCategoryWidth();
        categoryItemDecoration = new CategoryAdapter.SpacingDecoration(categoryItemWidth);
        categoryView.addItemDecoration(categoryItemDecoration);
        categoryView.setItemAnimator(new CategoryItemAnimator());
        messageContainer = (FrameLayout) view.findViewById(R.id.message_container);
        headerContainer = (FrameLayout) view.findViewById(R.id.header_container);
        footerContainer = (FrameLayout) view.findViewById(R.id.footer_container);

        // The intro needs the footer's height for its top margin, so it waits for the first layout
        // in which the footer is taller than 0 and then removes its own listener.
        if (bookingConfig.shouldShowFPIntro()) {
            footerLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (v.getHeight() > 0) {
                    showFoodPandaIntro();
                    footerContainer.removeOnLayoutChangeListener(footerLayoutListener);
                }
            };
            footerContainer.addOnLayoutChangeListener(footerLayoutListener);
        }

        categoryContainer = (LinearLayout) view.findViewById(R.id.category_container);
        // The strip starts hidden when no categories have been set yet.
        if (categories.size() > 0) {
            categoryContainer.setVisibility(View.VISIBLE);
        } else {
            categoryContainer.setVisibility(View.GONE);
        }

        // rate card
        rateCardContainer = (RelativeLayout) view.findViewById(R.id.ratecard_container);
        rateCardContainer.setOnClickListener(this);
        crossRateCard = (ImageView) view.findViewById(R.id.cross_rate_card);
        crossRateCard.setOnClickListener(this);

        rateCardPager = (ViewPager) view.findViewById(R.id.ratecard_pager);
        pagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator);
        // The configured margin is doubled and converted from dp to px; for example a value of 8
        // at density 2.0 gives 32 px between pages.
        int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.rate_card_viewpager_margin) * 2, resources.getDisplayMetrics());
        rateCardPager.addOnPageChangeListener(this);
        rateCardPager.setAdapter(rateCardAdapter);
        pagerIndicator.setViewPager(rateCardPager);
        rateCardAdapter.setIndicator(pagerIndicator);
        rateCardPager.setPageMargin(offsetPx);
        // Keeps up to 3 pages on each side of the current one, so swiping near the selected card
        // doesn't rebuild pages.
        rateCardPager.setOffscreenPageLimit(3);

        DepthPageTransformer depthPageTransformer = new DepthPageTransformer();
        depthPageTransformer.setMinScale(1.0f);
        rateCardPager.setPageTransformer(true, depthPageTransformer);

        failureContainer = (LinearLayout) view.findViewById(R.id.failure_container);
        failureHeader = (TextView) failureContainer.findViewById(R.id.failure_header);
        failureDesc = (TextView) failureContainer.findViewById(R.id.failure_dec);
        failureIcon = (ImageView) failureContainer.findViewById(R.id.failure_icon);
        etaMainContainer = (RelativeLayout) view.findViewById(R.id.eta_main_container);

        etaStripController = new EtaStripController(getActivity(), etaMainContainer, getAppStateManager());

        EventBus.getDefault().register(this);

        upfrontPricingPanel = (RelativeLayout) view.findViewById(R.id.upfront_pricing_info_panel);
        priceComparisonTip = (TextView) view.findViewById(R.id.price_comparison_tip);
        pricingBgView = view.findViewById(R.id.pricing_bg_view);
        fetchingFares = (LinearLayout) view.findViewById(R.id.fetching_fares);
        noCabsView = (NoCabsView) view.findViewById(R.id.fetching_fares_nocabs_view);
        priceErrorText = (TextView) view.findViewById(R.id.price_error_text);

        foodPandaCard = (FrameLayout) view.findViewById(R.id.food_panda_card);
        setupPoorInternetText(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter stops calling back into this fragment once it is destroyed.
        rateCardAdapter.setListener((RateCardAdapter.Listener) null);
    }

    /**
     * Undoes what onCreateView and onViewCreated set up: the adapter is released, the dialog
     * closed, the layout listener removed and the EventBus unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        categoryAdapter.release();
        bottomSheetDialog.dismiss();
        bottomViews.removeOnLayoutChangeListener(bottomViewsLayoutListener);
        EventBus.getDefault().unregister(this);

        if (ftueListener != null) {
            ftueListener.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Main entry for a new category list; ignored while no booking is active. It settles the
     * failure state, replaces categories and ETA data, and, when a refresh is needed or a deep
     * link is pending, re-wires the items and picks a selection. The selected item then gets its
     * categories-loaded callback.
     */
    public void onEvent(CabInfoEvent event) {
        if (!bookingFragment.isBookingActive()) {
            return;
        }
        updateFailureState();
        emptyView.setVisibility(View.GONE);
        // Cleared so that a failure raised during this update is kept as pending instead of shown
        // over the fresh list.
        isVisibleToUser = false;
        bottomSheetDialog.dismiss();

        if (bottomSheetListener != null) {
            bottomSheetListener.setBottomVisibility(View.VISIBLE);
        }

        etaInfoMap = event.getEtaInfoMap();
        reAllotmentInfo = event.getReAllotmentInfo();
        rememberCategory(event.getLastCategory());

        // Without a refresh, the adapter keeps the list it was last given and is only redrawn.
        categories = event.getCategories();
        updateEtaStrip();
        surchargeApplied = event.surchargeApplied;

        // A deep-link category is read only when the event says it came from a link; otherwise the
        // field is cleared.
        deeplinkCategory = event.isDeeplink() ? getAppStateManager().getDeepLinkInfo().getDeeplinkCategory() : null;
        if (event.isRefreshRequired() || StringUtils.isNotBlank(deeplinkCategory)) {

            updateCategoryLayout(surchargeApplied);

            for (CategoryItem categoryItem : categories) {
                categoryItem.setCallback(this);
            }
            categoryAdapter.setCategories(categories);
            // Reset before selection so that indexOfCategory's fallback and the previous-item
            // handling in selectCategoryAt refer to index 0 of the new list.
            selectedIndex = 0;

            // The padding depends on the number of categories, so a changed count needs a new
            // decoration; the old one is removed first so the spacing is not applied twice.
            if (categoryItemWidth != getCategoryWidth()) {
                categoryView.removeItemDecoration(categoryItemDecoration);
                categoryItemWidth = getCategoryWidth();
                categoryItemDecoration = new CategoryAdapter.SpacingDecoration(categoryItemWidth);
                categoryView.addItemDecoration(categoryItemDecoration);
            }
            if (StringUtils.isNotBlank(deeplinkCategory)) {
                handleCategoryLink(deeplinkCategory);
            } else if (getActivity().getIntent() != null && null != getActivity().getIntent().getStringExtra("category")) {
                selectDefaultCategory(getActivity().getIntent().getStringExtra("category"));
                getActivity().getIntent().removeExtra("category");
            } else {
                selectDefaultCategory(event.getDefaultCategory());
            }

            if (isOffline()) {
                hideRateCard();
            }
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        // When the selected item is a group with a default child and the current id is not that
        // child, the default child is loaded.
        if (currentCategory != null && currentCategory.getId() != null) {
            int selectedCategoryIndex = indexOfCategory(getCurrentCategoryId());
            BaseCategory baseCategory = getCategories().get(selectedCategoryIndex).getCategory();
            if (baseCategory.isGroup() && ((GroupCategory) baseCategory).hasDefaultChild()) {
                String id = ((GroupCategory) baseCategory).getDefaultChildId();
                if (!currentCategory.getId().equals(id)) {
                    loadCategoryById(id);
                }
            }
        }
        notifyCurrentCategory(categories.get(selectedIndex).getCategory().getConfig());
        categories.get(selectedIndex).onCategoriesLoaded();
    }

    /**
     * Tells each item that surcharges changed, then updates the pricing panel. With upfront
     * pricing, a successful response with fares included either animates the prices out (first
     * time, when the price animation is on) or hides the panel and redraws all items with a
     * payload. A failure stops any running animation and shows the price error. Without upfront
     * pricing all items are redrawn.
     */
    public void onEvent(SurchargeEvent surchargeEvent) {
        for (CategoryItem item : categories) {
            item.onSurchargeUpdated();
        }
        if (isUpfrontPricingEnabled()) {
            if (surchargeEvent.success && isFareIncluded()) {
                hidePriceError();
                if (bookingConfig.isPriceAnimationEnabled()) {
                    trackPriceComparison();
                    animatePriceOut();
                } else {
                    hideFareError();
                    // The Integer payload lets bound items update in place instead of being
                    // rebound in full.
                    categoryAdapter.notifyItemRangeChanged(0,categoryAdapter.getItemCount(), Integer.valueOf(1001));
                }
            } else {
                if (priceAnimatorSet.isRunning()) {
                    priceAnimatorSet.end();
                }
                hideFareError();
                showPriceComparison();
                fetchingFares.setVisibility(View.GONE);
                noCabsView.hide();
                pricingBgView.setVisibility(View.GONE);
            }
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        // indexOfCategory always returns an index inside a non-empty list, so this check passes
        // exactly when categories is not empty.
        int index = indexOfCategory(getCurrentCategoryId());
        if (index >= 0 && index < categories.size()) {
            refreshCategoryCards();
        }
        OLog.debug("SurchargeE : event received ");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the selected category only when the host reports its screen as active.
        refreshSelectedCategory(bookingFragment.isScreenActive());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the selected item had updates running, so only that item is stopped and has its
        // popups closed.
        if (currentCategory != null) {
            int i = indexOfCategory(getCurrentCategoryId());
            if (categories.size() > i) {
                categories.get(i).stopUpdates();
                categories.get(i).dismissPopups();
            }
        }

        // The containers are emptied so each item's views can be reattached by bindCategory after
        // the restart.
        headerContainer.removeAllViews();
        footerContainer.removeAllViews();
        messageContainer.removeAllViews();
        // Drops a queued NETWORK_FAILURE, so the offline popup doesn't appear while the fragment
        // is stopped.
        handler.removeCallbacksAndMessages(null);
        isVisibleToUser = false;
        // Removed so that a dialog dismissed while stopped doesn't run the connectivity check.
        bottomSheetDialog.setOnDismissListener(null);
    }

    /**
     * An empty state hides both the failure view and the strip.
     */
    public void onEvent(EmptyStateEvent event) {
        emptyView.setVisibility(View.VISIBLE);
        failureContainer.setVisibility(View.GONE);
        categoryContainer.setVisibility(View.GONE);
    }

    public void onEvent(EventCabInfoFailure failure) {
        showFailure(bookingFragment.isOutOfServiceArea(), failure);
    }

    /**
     * bottomViews is found here rather than in onCreateView, so getBottomViews, setPanelVisible
     * and the layout listener depend on this having run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomViews = view.findViewById(R.id.bottom_views);
        bottomViews.addOnLayoutChangeListener(bottomViewsLayoutListener);
        offlineWidget = new OfflineWidget(getActivity(), offlineDialogListener);
        offlineWidget.init();
    }

    /**
     * Applied at once only while attached; otherwise the flag is read on the next selection.
     */
    public void setMerchandisingEnabled(boolean islistningEnabled){
        this.merchandisingEnabled = islistningEnabled;
        if (isAdded()){
            updateFoodPandaVisibility();
        }
    }

    /**
     * Restores the stored selection without going through selectCategoryAt: no host notification,
     * no re-animation and no scroll. The item is rebound, given the host's selected location, and
     * resumed. Nothing happens when there is no current category or the screen is inactive.
     */
    public void refreshSelectedCategory(boolean isActive) {
        if (currentCategory != null && isActive) {
            int idx = indexOfCategory(getCurrentCategoryId());
            categoryAdapter.setSelectedPosition(idx);
            selectedIndex = idx;
            if (StringUtils.isPresent(categories) && categories.size() > idx) {
                currentCategory = categories.get(idx).getCategory().getConfig();
                bindCategory(idx);
                CategoryItem category = categories.get(idx);
                if (bookingFragment.getSelectedLocation() != null) {
                    category.getCategory().updateLocation(currentCategory, bookingFragment.getSelectedLocation());
                }
                category.resume();
            }
        }
    }

    /**
     * Sets the pricing panel and the strip height for the surcharge listing flag. Prices show only
     * when online, listing is on and no drop is set. While fares are being fetched or a price
     * error is visible, the panel stays up but the comparison tip is hidden.
     */
    public void updateCategoryLayout(boolean isListningEnabled) {
        if (!isAdded()) {
            return;
        }
        boolean isPriceVisible = !isOffline() && isListningEnabled && null == bookingFragment.getDropLocation();

        if (isListningEnabled && (fetchingFares.getVisibility() == View.VISIBLE
                || priceErrorText.getVisibility() == View.VISIBLE)) {
            upfrontPricingPanel.setVisibility(View.VISIBLE);
            priceComparisonTip.setVisibility(View.GONE);
        } else {
            upfrontPricingPanel.setVisibility(isPriceVisible ? View.VISIBLE : View.GONE);
            priceComparisonTip.setVisibility(isPriceVisible ? View.VISIBLE : View.GONE);
        }

        // The listing flag alone picks the taller price height or the plain category height.
        int height = isListningEnabled ? priceRecyclerHeight : categoryRecyclerHeight;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) categoryView.getLayoutParams();
        layoutParams.height = height;
        categoryView.setLayoutParams(layoutParams);
    }

    public void onEvent(BookingScreenStopEvent bookingScreenEvent) {
        OLog.debug("BookingScreenStopEvent ");
        // The null check keeps the loop from running before any list exists.
        if (null != categories)
            for (CategoryItem categoryItem : categories) {
                categoryItem.onBookingScreenStopped();
            }
    }

    /**
     * Records visibility, and a pending failure hides the strip. The popup is retried only with a
     * valid offline session while disconnected or on a slow network. showOfflinePopup keeps it
     * pending again if visibility is false.
     */
    public void setFailureVisible(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (failurePending) {
            categoryContainer.setTop(0);
            categoryContainer.setVisibility(View.GONE);
            if (appDataManager.getSessionInfo().isOfflineValid() && (!com.lorvinor.customer.utils.StringUtils.isConnected(getActivity())
                    || com.lorvinor.customer.utils.StringUtils.isSlowNetwork(getActivity()))) {
                showOfflinePopup(pendingFailureType);
            }
        }
    }

    private void loadCategoryById(String categoryId) {
        loadCategory(categoryId, false);
    }

    /**
     * indexOfCategory falls back to the current selection for an unknown id, so an unknown id
     * reselects the current item. For a group, the matching child is then selected, with
     * shouldLoad passed on; the host's selected location, if any, is applied last.
     */
    private void loadCategory(String categoryId, boolean shouldLoad) {
        int position = indexOfCategory(categoryId);
        bottomSheetListener.prepareCategoryChange();
        List<CategoryItem> items = getCategories();
        if (position < items.size()) {
            CategoryItem categoryItem = items.get(position);
            categoryAdapter.setSelectedPosition(position);
            selectCategoryAt(position);
            if (categoryItem.getCategory().isGroup()) {
                ((CategoryGroupItem) categoryItem).selectChild(categoryId, shouldLoad);
            }
            if (bookingFragment.getSelectedLocation() != null) {
                categoryItem.getCategory().updateLocation(currentCategory, bookingFragment.getSelectedLocation());
            }
        }
    }

    @Override
    public boolean isUpfrontPricingEnabled() {
        return bookingFragment.isUpfrontPricingEnabled();
    }

    public void setBottomSheetListener(MapHost listener) {
        bottomSheetListener = listener;
    }

    /**
     * Returns the index of the plain item whose id matches (ignoring case) or of the group
     * containing a matching child. Never returns −1: when there is no match it returns
     * selectedIndex if that is inside the list, else 0. A plain-item match returns at once; a
     * group match can be overridden by a later match.
     */
    public int indexOfCategory(String category) {
        // Example: a list of 3 with selectedIndex 5 and an unknown id → 0; with selectedIndex 1 →
        // 1.
        int position = categories.size() > selectedIndex ? selectedIndex : 0;
        for (int i = 0; i < categories.size(); i++) {
            BaseCategory baseCategory = categories.get(i).getCategory();
            if ((baseCategory.isGroup()) && (baseCategory.getChildConfigs() != null)) {
                List<CategoryConfig> expandedCategories = baseCategory.getChildConfigs();
                for (CategoryConfig categoryConfig : expandedCategories) {
                    if (category.equalsIgnoreCase(categoryConfig.getId())) {
                        position = i;
                        break;
                    }
                }
            } else {
                if (category.equalsIgnoreCase(baseCategory.getCategoryId())) {
                    return i;
                }
            }
        }
        return position;
    }

    private void notifyZone(ZoneController zoneController) {
        if (bottomSheetListener != null) {
            bottomSheetListener.onZoneChanged(zoneController);
        }
    }

    private void notifyWayPoint(WayPointsModel wayPoints) {
        if (bottomSheetListener != null) {
            bottomSheetListener.onWayPointsChanged(wayPoints);
        }
        // Recomputes the pricing layout on every bind, so the strip height and panel follow the
        // selected category.
        updateCategoryLayout(surchargeApplied);
    }

    private void notifyCategoryChanged(CategoryConfig categoryConfig) {
        if (bottomSheetListener != null) {
            bottomSheetListener.onCategoryChanged(categoryConfig);
        }
    }

    /**
     * Selects the linked category and runs its booking action. The id is stored first because
     * handleDeepLink compares it with the new selection, and cleared afterwards so that later
     * selections don't repeat the action. An empty list or blank id just marks handling complete.
     */
    public void handleCategoryLink(String categoryId) {
        deeplinkCategory = categoryId;
        if (!StringUtils.isPresent(categories) || !StringUtils.isNotBlank(deeplinkCategory)) {
            // categories are empty or there is no deeplink category
            appDataManager.getDeepLinkInfo().setHandlingCompleted();
            return;
        }
        getAppStateManager().getDeepLinkInfo().setHandlingCompleted();
        hideRateCard();
        loadCategory(categoryId, true);
        handleDeepLink();
        deeplinkCategory = null;
    }

    /**
     * Each item gets this fragment as its callback. The adapter is not given the new list here;
     * onEvent does that on refresh.
     */
    public void setCategories(List<CategoryItem> categories) {
        this.categories = categories;
        updateCategoryLayout(surchargeApplied);
        for (CategoryItem categoryItem : this.categories) {
            categoryItem.setCallback(this);
        }
    }

    public boolean isFtueShowing() {
        return (foodPandaFtue != null) && (foodPandaFtue.getVisibility() == View.VISIBLE);
    }

    public void setCategoryListener(FoodPandaController categoryListener) {
        this.ftueListener = categoryListener;
    }

    @Override
    public void setCurrentPage(int index) {
        rateCardPager.setCurrentItem(index);
    }

    /**
     * Asks the item whose id or child id matches for the view; null when none matches.
     */
    @Override
    public View getCategoryView(CategoryItem item, String categoryName) {
        if (indexOfDeeplinkCategory(categoryName) != -1) {
            return categories.get(indexOfDeeplinkCategory(categoryName)).getCategoryView(item, categoryName);
        } else {
            return null;
        }
    }

    @Override
    public void onCategoryChanged(int idx) {
        // While a merchandising category is selected, only transport categories can replace it
        // through this callback; with any other selection every index is accepted.
        if (currentCategory == null || TextUtils.isEmpty(currentCategory.getId()) || !currentCategory.getId().startsWith("merchandising")) {
            selectCategoryAt(idx);
        } else if (isTransportCategory(idx)) {
            selectCategoryAt(idx);
        }
    }

    public void onLocationPicked(LocationData location) {
        if (StringUtils.isPresent(ftueListener)) {
            ftueListener.onLocationChanged(location, isFoodPandaSelected(), false);
        }
    }

    /**
     * A tap on an item. Tapping the selected category again launches the food_panda flow for that
     * id when the session allows it, or otherwise toggles the rate card and tracks a double tap.
     * Tapping another category selects it and then launches the flow or shows the tooltip. Every
     * tap that passes the guard is tracked as "explicit" with a 1-based position.
     */
    @Override
    public void onCategoryClicked(int position, View view) {
        // Taps are ignored during a reveal and for positions outside the list.
        if (!interactionEnabled || categories.isEmpty() || categories.size() <= position) {
            return;
        }
        BaseCategory item = categories.get(position).getCategory();
        CategoryConfig config = item.getConfig();

        String category = config.getId();
        // Reported before any selection change, so the host has the panel's height as it is before
        // this tap.
        bottomSheetListener.onBottomViewsHeightChanged(getBottomViews().getMeasuredHeight());

        if (config.isValid() && !TextUtils.isEmpty(category) && currentCategory != null && category.equals(currentCategory.getId())) {
            if ("food_panda".equals(currentCategory.getId())) {
                if (appDataManager.getSessionInfo().getIsFpClickLaunch()) {
                    ftueListener.launch("category_clicked");
                }
            } else {
                if (rateCardContainer.isShown()) {
                    hideRateCard();
                } else {
                    trackDoubleTap(position);
                    selectCategory(categories.get(position).getCategory().getConfig().getId());
                }
            }
            // current category is clicked.
            notifyListChanged();
            notifyCurrentCategory(categories.get(position).getCategory().getConfig());
        } else if (currentCategory == null || !currentCategory.equals(config)) {
            selectCategoryAt(position);
            if ("food_panda".equals(category)) {
                if (appDataManager.getSessionInfo().getIsFpClickLaunch()) {
                    ftueListener.launch("category_clicked");
                }
            } else {
                showMerchandiseTooltip(position, categoryView, config.getName());
            }
        }
        trackCategorySelected(item, position + 1, "explicit");
    }


    /**
     * Shown only when online, when the config allows the merchandising tooltip, and while the
     * header is allowed.
     */
    private void showMerchandiseTooltip(final int position, View anchor, String category) {
        if (!bookingConfig.isOfflineState() && bookingConfig.showMerchandiseToolTip() && canShowHeader()) {
            trackMerchandiseTooltip(position);
            int margin = resources.getDimensionPixelSize(R.dimen.tooltip_margin);
            TooltipConfig tooltipConfig = new TooltipConfig();
            tooltipConfig.id = 105;
            tooltipConfig.layoutExtraMargin = new int[]{margin, 0, margin, margin};
            tooltipConfig.anchorView = anchor;
            tooltipConfig.text = merchandiseTooltipText(category);
            new TooltipHelper().show(getContext(), tooltipConfig, null);
        }
    }

    /**
     * Offline, only the trigger and the item's id are sent. Online, a full event is sent only when
     * the session has a city and the selected item has waypoints; it carries pickup and user
     * coordinates when known, the peak multiplier (default "1.0"), network type, zone, ETA,
     * trigger and position.
     */
    private void trackCategorySelected(BaseCategory item, int position, String trigger) {
        if (bookingConfig.getAppState() == AppState.OFFLINE_STATE) {
            trackOfflineCategory(trigger, item.getCategoryId());
        } else {
            AppComponent appStateManager = getAppStateManager();

            int currentCategoryIndex = indexOfCategory(getCurrentCategoryId());
            WayPointsModel wayPoints = categories.get(currentCategoryIndex).getWayPoints();

            if (appStateManager.getSessionInfo() != null && appStateManager.getSessionInfo().getCity() != null && wayPoints != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("cab_category", getCurrentCategoryId());
                LocationData selectedPickupLocation = wayPoints.getLocation(0);
                if (selectedPickupLocation != null && selectedPickupLocation.getLatLng() != null) {
                    params.put("pickup_lat", String.valueOf(selectedPickupLocation.getLatLng().latitude));
                    params.put("pickup_lng", String.valueOf(selectedPickupLocation.getLatLng().longitude));
                }

                Location currentUserLocation = appStateManager.getSessionInfo().getUserLocation();
                if (currentUserLocation != null) {
                    params.put("user_lat", String.valueOf(currentUserLocation.getLatitude()));
                    params.put("user_lng", String.valueOf(currentUserLocation.getLongitude()));
                }

                CityBaseCarModelDetailsResponse detailsResponse = null;
                CustomerSession appConfig = appStateManager.getAppConfig();
                if (appConfig.getSurchargeFareData() != null && appConfig.getSurchargeFareData().getCarModels() != null) {
                    CarModels carModels = appConfig.getSurchargeFareData().getCarModels();
                    detailsResponse = carModels.getCategoryDetails(getCurrentCategoryId());
                }

                if (detailsResponse != null) {
                    // The default "1.0" applies both when there is no details entry and, through
                    // valueOrDefault, when the entry has no surcharge amount.
                    params.put("peak_multiplier", com.lorvinor.customer.utils.StringUtils.valueOrDefault(detailsResponse.getSurchargeAmount(), "1.0"));
                } else {
                    params.put("peak_multiplier", "1.0");
                }
                params.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                if (item.hasZones() && item.getZone() != null) {
                    params.put("zones", String.valueOf(item.getZone().getZoneId()));
                }
                params.put("eta", categories.get(selectedIndex).getEta());
                params.put("click_type", trigger);
                params.put("position of category", String.valueOf(position));
                Analytics.trackEvent("Category_selected", params);

                OLog.info("trackCategorySelectedForConnect : selected mode : " + trigger + "position :" + position);
            }
        }
    }

    /**
     * For outstation with continue enabled, the request becomes ride-later at now + 45 minutes (a
     * call at 10:00 sets 10:45); any other category passes through unchanged.
     */
    private DeepLinkInfo.BkAction applyRideLaterOverride(DeepLinkInfo.BkAction bk) {
        if (isOutstationContinue()) {
            long ridelatertime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(45);
            DeepLinkInfo info = appDataManager.getDeepLinkInfo();
            if (info != null) {
                info.mRideLaterTime = ridelatertime;
            }
            bk = DeepLinkInfo.BkAction.RIDE_LATER;
        }
        return bk;
    }

    private boolean isOutstationContinue() {
        return "outstation".equalsIgnoreCase(currentCategory.getId()) && currentCategory.isContinueEnabled();
    }

    /**
     * Adds a rate card entry for one leaf category, but only when it has city car-model details
     * with at least one feature and surcharge car models exist. The parameter shadows the
     * currentCategory field. The base URLs and surcharge flag are set again for each entry.
     */
    private void setCategoryData(CategoryItem currentCategory) {
        CityBaseCarModelDetailsResponse cityBaseCarModelDetails = appDataManager.getAppConfig()
                .getCityBaseCarModelDetails(currentCategory.getCategory().getConfig().getId());

        CarModels carModels = null;
        SurchargeFareData surchargeFareData = appDataManager.getAppConfig().getSurchargeFareData();
        if (surchargeFareData != null) {
            carModels = surchargeFareData.carModels;
        }
        if (cityBaseCarModelDetails != null && carModels != null && cityBaseCarModelDetails.features != null && cityBaseCarModelDetails.features.size() > 0) {
            CategoryDetails categoryDetails = new CategoryDetails();
            categoryDetails.baseCategoryInfo = currentCategory.getCategory();
            categoryDetails.cityBaseCarModelDetailsResponse = cityBaseCarModelDetails;
            rateCardAdapter.setMerchandiseBaseUrl(carModels.merchandiseBaseUrl);
            rateCardAdapter.setKnowMoreBaseUrl(carModels.knowMoreBaseUrl);
            rateCardAdapter.setSurchargeApplied(surchargeApplied);
            rateCardAdapter.putCategoryDetails(currentCategory.getCategory().getConfig().getId(), categoryDetails);
        }
    }

    /**
     * Shows the fetching-fares state with no animation: the price error and comparison tip go, the
     * panel and fetching row come up, and the expanding background stays hidden.
     */
    public void showFetchingFares() {
        hidePriceError();
        if (priceComparisonTip.getVisibility() == View.VISIBLE) {
            priceComparisonTip.setVisibility(View.GONE);
        }
        upfrontPricingPanel.setVisibility(View.VISIBLE);
        pricingBgView.setVisibility(View.GONE);
        fetchingFares.setVisibility(View.VISIBLE);
        noCabsView.show();
    }

    /**
     * Animates the fetching-fares state in; it does nothing while the strip is off screen. Any
     * running set is ended first so its final values apply. The tip slides 1000 px right and fades
     * in 150 ms; the background scales from 0 to 1000 wide and 0 to 16 high over 500 ms after a
     * 100 ms delay; the fetching row then slides up from 400 px in 300 ms, starting at about 600
     * ms.
     */
    public void animateFaresIn() {
        if (!categoryView.isShown()) {
            return;
        }
        if (priceAnimatorSet.isRunning()) {
            priceAnimatorSet.end();
        }
        priceErrorText.setVisibility(View.GONE);

        // for price comparison tip
        if (priceComparisonTip.getVisibility() == View.VISIBLE) {
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(priceComparisonTip, View.TRANSLATION_X, 0, 1000).setDuration(500);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(priceComparisonTip, View.ALPHA, 1, 0).setDuration(150);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translateAnimator).with(alphaAnimator);
            animatorSet.start();
        }

        upfrontPricingPanel.setVisibility(View.VISIBLE);

        // for background
        pricingBgView.setVisibility(View.VISIBLE);
        ObjectAnimator circularBackgroundHExpandAnimator = ObjectAnimator.ofFloat(pricingBgView, View.SCALE_X, 0, 1000).setDuration(500);
        ObjectAnimator circularBackgroundVExpandAnimator = ObjectAnimator.ofFloat(pricingBgView, View.SCALE_Y, 0, 16).setDuration(500);

        circularBackgroundHExpandAnimator.setInterpolator(AnimUtils.interpolator);
        circularBackgroundVExpandAnimator.setInterpolator(AnimUtils.interpolator);
        circularBackgroundHExpandAnimator.setStartDelay(100);
        circularBackgroundVExpandAnimator.setStartDelay(100);

        // for fetching fares
        noCabsView.show();
        ObjectAnimator fetchingSurchargeAnimator = ObjectAnimator.ofFloat(fetchingFares, View.TRANSLATION_Y, 400, 0);
        fetchingSurchargeAnimator.setDuration(300);
        fetchingSurchargeAnimator.setInterpolator(new LinearInterpolator());
        // The row stays hidden until its slide starts, so it doesn't appear before the background
        // has expanded.
        fetchingSurchargeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fetchingFares.setVisibility(View.VISIBLE);
            }
        });

        // A new set replaces the field so that later isRunning and end calls reach this one.
        priceAnimatorSet = new AnimatorSet();
        priceAnimatorSet.play(circularBackgroundHExpandAnimator).with(circularBackgroundVExpandAnimator).before(fetchingSurchargeAnimator);
        priceAnimatorSet.start();
    }

    /**
     * Ends the fares state once prices are known. The animation flag is turned off so that the
     * next surcharge or refresh does not replay the sequence; items are redrawn with a payload,
     * and the panel fades out over 300 ms after a 1 s delay.
     */
    public void animatePriceOut() {
        if (priceAnimatorSet.isRunning()) {
            priceAnimatorSet.end();
        }
        fetchingFares.setVisibility(View.GONE);
        noCabsView.hide();
        bookingConfig.setPriceAnimationEnabled(false);
        categoryAdapter.notifyItemRangeChanged(0,categoryAdapter.getItemCount(), Integer.valueOf(1000));
        upfrontPricingPanel.animate().alpha(0).setDuration(300).setInterpolator(AnimUtils.interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bookingConfig.setPriceAnimationEnabled(false);
                // Alpha is restored to 1 after the panel is hidden, so it is not invisible the
                // next time it is shown.
                upfrontPricingPanel.setAlpha(1);
                pricingBgView.setVisibility(View.GONE);
                upfrontPricingPanel.setVisibility(View.GONE);
            }
        }).setStartDelay(1000).start();
    }

    /**
     * Shows the panel with the price error text; callers hide the fetching views separately.
     */
    private void showPriceComparison() {
        upfrontPricingPanel.setVisibility(View.VISIBLE);
        priceErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Puts back the selected item's message view when the list is non-empty and selectedIndex is
     * inside it.
     */
    private void restoreMessageView() {
        if (StringUtils.isPresent(categories)) {
            if (selectedIndex < categories.size()) {
                setMessageView(categories.get(selectedIndex).getMessageView());
            }
        }
    }


    /**
     * Selects the pressed category if it differs, tracks the press, notifies the item, toggles its
     * rate card, and records a price request with pickup, drop and car-model details.
     */
    @Override
    public void onLongPress(int position) {
        if (!interactionEnabled) {
            return;
        }
        CategoryItem item = categories.get(position);
        CategoryConfig config = item.getCategory().getConfig();
        String category = config.getId();

        if (config.isValid() && !TextUtils.isEmpty(category) && !category.equals(currentCategory.getId())) {
            selectCategoryAt(position);
        }
        trackLongPress(position);
        item.onLongPressed();
        selectCategory(categories.get(position).getCategory().getConfig().getId());
        CabPriceTracker.track("CP rate card request", category, appDataManager.getSessionInfo(), bookingFragment.getPickupLocation(), bookingFragment.getDropLocation(),
                appDataManager.getAppConfig().getCityBaseCarModelDetails(category), null, null, com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
    }

    private void trackNetworkNotFound() {
        HashMap<String, String> networkParams = new HashMap<>();
        networkParams.put("screen_name", "booking_screen");
        Analytics.trackEvent("network_not_found", networkParams);
    }

    /**
     * Replaces the strip with the failure view: the header and description fall back to generic
     * strings when missing, and the icon shows no-service or low-signal according to the flag. The
     * host hides its own bottom views and is told to refresh the sheet.
     */
    private void showFailure(boolean noServiceArea, EventCabInfoFailure failure) {
        emptyView.setVisibility(View.GONE);
        categoryContainer.setTop(0);
        categoryContainer.setVisibility(View.GONE);

        if (bottomSheetListener != null) {
            bottomSheetListener.setBottomVisibility(View.GONE);
        }

        String header = failure != null && !TextUtils.isEmpty(failure.getHeader()) ? failure.getHeader()
                : getString(R.string.generic_failure_header);
        String descriptionMsg = failure != null && !TextUtils.isEmpty(failure.getDescription()) ? failure.getDescription()
                : getString(R.string.generic_failure_desc);

        int resourceId = noServiceArea ? R.drawable.ic_noservicecab : R.drawable.ic_lowsignal;
        failureIcon.setImageResource(resourceId);
        failureHeader.setText(header);
        failureDesc.setText(descriptionMsg);
        failureContainer.setVisibility(View.VISIBLE);

        // Refresh the bottom sheet
        if (bottomSheetListener != null) {
            bottomSheetListener.refreshBottomSheet();
        }
    }

    /**
     * Shows the offline sheet when the panel is visible to the user; otherwise stores the type for
     * setFailureVisible. The dismiss listener is set each time and removed in onStop. Tracking and
     * showing happen only when the dialog is not already up, so repeated calls don't stack sheets.
     */
    private void showOfflinePopup(EventCabInfoFailure.FailureType failureType) {
        if (isVisibleToUser) {
            failurePending = false;
            offlineWidget.show(failureType);
            bottomSheetDialog.setOnDismissListener(dismissListener);
            if (!bottomSheetDialog.isShowing()) {
                HashMap<String, String> value = new HashMap<>();
                if (com.lorvinor.customer.utils.StringUtils.isConnected(getActivity())) { // Have a network
                    value.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                    value.put("network speed", String.valueOf(com.lorvinor.customer.utils.StringUtils.getNetworkSpeed()));
                } else {
                    value.put("nw_type", "No Network");
                    value.put("network speed", String.valueOf(0));
                }
                Analytics.trackEvent("Offline_popup_shown_in_booking", value);
                View contentView = offlineWidget.getContentView();
                if (null != contentView) {
                    // The widget's view may still be attached from an earlier show, and a view can
                    // have only one parent.
                    if (contentView.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) contentView.getParent();
                        viewGroup.removeView(contentView);
                    }
                    bottomSheetDialog.setContentView(contentView);
                    bottomSheetDialog.show();
                }
            }
        } else {
            failurePending = true;
            pendingFailureType = failureType;
        }
    }

    private void trackPriceComparison() {
        HashMap<String, String> params = new HashMap<>();
        params.put("PriceComparisonShown", "true");
        params.put("CategoryName-Price", buildPriceSummary(bookingConfig.getCategoryPriceMap()));
        Analytics.trackEvent("Price Comparison Load - First time", params);
    }

    /**
     * Joins the fares as "id-displayName-fareValue" entries separated by commas, with empty text
     * for an unknown item or missing fare. One entry is at least "--," long, so the trailing comma
     * is always trimmed; an empty or null map gives "".
     */
    public String buildPriceSummary(HashMap<String, FareInfo> ridePlanFaresMap) {
        StringBuilder summary = new StringBuilder();
        if (ridePlanFaresMap != null && !ridePlanFaresMap.isEmpty()) {
            for (String categoryId : ridePlanFaresMap.keySet()) {
                CategoryItem categoryItem = bookingFragment.findCategoryItem(categoryId);

                FareInfo fareInfo = ridePlanFaresMap.get(categoryId);
                summary.append(categoryId).append("-")
                        .append(categoryItem != null ? categoryItem.getDisplayName() : "")
                        .append("-").append(fareInfo != null ? fareInfo.mFareValue : "")
                        .append(",");
            }
        }

        if (summary.length() > 1) {
            summary.setLength(summary.length() - 1);
        }
        return summary.toString();
    }

    public boolean isFoodPandaSelected() {
        return (currentCategory != null) && (currentCategory.getId() != null) && (currentCategory.getId().equals("food_panda"));
    }

    public void trackOrderNow() {
        ftueListener.launch("order_now_cta");
    }

    @Override
    public void onPageSelected(int selection) {
        rateCardAdapter.setSelectedPage(selection);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public boolean isFoodPandaCardVisible() {
        return foodPandaCard.getVisibility() == View.VISIBLE;
    }

    /**
     * Skipped while the empty state is showing. The intro is shown only when merchandising is on,
     * the footer has been laid out, the intro is still pending and categories exist; its top
     * margin stacks an 8-margin, the pricing panel and the footer.
     */
    public void showFoodPandaIntro() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (merchandisingEnabled && footerContainer.getHeight() > 0 && bookingConfig.shouldShowFPIntro() && StringUtils.isPresent(categories)) {
            int topMargin = getResources().getDimensionPixelSize(R.dimen.margin_8) + upfrontPricingPanel.getHeight() +
                    footerContainer.getHeight();
            foodPandaFtue.setClickListener(this::onClick);
            foodPandaFtue.show(bookingConfig.getFoodPandaIntroModel(), topMargin);
        }
    }

    /**
     * Overrides the parent fragment taken in onAttach.
     */
    public void setHost(BookingFragment host) {
        bookingFragment = host;
    }

    /** The source of the booking map's camera moves; it tells this panel through CameraUpdateListener. */
    public void setCameraUpdateSource(CameraUpdateSource source) {
        cameraUpdateSource = source;
    }

    /** Shows or hides the panel's views (the category strip with its header and footer). */
    public void setPanelVisible(boolean visible) {
        // bottomViews is set in onViewCreated, so calls made earlier are ignored.
        if (bottomViews != null) {
            bottomViews.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPanelVisible() {
        return bottomViews != null && bottomViews.getVisibility() == View.VISIBLE;
    }

    /** While interaction is off (during a reveal), taps and long presses on categories are ignored. */
    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    /**
     * A drop was set: the fares cached for the old trip no longer hold, and the rate card is put
     * away. showDropFlow (or refresh, with the price animation) shows the fares being fetched.
     */
    public void prepareDropFlow() {
        // Panel views exist only between onCreateView and onDestroyView; without them this call
        // does nothing.
        if (getView() == null) {
            return;
        }
        hideRateCard();
        clearPriceCache();
    }

    public void showDropFlow() {
        // Does nothing without a view, since showFetchingFares touches view fields.
        if (getView() != null) {
            showFetchingFares();
        }
    }

    /** With the price animation on, the fares animate in; otherwise the panel is rebound. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        // The flag is set to false by animatePriceOut, so the animated path runs until prices have
        // once been shown.
        if (bookingConfig.isPriceAnimationEnabled()) {
            animateFaresIn();
        } else {
            refreshOnResume();
        }
    }

    /** Puts the panel back to the selected category: no rate card, the category's message view. */
    public void resetBottomPanel() {
        if (getView() == null) {
            return;
        }
        // The rate card goes first so setMessageView chooses the transparent background.
        hideRateCard();
        refreshOnResume();
        restoreMessageView();
    }

    /** The poor-internet card, which links to the offline details. */
    public void showOfflineBanner(boolean show) {
        // Null before onCreateView, in which case nothing changes.
        if (poorInternetCard != null) {
            poorInternetCard.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Fetching fares shown, or put away. */
    public void setLoading(boolean loading) {
        if (getView() == null) {
            return;
        }
        if (loading) {
            showFetchingFares();
        } else {
            // Only the fetching row and no-cabs view go; the pricing panel itself stays up.
            fetchingFares.setVisibility(View.GONE);
            noCabsView.hide();
        }
    }

    /**
     * Returns the same value as getSelectedCategoryId: the current id, or "" when nothing is
     * selected.
     */
    public String getSelectedTabId() {
        return getCurrentCategoryId();
    }

    public String getSelectedCategoryId() {
        return getCurrentCategoryId();
    }

    /** The rate card sheet over the panel. */
    public boolean isSheetExpanded() {
        return rateCardContainer != null && rateCardContainer.isShown();
    }

    public void hideSheet() {
        if (rateCardContainer != null) {
            hideRateCard();
        }
    }

    /** The pickup address of the header built by buildHeader. */
    public void setPickupAddress(String address) {
        pickupAddress = address;
        if (headerAddressText != null) {
            headerAddressText.setText(address);
        }
    }

    /** The pickup address bar as the panel header (passed to setHeader). */
    public View buildHeader(String address) {
        // Inflated with no root, so the layout parameters in the XML are applied only once the
        // header is added to a parent.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.booking_pickup_address_bar, null, false);
        headerAddressText = (TextView) header.findViewById(R.id.pickupAddressText);
        // A null address falls back to the last stored one, so rebuilding the header keeps the
        // shown address.
        setPickupAddress(address != null ? address : pickupAddress);
        return header;
    }

    /** A tooltip on the outstation category's anchor. */
    public void showOutstationTooltip(View anchor) {
        // No tooltip without an anchor, without a context or while offline.
        if (anchor == null || getContext() == null || bookingConfig.isOfflineState()) {
            return;
        }
        int margin = resources.getDimensionPixelSize(R.dimen.tooltip_margin);
        TooltipConfig tooltipConfig = new TooltipConfig();
        tooltipConfig.layoutExtraMargin = new int[]{margin, 0, margin, margin};
        tooltipConfig.anchorView = anchor;
        tooltipConfig.text = getString(R.string.outstation_cross_sell_text);
        new TooltipHelper().show(getContext(), tooltipConfig, null);
    }

    /** A fare that could not be worked out shows the price error; otherwise it is put away. */
    public void setFareUnresolved(boolean unresolved) {
        if (getView() == null) {
            return;
        }
        if (unresolved) {
            showPriceComparison();
        } else {
            hidePriceError();
        }
    }

    /** The whole panel over the map, hidden during a transition and shown after it. */
    public void setOverlayVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            // INVISIBLE keeps the panel's layout space during the transition, unlike GONE.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The Food Panda entry for the location: the controller is told of it and the card shown. */
    public void showFoodPandaEntry(LocationData location) {
        if (getView() == null) {
            return;
        }
        // The controller is told of the location before the visibility check, which then shows or
        // hides the card.
        onLocationPicked(location);
        updateFoodPandaVisibility();
    }

    public void hideFoodPandaEntry() {
        hideFoodPandaCard();
        // The message view is put back only while views exist; the card is hidden either way.
        if (getView() != null) {
            restoreMessageView();
        }
    }
}
