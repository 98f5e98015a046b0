/*
 * A rating screen for a finished booking where the rider picks a star count, ticks reasons from a
 * list and may type a comment before submitting. onCreate reads the booking id, driver image URL
 * and car category from the intent extras, then builds a ListView with a header (rating bar,
 * images, texts) and two footers. onResume reads a stored flag for an earlier rating and fetches
 * the reason lists for shuttle or driver rides; the fetch callbacks fill currentReasons and call
 * restoreSavedRating. Each star change in onRatingChanged swaps the picture and label, reloads the
 * reasons for that star count and rebuilds the adapter data. On submit, shuttle ratings go through
 * the app component and end in a dialog, while other ratings are checked against the mandatory
 * star counts and saved to default shared preferences under keys prefixed by the booking id, which
 * restoreSavedRating reads back.
 */
package com.lorvinor.customer.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.analytics.ApiErrorTracker;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.shuttle.model.ShuttleReasonsResponse;
import com.lorvinor.customer.ui.widgets.OlaRatingBar;
import com.lorvinor.customer.utils.StringUtils;

import yoda.analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The activity is its own click listener for the comment field, submit button and back image, and
 * its own listener for the rating bar in the list header.
 */
public class RateRideActivity extends FragmentActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    public static final String TAG = RateRideActivity.class.getSimpleName();
    private ListView listView;
    private ViewGroup headerView;
    private ViewGroup footerView;
    private ViewGroup imageFooterView;
    private ReasonListAdapter reasonAdapter;
    private ImageView driverImageView;
    private ImageView backImageView, ratingImageView;
    private TextView ratingLabelText, submitButton, whatWentWrongText;
    private OlaRatingBar ratingBar;
    //a flag that indicates is there pending data to restore
    private boolean restoreRatingPending = false;
    /**
     * Starts at 1 so reason lookups made before any star is chosen use the key "1";
     * onRatingChanged later sets it to the rounded star value.
     */
    private int currentRating = 1;

    /**
     * selectedOptions holds the adapter's option string at submit time; restoreSavedRating reads
     * it back one character per reason position.
     */
    private String bookingId, driverImageUrl, selectedOptions = "";
    private AppComponent ratingManager;
    private SharedPreferences preferences;
    private EditText commentEditText;
    private ArrayList<String> reasonItems;
    private ArrayList<String> currentReasons;
    /**
     * Star counts that need at least one reason before a non-shuttle submit. The list stays empty
     * until a successful driver reasons response arrives, and while it is empty fetchReasons keeps
     * asking the server.
     */
    private ArrayList<Integer> mandatoryRatings = new ArrayList<>();
    /**
     * selectedReasonPositions holds list positions restored from preferences or copied from the
     * adapter; selectedReasonIndexes holds where the texts in selectedReasons sit in reasonItems,
     * and is passed to the adapter.
     */
    private ArrayList<Integer> selectedReasonPositions, selectedReasonIndexes;
    private AnimatorSet flipUpAnimator, flipDownAnimator;
    private ShuttleReasonsResponse shuttleInfoResponse;
    private CustomerSession ratingStore;
    private String carCategory;
    private DriverRatingResponse driverRatingResponse;
    private ArrayList<String> outstationReasons;
    private TextView requiredReasonErrorText;
    /**
     * Saved with each rating so that a restore applies stored positions only to a list from the
     * same source (server or bundled), where those positions point at the same reasons.
     */
    private boolean reasonsFromServer;

    /**
     * Receives the driver photo from loadDriverImage: a failure shows a fixed drawable, and a
     * success shows the bitmap with rounded corners.
     */
    private ResultCallback driverImageCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable throwable) {
            OLog.logError("Fetching Driver Image failed", throwable);
            driverImageView.setImageResource(2131231646);
        }

        @Override
        public void onSuccess(Object data) {
            driverImageView.setImageDrawable(toDrawable((Bitmap) data));
        }
    };

    /**
     * Receives shuttle reasons requested in fetchReasons. On failure it falls back to the bundled
     * array for the category, and only the regular shuttle failure is reported to ApiErrorTracker.
     * It does not call restoreSavedRating, because fetchReasons does that right after sending the
     * request.
     */
    private ResultCallback shuttleInfoCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            OLog.logError("Shuttle Info failed", throwable);
            if("shuttle_outstation".equals(carCategory)) {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_outstation_rating_reasons)));
            } else {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_rating_reasons)));
                ApiErrorTracker.trackFailure("Fetch feedback reasons", ApiErrorTracker.errorDetails(throwable));
            }
        }

        @Override
        public void onSuccess(Object data) {
            shuttleInfoResponse = (ShuttleReasonsResponse) data;
            // A null response or a status other than SUCCESS is only reported; currentReasons
            // keeps whatever list it held before.
            if (shuttleInfoResponse == null || !shuttleInfoResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                ApiErrorTracker.trackInvalidResponse("Fetch feedback reasons");
                return;
            }
            // Outstation reasons stay in this activity only. Regular shuttle reasons go into
            // CustomerSession, so later screens can skip the fetch.
            currentReasons = shuttleInfoResponse.getResponse();
            if("shuttle_outstation".equals(carCategory)) {
                outstationReasons = currentReasons;
            } else {
                ratingStore.setShuttleRatingReasons(currentReasons);
            }
        }
    };

    /**
     * Receives driver reasons requested in fetchReasons. Both the failure and success paths end in
     * restoreSavedRating, so a pending restore runs once a list (server or bundled) is in place.
     */
    private ResultCallback driverRatingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            OLog.logError("Driver Rating failed", throwable);
            if (isAutoCategory()) {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.auto_driver_rating_reasons)));
            } else {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));
            }
            restoreSavedRating();
        }

        @Override
        public void onSuccess(Object data) {
            driverRatingResponse = (DriverRatingResponse) data;
            if (driverRatingResponse != null && driverRatingResponse.status.equalsIgnoreCase("SUCCESS")) {
                // Builds a map keyed by the star count as text, cached per category in
                // CustomerSession; with currentRating 1, the list under "1" becomes
                // currentReasons.
                HashMap<String, ArrayList<String>> reasonsMap = StringUtils.buildReasonMap(driverRatingResponse.response,driverRatingResponse.reasonMap);
                ratingStore.setDriverRatingReasons(carCategory, reasonsMap);
                currentReasons = reasonsMap.get(String.valueOf(currentRating));
                requiredReasonErrorText.setText(driverRatingResponse.mandatoryErrorText);
                mandatoryRatings = driverRatingResponse.mandatoryRatings;
                // Set only when a successful response arrives, so the restore compares against
                // server-sourced positions.
                reasonsFromServer = true;
            }
            restoreSavedRating();
        }
    };
    /**
     * Holds reason texts, not positions, so a choice stays ticked after a star change whenever the
     * same text appears in the new list; indexesOf turns the texts back into positions.
     */
    private HashSet<String> selectedReasons = new HashSet<>();

    /**
     * The adapter reports each tick and untick here, which keeps selectedReasons in step with what
     * the user sees.
     */
    private ReasonSelectionListener reasonSelectionListener = new ReasonSelectionListener() {

        @Override
        public void onReasonSelected(String item) {
            selectedReasons.add(item);
        }

        @Override
        public void onReasonDeselected(String reason) {
            selectedReasons.remove(reason);
        }
    };

    /**
     * Inflates the header and footers with listView as the parent for layout params only, without
     * attaching them. It must run after listView is assigned in onCreate and before addHeaderView
     * is called.
     */
    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        headerView = (ViewGroup) inflater.inflate(R.layout.view_rate_ride_list_header, listView, false);
        footerView = (ViewGroup) inflater.inflate(R.layout.view_rate_ride_list_footer, listView, false);
        imageFooterView = (ViewGroup) inflater.inflate(R.layout.view_rate_ride_image_footer, listView, false);
        ImageView infoImage = (ImageView) imageFooterView.findViewById(R.id.rating_footer_image);
        TextView infoMessage = (TextView) imageFooterView.findViewById(R.id.rating_footer_text);
        // Shuttle rides get their own footer picture and info message; other categories keep the
        // layout defaults.
        if (isShuttle()) {
            infoImage.setImageResource(2131233655);
            infoMessage.setText(R.string.shuttle_rating_footer_info_message);
        }
        // The comment footer stays hidden until the first rating change in onRatingChanged makes
        // it visible.
        footerView.setVisibility(View.GONE);
        ratingBar = (OlaRatingBar) headerView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
        commentEditText = (EditText) footerView.findViewById(R.id.leaveCommentText);
        // Copies the existing params into LinearLayout params with all four margins set to zero,
        // so the comment box keeps its size but loses its inflated margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(commentEditText.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        commentEditText.setLayoutParams(layoutParams);
        commentEditText.setOnClickListener(this);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.summary_rating_submit);
        submitButton.setOnClickListener(this);
        whatWentWrongText = (TextView) headerView.findViewById(R.id.ride_rate_text_what_went_wrong);
        requiredReasonErrorText = (TextView) headerView.findViewById(R.id.rate_ride_required_reason_error_txt);
        // Both animators are loaded once here; onRatingChanged sets their targets before starting
        // them.
        flipUpAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_up);
        flipDownAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_down);
        driverImageView = (ImageView) headerView.findViewById(R.id.driver_image);
        ratingImageView = (ImageView) headerView.findViewById(R.id.rating_image);
        ratingLabelText = (TextView) headerView.findViewById(R.id.ride_rate_text);

        if (isShuttle()) {
            submitButton.setText(R.string.submit_ride_summary);
        }
    }


    /**
     * Null-safe check that is true only for local_auto and local_taxi; the driver failure callback
     * uses it to choose the bundled auto list.
     */
    private boolean isAutoCategory() {
        if (carCategory == null) {
            return false;
        }
        switch (carCategory) {
            case "local_auto":
            case "local_taxi":
                return true;
            default:
                return false;
        }
    }

    /**
     * A case-insensitive match against a fixed list of categories; updateRatingText uses it to
     * decide whether 4 and 5 stars get their own header texts.
     */
    private boolean isCarCategory() {
        return carCategory.equalsIgnoreCase("mini") || carCategory.equalsIgnoreCase("compact")
                || carCategory.equalsIgnoreCase("micro") || carCategory.equalsIgnoreCase("bike")
                || carCategory.equalsIgnoreCase("erick") || carCategory.equalsIgnoreCase("Sedan")
                || carCategory.equalsIgnoreCase("economy_sedan") || carCategory.equalsIgnoreCase("luxury_sedan")
                || carCategory.equalsIgnoreCase("prime") || carCategory.equalsIgnoreCase("economy_suv")
                || carCategory.equalsIgnoreCase("lux") || carCategory.equalsIgnoreCase("auto")
                || carCategory.equalsIgnoreCase("kp") || carCategory.equalsIgnoreCase("cool_cab")
                || carCategory.equalsIgnoreCase("prime_play") || carCategory.equalsIgnoreCase("exec")
                || carCategory.equalsIgnoreCase("electric_vehicle") || carCategory.equalsIgnoreCase("black_cab")
                || carCategory.equalsIgnoreCase("fp_treats") || carCategory.equalsIgnoreCase("luxury_suv")
                || carCategory.equalsIgnoreCase("share");
    }

    /**
     * Runs only while onResume has found a stored rating for this booking. The string "no" is the
     * default meaning nothing was stored. The flag is cleared only after setRating, so a
     * rating-change callback raised by that call still sees the restore as pending and turns the
     * restored positions into selected reasons.
     */
    private void restoreSavedRating() {
        if (restoreRatingPending) {
            int prevRating = preferences.getInt(bookingId + "_user_star_rating", -1);
            String ops = preferences.getString(bookingId + "_user_selected_options", "no");
            String comment = preferences.getString(bookingId + "_user_comments", "no");
            //checks if there is user comment. If then initialise them
            if (!comment.equalsIgnoreCase("no")) {
                this.commentEditText.setText(comment);
            }
            // Each stored character becomes one position: "02" gives positions 0 and 2. Positions
            // are kept only when the stored source flag matches reasonsFromServer, because server
            // and bundled lists can order reasons differently.
            if (preferences.getBoolean(bookingId + "_user_reason_from_server", false) == reasonsFromServer && !ops.equalsIgnoreCase("no") && ops.length() > 0) {
                for (int i = 0; i < ops.length(); i++) {
                    selectedReasonPositions.add(Integer.parseInt(String.valueOf(ops.charAt(i))));
                }
            } else {
                selectedReasonPositions.clear();
            }
            // display the rating
            if (prevRating > 0) {
                this.ratingBar.setRating(prevRating);
            }
            restoreRatingPending = false;
        }
    }

    /**
     * Chooses the list for the current star count in priority order: the cached server map for
     * this category, the bundled auto list for local_taxi or local_auto, the shuttle lists, and
     * otherwise the bundled driver list. reasonItems is cleared first and then filled with a copy
     * of that list.
     */
    private void loadReasons() {
        reasonItems.clear();
        if (ratingStore.getDriverRatingReasons(carCategory, String.valueOf(currentRating)) != null) {
            currentReasons = ratingStore.getDriverRatingReasons(carCategory, String.valueOf(currentRating));
        } else if ("local_taxi".equalsIgnoreCase(carCategory) || "local_auto".equalsIgnoreCase(carCategory)) {
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.auto_driver_rating_reasons)));
        } else if (isShuttle()) {
            // Takes care of first time load failure
            if("shuttle_outstation".equals(carCategory)) {
                if (currentReasons == null) {
                    currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_outstation_rating_reasons)));
                }
            } else {
                currentReasons = ratingStore.getShuttleRatingReasons();
                if (currentReasons == null) {
                    currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_rating_reasons)));
                }
            }
        } else {
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));
        }
        reasonItems.addAll(currentReasons);
    }

    /**
     * Shuttle version of the list refresh, called from onRatingChanged. Reasons are shown only
     * below 4 stars. At exactly 4 stars only the header remains, with the "why wasn't it great"
     * text, and at 5 stars the header is hidden and the list emptied.
     */
    private void refreshReasonList() {
        if (reasonItems != null && reasonItems.size() > 0 && currentRating < 4) {
            //animate the header text in if it is hidden
            if (this.whatWentWrongText.getVisibility() == View.GONE) {
                Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.rating_list_down);
                aniSlide.setDuration(300);
                this.whatWentWrongText.startAnimation(aniSlide);
                // The slide animation starts either way, but the header becomes visible only when
                // there is at least one current reason.
                if (currentReasons != null && currentReasons.size() > 0) {
                    this.whatWentWrongText.setVisibility(View.VISIBLE);
                }
            }
            //update status in the header
            updateRatingText((int) this.ratingBar.getRating());
            loadReasons();
            // While a restore is pending, saved positions become reason texts; positions past the
            // end of the new list are skipped, so positions [0,5] against four items add only item
            // 0.
            if (restoreRatingPending) {
                for (int i : selectedReasonPositions) {
                    if (this.reasonItems.size() > i) {
                        selectedReasons.add(reasonItems.get(i));
                    }
                }
            }

            // Selected texts missing from the new list get no index but stay in selectedReasons,
            // so they come back if a later list contains them.
            selectedReasonIndexes = indexesOf(reasonItems, selectedReasons);
            reasonAdapter.setData(reasonItems, selectedReasonIndexes, true);
            reasonAdapter.notifyDataSetChanged();
        } else {
            //no reasons or rating of 4 or more: keep the header only for a rating of 4
            if (currentRating == 4) {
                whatWentWrongText.setVisibility(View.VISIBLE);
                whatWentWrongText.setText(getString(R.string.track_ride_why_wasnt_great_ride));
            } else {
                whatWentWrongText.setVisibility(View.GONE);
            }
            reasonItems.clear();
            selectedReasonIndexes = indexesOf(reasonItems, selectedReasons);
            reasonAdapter.setData(reasonItems, selectedReasonIndexes, true);
            reasonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records that the required-reason error was shown for this booking.
     */
    private void trackRequiredReasonError() {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        AnalyticsTracker.trackWithProperties("required_reason_error_shown", params);
    }

    /**
     * The value is cast to int, so a fractional rating is truncated. At 4 or 5 stars only car and
     * auto categories get new text; any other category keeps the previous header text, while every
     * rating below 4 gets the "what went wrong" text.
     */
    private void updateRatingText(int rating) {
        //update the rating text with the 'rating' text according to which star rating has given.
        if (rating == 5 && (isCarCategory() || isAutoCategory())) {
            whatWentWrongText.setText(getString(R.string.track_ride_what_went_perfect));
        } else if (rating == 4 && (isCarCategory() || isAutoCategory())) {
            whatWentWrongText.setText(getString(R.string.track_ride_why_wasnt_great_ride));
        } else if (rating < 4) {
            whatWentWrongText.setText(getString(R.string.track_ride_what_went_wrong));
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK also finishes the activity unless
     * the header is "Failure" in any case; both callers in this class pass the success title.
     */
    private void showOkDialog(final String header, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView headerView = (TextView) dialogView.findViewById(R.id.item_header);
        TextView messageView = (TextView) dialogView.findViewById(R.id.item_message);
        headerView.setText(header);
        messageView.setText(message);

        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!"Failure".equalsIgnoreCase(header)) {
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The parameter shadows the field, while isShuttle reads the field. For shuttles it uses the
     * cached list when there is one, otherwise it sends a request, and in both cases it calls
     * restoreSavedRating right away without waiting for the reply.
     */
    private void fetchReasons(String carCategory) {
        if (isShuttle()) {
            boolean outstation = "shuttle_outstation".equals(carCategory);
            ArrayList<String> reasons = (outstation ? outstationReasons : ratingStore.getShuttleRatingReasons());
            if (reasons == null) {
                ratingManager.getShuttleService().fetchShuttleRatingReasons(new WeakReference<>(shuttleInfoCallback), outstation);
            } else {
                if("shuttle_outstation".equals(carCategory)) {
                    currentReasons = outstationReasons;
                } else {
                    currentReasons = ratingStore.getShuttleRatingReasons();
                }
            }
            restoreSavedRating();
        } else {
            // A cache hit needs both reasons for this star count and a non-empty mandatoryRatings.
            // In a new instance mandatoryRatings is still empty, so the first call asks the server
            // even when reasons are cached.
            currentReasons = ratingStore.getDriverRatingReasons(carCategory, String.valueOf(currentRating));
            if (currentReasons != null && mandatoryRatings.size() != 0) {
                restoreSavedRating();
            } else {
                ratingManager.fetchDriverRatingReasons(new WeakReference<>(driverRatingCallback), carCategory, bookingId);
            }
        }
    }

    /**
     * Requests a square image the size of driver_image_size, decoded as RGB_565. The callback is
     * passed as a weak reference, and the field keeps it reachable for as long as the activity
     * lives.
     */
    private void loadDriverImage(String imageUrl) {
        int driverImageSize = getResources().getDimensionPixelSize(R.dimen.driver_image_size);
        ratingManager.loadImage(new WeakReference<>(driverImageCallback), imageUrl, driverImageSize, driverImageSize, Bitmap.Config.RGB_565, TAG);
    }

    public boolean isShuttle() {
        return carCategory.equalsIgnoreCase("shuttle") || carCategory.equalsIgnoreCase("shuttle_outstation");
    }

    /**
     * Clicking the comment field reveals the submit button. Submit handles shuttle and other rides
     * differently, and back closes the screen without saving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leaveCommentText:
                submitButton.setVisibility(View.VISIBLE);
                break;
            case R.id.summary_rating_submit:
                String comments = String.valueOf(commentEditText.getText());
                // The reset is overwritten at once by the adapter's current option string.
                selectedOptions = "";
                selectedOptions = reasonAdapter.getSelectedOptions();

                // Shuttle reasons are sent as text joined by commas in the adapter's position
                // order; positions [2,0] over items A, B, C give "C,A". The float rating is sent
                // as text, such as "4.0", and this path does not call saveRating.
                if (isShuttle()) {
                    String rating = "";
                    if (reasonAdapter.getSelectedPositions().size() > 0) {

                        for (int i = 0; i < reasonAdapter.getSelectedPositions().size(); i++) {
                            int index = (int) reasonAdapter.getSelectedPositions().get(i);
                            if (rating.length() <= 0) {
                                rating = reasonAdapter.getItems().get(index);
                            } else {
                                rating += "," + reasonAdapter.getItems().get(index);
                            }
                        }
                    }
                    ratingManager.submitShuttleRating(carCategory, bookingId, String.valueOf(ratingBar.getRating()), comments, rating, TAG);
                    // Above 3 stars the dialog shows the high-rating message; 3 or fewer shows the
                    // low-rating message.
                    if (ratingBar.getRating() > 3) {
                        showOkDialog(getString(R.string.rating_success_title), getString(R.string.high_rating_success_message));
                    } else {
                        showOkDialog(getString(R.string.rating_success_title), getString(R.string.low_rating_success_message));
                    }
                } else {
                    // The rounded star count is looked up in mandatoryRatings. If a reason is
                    // required and none is ticked, the error text replaces the header, the list
                    // scrolls to the top and the screen stays open.
                    if (mandatoryRatings.contains(Math.round(ratingBar.getRating())) && reasonAdapter.getSelectedPositions().size() == 0) {
                        whatWentWrongText.setVisibility(View.GONE);
                        requiredReasonErrorText.setVisibility(View.VISIBLE);
                        listView.smoothScrollToPosition(0);
                        trackRequiredReasonError();
                    } else {
                        if (carCategory.equalsIgnoreCase("share")) {
                            AnalyticsTracker.trackEvent("Share User Ratings Saved");
                            OLog.log("Share : Connect : Share User Ratings Saved");
                        }
                        // Stores the rating only in local preferences under this booking's keys,
                        // then closes the screen.
                        saveRating(comments, selectedOptions, currentRating);
                        finish();
                    }
                }
                break;
            case R.id.backImageView:
                finish();
                break;
        }
    }

    /**
     * Order matters here: listView must exist before initViews inflates against it, headers and
     * footers are added before setAdapter, and selectedReasonPositions must exist before onResume
     * can restore into it. The adapter starts with empty lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_ride);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookingId = bundle.getString("booking_id");
            driverImageUrl = bundle.getString("driver image url");
            carCategory = bundle.getString("car_category");
        }
        ratingStore = CustomerSession.getInstance(getApplicationContext());
        listView = (ListView) findViewById(R.id.rate_ride_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        initViews();
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(imageFooterView, null, false);
        listView.addFooterView(footerView, null, false);
        selectedReasonPositions = new ArrayList<>();
        reasonAdapter = new ReasonListAdapter(RateRideActivity.this, new ArrayList<String>(), new ArrayList<Integer>(), reasonSelectionListener);
        listView.setAdapter(reasonAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        reasonItems = new ArrayList<>();
        // Seeds currentReasons before any fetch: shuttles use bundled arrays, a cached server map
        // gives the list for star count 1, and the rest use the bundled auto or driver list.
        if (isShuttle()) {
            if("shuttle_outstation".equals(carCategory)) {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_outstation_rating_reasons)));
            } else {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_rating_reasons)));
            }
        } else if (ratingStore.getDriverRatingMap(carCategory) != null) {
            // Uses the initial currentRating of 1, so with a cached map this picks the list stored
            // under "1", which may be null if the map has no such key.
            currentReasons = ratingStore.getDriverRatingReasons(carCategory, String.valueOf(currentRating));
        } else if ("local_taxi".equalsIgnoreCase(carCategory) || "local_auto".equalsIgnoreCase(carCategory)) {
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.auto_driver_rating_reasons)));
        } else {
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));
        }
        // Assigned before loadDriverImage, which sends its request through this component.
        ratingManager = ((OlaApp) getApplication()).getAppComponent();
        // if driver image url is exist then fetch the image. If not the default image should show.
        if (!driverImageUrl.equalsIgnoreCase("na")) {
            loadDriverImage(driverImageUrl);
        } else if (isShuttle()) {
            driverImageView.setImageResource(2131232080);
        } else {
            driverImageView.setImageResource(2131231646);
        }
        // Set last here but read only from onResume onward, which runs after onCreate returns.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AnalyticsTracker.trackEvent("Track Ride rate Ride screen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide-down exit transition, so it only has an effect when the activity is
        // leaving.
        overridePendingTransition(R.anim.noanimation, R.anim.slidedown);
    }


    @Override
    /**
     * Whenever the user does any modifications in the rating bar it execute.
     * Perform the animation and show the rating text and reason
     * Depending upon the rating it shows the updated reason list.
     */
    public void onRatingChanged(RatingBar ratingBar, float ratingStar, boolean b) {
        // Zero stars is not allowed: the bar is pushed back to 1 and this pass stops, leaving the
        // work to the change that setRating reports.
        if (ratingStar == 0) {
            ratingBar.setRating(1);
            return;
        }
        requiredReasonErrorText.setVisibility(View.GONE);
        // Outside a restore, the adapter's positions replace the stored ones;
        // selectedReasonPositions is read only while a restore is pending, so this copy does not
        // change what is shown.
        if (!restoreRatingPending) {
            selectedReasonPositions = reasonAdapter.getSelectedPositions();
        }
        // While the adapter is still empty, reasonItems is seeded from currentReasons, and
        // loadReasons below refills it anyway.
        if (reasonAdapter.getCount() < 1) {
            reasonItems.clear();
            if (currentReasons != null) {
                reasonItems.addAll(currentReasons);
            }
        }
        // The info footer is dropped on the first rating change; on later calls removeFooterView
        // finds nothing to remove.
        listView.removeFooterView(imageFooterView);
        footerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        currentRating = Math.round(ratingStar);
        //flip the imageview to show the next image.
        if (ratingImageView.getVisibility() == View.GONE) {
            flipUpAnimator.setTarget(driverImageView);
            flipDownAnimator.setTarget(ratingImageView);
            flipUpAnimator.start();
            flipDownAnimator.start();
        }

        //measure the previous width of the text for the scale animation
        int scaleFrom = ratingLabelText.getMeasuredWidth();
        switch (currentRating) {

            case 1:
                ratingImageView.setImageResource(2131233515);
                ratingImageView.setVisibility(View.VISIBLE);
                ratingLabelText.setText(getResources().getString(R.string.rating_one_star_text));
                break;

            case 2:
                ratingImageView.setImageResource(2131233511);
                ratingImageView.setVisibility(View.VISIBLE);
                ratingLabelText.setText(getResources().getString(R.string.rating_two_star_text));
                break;

            case 3:
                ratingImageView.setImageResource(2131233516);
                ratingImageView.setVisibility(View.VISIBLE);
                ratingLabelText.setText(getResources().getString(R.string.rating_three_star_text));
                break;

            case 4:
                ratingImageView.setImageResource(2131233514);
                ratingImageView.setVisibility(View.VISIBLE);
                ratingLabelText.setText(getResources().getString(R.string.rating_four_star_text));
                break;

            case 5:
                ratingImageView.setImageResource(2131233510);
                ratingImageView.setVisibility(View.VISIBLE);
                ratingLabelText.setText(getResources().getString(R.string.rating_five_star_text));
                break;
        }
        ratingLabelText.measure(0, 0);
        //measure the new width of the text change perform animation
        int scaleEndTo = ratingLabelText.getMeasuredWidth();
        animateRatingLabel(ratingLabelText, scaleFrom, scaleEndTo);
        //reload the reason data if any other changes
        loadReasons();
        //if shuttle, then update the rating respective to shuttle, so the message may be different but nearly same processing as
        //taxi
        if (isShuttle()) {
            refreshReasonList();
        } else {
            if (reasonItems != null && reasonItems.size() > 0) {
                //animate the header text in if it is hidden
                if (whatWentWrongText.getVisibility() == View.GONE) {
                    Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.rating_list_down);
                    aniSlide.setDuration(300);
                    whatWentWrongText.startAnimation(aniSlide);
                    if (currentReasons != null && currentReasons.size() > 0) {
                        whatWentWrongText.setVisibility(View.VISIBLE);
                    }
                }
                //update status in the header
                updateRatingText((int) ratingBar.getRating());
                loadReasons();
                // Same mapping as in refreshReasonList: while restoring, saved positions within
                // the list size become selected reason texts.
                if (restoreRatingPending) {
                    for (int i : selectedReasonPositions) {
                        if (reasonItems.size() > i) {
                            selectedReasons.add(reasonItems.get(i));
                        }
                    }
                }
                selectedReasonIndexes = indexesOf(reasonItems, selectedReasons);
                reasonAdapter.setData(reasonItems, selectedReasonIndexes, true);
                reasonAdapter.notifyDataSetChanged();
            } else {
                whatWentWrongText.setVisibility(View.GONE);
                if (reasonItems != null) {
                    reasonItems.clear();
                    selectedReasonIndexes = indexesOf(reasonItems, selectedReasons);
                }
                reasonAdapter.setData(reasonItems, selectedReasonIndexes, true);
                reasonAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag must be read before fetchReasons, because fetchReasons and the fetch callbacks
        // call restoreSavedRating, which checks it.
        restoreRatingPending = preferences.getBoolean(bookingId + "_user_rated", false);
        fetchReasons(carCategory);
    }

    /**
     * The corner radius is the full bitmap width, which for the square image requested in
     * loadDriverImage is more than half of each side, so the corners round fully.
     */
    private RoundedBitmapDrawable toDrawable(Bitmap bmp) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bmp);
        drawable.setCornerRadius(bmp.getWidth());
        return drawable;
    }

    /**
     * Stores the rating, comment and selected options locally for this booking
     */
    public void saveRating(String comment, String selectedOptions, int rating) {
        // Clears a general rating flag in preferences whenever a rating is saved.
        if (preferences.getBoolean("track_ride_driver_rating", false)) {
            preferences.edit().putBoolean("track_ride_driver_rating", false).apply();
        }
        // Skips booking ids "na", "null" and empty ones. The five keys match the reads in onResume
        // and restoreSavedRating, and each value is applied in its own edit.
        if (!bookingId.equalsIgnoreCase("na") && !bookingId.equalsIgnoreCase("null") && bookingId.length() > 0) {
            preferences.edit().putBoolean(bookingId + "_user_rated", true).apply();
            preferences.edit().putInt(bookingId + "_user_star_rating", rating).apply();
            preferences.edit().putString(bookingId + "_user_selected_options", selectedOptions).apply();
            preferences.edit().putString(bookingId + "_user_comments", comment).apply();
            preferences.edit().putBoolean(bookingId + "_user_reason_from_server", this.reasonsFromServer).apply();
        }
    }

    /**
     * Walks the list in order and uses indexOf for each match, so repeated texts map to their
     * first index: [A,B,A] with {A} gives [0,0].
     */
    private ArrayList<Integer> indexesOf(ArrayList<String> list, HashSet<String> values) {
        ArrayList<Integer> indexList = new ArrayList<>();
        for (String values1 : list) {
            if (values.contains(values1)) {
                indexList.add(list.indexOf(values1));
            }
        }
        return indexList;
    }

    /**
     * Scales the label horizontally from old width over new width back to 1, pivoting at its
     * horizontal center and top edge, over 120 ms with a bounce. For example, 60 px becoming 120
     * px starts at 0.5 and grows to full size.
     */
    public void animateRatingLabel(View v, int scaleWidthStart, int scaleWidth) {
        float animFactor = (float) (scaleWidthStart) / scaleWidth;
        ScaleAnimation anim = new ScaleAnimation(animFactor, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setInterpolator(this, android.R.anim.bounce_interpolator);
        anim.setDuration(120);
        v.startAnimation(anim);
    }
}
