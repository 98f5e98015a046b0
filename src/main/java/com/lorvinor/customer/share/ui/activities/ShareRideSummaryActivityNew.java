/*
 * Shows the post-ride bill for a shared ride and collects a star rating, reasons and a comment for
 * the driver. onResume fetches the ride summary, and cabInfoCallback checks it, then calls
 * loadDriverRatingReasons, hideSummaryViews and setupRatingList in that order; setupRatingList
 * binds the bill through bindRideSummary and restores any rating saved in preferences under the
 * booking id. After that, onRatingChanged reshapes the reasons list, the comment box and the
 * submit button on every star change. onClick sends the rating with submitRating, and
 * submitRatingCallback returns to MainActivity once the server reports SUCCESS. ratingReasons,
 * selectedRatingIndexes and the ratingRestoring flag are shared by the rating, restore and submit
 * paths.
 */
package com.lorvinor.customer.share.ui.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.DriverRatingReasonsResponse;
import com.lorvinor.customer.model.FareBreakup;
import com.lorvinor.customer.model.RatingReasonsStore;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.share.manager.ShareManager;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.share.models.ShareRatingResponse;
import com.lorvinor.customer.model.RideSummaryResponse;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ReasonsAdapter;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.widgets.RoundedNetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Ride summary screen for share rides: shows the bill and lets the user rate the driver.
 */

