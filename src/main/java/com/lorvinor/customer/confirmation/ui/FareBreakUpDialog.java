/*
 * Shows a dialog with two panels: a fare breakup list with a disclaimer, and a rate card with
 * heading, items and note. onAttach keeps the context, then onViewCreated reads the arguments,
 * binds the views and picks the fare breakup panel for upfront fares or the track ride source,
 * otherwise the rate card alone. Tapping an item with a dialogue action loads that item's rate
 * card and swaps panels behind a 200 ms horizontal scale out and in. A link action closes the
 * dialog and opens the link. Analytics events are sent when the fare breakup is bound and on each
 * swap, carrying category, booking or fare ids and consent fields.
 */
package com.lorvinor.customer.confirmation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.confirmation.model.BillingInfo;
import com.lorvinor.customer.confirmation.model.FareBreakupItem;
import com.lorvinor.customer.consent.ConsentManager;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ratecard.adapter.FareBreakupAdapter;
import com.lorvinor.customer.ratecard.adapter.RateCardAdapter;
import com.lorvinor.customer.utils.DeepLinkLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * Fare breakup information for the user
 */
public class FareBreakUpDialog extends DialogFragment implements RateCardAdapter.RateCardListener {

    /**
     * Shared scratch list: animateScaleOut and animateScaleIn clear it and add one animator, and
     * callers copy it to an array before playing, so clearing it inside an end callback leaves the
     * running set untouched.
     */
    ArrayList<ObjectAnimator> animators = new ArrayList<>();
    private Context context;
    private RecyclerView fareBreakupList;
    private FareBreakupAdapter fareBreakupAdapter;
    private TextView fareBreakupMessageText;
    private String categoryId;
    private String bookingId;
    private String trackingEvent;
    private RateCardAdapter rateCardAdapter;
    private boolean isUpfront;
    private ArrayList<FareBreakupItem> fareItems;
    private TextView rateCardHeading;
    private RecyclerView rateCardBreakupList;
    private TextView rateCardCarModel;
    private TextView rateCardNote;
    private Button viewFareBreakupButton;
    private Button gotItButton;
    private LinearLayout rateCardBreakupContainer;
    private View buttonsSeparator;
    private LinearLayout fareBreakupLayout;
    private String source;
    /**
     * Static, so these values are shared by every instance of this dialog; readArguments and
     * selectRateCardDialogue overwrite them.
     */
    private static BillingInfo fareBreakUpInfo, rateCardInfo;
    private String fareId;
    private ConsentManager consentManager;
    private String userConsentTaken, consentState, packageId;

