/*
 * Shows the user's shuttle passes and tickets as swipeable cards, with the upcoming trips for the
 * selected card's route listed below and actions to track, cancel, rebook, reschedule, renew or
 * get directions. The activity is the view side of RidesPresenter: it asks the presenter to load
 * cards, to fetch or refresh the selected card's details, and to book, cancel or reschedule, and
 * the presenter answers through the overridden RidesView callbacks. The pickup and drop TextViews
 * hold the current StopInfo objects as tags. Those tags, not the card, decide which route is
 * refreshed or booked. Hand-offs to other screens post an event on EventBus and then call finish,
 * which releases the presenter. The referral prompt and the renewal prompt share one preference
 * key that holds today's date, so between them only one appears per day.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.RebookTracker;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.common.adapter.UpcomingTripAdapter;
import com.lorvinor.customer.common.dialog.MultiButtonDialog;
import com.lorvinor.customer.common.dialog.MultiButtonDialog.DialogClickListener;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.trackride.CancelReasonMode;
import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.RidesResponse;
import com.lorvinor.customer.shuttle.model.RidesResponse.RidesPayload;
import com.lorvinor.customer.shuttle.model.RidesResponse.UpcomingTrip;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttleRideData.RenewInfo;
import com.lorvinor.customer.shuttle.model.ShuttleRideData.RideCard;
import com.lorvinor.customer.shuttle.model.ShuttleRideData.StopInfo;
import com.lorvinor.customer.shuttle.ui.ShuttleTicketTrackActivity.ShuttleBundleEvent;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

import de.greenrobot.event.EventBus;
import yoda.utils.StringUtils;
import yoda.analytics.Analytics;
/**
 * Serves as its own click, page-change, list-item and cancel-dialog listener, so callbacks below
 * tell their sources apart by view id or by the missedShuttle flag.
 */
public class ShuttleRidesActivity extends FragmentActivity implements RidesView, View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, CancelBookingDialog.CancelBookingListener {

    /**
     * Created in onCreate with this activity as its view and released in finish; the RidesView
     * methods below receive its results.
     */
    private RidesPresenter presenter;
    private SharedPreferences preferences;

    private CardPagerAdapter cardAdapter;
    /**
     * Latest fetch or refresh response. onItemClick reads its action, header and message, so list
     * taps act on whatever response arrived last.
     */
    private RidesResponse ridesResponse;
    private View progressContainer;

    private ViewPager ridesPager;
    private ListView ridesListView;
    private TextView upcomingHeader;
    private View upcomingProgress;
    private View searchToggle;

    private TextView notificationBar, pickupText, dropText;
    /**
     * Filled by bookTrip and read back by onLiveTripInfo to build the hand-off bundle, so bookTrip
     * must run before that callback.
     */
    private PassRequest tripInfoRequest;
    /**
     * True while the last response carried missed-shuttle info. onCancelConfirmed and
     * onCancelDeclined use it to choose between answering the missed-shuttle prompt and cancelling
     * the ride. Tapping a card's cancel button clears it.
     */
    private boolean missedShuttle;

    /**
     * Kept so showTwoButtonDialog can skip building a second dialog while this one is still
     * showing.
     */
    private MultiButtonDialog cancelDialogHolder;
    /**
     * Its isShowing state and its suppressed flag stop onResume from refreshing the card. The flag
     * is also set while a booking-failure alert is open.
     */
    private MissedShuttleHelper pagerAdapter;

    /**
     * Holder for the three-button rebook dialog, checked the same way as cancelDialogHolder.
     */
    private MultiButtonDialog dialogHolder;

    /**
     * Card ids taken from the launching intent; -1 means none was requested. findSelectedIndex
     * resets both to -1 once a card matches, so later reloads fall back to each card's own
     * selected flag.
     */
    private int requestedSrn = -1;
    private int requestedSprn = -1;
    /**
     * Comes from the intent's show_referral extra. It is cleared once the referral screen has been
     * started, so later reloads don't force it again.
     */
    private boolean showReferral;

    private CancelBookingDialog cancelBookingDialog;

    /**
     * Loaded on the first toggle tap and reused for every later one.
     */
    private Animation rotateAnimation;

    private UpcomingTripAdapter upcomingAdapter;