public class ShareRideSummaryActivityNew extends FragmentActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Tags the summary fetch and the rating submit so that onStop can cancel both with
     * cancelRequests.
     */
    public static final String TAG = ShareRideSummaryActivityNew.class.getSimpleName();
    /**
     * Read from the ARG_SHARE_BOOKING_ID extra in onCreate and used as the id for the fetch, the
     * submit and the keys that clearSavedRating removes. restoreSavedRating instead reads its keys
     * from the booking id in the fetched summary.
     */
    private String shareBookingId;

    private ShareManager shareRideService;
    private AppComponent appSession;
    private LinearLayout mainLayout;
    private LinearLayout ratingBarContainer, discountHeaderLayout;
    private EditText commentEditText;
    private ReasonsAdapter reasonsAdapter;
    private RatingBar ratingBar;
    private TextView cashText, creditText, olaMoneyText, discountText, rateText, payCashText, payCreditText, olaMoneyDeductedText, rupeeSymbolText, totalBillText, cancellationFeeText;

    /**
     * ratingReasons is cleared and refilled in place by reloadRatingReasons, so indexes held in
     * selectedRatingIndexes or in the adapter's positions always point into its current contents.
     * selectedReasons is rebuilt on each submit.
     */
    private ArrayList<String> selectedReasons, ratingReasons;
    /**
     * Holds the reason strings from the store, from the server, or from the
     * share_driver_rating_reasons resource array when neither is available.
     */
    private ArrayList<String> driverRatingReasons;
    private String ratingComment;
    private TextView whatWentWrongText;
    private TextView submitRatingButton;

    private SharedPreferences sharedPreferences;
    private Animation expandAnimation, shrinkAnimation, slideDownAnimation, slideDownBounceAnimation, slideUpTripAnimation,
            slideUpSubmitAnimation, slideUpHeaderAnimation, ratingPressAnimation, ratingReleaseAnimation;
    private RelativeLayout cabsBillLayout;
    private ImageView showMoreImage;
    private RelativeLayout billSummaryLayout;
    private ImageView ratingImageView, cabImage, stampImageView;
    private View dummyAnimView, olaMoneySeparator, cashSeparator, creditSeparator;
    private TextView timeText;
    private TextView pickupText;
    private TextView dropText;
    private TextView cabNameText;

    /**
     * Set only by cabInfoCallback.onSuccess. Most later methods read it without a null check, so
     * they expect the fetch to have succeeded first.
     */
    private RideSummaryResponse rideInfo;

    private DriverRatingReasonsResponse driverRatingResponse;

    /**
     * Makes the reveal animation chain in bindRideSummary start at most once per activity
     * instance, even though every resume fetches and binds the summary again.
     */
    private boolean animationStarted;
    /**
     * Set in bindRideSummary when a paid stamp image is chosen. It decides whether the stamp press
     * animation runs before the list scrolls to the discount banner.
     */
    private boolean hasPaymentStamp;

    /**
     * Star count from the last onRatingChanged call, with 0 meaning no rating yet. It decides
     * whether the typed comment is cleared when the rating crosses between the 1–4 and 5 star
     * modes.
     */
    private int previousRating = 0;

    private ListView rideSummaryList;
    private RoundedNetworkImageView driverImageView;
    private ViewGroup summaryHeaderView, ratingHeaderView, tripDetailsView, ratingFooterView;
    /**
     * Loaded in initViews and given their targets in onRatingChanged. They flip the driver photo
     * away and the rating face in.
     */
    private AnimatorSet flipUpAnimator, flipDownAnimator;
    private ShareLoader shareLoader;
    private DialogHelper dialogHelper;
    private RatingReasonsStore ratingReasonsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and the list headers built before anything else, because the scroll
        // listener below and the callbacks use the fields that initViews fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_share_summary);
        dialogHelper = new DialogHelper(this);
        ratingReasonsStore = RatingReasonsStore.getInstance(getApplicationContext());
        initViews();

        shareBookingId = getIntent().getStringExtra("ARG_SHARE_BOOKING_ID");

        // Stops the scheduled location task for this booking, since it is keyed by the same
        // booking id read just above.
        LocationTaskService.cancelTask(getApplicationContext(), shareBookingId);

        OlaApp application = ((OlaApp) getApplication());
        appSession = application.getAppComponent();
        // shareRideService and appSession both come from the application's component, so the
        // fetch, submit, image loading and reason lookups share its state.
        shareRideService = application.getAppComponent().getShareManager();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedReasons = new ArrayList<>();
        shareLoader = new ShareLoader(this);

        /**
         * Add list of what went reasons
         **/
        ratingReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.share_driver_rating_reasons)));
        showMoreImage.setOnClickListener(this);
        rideSummaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returns at once when no rows are visible, because getChildAt(0) below would
                // return null.
                if (visibleItemCount == 0)
                    return;
                if (rideInfo.isValid() && StringUtils.isNotEmpty(rideInfo.getRide().getBillingDetails().getDiscountText())) {
                    // Check if the discount banner is fully visible.
                    if (-discountHeaderLayout.getTop() <= rideSummaryList.getChildAt(0).getTop()) {
                        // Need to show the animation only if banner is not visible.
                        if (discountHeaderLayout.getVisibility() == View.INVISIBLE) {
                            // The expand animation starts before the view is made visible, and in
                            // the other branch the view is hidden before the shrink starts. The
                            // INVISIBLE/VISIBLE checks keep each animation from restarting on
                            // every scroll event.
                            discountHeaderLayout.startAnimation(expandAnimation);
                            discountHeaderLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (discountHeaderLayout.getVisibility() == View.VISIBLE) {
                            discountHeaderLayout.setVisibility(View.INVISIBLE);
                            discountHeaderLayout.startAnimation(shrinkAnimation);
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        submitRatingButton = (TextView) findViewById(R.id.summary_rating_submit);
        submitRatingButton.setOnClickListener(this);
        rideSummaryList = (ListView) findViewById(R.id.ride_summary_list);
        dummyAnimView = findViewById(R.id.dummy_view_anim);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.summary_edge_pattern);

        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setDither(true);

        LayoutInflater inflater = getLayoutInflater();
        // Each header is inflated with the list as parent to get list layout params, but is not
        // attached (false). It is added as a header further down.
        summaryHeaderView = (ViewGroup) inflater.inflate(R.layout.view_ride_summary_list_share_header, rideSummaryList, false);
        cabsBillLayout = (RelativeLayout) summaryHeaderView.findViewById(R.id.cabs_bill_layout);
        discountText = (TextView) summaryHeaderView.findViewById(R.id.discount_text_header);
        discountHeaderLayout = (LinearLayout) summaryHeaderView.findViewById(R.id.discount_text_header_ll);
        totalBillText = (TextView) summaryHeaderView.findViewById(R.id.total_bill_money_text);
        rupeeSymbolText = (TextView) summaryHeaderView.findViewById(R.id.total_bill_money_text_rs_symbol);
        cancellationFeeText = (TextView) summaryHeaderView.findViewById(R.id.tv_cancellation_fee_text);
        payCashText = (TextView) summaryHeaderView.findViewById(R.id.paycash);
        olaMoneyText = (TextView) summaryHeaderView.findViewById(R.id.ola_money_deducted_text);
        cashText = (TextView) summaryHeaderView.findViewById(R.id.cash_text);
        creditText = (TextView) summaryHeaderView.findViewById(R.id.credit_text);
        payCreditText = (TextView) summaryHeaderView.findViewById(R.id.payCredit);
        stampImageView = (ImageView) summaryHeaderView.findViewById(R.id.stampImage);

        // The expand and shrink animations are loaded once and reused by the scroll listener each
        // time the discount banner crosses the top edge.
        expandAnimation = AnimationUtils.loadAnimation(this, R.anim.expandanimation);
        shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrinkanimation);


        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.summary_slidedown);
        slideDownBounceAnimation = AnimationUtils.loadAnimation(this, R.anim.summary_slidedown_bounce_back);
        slideUpTripAnimation = AnimationUtils.loadAnimation(this, R.anim.summary_slidup);
        slideUpSubmitAnimation = AnimationUtils.loadAnimation(this, R.anim.summary_slidup_submit);
        slideUpHeaderAnimation = AnimationUtils.loadAnimation(this, R.anim.summary_slidup);
        ratingPressAnimation = AnimationUtils.loadAnimation(this, R.anim.rubberpressanim);
        ratingReleaseAnimation = AnimationUtils.loadAnimation(this, R.anim.rubberreleaseanim);
        // Chains the stamp animations: when the press animation ends, the release animation starts
        // on the same stamp view. The release animation's own listener is set later in
        // bindRideSummary.
        ratingPressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stampImageView.startAnimation(ratingReleaseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        olaMoneyDeductedText = (TextView) summaryHeaderView.findViewById(R.id.ola_money_deducted);
        olaMoneySeparator = summaryHeaderView.findViewById(R.id.separator_dotted_ola_money);
        cashSeparator = summaryHeaderView.findViewById(R.id.separator_dotted_cash);
        creditSeparator = summaryHeaderView.findViewById(R.id.separator_dotted_credit);
        billSummaryLayout = (RelativeLayout) summaryHeaderView.findViewById(R.id.bill_summary_layout);
        showMoreImage = (ImageView) findViewById(R.id.summary_show_more);

        ratingHeaderView = (ViewGroup) inflater.inflate(R.layout.view_rate_ride_list_share_header, rideSummaryList, false);
        ratingBarContainer = (LinearLayout) ratingHeaderView.findViewById(R.id.ratingbar_container);
        ratingBar = (RatingBar) ratingHeaderView.findViewById(R.id.ratingBar);
        // Makes the rating bar reported to accessibility services. onRatingChanged sets its
        // content description to the text of the chosen star level.
        ViewCompat.setImportantForAccessibility(ratingBar, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        whatWentWrongText = (TextView) ratingHeaderView.findViewById(R.id.ride_rate_text_what_went_wrong);

        rateText = (TextView) ratingHeaderView.findViewById(R.id.ride_rate_text);
        driverImageView = (RoundedNetworkImageView) ratingHeaderView.findViewById(R.id.driver_image);
        ratingImageView = (ImageView) ratingHeaderView.findViewById(R.id.rating_image);

        tripDetailsView = (ViewGroup) inflater.inflate(R.layout.view_ride_summary_share_trip_details, rideSummaryList, false);
        timeText = (TextView) tripDetailsView.findViewById(R.id.display_time);
        pickupText = (TextView) tripDetailsView.findViewById(R.id.pickup_tv);
        dropText = (TextView) tripDetailsView.findViewById(R.id.drop_tv);
        cabImage = (ImageView) tripDetailsView.findViewById(R.id.cab_image);
        cabNameText = (TextView) tripDetailsView.findViewById(R.id.cab_name_tv);

        tripDetailsView.findViewById(R.id.dotted_pattern_ride_pick).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tripDetailsView.findViewById(R.id.dotted_pattern_ride_drop).setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Headers are added here, before setupRatingList sets the adapter. In list order they come
        // as bill, trip details, rating header, then adapter rows, then the comment footer.
        // Passing false makes the headers non-selectable.
        rideSummaryList.addHeaderView(summaryHeaderView, null, false);
        rideSummaryList.addHeaderView(tripDetailsView, null, false);
        rideSummaryList.addHeaderView(ratingHeaderView, null, false);

        // Everything but the bill header starts hidden or collapsed. The animation chain in
        // bindRideSummary reveals the bill, then the trip details, then the rating bar.
        cabsBillLayout.setVisibility(View.INVISIBLE);
        tripDetailsView.setVisibility(View.GONE);
        ratingHeaderView.setVisibility(View.GONE);
        ratingBarContainer.setVisibility(View.GONE);

        // The footer holds the comment box. It stays GONE until onRatingChanged or
        // restoreSavedRating shows it, and onClick uses that visibility to decide where the
        // reasons come from.
        ratingFooterView = (ViewGroup) inflater.inflate(R.layout.view_rate_ride_list_footer, rideSummaryList, false);
        rideSummaryList.addFooterView(ratingFooterView);
        commentEditText = (EditText) ratingFooterView.findViewById(R.id.leaveCommentText);
        commentEditText.setVisibility(View.GONE);
        flipUpAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_up);
        flipDownAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_down);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a network the fetch is skipped and only a dialog is shown. The summary is
        // fetched again on the next resume.
        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
            /** No internet connection**/
            dialogHelper.showDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        } else {
            shareLoader.show();
            // The callback is passed through a WeakReference, but the field cabInfoCallback keeps
            // a strong reference, so the callback lives as long as the activity.
            shareRideService.fetchRideSummary(new WeakReference<ResultCallback>(cabInfoCallback),
                    shareBookingId, "share", TAG);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending fetch or submit tagged with TAG. Because of this, an unfinished
        // fetch is made again on the next onResume.
        shareRideService.cancelRequests(TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.summary_rating_submit:
                // A rating of 0 means the user never touched the bar. A dialog asks for a rating
                // and nothing is sent.
                if (ratingBar.getRating() == 0) {
                    dialogHelper.showDialog(getString(R.string.submit_rating_header), getString(R.string.rate_driver_desc));
                } else {
                    Sherlock.startTrace("Ins rating submitted");
                    selectedReasons = new ArrayList<>();
                    // Reasons are sent only for ratings of 4 or less. A 5 star rating sends an
                    // empty list.
                    if (ratingBar.getRating() <= 4.0f) {
                        // The reasons list is refreshed before any index is looked up, so
                        // positions map onto current strings. With selected positions [0, 2], the
                        // strings at indexes 0 and 2 are sent.
                        reloadRatingReasons();
                        // The braceless if/else chain prefers the adapter's live selection when
                        // the comment box is shown. Otherwise it falls back to
                        // selectedRatingIndexes, which restoreSavedRating may have filled.
                        if (commentEditText.getVisibility() == View.VISIBLE && reasonsAdapter.getSelectedPositions().size() > 0)
                            for (int i = 0; i < reasonsAdapter.getSelectedPositions().size(); i++) {
                                selectedReasons.add(ratingReasons.get(reasonsAdapter.getSelectedPositions().get(i)));
                            }
                        else if (selectedRatingIndexes.size() > 0)
                            for (int i = 0; i < selectedRatingIndexes.size(); i++) {
                                selectedReasons.add(ratingReasons.get(selectedRatingIndexes.get(i)));
                            }
                    }
                    ratingComment = commentEditText.getText().toString().trim();


                    if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                        Sherlock.log("Ins rating submitted", null, getString(R.string.no_internet_dialog_text), true);
                        dialogHelper.showDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                    } else {
                        Analytics.trackEvent("Share Submit Ratings", null);

                        shareLoader.show();
                        rideInfo.getRide().getBookingDetails().getId();
                        OLog.debug("Share : clearUserId : " + shareRideService.getUserInfo().getClearUserId());
                        Sherlock.startTrace("Ins Share Ratings Submitted");
                        // The rating goes out as the float's string form, so 4 stars is sent as
                        // "4.0". The trimmed comment and the reason strings go with it.
                        shareRideService.submitRating(new WeakReference<ResultCallback>(submitRatingCallback), shareBookingId, String.valueOf(ratingBar.getRating()), ratingComment, selectedReasons, TAG);
                    }
                }
                // Runs after both branches, so saved rating keys for this booking are removed even
                // when the zero-rating dialog was shown or the network was missing.
                clearSavedRating();
                break;
            case R.id.summary_show_more:
                toggleBillSummary();
                break;
        }
    }

    private void clearSavedRating() {
        // Acts only when the booking's _user_rated flag is set. It removes the star, comment,
        // selected options and driver image keys that exist, then the flag itself, each with its
        // own asynchronous apply.
        if (sharedPreferences.getBoolean(shareBookingId + "_user_rated", false)) {
            String bookingId = shareBookingId;
            if (sharedPreferences.getInt(bookingId + "_user_star_rating", 0) > 0)
                sharedPreferences.edit().remove(bookingId + "_user_star_rating").apply();
            if (sharedPreferences.getString(bookingId + "_user_comments", null) != null)
                sharedPreferences.edit().remove(bookingId + "_user_comments").apply();
            if (sharedPreferences.getString(bookingId + "_user_selected_options", null) != null)
                sharedPreferences.edit().remove(bookingId + "_user_selected_options").apply();
            if (sharedPreferences.getString(bookingId + "driver image url", null) != null)
                sharedPreferences.edit().remove(bookingId + "driver image url").apply();
            sharedPreferences.edit().remove(bookingId + "_user_rated").apply();
        }
    }

    /**
     * Toggles bill summary view on click of the 'Show More' button in the bill view
     * Collapses/Expands on alternate click.
     */
    private void toggleBillSummary() {
        // The arrow's selected state follows the breakdown: selected while expanded, unselected
        // while collapsed.
        if (billSummaryLayout.getVisibility() == View.VISIBLE) {
            billSummaryLayout.setVisibility(View.GONE);
            showMoreImage.setSelected(false);
        } else {
            billSummaryLayout.setVisibility(View.VISIBLE);
            showMoreImage.setSelected(true);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // A rating of 0 is pushed back to 1. setRating calls this listener again with 1, and that
        // call does the real work.
        if (ratingBar.getRating() == 0) {
            ratingBar.setRating(1.0f);
        } else {
            /**
             * Saving the selected reasons in a list
             */
            if (reasonsAdapter.getSelectedPositions() != null) {
                // Outside a restore, the adapter's current selection is taken as the saved
                // selection before the list is rebuilt. During a restore the indexes already
                // parsed from preferences are kept.
                if (!ratingRestoring) {
                    selectedRatingIndexes.clear();
                    selectedRatingIndexes = reasonsAdapter.getSelectedPositions();
                }
            }
            // This branch shows no reasons. It runs for 5 stars, for a missing category, or when
            // the category id is a prefix of the literal "delivery", so "del" or "delivery" match
            // but "deliveryx" does not.
            if (ratingBar.getRating() >= 5 || rideInfo.getRide().getCarDetails().getCategoryId() == null || "delivery".startsWith(rideInfo.getRide().getCarDetails().getCategoryId())) {
                // Moving up to 5 from 1–4 clears any typed comment. It is kept on a first rating,
                // when previousRating is still 0.
                if (previousRating < 5 && previousRating != 0) {
                    if (commentEditText.getText().toString().length() > 0)
                        commentEditText.setText("");
                }
                ratingReasons.clear();
                reasonsAdapter.setData(ratingReasons, selectedRatingIndexes, false);
                reasonsAdapter.notifyDataSetChanged();
                whatWentWrongText.setVisibility(View.GONE);
                // Scrolls by the footer's bottom after smoothScrollListBy's 500 ms delay, bringing
                // the comment box and submit area into view.
                smoothScrollListBy(rideSummaryList, ratingFooterView.getBottom(), 500);
            } else {
                // Ratings below 4 ask what went wrong. A rating of 4 asks why the ride was not
                // great.
                if (ratingBar.getRating() < 4.0f) {
                    whatWentWrongText.setText(getString(R.string.track_ride_what_went_wrong));
                } else {
                    whatWentWrongText.setText(getString(R.string.track_ride_why_wasnt_great_ride));
                }

                // Coming from 4 or 5 stars, for example 5 to 3, clears the comment so it does not
                // carry over between modes.
                if (previousRating > 3) {
                    if (commentEditText.getText().toString().length() > 0)
                        commentEditText.setText("");
                }
                if (whatWentWrongText.getVisibility() == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rating_list_down);
                    animation.setDuration(200);
                    whatWentWrongText.startAnimation(animation);
                    whatWentWrongText.setVisibility(View.VISIBLE);
                }
                // The reasons are reloaded at once, and the adapter gets them with the current
                // selection 100 ms later on the main thread.
                reloadRatingReasons();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reasonsAdapter.setData(ratingReasons, selectedRatingIndexes,
                                false);
                        reasonsAdapter.notifyDataSetChanged();
                    }
                }, 100);

                // Scrolls to the rating header only while the comment box is still hidden, which
                // is the first rating in this branch.
                if (commentEditText.getVisibility() == View.GONE) {
                    smoothScrollListBy(rideSummaryList, ratingHeaderView.getTop(), 500);
                }
            }

            commentEditText.setVisibility(View.VISIBLE);
            // The submit button appears only once, 500 ms after the first rating, sliding up with
            // the submit label. If it is already visible it is left as is.
            if (submitRatingButton.getVisibility() != View.VISIBLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitRatingButton.setVisibility(View.VISIBLE);
                                submitRatingButton.startAnimation(slideUpSubmitAnimation);
                                submitRatingButton.setText(R.string.rating_summary_submit);
                            }
                        });
                    }
                }, 500);
            }

            // During a restore the face image, text and flip are skipped, so the "you rated" text
            // set by restoreSavedRating stays.
            if (!ratingRestoring) {
                if (ratingImageView.getVisibility() == View.GONE) {
                    flipUpAnimator.setTarget(driverImageView);
                    flipDownAnimator.setTarget(ratingImageView);
                    flipUpAnimator.start();
                    flipDownAnimator.start();
                }

                // The text width is read before the text changes, so the scale animation can grow
                // or shrink from the old width to the new one.
                int width = rateText.getMeasuredWidth();
                // The float rating is truncated, so 3.5 picks the 3 star face. Values outside 1–5
                // match no case and leave the image and text as they were.
                switch ((int) ratingBar.getRating()) {
                    case 1:
                        ratingImageView.setImageResource(R.drawable.rating_horrible);
                        ratingImageView.setVisibility(View.VISIBLE);
                        rateText.setText(getResources().getString(R.string.rating_one_star_text));
                        ratingBar.setContentDescription(getResources().getString(R.string.rating_one_star_text));
                        break;
                    case 2:
                        ratingImageView.setImageResource(R.drawable.rating_bad);
                        ratingImageView.setVisibility(View.VISIBLE);
                        rateText.setText(getResources().getString(R.string.rating_two_star_text));
                        ratingBar.setContentDescription(getResources().getString(R.string.rating_two_star_text));
                        break;
                    case 3:
                        ratingImageView.setImageResource(R.drawable.rating_okok);
                        ratingImageView.setVisibility(View.VISIBLE);
                        rateText.setText(getResources().getString(R.string.rating_three_star_text));
                        ratingBar.setContentDescription(getResources().getString(R.string.rating_three_star_text));
                        break;
                    case 4:
                        ratingImageView.setImageResource(R.drawable.rating_good);
                        ratingImageView.setVisibility(View.VISIBLE);
                        rateText.setText(getResources().getString(R.string.rating_four_star_text));
                        ratingBar.setContentDescription(getResources().getString(R.string.rating_four_star_text));
                        break;
                    case 5:
                        ratingImageView.setImageResource(R.drawable.rating_awesome);
                        ratingImageView.setVisibility(View.VISIBLE);
                        rateText.setText(getResources().getString(R.string.rating_five_star_text));
                        ratingBar.setContentDescription(getResources().getString(R.string.rating_five_star_text));
                        break;
                }
                // measure(0, 0) uses UNSPECIFIED specs, so getMeasuredWidth returns the new text's
                // natural width.
                rateText.measure(0, 0);
                int nextCharacterWidth = rateText.getMeasuredWidth();
                startScaleAnimation(rateText, width, nextCharacterWidth);
            }
            previousRating = (int) ratingBar.getRating();
        }
    }

    public void startScaleAnimation(View view, int sizeBefore, int sizeAfter) {
        // The view starts scaled horizontally by old width ÷ new width and settles to 1. With 200
        // px before and 100 px after it starts at 2.0. If sizeAfter is 0, float division gives
        // Infinity, or NaN when both are 0, and does not throw.
        float ratio = (float) sizeBefore / (float) sizeAfter;

        // The pivot is the horizontal center and the top edge, and the height is never scaled. It
        // runs for 120 ms with a bounce.
        Animation scale = new ScaleAnimation(ratio, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        scale.setInterpolator(this, android.R.anim.bounce_interpolator);
        scale.setDuration(120);
        view.startAnimation(scale);
    }

    private void smoothScrollListBy(final ListView listView, final int distance, final int duration) {
        // The Handler uses the looper of the thread that creates it, here the main thread. The
        // scroll happens 500 ms later, and distance is in pixels.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollBy(distance, duration);

                    }
                });
            }
        }, 500);

    }


    private void bindRideSummary() {

        billSummaryLayout.setBackgroundColor(View.GONE);
        olaMoneyDeductedText.setVisibility(View.GONE);
        payCashText.setVisibility(View.GONE);

        // The payment stamp and fare breakdown are chosen only while the stamp is still hidden.
        // Once the animation has shown it, later re-binds leave them alone.
        if (stampImageView.getVisibility() == View.GONE) {
            // With more than one fare entry the breakdown rows are shown instead of a stamp, and
            // hasPaymentStamp keeps its previous value.
            if (rideInfo.getRide().getBillingDetails().getFareBreakup().size() > 1) {
                bindFareBreakup();
            } else {
                if (rideInfo.getRide().getBookingDetails().getPaymentMode() == null) {
                    stampImageView.setImageResource(R.color.transparent);
                    hasPaymentStamp = false;
                } else {

                    // A payment mode of CASH, OM, OC or CREDIT picks a stamp drawable. A null or
                    // any other mode gets a transparent image and no stamp animation.
                    switch (rideInfo.getRide().getBookingDetails().getPaymentMode()) {
                        case "CASH":
                            stampImageView.setImageResource(R.drawable.stamp_paid_in_cash);
                            hasPaymentStamp = true;
                            break;
                        case "OM":
                            stampImageView.setImageResource(R.drawable.stamp_paid_olamoney);
                            hasPaymentStamp = true;
                            break;
                        case "OC":
                            stampImageView.setImageResource(R.drawable.corporate_stamp);
                            hasPaymentStamp = true;
                            break;
                        case "CREDIT":
                            stampImageView.setImageResource(R.drawable.stamp_paid_credit);
                            hasPaymentStamp = true;
                            break;
                        default:
                            stampImageView.setImageResource(R.color.transparent);
                            hasPaymentStamp = false;
                            break;
                    }
                }
            }
        }
        if (!animationStarted) {
            animationStarted = true;

            // After 300 ms the bill slides down and the dummy header view slides up. The listeners
            // set below run when those animations end.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cabsBillLayout.setVisibility(View.VISIBLE);
                            cabsBillLayout.startAnimation(slideDownAnimation);
                            dummyAnimView.setVisibility(View.VISIBLE);
                            dummyAnimView.startAnimation(slideUpHeaderAnimation);
                        }
                    });
                }
            }, 300);


            // The listeners are attached right after posting. The post cannot run before this
            // method returns, so they are in place when the animations start.
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // When the bill finishes sliding down it plays a bounce-back, and the trip
                    // details are revealed with their slide-up.
                    cabsBillLayout.startAnimation(slideDownBounceAnimation);
                    tripDetailsView.setVisibility(View.VISIBLE);
                    tripDetailsView.startAnimation(slideUpTripAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            slideUpTripAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // When the trip slide-up ends, the rating header and bar are shown. This is
                    // the last view revealed by the chain.
                    ratingHeaderView.setVisibility(View.VISIBLE);
                    ratingBarContainer.setVisibility(View.VISIBLE);

                    if (hasPaymentStamp) {
                        // With a stamp, it appears 500 ms later with the press animation. When the
                        // release animation ends, the list waits delay × 2 = 1000 ms, then scrolls
                        // by the discount banner's bottom over 1000 ms.
                        final int delay = 500;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stampImageView.setVisibility(View.VISIBLE);
                                        stampImageView.startAnimation(ratingPressAnimation);
                                    }
                                });
                            }
                        }, delay);
                        ratingReleaseAnimation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        rideSummaryList
                                                                .smoothScrollBy(discountHeaderLayout.getBottom(), 1000);
                                                    }
                                                });
                                            }
                                        }, delay * 2);
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                });
                    } else {
                        // Without a stamp the same scroll runs directly after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rideSummaryList.smoothScrollBy(discountHeaderLayout.getBottom(), 1000);
                                    }
                                });
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        timeText.setText(rideInfo.getRide().getRideDetails().getDatetimeText());
        pickupText.setText(rideInfo.getRide().getRideDetails().getPickupAddress());
        dropText.setText(rideInfo.getRide().getRideDetails().getDropAddress());

        if (StringUtils.isNotEmpty(rideInfo.getRide().getCarDetails().getCategoryDisplayname())) {
            cabNameText.setText(rideInfo.getRide().getCarDetails().getCategoryDisplayname().toUpperCase());
        }
        cabImage.setImageResource(R.drawable.ic_ride_share);

        // Stores the booking's wallet balance as an int in default preferences, only when the
        // summary carries one.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (rideInfo.getRide().getBookingDetails().getOlaMoneyBalance() != null)
            editor.putInt("ola_money_balance", rideInfo.getRide().getBookingDetails().getOlaMoneyBalance());
        editor.apply();


        rupeeSymbolText.setText(rideInfo.getRide().getBillingDetails().getCurrency());
        totalBillText.setText(rideInfo.getRide().getBillingDetails().getTotalFare());

        if (rideInfo.getRide().getBookingDetails() != null && StringUtils.isNotEmpty(rideInfo.getRide().getBookingDetails().getCancellationFeeText())) {
            cancellationFeeText.setVisibility(View.VISIBLE);
            cancellationFeeText.setText(rideInfo.getRide().getBookingDetails().getCancellationFeeText());
        } else {
            cancellationFeeText.setVisibility(View.GONE);
        }

        // Sets the banner's starting visibility. While scrolling, the listener in onCreate toggles
        // it between VISIBLE and INVISIBLE, and only when discount text exists.
        if (StringUtils.isNotEmpty(rideInfo.getRide().getBillingDetails().getDiscountText())) {
            discountHeaderLayout.setVisibility(View.VISIBLE);
            discountText.setText(rideInfo.getRide().getBillingDetails().getDiscountText());
        } else {
            discountHeaderLayout.setVisibility(View.GONE);
        }
    }

    private void bindFareBreakup() {
        // Every breakdown row and separator is hidden first, so only the wallet types in this fare
        // list are shown.
        billSummaryLayout.setVisibility(View.VISIBLE);

        olaMoneyDeductedText.setVisibility(View.GONE);
        olaMoneyText.setVisibility(View.GONE);
        payCashText.setVisibility(View.GONE);
        cashText.setVisibility(View.GONE);
        creditText.setVisibility(View.GONE);
        payCreditText.setVisibility(View.GONE);
        cashSeparator.setVisibility(View.GONE);
        creditSeparator.setVisibility(View.GONE);
        olaMoneySeparator.setVisibility(View.GONE);
        // OM, CASH and CREDIT entries each fill their own row with amount and display name. Other
        // types are ignored, and a repeated type overwrites the earlier text.
        for (FareBreakup fareItem : rideInfo.getRide().getBillingDetails().getFareBreakup()) {
            if (fareItem.getWalletType().equals("OM")) {
                olaMoneySeparator.setVisibility(View.VISIBLE);
                olaMoneyDeductedText.setVisibility(View.VISIBLE);
                olaMoneyText.setVisibility(View.VISIBLE);
                olaMoneyDeductedText.setText(fareItem.getAmount());
                olaMoneyText.setText(fareItem.getDisplayName());
            } else if (fareItem.getWalletType().equals("CASH")) {
                cashSeparator.setVisibility(View.VISIBLE);
                payCashText.setVisibility(View.VISIBLE);
                cashText.setVisibility(View.VISIBLE);
                payCashText.setText(fareItem.getAmount());
                cashText.setText(fareItem.getDisplayName());
            } else if (fareItem.getWalletType().equals("CREDIT")) {
                creditSeparator.setVisibility(View.VISIBLE);
                creditText.setVisibility(View.VISIBLE);
                payCreditText.setVisibility(View.VISIBLE);
                creditText.setText(fareItem.getDisplayName());
                payCreditText.setText(fareItem.getAmount());
            }
        }
    }

    private ResultCallback cabInfoCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {

            // Results that arrive while the activity is finishing are dropped, so views are not
            // touched and MainActivity is not opened a second time.
            if (isFinishing()) {
                return;
            }
            shareLoader.hide();
            rideInfo = (RideSummaryResponse) result;
            // A null, invalid or non-SUCCESS response sends the user to MainActivity and closes
            // this screen.
            if (rideInfo != null && rideInfo.isValid() && "SUCCESS".equalsIgnoreCase(rideInfo.getStatus())) {
                OLog.info("Share : ride Summary CabInfo success");
                // If the server flags a forced logout, only the logout command runs and the
                // summary is not bound.
                if (rideInfo.getRide().getCustomerDetails() != null && rideInfo.getRide().getCustomerDetails().getForceLogout()) {
                    new ForceLogoutCommand(true).execute(ShareRideSummaryActivityNew.this);
                } else {
                    // Reason loading comes first so the store may already hold the reasons. Then
                    // the breakdown is collapsed before setupRatingList binds the bill and
                    // restores any saved rating. An empty booking id leaves the screen.
                    if (StringUtils.isNotEmpty(rideInfo.getRide().getBookingDetails().getId())) {
                        loadDriverRatingReasons();
                        hideSummaryViews();
                        setupRatingList();
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        openMainActivity();
                        finish();
                    }
                }
            } else {

                openMainActivity();
                finish();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            // On a fetch failure the loader is dismissed and the user goes back to MainActivity
            // before the exception is logged.
            shareLoader.hide();
            openMainActivity();
            finish();
            OLog.logException("Share : ride Summary CabInfo failed", error);
        }

    };

    /**
     * Collapses the bill breakdown and hides the show-more arrow. bindFareBreakup may make the
     * breakdown visible again during the bind that follows.
     */
    private void hideSummaryViews() {
        showMoreImage.setVisibility(View.GONE);
        billSummaryLayout.setVisibility(View.GONE);
        payCashText.setVisibility(View.GONE);
        olaMoneyDeductedText.setVisibility(View.GONE);
    }

    private void setupRatingList() {
        // The adapter is created only once, with empty data, because this runs on each successful
        // fetch. onRatingChanged fills it later.
        if (reasonsAdapter == null) {
            /** Add list of what went reasons **/
            reasonsAdapter = new ReasonsAdapter(ShareRideSummaryActivityNew.this, new ArrayList<String>(), new ArrayList<Integer>());
            rideSummaryList.setAdapter(reasonsAdapter);
        }
        bindRideSummary();
        // The listener is attached before restoreSavedRating, so the restored setRating goes
        // through onRatingChanged while ratingRestoring is true.
        ratingBar.setOnRatingBarChangeListener(ShareRideSummaryActivityNew.this);
        restoreSavedRating();
    }

    private void loadDriverRatingReasons() {
        // Uses reasons already cached in the store under the "share" category. Otherwise it asks
        // the server, and driverRatingCallback saves the answer to the store.
        if (ratingReasonsStore.getDriverRatingReasons("share") == null) { //share category for driver reasons
            appSession.fetchDriverRatingReasons(new WeakReference<ResultCallback>(
                            driverRatingCallback),
                    "share");
        } else {
            driverRatingReasons = ratingReasonsStore.getDriverRatingReasons("share");
        }
    }


    /**
     * This callback has no isFinishing check. It only updates fields and the store, which
     * reloadRatingReasons reads on the next rating change.
     */
    private ResultCallback driverRatingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            driverRatingResponse = (DriverRatingReasonsResponse) result;
            if (driverRatingResponse != null
                    && driverRatingResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                driverRatingReasons = driverRatingResponse.getResponse();
                ratingReasonsStore.setDriverRatingReasons("share", driverRatingReasons);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            OLog.logException("Driver rating Info failed", error);
            // On failure the built-in resource reasons are used for this screen, but nothing is
            // written to the store.
            driverRatingReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.share_driver_rating_reasons)));
        }
    };

    private void restoreSavedRating() {
        // Restores only when the summary has a booking id and the _user_rated flag is set for that
        // id. Otherwise the rate text asks for a rating.
        if (rideInfo.getRide().getBookingDetails().getId() != null && sharedPreferences.getBoolean(rideInfo.getRide().getBookingDetails().getId() + "_user_rated", false)) {

            // Raising this flag makes onRatingChanged keep the indexes parsed here and skip the
            // face and text updates while the saved rating is applied.
            ratingRestoring = true;
            String id = rideInfo.getRide().getBookingDetails().getId();
            OLog.debug("Share : rating provided in pref for shareBookingId : " + id);
            if (sharedPreferences.getString(id + "_user_comments", null) != null)
                commentEditText.setText(sharedPreferences.getString(id + "_user_comments", ""));
            // The saved options are one character per index, so "027" gives indexes 0, 2 and 7.
            // Only single digits 0–9 fit, Integer.parseInt throws on a non-digit, and any index
            // not below the reason count is dropped.
            if (sharedPreferences.getString(id + "_user_selected_options", null) != null && sharedPreferences.getString(id + "_user_selected_options", null).length() > 0) {
                String selectionString = sharedPreferences.getString(id + "_user_selected_options", "");
                selectedRatingIndexes.clear();
                for (int i = 0; i < selectionString.length(); i++) {
                    int ratingIndex = Integer.parseInt(String.valueOf(selectionString.charAt(i)));
                    reloadRatingReasons();
                    if (ratingReasons.size() > ratingIndex)
                        selectedRatingIndexes.add(ratingIndex);
                }
            } else {
                if (!selectedRatingIndexes.isEmpty())
                    selectedRatingIndexes.clear();
            }
            //restore previous rating
            submitRatingButton.setVisibility(View.VISIBLE);
            // A restored rating shows the submit button at once with the OK label, without the
            // delayed slide-up.
            submitRatingButton.setText(R.string.rating_submit_ok);
            // A positive saved star count sets the "you rated" text, then applies the rating. That
            // triggers onRatingChanged and shows the comment box.
            if (sharedPreferences.getInt(id + "_user_star_rating", 0) > 0) {
                rateText.setText(R.string.summary_you_rated);
                ratingBar.setRating(sharedPreferences.getInt(id + "_user_star_rating", 0));
                commentEditText.setVisibility(View.VISIBLE);
            }
            ratingRestoring = false;
        } else {
            OLog.debug("Share : rating not provided in pref for shareBookingId : " + shareBookingId);
            rateText.setText(R.string.summary_Help_us_serve);
        }

        // Loads the driver's photo through the app's image loader when the URL is non-empty.
        // Otherwise a bundled placeholder is used.
        if (rideInfo.getRide().getDriverDetails() != null && StringUtils.isNotEmpty(rideInfo.getRide().getDriverDetails().getPhoto())) {
            driverImageView.setImageUrl(rideInfo.getRide().getDriverDetails().getPhoto(), appSession.getImageLoader());
        } else {
            driverImageView.setImageResource(R.drawable.driver_image_without_border);
        }
    }

    private void openMainActivity() {
        // Both extras tell MainActivity it was opened from the ride summary. Callers call finish
        // themselves after this.
        Intent mainIntent = new Intent(ShareRideSummaryActivityNew.this, MainActivity.class);
        mainIntent.putExtra("isNormal", true);
        mainIntent.putExtra("fromRideSummary", true);
        startActivity(mainIntent);
    }

    private ResultCallback submitRatingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            if (isFinishing()) {
                return;
            }

            // The cached drop location is cleared on both success and failure of the submit.
            appSession.getAppConfig().clearCachedDropLocation();

            shareLoader.hide();
            ShareRatingResponse ratingResponse = (ShareRatingResponse) result;
            try {
                if (ratingResponse != null && ratingResponse.getStatus() != null) {
                    if (ratingResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                        Sherlock.stopTrace("Ins Share Ratings Submitted", null);
                        // On SUCCESS the has_booking preference is set to false, a non-empty
                        // corporate balance is copied to the user info, and the screen goes back
                        // to MainActivity.
                        PreferenceManager.getDefaultSharedPreferences(ShareRideSummaryActivityNew.this).edit().putBoolean("has_booking", false).apply();
                        String balance = ratingResponse.getCorpBalance();
                        if (StringUtils.isNotEmpty(balance))
                            appSession.getUserInfo().setOlaCorpBalance(balance);
                        openMainActivity();
                        finish();
                    } else {
                        Sherlock.log("Ins Share Ratings Submitted", null, ratingResponse.getMessage(), true);
                        // A non-SUCCESS status shows the server's message, and a missing response
                        // or status shows a generic failure text. The user stays here and can
                        // submit again.
                        dialogHelper.showDialog("Failure", ratingResponse.getMessage());
                    }
                } else {
                    Sherlock.log("Ins Share Ratings Submitted", null, "Submit Rating api failed", true);
                    dialogHelper.showDialog("Failure", getString(R.string.generic_failure_desc));
                }
            } catch (Exception e) {
                OLog.error("Share : Exception : " + e);
            }
        }

        @Override
        public void onFailure(Throwable error) {

            if (isFinishing()) {
                return;
            }

            appSession.getAppConfig().clearCachedDropLocation();
            Sherlock.log("Ins Share Ratings Submitted", (VolleyError) error, null, true);
            // On a transport failure the loader is hidden and the error logged, with no dialog.
            // The user can press submit again.
            shareLoader.hide();
            OLog.error("Share : submit feedback failed, error : " + error);
        }
    };

    /**
     * True only inside restoreSavedRating, around its setRating call.
     */
    private boolean ratingRestoring = false;
    /**
     * Indexes into ratingReasons of the chosen reasons. It is filled from the adapter or from
     * preferences, and onClick uses it when the comment box is hidden.
     */
    ArrayList<Integer> selectedRatingIndexes = new ArrayList<>();

    /**
     * SUPPORT STUFF
     */

    public void onSupportClick(View view) {
        // Collects the common and ride parameters from the event tracker, then adds the booking id
        // and, when a category exists, the brand and booking reference number, before opening
        // support under "my rides".
        HashMap<String, String> breadcrumbs = new HashMap<>();
        EventTracker helper = new EventTracker();
        helper.addCommonParams(appSession, (Map) breadcrumbs);
        helper.addRideParams(appSession, breadcrumbs);
        if (rideInfo.isValid() && rideInfo.getRide().getBookingDetails().getId() != null) {
            String bookingId = rideInfo.getRide().getBookingDetails().getId();
            if (bookingId != null)
                breadcrumbs.put("booking_id", String.valueOf(bookingId));
            if (rideInfo.isValid() && rideInfo.getRide().getCarDetails().getCategoryId() != null) {
                breadcrumbs.put("brand", rideInfo.getRide().getCarDetails().getCategoryId());
                breadcrumbs.put("booking_ref_no", rideInfo.getRide().getBookingDetails().getReferenceNumber());
            }
        }
        helper.openSupport(this, "my rides", breadcrumbs);

    }

    /**
     * Refills ratingReasons in place from the store's "share" reasons, or from the resource array
     * when the store has none. The list object never changes, so indexes held elsewhere stay tied
     * to it.
     */
    private void reloadRatingReasons() {
        ratingReasons.clear();

        if (ratingReasonsStore.getDriverRatingReasons("share") != null) {
            driverRatingReasons = ratingReasonsStore
                    .getDriverRatingReasons("share");
        } else {
            driverRatingReasons = new ArrayList<>(Arrays.asList(
                    getResources().getStringArray(R.array.share_driver_rating_reasons)));
        }
        ratingReasons.addAll(driverRatingReasons);
    }

}
