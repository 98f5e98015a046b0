/*
 * Runs the rating screen shown after a pool ride: the user gives stars, which show a matching face
 * image and caption, may pick a gift amount that their wallet balance covers, and submits both to
 * the pool repository. onCreate reads the booking id, user type and incentive data from the intent
 * extras. It restores any rating saved in default shared preferences under keys built from the
 * booking id, then fetches the wallet balance to decide which gift options appear. Star changes
 * and gift taps update starRating and selectedIncentiveValue. Submitting sends the rating bar
 * value and the gift value, then clears the saved keys. The result dialog returns to MainActivity
 * and finishes unless its header is "Failure".
 */
package com.lorvinor.customer.pool.ui.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.localytics.android.Localytics;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.PassengerTrackRideIncentive;
import com.lorvinor.customer.pool.model.PoolRatingResponse;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PoolRateRideActivity extends FragmentActivity implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {
    /**
     * Also passed as the request tag to PoolRepository.submitRating and to OlaClient.setTokens.
     */
    public static final String TAG = PoolRateRideActivity.class.getSimpleName();
    /**
     * Created in loadBalance, which runs in onCreate, so it exists before submitRating can use it;
     * shown during the balance and rating requests and dismissed by their callbacks.
     */
    protected ShareLoader loader;
    private RatingBar ratingBar;
    private TextView rateText, submitButton;
    private ImageView driverImage;
    private ImageView ratingImage;
    private AnimatorSet flipUpAnimator;
    private AnimatorSet flipDownAnimator;
    private SharedPreferences preferences;
    /**
     * Rounded star count from onRatingChanged; only the values 1 to 5 change the image and
     * caption.
     */
    private int starRating;
    private String poolBookingId, userType;
    private TextView rideTitle;
    private PoolRepository poolService;
    /**
     * Mirrors the saved "_user_rated" flag only while onResume runs, and is reset to false before
     * that method returns.
     */
    private boolean isRated = false;
    /**
     * Stays null when the extras have no "feedback_data"; loadBalance then shows no gift options.
     */
    private PassengerTrackRideIncentive rideIncentive;
    private OlaClient olaClient;
    private LinearLayout incentiveContainer;
    private LinearLayout incentiveLayout1, incentiveLayout2, incentiveLayout3;
    private TextView incentiveText;
    private View incentiveEdge;
    /**
     * Gift amount sent with the rating, as the incentive's own value string; "0" means no option
     * is selected.
     */
    private String selectedIncentiveValue = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_pool_ride);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            poolBookingId = args.getString("ARG_POOL_BOOKING_ID");
            userType = args.getString("type_of_user");
            if (args.getParcelable("feedback_data") != null) {
                rideIncentive = args.getParcelable("feedback_data");
            }
        }

        // Must be set before initViews, because restoreRatingState reads from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
        Localytics.tagScreen("Track Ride rate Ride screen");
        poolService = ((OlaApp)getApplication()).getDataManager().getPoolRepository();
        // Besides fetching the balance, this creates the loader that submitRating and the
        // callbacks use.
        loadBalance();
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);

        submitButton = (TextView) findViewById(R.id.summary_rating_submit);
        submitButton.setOnClickListener(this);

        // Both animators are loaded once here; onRatingChanged sets their targets before each
        // flip.
        flipUpAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_up);
        flipDownAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_down);

        driverImage = (ImageView) findViewById(R.id.driver_image);
        ratingImage = (ImageView) findViewById(R.id.rating_image);
        rateText = (TextView) findViewById(R.id.ride_rate_text);

        // The generic user icon is the face that flips away when the first star rating is chosen.
        driverImage.setImageResource(R.drawable.ic_pool_user);
        incentiveContainer = (LinearLayout) findViewById(R.id.pool_incentive_layout);
        incentiveLayout1 = (LinearLayout) findViewById(R.id.pool_incentive_layout1);
        incentiveLayout2 = (LinearLayout) findViewById(R.id.pool_incentive_layout2);
        incentiveLayout3 = (LinearLayout) findViewById(R.id.pool_incentive_layout3);
        incentiveLayout1.setOnClickListener(this);
        incentiveLayout2.setOnClickListener(this);
        incentiveLayout3.setOnClickListener(this);

        incentiveText = (TextView) findViewById(R.id.pool_incentive_text);
        rideTitle = (TextView) findViewById(R.id.rideTitle);

        incentiveEdge = findViewById(R.id.pool_incentive_edge);
        // The pattern bitmap repeats along X to draw a tiled edge across the full width;
        // loadBalance makes it visible only when the first gift option is affordable.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.summary_edge_pattern);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setDither(true);
        incentiveEdge.setBackgroundDrawable(drawable);
        restoreRatingState();
    }

    private void restoreRatingState() {
        // Saved state uses keys made of the booking id plus a suffix, such as "_user_rated" and
        // "_user_star_rating". Stars are restored only when the stored count is above 0. In the
        // unrated branch the title changes only for the user types "passenger" and "owner",
        // compared case-insensitively; any other type keeps the layout's title.
        if (poolBookingId != null && preferences.getBoolean(poolBookingId + "_user_rated", false)) {
            OLog.debug("Pool : rating provided in pref for poolBookingId : " + poolBookingId);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.rating_submit_ok);
            if (preferences.getInt(poolBookingId + "_user_star_rating", 0) > 0) {
                rateText.setText(R.string.summary_you_rated);
                ratingBar.setRating(preferences.getInt(poolBookingId + "_user_star_rating", 0));
            }
        } else {
            OLog.debug("Pool : rating not provided in pref for poolBookingId : " + poolBookingId);
            rateText.setText(R.string.pool_rate_ride_text);
            if (userType.equalsIgnoreCase("passenger")) {
                rideTitle.setText(R.string.pool_title_ride_summary);
            } else if (userType.equalsIgnoreCase("owner")) {
                rideTitle.setText(R.string.rate_ride_actionbar_text);
            }
        }
    }

    /**
     * Runs only while the "_user_rated" flag is set. It removes each per-booking key that holds a
     * value, and removes the flag last. Each removal is a separate asynchronous apply.
     */
    private void clearRatingPrefs() {
        if (preferences.getBoolean(poolBookingId + "_user_rated", false)) {
            if (preferences.getInt(poolBookingId + "_user_star_rating", 0) > 0) {
                preferences.edit().remove(poolBookingId + "_user_star_rating").apply();
            }
            if (preferences.getString(poolBookingId + "_user_comments", null) != null) {
                preferences.edit().remove(poolBookingId + "_user_comments").apply();
            }
            if (preferences.getString(poolBookingId + "_user_selected_options", null) != null) {
                preferences.edit().remove(poolBookingId + "_user_selected_options").apply();
            }
            if (preferences.getString(poolBookingId + "driver image url", null) != null) {
                preferences.edit().remove(poolBookingId + "driver image url").apply();
            }
            preferences.edit().remove(poolBookingId + "_user_rated").apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide-down exit transition each time the activity pauses.
        overridePendingTransition(R.anim.noanimation, R.anim.slidedown);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRated = preferences.getBoolean(poolBookingId + "_user_rated", false);
        if (isRated) {

            // A default of -1 means a missing key never overwrites the rating bar.
            int rating = preferences.getInt(poolBookingId + "_user_star_rating", -1);
            String selectedFeedbackOption = preferences.getString(poolBookingId + "_user_selected_options", "no");

            if (rating > 0) {
                ratingBar.setRating(rating);
            }
            isRated = false;
        }
    }

    public void submitRating() {
        // The analytics event records the gift value, including "0", before the network check.
        HashMap<String, String> params = new HashMap<>();
        params.put("Ola Money", selectedIncentiveValue);
        Analytics.trackEvent("Carpool Ola Money Gifted", params);
        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
            showMessageDialog(getString(R.string.failure_header_uh_oh),
                    getString(R.string.no_internet_dialog_text));
        } else {
            // Dismissed in ratingCallback on both success and failure.
            loader.show();
            OLog.debug("Pool : clearUserId : " + poolService.getUserProfile().getClearUserId());
            Sherlock.startTrace("Ins Pool Ratings Submitted");
            // The rating goes as a float string, so 4 stars is sent as "4.0". The callback is
            // wrapped in a WeakReference, but the ratingCallback field keeps it reachable for as
            // long as the activity is.
            poolService.submitRating(new WeakReference<ResultCallback>(ratingCallback), poolBookingId, String.valueOf(ratingBar.getRating()), userType, selectedIncentiveValue, TAG);
        }
        // Runs in both branches, so the saved keys are cleared even when no request was sent.
        clearRatingPrefs();
    }

    private ResultCallback ratingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Skips all UI work once the activity is finishing, so no dialog is built for a
            // closing screen.
            if (!isFinishing()) {
                showResultDialog("Failure", (getString(R.string.generic_failure_desc)));
                loader.dismiss();
                Sherlock.log("Ins Pool Ratings Submitted", (VolleyError) error, null, true);
                OLog.error("Pool : submit feedback failed, error : " + error);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isFinishing()) {
                loader.dismiss();
                PoolRatingResponse poolRatingResponse = (PoolRatingResponse) response;
                try {
                    // A missing response or status opens the plain message dialog, so the screen
                    // stays open.
                    if (poolRatingResponse == null || poolRatingResponse.getStatus() == null) {
                        showMessageDialog("Failure", (getString(R.string.generic_failure_desc)));
                        Sherlock.log("Ins Pool Ratings Submitted", null, "poolSubmitRating api failed", true);
                    } else {
                        Sherlock.stopTrace("Ins Pool Ratings Submitted", null);
                        if (poolRatingResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                            showResultDialog(poolRatingResponse.getMessageHeader(), poolRatingResponse.getMessage());
                        } else {
                            // The "Failure" header makes showResultDialog only dismiss itself
                            // instead of going home.
                            showResultDialog("Failure", poolRatingResponse.getMessage());
                        }
                    }
                } catch (Exception e) {
                    OLog.error("Pool : Exception : " + e);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The submit button sends the rating, and the three gift layouts share one toggle handler.
        switch (v.getId()) {
            case R.id.summary_rating_submit:
                submitRating();
                break;
            case R.id.pool_incentive_layout1:
            case R.id.pool_incentive_layout2:
            case R.id.pool_incentive_layout3:
                toggleIncentive(v);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps at most one gift selected. The tapped layout's position in the container indexes the
     * incentive array, so the layout order must match the array. With values "10","20","50",
     * tapping the second layout sets "20" and deselects the others; tapping it again resets the
     * value to "0".
     */
    private void toggleIncentive(View v) {
        if (v.isSelected()) {
            v.setSelected(false);
            selectedIncentiveValue = "0";
        } else {
            int numOfSelectors = incentiveContainer.getChildCount();
            int selectedIndex = incentiveContainer.indexOfChild(v);
            selectedIncentiveValue = rideIncentive.getIncentive()[selectedIndex].getValue();
            for (int i = 0; i < numOfSelectors; i++) {
                incentiveContainer.getChildAt(i).setSelected(false);
            }
            v.setSelected(true);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A zero rating is snapped back to one star, so the bar never rests at 0.
        if (rating == 0.0f) {
            ratingBar.setRating(1.0f);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            // Half stars round up, so 3.5 becomes 4.
            starRating = Math.round(rating);

            // The flip runs only on the first rating, because every case below makes ratingImage
            // visible.
            if (ratingImage.getVisibility() == View.GONE) {
                flipUpAnimator.setTarget(driverImage);
                flipDownAnimator.setTarget(ratingImage);
                flipUpAnimator.start();
                flipDownAnimator.start();
            }

            // The caption's width is read before its text changes, so the animation can start from
            // the old size.
            int fromWidth = rateText.getMeasuredWidth();
            switch (starRating) {
                case 1:
                    ratingImage.setImageResource(R.drawable.rating_horrible);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_one_star_text));
                    break;
                case 2:
                    ratingImage.setImageResource(R.drawable.rating_bad);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_two_star_text));
                    break;
                case 3:
                    ratingImage.setImageResource(R.drawable.rating_okok);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_three_star_text));
                    break;
                case 4:
                    ratingImage.setImageResource(R.drawable.rating_good);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_four_star_text));
                    break;
                case 5:
                    ratingImage.setImageResource(R.drawable.rating_awesome);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_five_star_text));
                    break;
            }
            // Remeasuring without constraints gives the new text's natural width.
            rateText.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int toWidth = rateText.getMeasuredWidth();
            animateWidthChange(rateText, fromWidth, toWidth);
        }
    }

    /**
     * Scales X from startWidth/finishWidth back to 1, with the pivot at the horizontal center and
     * the top edge, over 120 ms with a bounce. For example, going from 150 px to 100 px starts the
     * scale at 1.5, so the view shrinks into place.
     */
    public void animateWidthChange(View view, int startWidth, int finishWidth) {
        Animation anim = new ScaleAnimation(
                (float) startWidth / finishWidth, // Start X
                1.0f, // End X
                1.0f, // Start Y
                1.0f, // End Y
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot X
                Animation.RELATIVE_TO_SELF, 0.0f); // Pivot Y
        anim.setInterpolator(this, android.R.anim.bounce_interpolator);
        anim.setDuration(120);
        view.startAnimation(anim);
    }

    private void loadBalance() {

        // The loader is created lazily, so a repeat call reuses it.
        if (loader == null) {
            loader = new ShareLoader(this);
        }

        loader.show();

        // The wallet client is authorised with the access token from the app-wide auth store.
        AppComponent appComponent = ((OlaApp) OlaApp.appContext).getAppComponent();
        AuthStore userSession = appComponent.getAuthStore();

        olaClient = OlaClient.getInstance(getApplicationContext()).
                setTokens(userSession.getAccessToken(), TAG);
        // The result arrives asynchronously in balanceCallback.
        olaClient.getBalance(balanceCallback);
    }

    private OlaMoneyCallback balanceCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse balanceResponse) {
            loader.dismiss();

            /* Contains the amount of balance available in olaMoney Account*/
            double balance = 0;
            try {
                AccountSummary accountSummary = null;
                if (balanceResponse.data != null && balanceResponse.data instanceof AccountSummary) {
                    accountSummary = (AccountSummary) balanceResponse.data;

                    // If accountSummary is null, balance will be 0 and thus no incentive
                    // option will be rendered as per the incentive value returned from server.
                }
                if (accountSummary != null) {
                    Balance mBalance[] = accountSummary.getBalances();
                    // This keeps the amount of the last Balance entry rather than a sum; with no
                    // entries the balance stays 0.
                    for (Balance iBalance : mBalance) {
                        balance = iBalance.getAmount();
                    }
                }

                if (rideIncentive != null && rideIncentive.getIncentive() != null) {
                    int length = rideIncentive.getIncentive().length;

                    // Show the Ola Money edge for incentives, only if
                    // atleast 1 incentive option is present to show
                    if(length > 0 && Integer.parseInt(rideIncentive.getIncentive()[0].getValue()) <= balance) {
                        incentiveEdge.setVisibility(View.VISIBLE);
                        incentiveText.setVisibility(View.VISIBLE);
                    }

                    // Options are shown in array order, capped by the number of child layouts, and
                    // the loop stops at the first value above the balance. With a balance of 25
                    // and values 10, 20 and 50, the first two appear. Child 1 of each layout is
                    // its amount text.
                    for (int i = 0; i < length && i < incentiveContainer.getChildCount(); i++) {
                        if (Integer.parseInt(rideIncentive.getIncentive()[i].getValue()) <= balance) {
                            LinearLayout layout = (LinearLayout) incentiveContainer.getChildAt(i);
                            layout.setVisibility(View.VISIBLE);
                            TextView txtCost = (TextView) layout.getChildAt(1);
                            txtCost.setText(getResources().getText(R.string.rs_symbol) + " " + rideIncentive.getIncentive()[i].getValue());
                        } else {
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception stops the rendering at the point reached; options already made
                // visible stay visible.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(OlaResponse balanceResponse) {
            // On failure only the loader is dismissed, and the gift options stay hidden.
            loader.dismiss();
        }
    };

    /**
     * Cancelable, and OK only dismisses it; used for errors that keep the user on this screen.
     */
    private void showMessageDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView txtHeader = (TextView) layout.findViewById(R.id.item_header);
        TextView txtMessage = (TextView) layout.findViewById(R.id.item_message);
        txtHeader.setText(header);
        txtMessage.setText(message);
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable. OK goes home and finishes unless the header equals "Failure" ignoring case;
     * a null header also goes home.
     */
    private void showResultDialog(final String header, final String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView txtHeader = (TextView) layout.findViewById(R.id.item_header);
        TextView txtMessage = (TextView) layout.findViewById(R.id.item_message);
        txtHeader.setText(header);
        txtMessage.setText(message);
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!"Failure".equalsIgnoreCase(header)) {
                    navigateToHome();
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The two boolean extras tell MainActivity how it was opened.
     */
    private void navigateToHome() {
        Intent toHome = new Intent(this, MainActivity.class);
        toHome.putExtra("isNormal", true);
        toHome.putExtra("fromRideSummary", true);
        startActivity(toHome);
    }
}