    /**
     * @return instance of the fare breakup dialog
     */
    public static FareBreakUpDialog newInstance() {
        // No arguments are set here; readArguments calls getArguments, so the caller must supply
        // them before the view is created.
        FareBreakUpDialog fareBreakUpDialog = new FareBreakUpDialog();
        fareBreakUpDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_AlertDialog);
        return fareBreakUpDialog;
    }

    private void applyConsentAction(String type) {
        if (StringUtils.isNotEmpty(type)) {
            // Lower-cased so the item type matches regardless of case; any other type, or an empty
            // one, triggers no consent handling.
            switch (type.toLowerCase()) {
                case "insurance":
                    consentManager.handleInsuranceClick();
                    consentManager.handleInsuranceConsent(userConsentTaken, consentState);
                    break;
                case "donation":
                    consentManager.handleDonationClick();
                    consentManager.handleDonationConsent();
                    break;
            }
        }
    }

    @Override
    public void onActionClicked(int position) {
        // position indexes fareItems, the same list given to the adapter, so blank separator rows
        // count too; actions other than the two below are ignored.
        switch (fareItems.get(position).mActionInfo.action) {
            case "dialogue":
                // The rate card is bound before the animation so its content is already in place
                // when the panels swap at the end of the scale out.
                selectRateCardDialogue(position);
                showRateCard();
                break;
            case "link":
                String linkInfo = fareItems.get(position).mActionInfo.linkInfo;
                if (StringUtils.isNotEmpty(linkInfo)) {
                    // The dialog is dismissed before the item's consent handling and the deep link
                    // launch.
                    dismiss();
                    applyConsentAction(fareItems.get(position).type);
                    // Appends app_from_screen=fare_breakup and car_category set to the category id
                    // to whatever query the link already carries.
                    Uri uri = Uri.parse(linkInfo).buildUpon()
                            .appendQueryParameter("app_from_screen", "fare_breakup")
                            .appendQueryParameter("car_category", categoryId)
                            .build();
                    DeepLinkLauncher.launch(getContext(), uri);
                }
                break;
        }
    }

    /**
     * @param trackingEvent
     * tracks the event with category, booking or rate card info and consent details
     */
    private void trackEvent(String trackingEvent) {
        // Built fresh per event: category first, then either the booking id for track ride or the
        // rate card header and fare id for the confirmation source, never both.
        HashMap<String, String> trackInfoHashMap = new HashMap<>();

            if (StringUtils.isNotEmpty(this.categoryId)) {
                trackInfoHashMap.put("category", categoryId);
            }


        if (isTrackRide()) {
            trackInfoHashMap = addBookingId(trackInfoHashMap);
        } else if ("confirmation".equals(source)) {
            trackInfoHashMap = addRateCardInfo(trackInfoHashMap);
        }
        // The consent fields are put even when null, so these keys appear in every event;
        // package_id falls back to NA when empty.
        trackInfoHashMap.put("user_consent_taken", userConsentTaken);
        trackInfoHashMap.put("consent_state", consentState);
        trackInfoHashMap.put("package_id", StringUtils.isNotEmpty(packageId) ? packageId : "NA");

        Analytics.trackEvent(trackingEvent, trackInfoHashMap);
    }

    /**
     * Read the arguments that are passed
     */
    private void readArguments() {
        // Category and booking ids arrive wrapped as Parcelables and are unwrapped with Parceler,
        // while the remaining arguments are plain Bundle values.
        fareBreakUpInfo = Parcels.unwrap(getArguments().getParcelable("fare_break_up_info"));
        rateCardInfo = Parcels.unwrap(getArguments().getParcelable("rate_card_info"));
        categoryId = Parcels.unwrap(getArguments().getParcelable("category_id"));
        bookingId = Parcels.unwrap(getArguments().getParcelable("booking_id"));
        fareId = getArguments().getString("fare_id");
        isUpfront = getArguments().getBoolean("is_upfront");
        source = getArguments().getString("source");
        // Uses the context saved in onAttach, so this must run after attach; the user id and
        // category id feed the ConsentManager used by link actions.
        UserProfile userProfile = AppComponent.from(context).getCustomerProfile();

        consentManager = new ConsentManager(categoryId, userProfile.getUserId());

        userConsentTaken = getArguments().getString("user_consent_taken");
        consentState = getArguments().getString("consent_state");
        packageId = getArguments().getString("package_id");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setup the fare breakup list
     */
    private void setupRateCardList() {
        // The adapter gets this dialog as its listener and the fareItems list itself, which is
        // what lets onActionClicked index fareItems by adapter position; fareBreakupList must
        // already be found.
        rateCardAdapter = new RateCardAdapter(fareItems, FareBreakUpDialog.this);
        fareBreakupList.setAdapter(rateCardAdapter);
        LinearLayoutManager fareBreakupListLayoutManager = new LinearLayoutManager(getActivity());
        fareBreakupListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fareBreakupList.setLayoutManager(fareBreakupListLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated without a parent; the dialog window hosts the returned view.
        return inflater.inflate(R.layout.dialog_fare_breakup, null, false);
    }

    /**
     * initialise views
     *
     * @param view
     */
    private void bindViews(View view) {
        viewFareBreakupButton = (Button) view.findViewById(R.id.button_view_fare_breakup);
        rateCardBreakupContainer = (LinearLayout) view.findViewById(R.id.ratecard_breakup);
        buttonsSeparator = view.findViewById(R.id.buttons_separator);
        fareBreakupLayout = (LinearLayout) view.findViewById(R.id.fare_breakup_layout);
        rateCardHeading = (TextView) view.findViewById(R.id.rate_card_heading);
        rateCardBreakupList = (RecyclerView) view.findViewById(R.id.rate_card_breakup_list);
        rateCardCarModel = (TextView) view.findViewById(R.id.rate_card_car_model);
        rateCardNote = (TextView) view.findViewById(R.id.rate_card_note);
        gotItButton = (Button) view.findViewById(R.id.button_got_it);


        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        viewFareBreakupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFareBreakupView();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: arguments come first because binding reads fareBreakUpInfo and
        // rateCardInfo, and bindViews precedes either branch because both use the views it finds.
        readArguments();
        bindViews(view);
        // Upfront fares and track ride get the fare breakup panel; every other case shows only the
        // rate card, with the button back to the fare breakup hidden.
        if (isUpfront || isTrackRide()) {
            bindFareBreakupViews(view);
        } else {
            bindRateCard(rateCardInfo);
            setRateCardButtonsVisible(false);
        }
    }

    /**
     * Bind the fare breakup views
     *
     * @param view
     */
    private void bindFareBreakupViews(View view) {
        // Reset so each bind starts empty; it stays empty when there are no detail groups, which
        // leaves the list hidden.
        fareItems = new ArrayList<>();
        fareBreakupMessageText = (TextView) view.findViewById(R.id.fare_breakup_message_text);
        fareBreakupList = (RecyclerView) view.findViewById(R.id.fare_breakup_list);
        // Falls back to a string resource when the server header is empty.
        String headerStr = StringUtils.isNotEmpty(fareBreakUpInfo.mHeaderText) ? fareBreakUpInfo.mHeaderText : getString(R.string.fare_breakup_additional_info_header);
        TextView textHeader = (TextView) view.findViewById(R.id.fare_breakup_heading);
        textHeader.setText(headerStr);
        List<List<FareBreakupItem>> fareDetailsBreakup = fareBreakUpInfo.mFareDetailBreakUp;
        if (fareDetailsBreakup != null && fareDetailsBreakup.size() > 0) {
            fareItems = new ArrayList<>(flattenFareDetails(fareBreakUpInfo.mFareDetailBreakUp));
            fareBreakupList.setVisibility(View.VISIBLE);
            setupRateCardList();
        } else {
            fareBreakupList.setVisibility(View.GONE);
        }

        String disclaimer = fareBreakUpInfo.mDisclaimer;
        if (StringUtils.isNotEmpty(disclaimer)) {
            fareBreakupMessageText.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(disclaimer);
            // Only the first <au> or <ad> marker is replaced, and <au> wins if both occur; the
            // image span covers the four marker characters, so for "Fares <au> apply" the icon
            // spans indices 6 to 10.
            if (disclaimer.contains("<au>")) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_peak_price_rate_card);
                // Bounds are set to the drawable's intrinsic size so the span has an area to draw
                // in.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), disclaimer.indexOf("<au>"), disclaimer.indexOf("<au>") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (disclaimer.contains("<ad>")) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_lean_price_rate_card);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), disclaimer.indexOf("<ad>"), disclaimer.indexOf("<ad>") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            fareBreakupMessageText.setText(ss);
        } else {
            fareBreakupMessageText.setVisibility(View.GONE);
        }
        // Kept in the field because showFareBreakupView sends the same event again; for an upfront
        // fare from any other source it is not assigned here.
        if (isTrackRide()) {
            trackingEvent = "Track Ride Fare Details clicked";
        } else if ("confirmation".equals(source)) {
            trackingEvent = "Fare Details Popup shown";
        }
        trackEvent(trackingEvent);
    }

    /**
     * helper method to get flat list from array of arrays
     *
     * @param fareDetailsEntities
     * @return flattened list
     */
    private List<FareBreakupItem> flattenFareDetails(List<List<FareBreakupItem>> fareDetailsEntities) {
        // Each non-empty group contributes its valid items followed by a blank FareBreakupItem as
        // a separator; for groups [a, b] and [c] with all items valid the result is a, b, blank,
        // c, blank.
        List<FareBreakupItem> fareList = new ArrayList<>();

        for (List<FareBreakupItem> fareBreakupItemList : fareDetailsEntities) {
            if (fareBreakupItemList.size() > 0) {
                for (FareBreakupItem fareBreakupItem : fareBreakupItemList) {
                    if (fareBreakupItem.isValid()) {
                        fareList.add(fareBreakupItem);
                    }
                }
                // The separator needs a non-empty list whose last entry passes isValid, so a first
                // group with no valid items adds no separator.
                if (fareList.size() > 0 && fareList.get(fareList.size() - 1).isValid()) {
                    fareList.add(new FareBreakupItem());
                }
            }
        }
        return fareList;
    }

    /**
     * Bind the given rate card
     */
    private void bindRateCard(BillingInfo rateCard) {

        // A null or empty list hides the items view; otherwise a new adapter and vertical layout
        // manager are set each time a rate card is bound.
        if (rateCard.mFareBreakupList != null && rateCard.mFareBreakupList.size() > 0) {
            rateCardBreakupList.setVisibility(View.VISIBLE);
            fareBreakupAdapter = new FareBreakupAdapter(context, rateCard.mFareBreakupList);
            rateCardBreakupList.setAdapter(fareBreakupAdapter);
            LinearLayoutManager fareBreakupListLayoutManager = new LinearLayoutManager(getActivity());
            fareBreakupListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rateCardBreakupList.setLayoutManager(fareBreakupListLayoutManager);
        } else {
            rateCardBreakupList.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(rateCard.mSubHeader)) {
            rateCardCarModel.setVisibility(View.VISIBLE);
            rateCardCarModel.setText(rateCard.mSubHeader);
        } else {
            rateCardCarModel.setVisibility(View.GONE);
        }
        // The heading is set unconditionally, even when the header text is empty.
        rateCardHeading.setText(rateCard.mHeaderText);
        if (StringUtils.isNotEmpty(rateCard.mNote)) {
            rateCardNote.setText(rateCard.mNote);
            rateCardNote.setVisibility(View.VISIBLE);
        } else {
            rateCardNote.setVisibility(View.GONE);
        }
    }

    /**
     * show / hide ratecard buttons
     *
     * @param isShown
     */
    private void setRateCardButtonsVisible(boolean isShown) {
        // Only the fare breakup button depends on isShown; the rate card container and separator
        // are always shown and the fare breakup panel always hidden.
        viewFareBreakupButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
        rateCardBreakupContainer.setVisibility(View.VISIBLE);
        buttonsSeparator.setVisibility(View.VISIBLE);
        fareBreakupLayout.setVisibility(View.GONE);
    }

    /**
     * prepare a scale out animation
     */
    void animateScaleOut() {
        animators.clear();
        // Only prepares the animator; the caller plays it and attaches the end listener.
        View decorView = getDialog().getWindow().getDecorView();
        ObjectAnimator animator1 = createScaleAnimator(decorView, "scaleX", 1.0f, 0.0f);
        animators.add(animator1);
        // Pivot at the horizontal centre, so the window shrinks toward its middle; a 601 px width
        // gives 300 after integer division.
        decorView.setPivotX(decorView.getMeasuredWidth() / 2);
        decorView.setPivotY(decorView.getMeasuredHeight());
    }

    /**
     * Reverse the scale animation
     */
    void animateScaleIn() {
        animators.clear();
        // Guards against a missing dialog or window and then plays at once; with neither, nothing
        // animates and the window keeps whatever scaleX the scale out left.
        Window window = null;
        if(getDialog() != null) {
            window = getDialog().getWindow();
        }

        if(window != null) {
            View decorView = window.getDecorView();
            ObjectAnimator animator1 = createScaleAnimator(decorView, "scaleX", 0.0f, 1.0f);
            animators.add(animator1);
            decorView.setPivotX(decorView.getMeasuredWidth() / 2);
            decorView.setPivotY(decorView.getMeasuredHeight());
            playAnimatorSet(animators.toArray(new ObjectAnimator[animators.size()]))
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
        }
    }

    /**
     * Show rate card
     */
    void showRateCard() {
        // Sequence: prepare the scale out, log the view, play for 200 ms, then on end show the
        // rate card panel with its button and scale back in; the swap happens while scaleX is 0 so
        // it is not seen.
        animateScaleOut();
        trackEvent("Conf Panel Rate Card Viewed");
        playAnimatorSet(animators.toArray(new ObjectAnimator[animators.size()]))
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setRateCardButtonsVisible(true);
                        animateScaleIn();
                    }
                });
    }

    /**
     * @param position
     * select the rate card dialogue of the clicked item
     */
    private void selectRateCardDialogue(int position) {
        // Replaces the shared rateCardInfo, so later tracking from the confirmation source reports
        // this item's rate card header.
        rateCardInfo = fareItems.get(position).mActionInfo.dialogueInfo;
        bindRateCard(rateCardInfo);
    }

    /**
     * Show the fare breakup
     */
    void showFareBreakupView() {
        // Logs the event chosen in bindFareBreakupViews, then mirrors showRateCard: scale out,
        // hide the rate card parts, show the fare breakup panel, scale in.
        trackEvent(trackingEvent);
        animateScaleOut();
        playAnimatorSet(animators.toArray(new ObjectAnimator[animators.size()]))
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewFareBreakupButton.setVisibility(View.GONE);
                        rateCardBreakupContainer.setVisibility(View.GONE);
                        buttonsSeparator.setVisibility(View.GONE);
                        fareBreakupLayout.setVisibility(View.VISIBLE);
                        animateScaleIn();
                    }
                });
    }

    /**
     * Create an animator for the given property of the view
     *
     * @param target
     * @param propertyName
     * @param begin
     * @param end
     * @return animator
     */
    protected ObjectAnimator createScaleAnimator(View target, String propertyName, float begin, float end) {
        // propertyName is passed straight to ObjectAnimator, which animates it through the view's
        // matching setter, here setScaleX.
        return ObjectAnimator.ofFloat(target, propertyName, begin, end);
    }

    /**
     * @param animators
     * @return animation set
     */
    private AnimatorSet playAnimatorSet(Animator[] animators) {
        AnimatorSet set = new AnimatorSet();

        // A null or empty array returns an unstarted set, so listeners added by callers never fire
        // and no panel swap happens.
        if (animators != null && animators.length > 0) {
            set.playTogether(animators);
            set.setDuration(200);
            set.start();
        }

        return set;
    }

    /**
     * add tracking information of rate card
     *
     * @param infoHashMap
     * @return track info hash map
     */
    private HashMap<String, String> addRateCardInfo(HashMap<String, String> infoHashMap) {
        // rateCardInfo is checked for null before its header is read; FareId is added only when
        // non-empty.
        if (rateCardInfo != null && StringUtils.isNotEmpty(rateCardInfo.mHeaderText)) {
            infoHashMap.put("Rate Card Info Header", rateCardInfo.mHeaderText);
        }
        if (StringUtils.isNotEmpty(fareId)) {
            infoHashMap.put("FareId", fareId);
        }
        return infoHashMap;
    }

    /**
     * add tracking information of booking id
     *
     * @param infoHashMap
     * @return track info hash map
     */
    private HashMap<String, String> addBookingId(HashMap<String, String> infoHashMap) {
        if (StringUtils.isNotEmpty(bookingId)) {
            infoHashMap.put("booking_id", bookingId);
        }
        return infoHashMap;
    }

    /**
     * @return whether the source is track ride
     */
    private boolean isTrackRide() {
        // Constant-first equals, so a null source counts as not track ride.
        return "track_ride".equals(source);
    }

}