    /**
     * Any path that closes the screen through finish, including the event hand-offs and the
     * fatal-error dialog, releases the presenter here.
     */
    @Override
    public void finish() {
        super.finish();
        presenter.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RidesPresenter(getBaseContext(), this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        setContentView(R.layout.activity_shuttle_rides);
        ridesPager = (ViewPager) findViewById(R.id.shuttle_rides_pager);
        // Keeps two pages on each side of the current one alive, so nearby cards are not
        // re-inflated on every swipe.
        ridesPager.setOffscreenPageLimit(2);
        DepthPageTransformer transformer = new DepthPageTransformer();
        transformer.setMinScale(1.0f);
        ridesPager.setPageTransformer(true, transformer);
        ridesPager.addOnPageChangeListener(this);
        pagerAdapter = new MissedShuttleHelper(getSupportFragmentManager(), getBaseContext());
        // Twice the pass_margin integer, read as dp and converted to pixels, then applied as a
        // negative page margin so neighbouring cards overlap the current one. Example: pass_margin
        // 8 gives 16 dp, which is 32 px at density 2.0, so the margin is set to -32.
        int margin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,getResources().getInteger(R.integer.pass_margin) * 2, getResources().getDisplayMetrics());
        ridesPager.setPageMargin(-margin);

        OlaTitleBar titleBar = (OlaTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnLeftIconClickListener(this);
        progressContainer = findViewById(R.id.progress_container);

        searchToggle = findViewById(R.id.img_search_toggle);
        searchToggle.setOnClickListener(this);
        ridesListView = (ListView) findViewById(R.id.rides_list_view);
        pickupText = (TextView) findViewById(R.id.textView_pick_up_location);
        dropText = (TextView) findViewById(R.id.textView_drop_location);

        upcomingHeader = (TextView) findViewById(R.id.upcoming_header);
        upcomingProgress = findViewById(R.id.upcoming_progress_container);
        upcomingProgress.setOnClickListener(this);
        progressContainer.setOnClickListener(this);
        notificationBar = (TextView) findViewById(R.id.notification_bar);

        boolean shuttlePass = false;
        // Extras are read only when the intent carries a bundle. Otherwise srn and sprn stay -1
        // and both flags stay false.
        if(getIntent().getExtras() != null){
            shuttlePass = getIntent().getBooleanExtra("SHUTTLE_PASS",false);
            requestedSrn = getIntent().getExtras().getInt("srn", -1);
            requestedSprn = getIntent().getExtras().getInt("sprn", -1);
            showReferral = getIntent().getExtras().getBoolean("show_referral", false);
        }

        // When launched with SHUTTLE_PASS true, the first card load waits 2000 ms, posted on the
        // pager. Otherwise it starts at once.
        if (shuttlePass) {
            ridesPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadRides();
                }
            }, 2000);
        } else
            presenter.loadRides();
    }

    @Override
    public void onClick(View view) {
        // Only the search toggle and the title bar's left icon are wired to this listener; buttons
        // on the cards go to CardPagerAdapter.onClick.
        switch (view.getId()) {
            case R.id.img_search_toggle:
                // The rotation disables the toggle until it ends, so a second tap during the
                // animation cannot swap the stops back before the first fetch is under way.
                animateSearchToggle(view);
                onSearchToggled();
                break;
            case R.id.title_bar_drawable_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Presenter work is paused while the screen is hidden; onResume refreshes the current card
        // instead of resuming directly.
        presenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh is skipped while the missed-shuttle helper is on screen or suppressed by a
        // booking-failure alert. It also needs a loaded card list and at least one earlier
        // response.
        boolean isMissedShuttleAlive = pagerAdapter != null && (pagerAdapter.isShowing() || pagerAdapter.suppressed);
        if (cardAdapter != null && cardAdapter.currentCard() != null && ridesResponse != null && !isMissedShuttleAlive) {
            RideCard rideCard = cardAdapter.currentCard();
            // Takes the stop ids from the text tags rather than the card's own stops, so a route
            // reversed with the search toggle stays reversed after returning to the screen.
            presenter.refreshRideDetails(rideCard.srn, rideCard.sprn, ((StopInfo) pickupText.getTag()).id, ((StopInfo) dropText.getTag()).id);
        }
    }

    // ------------------------------ RIDES VIEW ------------------------------ //

    @Override
    public void onPickupConfirmed(ShuttlePickupResponse pickupResponse) {
        // Copies the vehicle number, trip ids and cancel permission from the confirmation into the
        // current card. updateFooter then rebuilds the pages with tracking turned off in the card
        // until a later refresh reports otherwise.
        cardAdapter.currentCard().topRightFooter = pickupResponse.getResponse().getVehicleNo();
        cardAdapter.currentCard().tripID = pickupResponse.getResponse().getTripId();
        cardAdapter.currentCard().liveTripID = pickupResponse.getResponse().getLiveTripId();
        cardAdapter.currentCard().canCancelRide = pickupResponse.getResponse().canCancel;
        updateFooter(pickupResponse.getResponse().statusMsgSmall, pickupResponse.getResponse().statusMsgLarge, false);
        hideProgress();
        showNotificationBar(true, pickupResponse.getResponse().getMsg());
        // Fetches fresh details so the upcoming list and card fields come from the server again.
        reloadRides();
    }

    @Override
    public void onLiveTripInfo(OlaShuttleLiveTripInfoResponse response) {
        Bundle bundle = new Bundle();
        // trip_info is added only when the response has live trip info, so whoever receives the
        // event must cope with it being absent. The stop and trip ids come from tripInfoRequest,
        // not from the response.
        if(response.getResponse().getLiveTripInfo() != null) {
            bundle.putParcelable("trip_info", Parcels.wrap(response));
        }
        bundle.putString("pickup_stop_address", pickupText.getText().toString());
        bundle.putString("drop_stop_address", dropText.getText().toString());
        bundle.putInt("pickup_stop_id", tripInfoRequest.getFromStopId());
        bundle.putInt("drop_stop_id", tripInfoRequest.getToStopId());
        bundle.putInt("live_trip_id", tripInfoRequest.getLiveTripId());
        bundle.putInt("trip_id", tripInfoRequest.getTripId());
        bundle.putString("source", "rebook");
        EventBus.getDefault().post(new TripRequestEvent(bundle));
        finish();
    }

    @Override
    public void onRidesLoaded(List<RideCard> ridesList, boolean isReferralEligible, boolean isRecent) {
        progressContainer.setVisibility(View.GONE);
        // A null or empty list closes the screen, since there is no card to show.
        if (ridesList != null && !ridesList.isEmpty()) {
            // Each load builds a new adapter, so all pages are rebuilt from the fresh list.
            cardAdapter = new CardPagerAdapter(this, ridesList);
            ridesPager.setAdapter(cardAdapter);
            int selIndex = findSelectedIndex(ridesList);
            ridesPager.setCurrentItem(selIndex);
            // Called directly because setting the current item on a new adapter need not raise
            // onPageSelected, for example when the chosen index is 0.
            loadRideCard(ridesList.get(selIndex));
            String lastSeen = preferences.getString("pass_expiry_last_seen", null);
            // The referral screen opens 2000 ms later only when these are not the recent cards,
            // referral was requested by the intent or reported as eligible, and the stored date
            // differs from today. Example: if the key holds yesterday's formatted date, the prompt
            // shows and today's date is stored.
            if (!isRecent && (showReferral || isReferralEligible) && !todayDate().equalsIgnoreCase(lastSeen)) {
                ridesPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing stops the delayed start if the screen closed during the
                        // wait. Writing today's date here also holds back the renew prompt for the
                        // rest of the day, because both prompts use pass_expiry_last_seen.
                        if (!isFinishing()) {
                            showReferral = false;
                            startActivity(new Intent(getBaseContext(), ShuttlePassReferralActivity.class));
                            preferences.edit().putString("pass_expiry_last_seen", todayDate()).apply();
                        }
                    }
                }, 2000);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRidesResponse(RidesResponse response) {
        ridesResponse = response;
        // A missed-shuttle response pauses presenter updates and shows the helper only if it is
        // not already visible, so repeated responses don't open it twice.
        if (ridesResponse.response.missedShuttleInfo != null) {
            missedShuttle = true;
            presenter.pause();
            if (!pagerAdapter.isShowing()) {
                pagerAdapter.show(ridesResponse.response.missedShuttleInfo, "Ride Card");
            }
        } else {
            missedShuttle = false;
            RideCard rideCard = cardAdapter.currentCard();
            // A changed ride state for the current booking means the whole card is out of date, so
            // the full list is reloaded behind the progress overlay. The comparison ignores case.
            // An empty rideState or a null card state skips this branch.
            if (StringUtils.isNotEmpty(response.response.rideState) && rideCard.state != null
                    && !cardAdapter.currentCard().state.equalsIgnoreCase(response.response.rideState)
                    && response.response.requestSrn == rideCard.srn) {
                showProgress();
                presenter.loadRides();
            } else if (response.response.requestSrn == rideCard.srn) {
                // Card fields are copied and pages rebuilt only when hasCardChanged finds a
                // difference, so an identical periodic refresh causes no page rebuild.
                if (response.response.cardUpdate != null && hasCardChanged(response.response.cardUpdate, rideCard)) {
                    rideCard.canCancelRide = ridesResponse.response.cardUpdate.cancelEnable;
                    rideCard.topLeftHeader = ridesResponse.response.cardUpdate.topLeftHeader;
                    rideCard.topRightHeader = ridesResponse.response.cardUpdate.topRightHeader;
                    rideCard.topRightFooter = ridesResponse.response.cardUpdate.topRightFooter;
                    updateFooter(ridesResponse.response.cardUpdate.topLeftFooterSmall, ridesResponse.response.cardUpdate.topLeftFooterLarge, ridesResponse.response.cardUpdate.trackRideEnable);
                }
                // The upcoming list gets a new adapter and listener on each matching response.
                // This hides the list spinner that loadRideCard or onSearchToggled showed.
                upcomingAdapter = new UpcomingTripAdapter(getBaseContext(), ridesResponse.response.upcomingTripList);
                ridesListView.setAdapter(upcomingAdapter);
                ridesListView.setOnItemClickListener(this);
                setUpcomingHeader(ridesResponse.response.upcomingTripHeader);
                hideUpcomingProgress();
            }
        }
    }

    @Override
    public void onPassExpiring(final RenewInfo renewInfo) {
        final String lastSeen = preferences.getString("pass_expiry_last_seen", null);
        // The renew screen opens 2000 ms later with request code 799, unless the stored date is
        // already today. onActivityResult handles its result. The date is written only when the
        // screen actually starts.
        if (!todayDate().equalsIgnoreCase(lastSeen)) {
            ridesPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        Intent intent = new Intent(getBaseContext(), ShuttlePassRenewActivity.class);
                        intent.putExtra("srn", renewInfo.srn);
                        intent.putExtra("sprn", renewInfo.sprn);
                        intent.putExtra("msg", renewInfo.desciption);
                        intent.putExtra("header", renewInfo.header);
                        intent.putExtra("is_expired", renewInfo.passExpired);
                        startActivityForResult(intent, 799);
                        preferences.edit().putString("pass_expiry_last_seen", todayDate()).apply();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onFatalError(String title, String message) {
        hideProgress();
        // The dialog's single button finishes the screen, and the dialog cannot be dismissed any
        // other way.
        showAlertDialog(title, message, getResources().getString(R.string.text_ok_caps), new MultiButtonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(int buttonID) {
                finish();
            }
        });
    }

    @Override
    public void onReloadRequired(String title, String message) {
        hideProgress();
        // With a title, the message goes into an OK dialog. Without one, it goes into the
        // success-styled notification bar. In both cases the whole card list is reloaded behind
        // the progress overlay.
        if(StringUtils.isNotEmpty(title)) {
            showOkDialog(title, message, getResources().getString(R.string.text_ok_caps));
        }else{
            showNotificationBar(true, message);
        }
        presenter.loadRides();
        showProgress();
    }

    @Override
    public void onCancelFailed(String title, String message) {
        hideProgress();
        // After a failed cancel, the current card is refreshed so its buttons and footers match
        // the server again. The message goes to a dialog when titled, otherwise to the
        // error-styled bar.
        reloadRides();
        if(StringUtils.isNotEmpty(title)) {
            showOkDialog(title, message, getResources().getString(R.string.text_ok_caps));
        }else{
            showNotificationBar(false, message);
        }
    }

    public void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 789 from the renew screen, started with request 799, carries the srn as a string
        // extra and hands it to renewPass. Result 677 reloads all cards whatever the request code
        // was.
        if (requestCode == 799 && resultCode == 789) {
            renewPass(data.getExtras().getString("srn"));
        }else if (677 == resultCode){
            showProgress();
            presenter.loadRides();
        }
    }

    // ------------------------------ RIDE CARD ------------------------------ //

    private void loadRideCard(RideCard rideCard) {
        // Shows the list spinner, requests the card's upcoming trips for its own stops and rebinds
        // the stop texts. This resets any reversal made with the search toggle.
        showUpcomingProgress();
        presenter.fetchRideDetails(rideCard.srn, rideCard.sprn, rideCard.pickupStop.id, rideCard.dropStop.id);
        bindStops(rideCard.pickupStop, rideCard.dropStop, rideCard.canToggleAddress);
    }

    // ------------------------------ OTHER VIEW ------------------------------ //

    public void showNotificationBar(boolean isSuccess, String message) {
        notificationBar.setText(message);
        // The background colour marks success or failure.
        if (isSuccess) {
            notificationBar.setBackgroundResource(R.color.bg_select_card_offer);
        } else {
            notificationBar.setBackgroundResource(R.color.ola_red_dark);
        }
        notificationBar.setVisibility(View.VISIBLE);
        // The bar slides in over 300 ms, the slide-up starts 3300 ms after this call, and the bar
        // is set GONE when that animation ends, leaving about three seconds in full view.
        final Animation slidedown = AnimationUtils.loadAnimation(this, R.anim.slidedown_title_bar);
        final Animation slideup =
                AnimationUtils.loadAnimation(this, R.anim.slideup_title_bar);
        slidedown.setDuration(300);
        slideup.setDuration(300);
        notificationBar.startAnimation(slidedown);
        notificationBar.postDelayed(new Runnable() {
            public void run() {
                notificationBar.startAnimation(slideup);
            }
        }, 3300);
        slideup.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A disabled button is dimmed to 40% opacity so its state is visible. Enabling it restores
     * full opacity.
     */
    private void setButtonEnabled(View button, boolean show) {
        if (show) {
            button.setEnabled(true);
            button.setAlpha(1.0f);
        } else {
            button.setEnabled(false);
            button.setAlpha(0.4f);
        }
    }

    private void showThreeButtonDialog(String header, String msg, String btnPrimary, String buttonMiddle, String btnSec, DialogClickListener clickListener) {
        // A new dialog is built only when none from this holder is showing, so a second tap while
        // it is open is dropped rather than stacked. Back presses and outside touches cannot
        // dismiss it, so the user must pick a button.
        if (dialogHolder == null || !dialogHolder.isShowing()) {
            dialogHolder = new MultiButtonDialog(this);
            dialogHolder.addButton(btnPrimary);
            dialogHolder.addButton(buttonMiddle);
            dialogHolder.addButton(btnSec);
            dialogHolder.setTitle(header);
            dialogHolder.setMessage(msg);
            dialogHolder.setCancelable(false);
            dialogHolder.setCanceledOnTouchOutside(false);
            dialogHolder.setClickListener(clickListener);
            dialogHolder.show();
        }
    }

    private void showTwoButtonDialog(String header, String msg, String btnPrimary, String btnSec, DialogClickListener clickListener) {
        // Uses its own holder, separate from the three-button one, so either kind can open while
        // the other is showing.
        if (cancelDialogHolder == null || !cancelDialogHolder.isShowing()) {
            cancelDialogHolder = new MultiButtonDialog(this);
            cancelDialogHolder.addButton(btnPrimary);
            cancelDialogHolder.addButton(btnSec);
            cancelDialogHolder.setTitle(header);
            cancelDialogHolder.setMessage(msg);
            cancelDialogHolder.setCancelable(false);
            cancelDialogHolder.setCanceledOnTouchOutside(false);
            cancelDialogHolder.setClickListener(clickListener);
            cancelDialogHolder.show();
        }
    }

    /**
     * Builds a fresh dialog on every call, without checking for one already open. Passing a null
     * listener, as showOkDialog does, leaves the button without a click action.
     */
    private void showAlertDialog(String header, String msg, String btnPrimary, DialogClickListener clickListener) {
        MultiButtonDialog dialogHolder = new MultiButtonDialog(this);
        dialogHolder.addButton(btnPrimary);
        dialogHolder.setTitle(header);
        dialogHolder.setMessage(msg);
        dialogHolder.setClickListener(clickListener);
        dialogHolder.setCancelable(false);
        dialogHolder.setCanceledOnTouchOutside(false);
        dialogHolder.show();
    }

    private void bookTrip(int fromId, int toId, int liveTripId, int tripId) {
        showProgress();
        // Saved in the field so onLiveTripInfo can copy the same stops and trip ids into its
        // hand-off bundle.
        tripInfoRequest = new PassRequest();
        tripInfoRequest.setFromStopId(fromId);
        tripInfoRequest.setToStopId(toId);
        tripInfoRequest.setLiveTripId(liveTripId);
        tripInfoRequest.setTripId(tripId);
        presenter.bookPass(tripInfoRequest);
    }

    private void reloadRides() {
        // Refreshes only the current card's details, not the card list. It uses the stop ids from
        // the text tags so the direction on screen is kept. The card list and both tags must
        // already be set.
        RideCard rideCard = cardAdapter.currentCard();
        StopInfo drop = (StopInfo) dropText.getTag();
        StopInfo pickup = (StopInfo) pickupText.getTag();
        presenter.refreshRideDetails(rideCard.srn, rideCard.sprn, pickup.id, drop.id);
    }

    private void openQrCode() {
        Analytics.trackEvent("Shuttle_qrcode_from_card");
        startActivity(new Intent(getBaseContext(), ShuttleDownloadQRActivity.class));
    }

    private void openPassDetails() {
        Analytics.trackEvent("Shuttle_pass_details_shown");
        Intent intent = new Intent(getBaseContext(), ShuttlePassDetailsActivity.class);
        // Started with request code 676. A result code of 677 from it makes onActivityResult
        // reload all cards.
        intent.putExtra("srn", cardAdapter.currentCard().srn);
        intent.putExtra("sprn", cardAdapter.currentCard().sprn);
        intent.putExtra("pickup_stop_address", cardAdapter.currentCard().pickupStop.name);
        intent.putExtra("drop_stop_address", cardAdapter.currentCard().dropStop.name);
        startActivityForResult(intent, 676);
    }

    private void animateSearchToggle(final View v) {
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_anim);
        }
        // The listener is set again on every call. It disables the toggle for the length of the
        // rotation and re-enables it at the end.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(rotateAnimation);
    }

    private void setUpcomingHeader(String title) {
        upcomingHeader.setText(title);
    }

    private void showOkDialog(String title, String msg, String okCaption) {
        showAlertDialog(title, msg, okCaption, null);
    }


    private void hideUpcomingProgress() {
        upcomingProgress.setVisibility(View.GONE);
    }


    private void showUpcomingProgress() {
        upcomingProgress.setVisibility(View.VISIBLE);
    }

    private void openTrackRide(int srn, int tripId, int liveTripId, boolean isPass) {
        Analytics.trackEvent("Shuttle_track_ride_from_card");
        Intent intent = new Intent(getBaseContext(), ShuttleTrackRideActivityRedesign.class);
        intent.putExtra("srn", srn);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("live_trip_id", liveTripId);
        intent.putExtra("SHUTTLE_PASS", isPass);
        startActivity(intent);
    }

    private void bindStops(StopInfo pickup, StopInfo drop, boolean showToggle) {
        pickupText.setText(pickup.name);
        // The tag keeps the StopInfo behind the text. reloadRides, onResume, onSearchToggled and
        // the rebook dialog read the stop ids from these tags.
        pickupText.setTag(pickup);
        dropText.setText(drop.name);
        dropText.setTag(drop);
        // The reverse toggle appears only for cards that allow their stops to be swapped.
        if (showToggle) {
            searchToggle.setVisibility(View.VISIBLE);
        } else {
            searchToggle.setVisibility(View.GONE);
        }
    }

    // Swaps pickup and drop stops and reloads the upcoming trips for the reversed route
    private void onSearchToggled() {
        StopInfo drop = (StopInfo) dropText.getTag();
        StopInfo pickup = (StopInfo) pickupText.getTag();
        // Passes true for the toggle because this runs only from the toggle, which is visible only
        // when the card allows swapping. Toggling twice restores the card's original direction.
        bindStops(drop, pickup, true);
        showUpcomingProgress();
        // The reversed ids are sent as from and to: the former drop stop becomes the pickup.
        presenter.fetchRideDetails(cardAdapter.currentCard().srn, cardAdapter.currentCard().sprn, drop.id, pickup.id);
    }

    private boolean hasCardChanged(RidesResponse.CardUpdate cardUpdate, RideCard card) {
        // Returns false only when every field matches. Text comparisons ignore case, and two nulls
        // count as a match. Example: card header "On Time" with update "on time" matches. A null
        // card footer with an update footer of "5 min" does not, and neither does "5 min" against
        // a null update, so the card is rebuilt.
        if (card.canCancelRide == cardUpdate.cancelEnable &&
                ((card.topLeftHeader == null && cardUpdate.topLeftHeader == null) || (card.topLeftHeader != null && card.topLeftHeader.equalsIgnoreCase(cardUpdate.topLeftHeader))) &&
                ((card.topRightHeader == null && cardUpdate.topRightHeader == null) || (card.topRightHeader != null && card.topRightHeader.equalsIgnoreCase(cardUpdate.topRightHeader))) &&
                ((card.topRightFooter == null && cardUpdate.topRightFooter == null) || (card.topRightFooter != null && card.topRightFooter.equalsIgnoreCase(cardUpdate.topRightFooter))) &&
                ((card.topLeftFooterSmall == null && cardUpdate.topLeftFooterSmall == null) || (card.topLeftFooterSmall != null && card.topLeftFooterSmall.equalsIgnoreCase(cardUpdate.topLeftFooterSmall))) &&
                ((card.topLeftFooterLarge == null && cardUpdate.topLeftFooterLarge == null) || (card.topLeftFooterLarge != null && card.topLeftFooterLarge.equalsIgnoreCase(cardUpdate.topLeftFooterLarge))) &&
                (card.canTrackRide == cardUpdate.trackRideEnable)) {
            return false;
        } else {
            return true;
        }
    }

    private void renewPass(String srn) {
        // The srn travels as a string in a ShuttleBundleEvent with source "rebook", and the screen
        // closes after posting it.
        Analytics.trackEvent("Shuttle_renew_from_renew_popup");
        Bundle bundle = new Bundle();
        bundle.putString("srn", srn);
        bundle.putString("source", "rebook");
        EventBus.getDefault().post(new ShuttleBundleEvent(bundle));
        finish();
    }

    private void updateFooter(String smallFooter, String largeFooter, boolean isTrack) {
        // canTrackRide is always replaced. The footers change only when at least one is non-empty,
        // and then both are written. Example: ("5 min", "") sets small to "5 min" and clears
        // large, while (null, null) keeps the old footers.
        cardAdapter.currentCard().canTrackRide = isTrack;
        if (StringUtils.isNotEmpty(smallFooter) || StringUtils.isNotEmpty(largeFooter)) {
            cardAdapter.currentCard().topLeftFooterLarge = largeFooter;
            cardAdapter.currentCard().topLeftFooterSmall = smallFooter;
        }
        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
        // rebuild every page from the edited card fields. setCurrentItem with the same index keeps
        // the selection.
        cardAdapter.notifyDataSetChanged();
        ridesPager.setCurrentItem(ridesPager.getCurrentItem(), true);
    }

    private void openDirections(StopInfo address) {
        Analytics.trackEvent("Shuttle_direction");
        if (address != null) {
            // Builds a walking navigation URI from the stop's coordinates. Example: lat 10.5, lng
            // 20.25 gives "google.navigation:q=10.5,20.25&mode=w".
            String uri = "google.navigation:q=" + address.lat + "," + address.lng + "&mode=w";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));

            // With the intent limited to the Google Maps package, resolveActivity returns null
            // when that app is missing. The error dialog is shown then, rather than calling
            // startActivity with no receiver.
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showOkDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.map_not_installed), null);
                OLog.log("Google Map app not found");
            }
        }
    }

    // ------------------------------ PAGE ADAPTER ------------------------------ //

    public class CardPagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Builds one card view per RideCard and handles clicks on card buttons. The current
         * position comes from the outer ridesPager, and the list passed in is kept as given.
         */
        final Context context;
        final LayoutInflater inflater;
        final List<RideCard> cards;

        CardPagerAdapter(Context context, List<RideCard> rides) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.cards = rides;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        /**
         * Reads the pager's current index on every call, so it follows swipes. The index must lie
         * within cards.
         */
        RideCard currentCard() {
            return cards.get(ridesPager.getCurrentItem());
        }

        RideCard getCard(int position) {
            return cards.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void onClick(View v) {
            // Only pass cards register the card root, and only expired passes register renew. The
            // action buttons are registered by bindActionButtons.
            if (v.getId() == R.id.card_root) {
                openPassDetails();
            } else if (v.getId() == R.id.renew) {
                renewPass(String.valueOf(cardAdapter.currentCard().srn));
            } else if (v.getId() == R.id.action1) {
                RideCard rideCard = cardAdapter.currentCard();
                openTrackRide(rideCard.srn, rideCard.tripID, rideCard.liveTripID, rideCard.isPass);
            } else if (v.getId() == R.id.action2) {
                // Presenter updates pause while the cancel dialog is open. Clearing missedShuttle
                // makes onCancelConfirmed cancel the ride rather than answer a missed-shuttle
                // prompt.
                presenter.pause();
                missedShuttle = false;
                showCancelDialog(cardAdapter.currentCard());
            } else if (v.getId() == R.id.action3) {
                openQrCode();
            } else if (v.getId() == R.id.action0) {
                RideCard rideCard = cardAdapter.currentCard();
                openDirections(rideCard.pickupStop);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so each notifyDataSetChanged destroys and re-creates
            // all live pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = null;
            // When the card is null or createCardView matches no layout, nothing is added and null
            // is returned.
            if ((cards != null) && (cards.get(position) != null)) {
                pageView = createCardView(container, position);
                if (pageView != null) {
                    container.addView(pageView);
                }
            }
            return pageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Every card layout's root is expected to be a ViewGroup, since the cast needs one.
            container.removeView((ViewGroup) object);
        }

        private View createCardView(ViewGroup container, int position) {
            View view = null;
            RideCard cardInfo = cards.get(position);
            if (this.inflater != null) {
                // Layout choice, with states compared ignoring case. An expired pass gets the
                // renew layout. Any other pass gets the full ride card. An active ticket gets the
                // ticket card. A completed ticket gets the ticket-expired card. Any other ticket
                // state yields no view. Example: a pass in state "EXPIRED" takes the first branch.
                if (cardInfo.isPass && "expired".equalsIgnoreCase(cardInfo.state)) {
                    view = this.inflater.inflate(R.layout.shuttle_pass_expired_view, container, false);
                    final View renewSection = view.findViewById(R.id.renew_section);
                    view.findViewById(R.id.renew).setOnClickListener(this);
                    // The renew section is visible only when the card allows renewal. Its header
                    // and message reuse the renewHeader and renewMsg fields.
                    if (cardInfo.canRenew) {
                        renewSection.setVisibility(View.VISIBLE);
                        TextView msg = (TextView) view.findViewById(R.id.expire_msg);
                        TextView header = (TextView) view.findViewById(R.id.expiry_header);
                        header.setText(cardInfo.renewHeader);
                        msg.setText(cardInfo.renewMsg);
                    } else {
                        renewSection.setVisibility(View.GONE);
                    }
                } else if (cardInfo.isPass) {
                    view = this.inflater.inflate(R.layout.shuttle_ride_card, container, false);
                    bindActionButtons(view);
                    bindRightTexts(view, cardInfo);
                    view.setOnClickListener(this);
                } else if (!cardInfo.isPass && "active".equalsIgnoreCase(cardInfo.state)) {
                    view = this.inflater.inflate(R.layout.shuttle_ticket_ride_view, container, false);
                    bindActionButtons(view);
                    bindRightTexts(view, cardInfo);
                }else if (!cardInfo.isPass && "completed".equalsIgnoreCase(cardInfo.state)) {
                    view = this.inflater.inflate(R.layout.shuttle_ticked_expired_view, container, false);
                    TextView msg = (TextView) view.findViewById(R.id.expire_msg);
                    TextView header = (TextView) view.findViewById(R.id.expiry_header);
                    header.setText(cardInfo.renewHeader);
                    msg.setText(cardInfo.renewMsg);
                }
                // Runs for every inflated layout, so all four layouts must hold the three left-top
                // text views.
                if (view != null) {
                    bindLeftTexts(cardInfo, view);
                }
            }

            return view;
        }

        private void bindActionButtons(View view) {
            // Both layouts that call this must contain action1, action2 and action3, because the
            // lookups are used without null checks.
            Button trackButton = (Button) view.findViewById(R.id.action1);
            trackButton.setOnClickListener(this);
            Button qrCodeButton = (Button) view.findViewById(R.id.action3);
            qrCodeButton.setOnClickListener(this);
            Button cancelButton = (Button) view.findViewById(R.id.action2);
            cancelButton.setOnClickListener(this);
        }

        private void bindLeftTexts(RideCard cardInfo, View parent) {
            TextView txtLeftTopHeader = (TextView) parent.findViewById(R.id.left_top_header);
            // A null field leaves whatever text the layout already has, here and in
            // bindRightTexts.
            if (cardInfo.topLeftHeader != null) {
                txtLeftTopHeader.setText(cardInfo.topLeftHeader);
            }

            TextView txtLeftTopFooterSmall = (TextView) parent.findViewById(R.id.left_top_footer_small);
            if (cardInfo.topLeftFooterSmall != null) {
                txtLeftTopFooterSmall.setText(cardInfo.topLeftFooterSmall);
            }

            TextView txtLeftTopFooterBig = (TextView) parent.findViewById(R.id.left_top_footer_large);
            if (cardInfo.topLeftFooterLarge != null) {
                txtLeftTopFooterBig.setText(cardInfo.topLeftFooterLarge);
            }
        }

        private void bindRightTexts(View parent, RideCard cardInfo) {
            TextView rightTopHeader = (TextView) parent.findViewById(R.id.right_top_header);
            if (cardInfo.topRightHeader != null) {
                rightTopHeader.setText(cardInfo.topRightHeader);
            }
            TextView rightTopFooter = (TextView) parent.findViewById(R.id.right_top_footer);
            if (cardInfo.topRightFooter != null) {
                rightTopFooter.setText(cardInfo.topRightFooter);
            }
            TextView leftHeader = (TextView) parent.findViewById(R.id.left_header);
            if (cardInfo.leftHeader != null) {
                leftHeader.setText(cardInfo.leftHeader);
            }
            TextView leftFooter = (TextView) parent.findViewById(R.id.left_footer);
            if (cardInfo.leftFooter != null) {
                leftFooter.setText(cardInfo.leftFooter);
            }
            TextView centerHeader = (TextView) parent.findViewById(R.id.center_header);
            if (cardInfo.centerHeader != null) {
                centerHeader.setText(cardInfo.centerHeader);
            }
            TextView centerFooter = (TextView) parent.findViewById(R.id.center_footer);
            if (cardInfo.centerFooter != null) {
                centerFooter.setText(cardInfo.centerFooter);
            }
            TextView rightHeader = (TextView) parent.findViewById(R.id.right_header);
            if (cardInfo.rightHeader != null) {
                rightHeader.setText(cardInfo.rightHeader);
            }
            TextView rightFooter = (TextView) parent.findViewById(R.id.right_footer);
            if (cardInfo.rightFooter != null) {
                rightFooter.setText(cardInfo.rightFooter);
            }
            Button track = (Button) parent.findViewById(R.id.action1);
            Button cancel = (Button) parent.findViewById(R.id.action2);
            Button qr = (Button) parent.findViewById(R.id.action3);
            // The track button must exist in the layout. Cancel and QR are checked for null and
            // skipped when missing.
            setButtonEnabled(track, cardInfo.canTrackRide);
            if (cancel != null) {
                setButtonEnabled(cancel, cardInfo.canCancelRide);
            }
            if (qr != null) {
                setButtonEnabled(qr, cardInfo.canViewQRCode);
            }
        }
    }

    /**
     * Carries a trip hand-off bundle on the default EventBus. It is posted by onLiveTripInfo and
     * by the buy-pass choice of the rebook dialog.
     */
    public static class TripRequestEvent {
        final Bundle bundle;

        TripRequestEvent(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    // ------------------------------ CANCEL BOOKING LOGIC ------------------------------ //

    public void showCancelDialog(final RideCard rideCard) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This activity is passed to the dialog as its listener, so the answer comes back through
        // onCancelConfirmed or onCancelDeclined.
        cancelBookingDialog = CancelBookingDialog.newInstance(this);
        Bundle bundle = new Bundle();

        ConfigurationResponse configResponse = ((OlaApp) getApplication()).getComponent().getConfigProvider().getConfigurationResponse();
        if (configResponse != null && configResponse.getCancelReasons() != null) {
            // Only reasons filtered for the "shuttle" category in post-allotment mode are used,
            // and the list is added only when non-empty. If it is absent, the dialog works from
            // its other arguments.
            List<String> cancelReasonList = com.lorvinor.customer.utils.StringUtils.filterCancelReasons(configResponse.getCancelReasons(), "shuttle", CancelReasonMode.POST_ALLOTMENT);
            if (cancelReasonList != null && cancelReasonList.size() > 0) {
                bundle.putStringArrayList("cancel_reasons", new ArrayList<>(cancelReasonList));
            }
        }
        bundle.putString("category_id", "shuttle");
        // booking_id is sent only for a positive srn.
        if (rideCard.srn > 0) {
            String bookingID = String.valueOf(rideCard.srn);
            bundle.putString("booking_id", bookingID);
        }
        cancelBookingDialog.setArguments(bundle);
        cancelBookingDialog.show(fragmentManager, "User cancellation");
    }

    @Override
    public void onCancelConfirmed(String message, String reason) {
        // When a missed shuttle is pending, confirming sends a yes answer for the current card's
        // srn with the chosen reason. Otherwise it cancels the ride, passing whether the card is a
        // pass.
        if (missedShuttle) {
            RideCard rideCard = cardAdapter.currentCard();
            showProgress();
            presenter.confirmMissedShuttle(rideCard.srn, reason, true);
            Analytics.trackEvent("Shuttle_MissedDialog_Yes");
        } else {
            showProgress();
            Analytics.trackEvent("Shuttle_cancel_from_card");
            RideCard rideCard = cardAdapter.currentCard();
            showProgress();
            presenter.cancelRide(rideCard.srn, reason, rideCard.isPass);
        }
    }

    @Override
    public void onCancelDeclined(String message, String reason) {
        // A pending missed-shuttle prompt is answered no. Otherwise the card is refreshed, since
        // the cancel tap paused presenter updates.
        if (missedShuttle) {
            RideCard rideCard = cardAdapter.currentCard();
            showProgress();
            presenter.confirmMissedShuttle(rideCard.srn, reason, false);
            Analytics.trackEvent("Shuttle_MissedDialog_No");
        } else {
            reloadRides();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final UpcomingTrip trip = upcomingAdapter.getItem(i);
        final RideCard rideCard = cardAdapter.currentCard();
        // The action of the latest response decides the tap. "noaction" shows an info dialog,
        // "rebook" with a pass available shows the three-button dialog, and "none" does nothing.
        // Any other action, including rebook without a pass available, shows the two-button
        // dialog.
        if ("noaction".equalsIgnoreCase(ridesResponse.response.action)) {
            RidesPayload response = ridesResponse.response;
            showOkDialog(response.actionHeader, response.actionMsg, getResources().getString(R.string.text_ok_caps));
        } else if ("rebook".equalsIgnoreCase(ridesResponse.response.action) && trip.isPassAvailable) {
            presenter.pause();
            String actionMsg = ridesResponse.response.actionMsg;
            // Every "{0}" in the message is replaced with the trip's pickup time. Example: "Book
            // the {0} shuttle?" with pickUpTime "08:15" becomes "Book the 08:15 shuttle?".
            if (actionMsg != null && actionMsg.contains("{0}")) {
                actionMsg = actionMsg.replace("{0}", trip.pickUpTime);
            }
            showThreeButtonDialog(ridesResponse.response.actionHeader, actionMsg,
                    getResources().getString(R.string.reserve_text),
                    getResources().getString(R.string.buy_pass),
                    getResources().getString(R.string.cancel_text),
                    new MultiButtonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(int i) {
                            // Stops are read from the tags when a button is pressed, so a reversed
                            // route is booked as shown on screen.
                            StopInfo dropStop = (StopInfo) dropText.getTag();
                            StopInfo pickupStop = (StopInfo) pickupText.getTag();
                            switch (i) {
                                // button_one matches the reserve label added first and books a
                                // single ticket. button_two matches buy pass and hands off with
                                // pass_flow set. button_three matches cancel and refreshes the
                                // card.
                                case R.id.button_one:
                                    RebookTracker.track("ticket");
                                    bookTrip(pickupStop.id, dropStop.id, trip.liveTripID, trip.tripID);
                                    break;
                                case R.id.button_two:
                                    RebookTracker.track("pass");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("pickup_stop_id", pickupStop.id);
                                    bundle.putInt("drop_stop_id", dropStop.id);
                                    bundle.putString("pickup_stop_address", pickupText.getText().toString());
                                    bundle.putString("drop_stop_address", dropText.getText().toString());
                                    bundle.putInt("live_trip_id", trip.liveTripID);
                                    bundle.putInt("trip_id", trip.tripID);
                                    bundle.putBoolean("pass_flow", true);
                                    bundle.putString("source", "rebook");
                                    // The receiver gets a 500 value under "delay", alongside the
                                    // stop ids, addresses and trip ids.
                                    bundle.putInt("delay", 500);
                                    EventBus.getDefault().post(new TripRequestEvent(bundle));
                                    finish();
                                    break;
                                case R.id.button_three:
                                    reloadRides();
                                    break;
                            }
                        }
                    });
        } else if (!"none".equalsIgnoreCase(ridesResponse.response.action)){
            presenter.pause();
            final String primary;
            // The primary label is reserve for "rebook" and reschedule for every other action. The
            // cancel label is added first, so button_one refreshes and button_two runs the action.
            if ("rebook".equalsIgnoreCase(ridesResponse.response.action)) {
                primary = getResources().getString(R.string.reserve_text);
            } else {
                primary = getResources().getString(R.string.reschedule_text);
            }
            String actionMsg = ridesResponse.response.actionMsg;
            if (actionMsg != null && actionMsg.contains("{0}")) {
                actionMsg = actionMsg.replace("{0}", trip.pickUpTime);
            }
            showTwoButtonDialog(ridesResponse.response.actionHeader, actionMsg,
                    getResources().getString(R.string.cancel_text),
                    primary,
                    new MultiButtonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(int i) {
                            switch (i) {
                                case R.id.button_one:
                                    reloadRides();
                                    break;
                                case R.id.button_two:
                                    // "rebook" books a ticket on the displayed route. "reschedule"
                                    // moves the current card's booking to the tapped trip. Any
                                    // other action does nothing here.
                                    if ("rebook".equalsIgnoreCase(ridesResponse.response.action)) {
                                        RebookTracker.track("ticket");
                                        StopInfo dropStop = (StopInfo) dropText.getTag();
                                        StopInfo pickupStop = (StopInfo) pickupText.getTag();
                                        bookTrip(pickupStop.id, dropStop.id, trip.liveTripID, trip.tripID);
                                    } else if("reschedule".equalsIgnoreCase(ridesResponse.response.action)) {
                                        showProgress();
                                        presenter.rescheduleRide(rideCard.srn, trip.tripID);
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onRescheduleFailed(String title, String message) {
        hideProgress();
        reloadRides();
        if(StringUtils.isNotEmpty(title)) {
            showOkDialog(title, message, getResources().getString(R.string.text_ok_caps));
        }else{
            showNotificationBar(false, message);
        }
    }

    @Override
    public void onBookingFailed(String title, String message) {
        hideProgress();
        if(StringUtils.isNotEmpty(title)) {
            // With a title, suppressed blocks onResume refreshes until the alert is acknowledged;
            // OK clears it and refreshes the card. Without a title, only the progress overlay is
            // hidden.
            pagerAdapter.suppressed = true;
            showAlertDialog(title, message, getResources().getString(R.string.text_ok_caps), new DialogClickListener() {
                @Override
                public void onButtonClick(int buttonID) {
                    pagerAdapter.suppressed = false;
                    reloadRides();
                }
            });
        }
    }

    @Override
    public void onRefreshFailed(String title, String message) {
        hideProgress();
        // Refreshes the card again after a failed refresh. The message goes to a dialog when
        // titled, otherwise to the error-styled bar.
        reloadRides();
        if(StringUtils.isNotEmpty(title)) {
            showOkDialog(title, message, getResources().getString(R.string.text_ok_caps));
        }else{
            showNotificationBar(false, message);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to a card reloads its details and rebinds its own stops, so any reversal from
        // the search toggle is dropped.
        loadRideCard(cardAdapter.getCard(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private int findSelectedIndex(List<RideCard> ridesList) {
        int index = 0;
        for (int i = 0; i < ridesList.size(); i++) {
            // A requested sprn or srn that matches wins at once and stops the loop. Otherwise the
            // last card flagged selected is used, and index 0 if none is. Example: requestedSrn 42
            // with srns [10, 42, 55] returns 1 even when card 2 is flagged selected.
            if (requestedSprn > 0 && requestedSprn == ridesList.get(i).sprn || (requestedSrn > 0 && requestedSrn == ridesList.get(i).srn)) {
                index = i;
                requestedSprn = -1;
                requestedSrn = -1;
                break;
            }
            if (ridesList.get(i).selected) {
                index = i;
            }
        }
        return index;
    }

    private String todayDate() {
        Date date = new Date();
        // Formats as day/month/year with the US locale. Comparing this string to
        // pass_expiry_last_seen lets each prompt fire at most once per calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return dateFormat.format(date);
    }
}
