/*
 * Builds the booking panel's payment row: a profile label and image, the chosen payment instrument
 * with its icon, an up-sell offer line, and a drop-down arrow that opens a PaymentSheet.
 * setupPaymentState must run after the cab category, later-booking flag and listeners are set. It
 * picks the starting profile, builds the sheet and calls applyProfile, which filters instruments
 * through PaymentOptionsManager and hands one to setSelectedInstrument. Choices made on the sheet
 * come back through the PaymentSelectionListener methods; when sharing is on, the profile and
 * instrument are mirrored into CustomerSession, where applyProfile reads them back later. Wallet
 * balances load asynchronously and rewrite the instrument title, and a pending refresh reopens the
 * sheet by posting message 1101 to the handler.
 */
package com.lorvinor.customer.payments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.confirmation.callbacks.CommunicationListener;
import com.lorvinor.customer.jio.models.JioBalanceResponse;
import com.lorvinor.customer.jio.network.JioBalanceFetcher;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.ProfileFactory;
import com.lorvinor.customer.model.BookingBeneficiary;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.ContactProfileItem;
import com.lorvinor.customer.ui.widgets.LetterTileDrawable;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.olamoneyrest.models.PreBookMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.squareup.phrase.Phrase;

import yoda.analytics.Analytics;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.InstrumentUpSellOffer;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.ui.CustomMarquee;
import yoda.utils.StringUtils;

/**
 * Payment widget in booking panel
 */
public class PaymentPanelWidget extends RelativeLayout implements View.OnClickListener, PaymentSelectionListener {

    /**
     * Records which sheet the last tap asked for: openPaymentSheet sets PAYMENT and a tap on the
     * profile label sets PROFILE. NONE is never assigned in this class.
     */
    public enum WidgetType {
        NONE, PAYMENT, PROFILE
    }

    /**
     * Starts null and is written only by openPaymentSheet and by the profile branch of onClick.
     */
    public WidgetType widgetType;
    private boolean sharedStateEnabled;
    private PaymentSelectionListener profileChangeListener;
    private TextView profileText;
    private AppCompatImageView profileImage;
    private AppCompatTextView offerText;
    private View offerArrow;
    private View offerLayout;
    private ImageView paymentIcon;
    private ImageView arrowImage;
    private LinearLayout paymentContainer;
    /**
     * Written by setupPaymentState and applyProfile. isInstrumentAvailable and every filter built
     * from getSelectedProfile read this id.
     */
    public ProfileItem selectedProfile;
    /**
     * Holds the profile that was shown before the last onProfileChanged. onProfileModeChanged
     * falls back to it when the corp payment mode is mandatory.
     */
    public ProfileItem previousProfile;
    /**
     * The instrument last tapped on the sheet. It is only remembered here; resetPendingInstrument
     * commits it through onInstrumentChanged, and reset drops it.
     */
    private InstrumentItem pendingInstrument;
    private InstrumentItem selectedInstrument;
    private CustomerSession paymentState;
    private CustomMarquee paymentModeText;
    private Context context;
    private PaymentSheet paymentSheet;
    /**
     * The constructor replaces this instance with the one built in initHandler, which is the one
     * that understands message 1101.
     */
    private Handler handler = new Handler();
    /**
     * Passed to the sheet builder and to getCheckoutPaymentOptions in applyProfile, so it must be
     * set before setupPaymentState for the sheet to see it.
     */
    private boolean dropActionNeeded = true;
    private OlaMoneyBalanceLoader balanceFetcher;
    private String cabCategory;
    private String subCategory;
    private boolean laterBooking;
    private String sourceScreen;
    /**
     * Stays -1 until an instrument list has been loaded. showNoInstrumentsDialog reads -1 as a
     * profile failure and 0 as an empty list, and openPaymentSheet treats both as no instruments.
     */
    private int availableInstrumentCount = -1;
    /**
     * Success and failure both clear pendingBalanceRefresh and, when requestBalanceUpdate asked
     * for it, post 1101 so the sheet reopens either way. Loaders receive this listener only
     * through a WeakReference, so this field's strong reference is what keeps it alive.
     */
    private BalanceLoadListener balanceListener = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double userBalance) {
            // The title is rebuilt before 1101 is posted, so a reopened sheet already shows the
            // new balance.
            onOlaBalanceChanged(userBalance);
            if (pendingBalanceRefresh) {
                Message msg = handler.obtainMessage(1101);
                handler.sendMessage(msg);
                pendingBalanceRefresh = false;
            }
        }

        @Override
        public void onFailure() {
            if (pendingBalanceRefresh) {
                Message msg = handler.obtainMessage(1101);
                handler.sendMessage(msg);
                pendingBalanceRefresh = false;
            }
        }
    };

    /**
     * Only an OM or OLA_CREDIT selection gets its title rebuilt from the stored profile balance;
     * the sheet's profile is re-set for any selection.
     */
    private void onOlaBalanceChanged(double userBalance) {
        if (selectedInstrument != null && selectedInstrument.mInstrument.attributes != null) {
            if ("OM".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type) || "OLA_CREDIT".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type)) {
                updateSelectedInstrumentTitle(false);
            }
        }
        updateSheetProfile();
    }

    /**
     * Set by requestBalanceUpdate and cleared by balanceListener once it has posted 1101.
     */
    private boolean pendingBalanceRefresh;
    /**
     * Set from the argument of fetchJioBalance and cleared by jioBalanceCallback once it has
     * posted 1101.
     */
    private boolean pendingJioRefresh;
    /**
     * Stays -1 until setFare is called. It is handed to ErrorMapper.getPreBookMessage when the
     * title is rebuilt.
     */
    private double fare = -1D;
    private PaymentSheetListener paymentWidgetCallbacks;
    private UserProfile userConfig;
    /** The Jio Money balance the last balance answer gave (the title of a selected JIO_MONEY instrument shows it). */
    private float jioBalance;
    private CommunicationListener communicationListener;

    /**
     * Normal instrument labels are drawn in the grey black_56 colour; the set-up prompt in
     * applyProfile uses the error colour instead.
     */
    private void setPaymentTextAndColor(String text) {
        paymentModeText.setTextWithColor(text, R.color.black_56);
    }

    public PaymentPanelWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reads the widget's styleable attributes; a null attributeSet (the one-argument
        // constructor) leaves index 0 at its true default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, Styleables.PaymentPanelWidget, 0, 0);
        // Attribute index 0 defaults to true. When it is true, the selected instrument and profile
        // are read from and written to CustomerSession.
        sharedStateEnabled = typedArray.getBoolean(0, true);
        // The TypedArray must be recycled after its last read and must not be used afterwards.
        typedArray.recycle();

        // userConfig is the customer profile (balances, BFSE and corp flags) and paymentState is
        // the CustomerSession holding payment details and the shared selection.
        AppComponent component = AppComponent.getInstance(context);
        userConfig = component.getCustomerProfile();
        paymentState = component.getAppConfig();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All view fields stay null unless inflation happens here, and initHandler runs only on
        // this path.
        if (inflater != null) {
            // With attachToRoot true the layout's children are added to this RelativeLayout, and
            // the returned view is this widget, so the lookups below search the widget itself.
            View view = inflater.inflate(R.layout.confirmation_payment_widget, this, true);
            profileText = (TextView) view.findViewById(R.id.profile);
            AccessibilityUtils.setAccessibilityDescriptionRes(profileText, R.string.change_profile_mode_option);
            profileImage = (AppCompatImageView) view.findViewById(R.id.profile_image);
            offerLayout = view.findViewById(R.id.payment_offer_layout);
            offerArrow = view.findViewById(R.id.offer_arrow);
            offerText = (AppCompatTextView) view.findViewById(R.id.payment_offer_text);
            paymentIcon = (ImageView) view.findViewById(R.id.payment_icon);
            arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
            paymentModeText = (CustomMarquee) view.findViewById(R.id.payment_mode);
            paymentContainer = (LinearLayout) view.findViewById(R.id.payment_container);
            // Only the payment row gets the click listener here; the profile label gets it later
            // in setupPaymentState or showPersonalOlaMoney.
            paymentContainer.setOnClickListener(this);
            AccessibilityUtils.setAccessibilityDescriptionRes(paymentModeText, R.string.change_payment_mode_option);
            initHandler();
        }
    }

    public PaymentPanelWidget(Context context) {
        this(context, null);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so a
        // posted 1101 runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1101) {
                    // Message 1101 acts as a tap on the payment row: onClick then calls
                    // openPaymentSheet with the current mode as source, and a debug event follows.
                    paymentContainer.performClick();
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "payment sheet shown");
                    Analytics.trackEvent("card_setup_debug", map);
                }
            }
        };
    }

    /**
     * Adds the source and the comma-joined instrument ids of the selected profile to the category
     * parameters.
     */
    public void trackActionSheetShown(String sourceName) {
        HashMap<String, String> trackingMap = getConnectParams();
        trackingMap.put("Source", sourceName);
        trackingMap.put("Instrument Ids", getInstrumentListForEvent());
        Analytics.trackEvent("payment action sheet shown", trackingMap);
    }

    private void trackSourceEvent(String eventName, String profile) {
        HashMap<String, String> trackingMap = new HashMap<>();
        trackingMap.put("Source", sourceScreen);
        trackingMap.put("Profile", profile);
        Analytics.trackEvent(eventName, trackingMap);
    }

    private void trackSetupPaymentClicked(String profile) {
        HashMap<String, String> trackingMap = new HashMap<>();
        trackingMap.put("Profile", profile);
        Analytics.trackEvent("Setup payment clicked", trackingMap);
    }

    /**
     * Returns a fresh map on every call so callers can add keys; sub_category is included only
     * when it is non-empty.
     */
    private HashMap<String, String> getConnectParams() {
        HashMap<String, String> trackingMap = new HashMap<>();
        trackingMap.put("cab_category", cabCategory);
        if (StringUtils.isNotEmpty(subCategory)) {
            trackingMap.put("sub_category", subCategory);
        }
        return trackingMap;
    }

    /**
     * current_payment_method is the label shown right now, so this must run before the label
     * changes, as it does in onInstrumentChanged. A missing CTA falls back to the proceed text,
     * and si_enabled is sent only when siConsent passes isValid.
     */
    public void trackPaymentClicked(InstrumentAttributes attributes, String ctaText) {
        HashMap<String, String> trackingMap = new HashMap<>();
        trackingMap.put("current_payment_method", paymentModeText.getText().toString());
        trackingMap.put("non_trusted", String.valueOf(attributes.nonTrusted));
        trackingMap.put("CTA", com.lorvinor.customer.utils.StringUtils.valueOrDefault(ctaText, context.getString(R.string.text_proceed)));
        trackingMap.put("new_payment_method", attributes.type);
        trackingMap.put("cab_category", cabCategory);
        if (StringUtils.isValid(attributes.siConsent)) {
            trackingMap.put("si_enabled", String.valueOf(attributes.siConsent.booleanValue()));
        }
        if (StringUtils.isNotEmpty(subCategory)) {
            trackingMap.put("sub_category", subCategory);
        }
        Analytics.trackEvent("payment_clicked", trackingMap);
    }

    private void trackProfileClicked(String currentProfile, String newProfile) {
        Map<String, String> map = new HashMap<>();
        map.put("current_profile", currentProfile);
        map.put("new_profile", newProfile);
        map.put("cab_category", cabCategory);
        if (StringUtils.isNotEmpty(subCategory)) {
            map.put("sub_category", subCategory);
        }
        Analytics.trackEvent("profile_clicked", map);
    }

    public void trackEvent(String json) {
        Analytics.trackEvent(json, getConnectParams());
    }

    /**
     * Returns true only when no instrument matches the booking filters for the current profile and
     * some CARD or PREPAID_CARD type detail allows setup. Example: an empty list with one CARD
     * detail whose setups allow setup gives true; a single usable instrument gives false at once.
     */
    public boolean hasSetupOption() {
        if (paymentState.getPaymentDetails() == null) {
            return false;
        }
        String profile = null;
        if (selectedProfile != null) {
            profile = selectedProfile.profile;
        }
        InstrumentFilter paymentRequest = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withCarCategory(cabCategory)
                    .withProfile(profile)
                    .build();
        PaymentOptionFilter bookingRequest = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withCarCategory(cabCategory)
                    .withPickupMode(laterBooking ? "LATER" : "NOW")
                    .withProfile(profile)
                    .build();

        List<InstrumentItem> instruments = PaymentOptionsManager.getInstance(getContext()).getPaymentInstruments(paymentRequest, bookingRequest);
        // Setup offers are only checked when the filtered list is empty.
        if (instruments.size() == 0) {
            List<TypeDetails> cards = getPaymentTypes("CARD");
            List<TypeDetails> prepaidCards = getPaymentTypes("PREPAID_CARD");
            if (cards != null) {
                for (TypeDetails card : cards) {
                    if (card.getSetups() != null && card.getSetups().getAllowSetup()) {
                        return true;
                    }
                }
            }
            if (prepaidCards != null) {
                for (TypeDetails card : prepaidCards) {
                    if (card.getSetups() != null && card.getSetups().getAllowSetup()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String getPersonalProfileName() {
        return paymentState.getPersonalProfile().title;
    }

    private String getCorpProfileName() {
        return getCorpProfile().title;
    }

    private ProfileItem getCorpProfile() {
        return paymentState.getCorpProfile();
    }

    /**
     * The size of the configured profile order; at most one profile (without BFSE) makes the
     * profile label inert.
     */
    private int getProfilesCount() {
        return paymentState.getProfileOrder().size();
    }

    /**
     * Besides returning the first profile in the configured order, this writes it into any
     * mSelectedProfileDetails and sets the BFSE flag. For BFSE-valid categories the title is
     * replaced with the personal label. The result is built by ProfileFactory from the first
     * entry's id and title. Returns null when there are no profiles or no payment details.
     */
    private ProfileItem getFirstProfile() {
        ProfileItem corpProfile = null;
        if (getProfilesCount() == 0 || paymentState.getPaymentDetails() == null) {
            return corpProfile;
        }
        corpProfile = paymentState.getProfileOrder().get(0);

        if(corpProfile == null ){
            return null;
        }

        corpProfile = ProfileFactory.createProfile(corpProfile.profile, corpProfile.title);

        if (paymentState.mSelectedProfileDetails != null) {
            paymentState.mSelectedProfileDetails.profile = corpProfile;
        }
        // The BFSE flag is stored in the session on every call, false as well as true, so a
        // category change clears an earlier true.
        boolean isBFSEValidCategory = userConfig.isBFSEValidCategory(cabCategory);

        if (isBFSEValidCategory) {
            corpProfile.title = context.getString(R.string.personal);
        }
        paymentState.setBFSESelectedProfileDetails(isBFSEValidCategory);

        return corpProfile;
    }

    /**
     * The offer row and arrow appear only when the instrument has an up-sell offer with non-empty
     * text for the current cab category; a null instrument hides both.
     */
    private void setOfferText(InstrumentItem instrumentModel) {
        InstrumentUpSellOffer offer = instrumentModel == null ? null : instrumentModel.getUpSellOffer(cabCategory);
        if (offer != null && !TextUtils.isEmpty(offer.text)) {
            offerLayout.setVisibility(View.VISIBLE);
            offerArrow.setVisibility(VISIBLE);
            offerText.setText(offer.text);
        } else {
            offerLayout.setVisibility(View.GONE);
            offerArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a profile and picks an instrument for it; profile must be non-null because its fields
     * are read directly. selectedProfile is assigned before the sheet update and before any
     * availability check, both of which read it, and profileChangeListener hears of the profile
     * only after the instrument has been set.
     */
    private void applyProfile(ProfileItem profile) {
        // The change is logged only when an earlier profile id exists and differs ignoring case,
        // so the first application logs nothing.
        if (selectedProfile != null && selectedProfile.profile != null && !selectedProfile.profile.equalsIgnoreCase(profile.profile)) {
            trackProfileChange("Profile change", selectedProfile.profile, profile.profile);
        }
        paymentContainer.setClickable(true);
        arrowImage.setVisibility(View.VISIBLE);
        selectedProfile = profile;
        updateSheetProfile(); //Whenever we change profile we need to update it with selected profile
        profileText.setText(profile.title);
        profileText.setContentDescription(Phrase.from(context.getString(R.string.selected)).put("value", profile.title).format());
        BookingBeneficiary profileUIType;
        // The branch depends on the label's clickable state from setupPaymentState:
        // setOnClickListener makes a View clickable, while a single profile without BFSE leaves it
        // unclickable.
        if (profileText.isClickable() && selectedProfile != null) {
            String bfseProfileName = null;
            // For BFSE corp users the label combines an account name with the profile: MYSELF
            // shows the personal label; others use car_name_n_type with the account name as
            // arg_one and the title as arg_two, or the account name alone when the title is empty.
            if (userConfig.isCorpUser() && userConfig.isBFSEEnabled()) {
                // The account name is the corp profile's title when the selected details carry a
                // corp profile, and the personal profile's title otherwise.
                if (paymentState.mSelectedProfileDetails != null && paymentState.mSelectedProfileDetails.corpProfile != null) {
                    bfseProfileName = getCorpProfileName();
                } else {
                    bfseProfileName = getPersonalProfileName();
                }

                profileUIType = profile.profileUIType;

                if (BookingBeneficiary.MYSELF.equals(profileUIType)) {
                    profileText.setText(R.string.personal);
                    String descValue = Phrase.from(context.getString(R.string.selected)).put("value", bfseProfileName).format().toString();
                    // The accessibility text nests the selected phrase twice: the inner one
                    // formats the account name and the outer one wraps that result.
                    profileText.setContentDescription(Phrase.from(context.getString(R.string.selected)).put("value", descValue).format());
                } else {
                    if (StringUtils.isNotEmpty(profile.title)) {
                        profileText.setText(Phrase.from(context.getString(R.string.car_name_n_type)).put("arg_one", bfseProfileName).put("arg_two", profile.title).format());
                    } else {
                        profileText.setText(bfseProfileName);
                    }

                    String descValue = Phrase.from(context.getString(R.string.acc_for_text))
                            .put("profile_display_name", bfseProfileName).put("profile_title", profile.title).format().toString();

                    profileText.setContentDescription(Phrase.from(context.getString(R.string.selected)).put("value", descValue).format());
                }
            }

            // The corp icon is shown when a corp profile exists or the profile is a
            // ContactProfileItem (the corporate row). Otherwise MYSELF uses the profile's own drawable and others get a
            // rounded initials drawable from the title and subtitle.
            if ((paymentState.mSelectedProfileDetails == null || paymentState.mSelectedProfileDetails.corpProfile == null)
                    && !(selectedProfile instanceof ContactProfileItem)) {
                if (selectedProfile.profileUIType == BookingBeneficiary.MYSELF) {
                    profileImage.setImageDrawable(ContextCompat.getDrawable(context, selectedProfile.drawable));
                } else {
                    LetterTileDrawable tmcInitialTextDrawable = new LetterTileDrawable(getResources());
                    tmcInitialTextDrawable.setCircle(true);
                    tmcInitialTextDrawable.setLetterAndColor(selectedProfile.title, selectedProfile.sub_title);
                    profileImage.setImageDrawable(tmcInitialTextDrawable);
                }
            } else {
                profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.corp_icon));
            }
        } else {
            // An unclickable label shows the profile's own drawable and clears its compound
            // drawables.
            profileImage.setImageDrawable(ContextCompat.getDrawable(context, profile.drawable));
            profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Both filters carry the booking context, profile, currency, category and pickup mode; the
        // mode is "LATER" when laterBooking is set and "NOW" otherwise.
        InstrumentFilter paymentRequest = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withProfile(profile.profile)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withCarCategory(cabCategory)
                    .withPickupMode(laterBooking ? "LATER" : "NOW")
                    .build();

        PaymentOptionFilter bookingRequest = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withProfile(profile.profile)
                    .withCarCategory(cabCategory)
                    .withPickupMode(laterBooking ? "LATER" : "NOW")
                    .build();

        // The returned list sets availableInstrumentCount and decides below between the set-up
        // prompt and picking an instrument.
        List<InstrumentItem> instruments = PaymentOptionsManager.getInstance(getContext()).getCheckoutPaymentOptions(paymentRequest, bookingRequest, false, true,
                userConfig.isAuthEnableForCategory(cabCategory), true, dropActionNeeded, null, cabCategory);

        availableInstrumentCount = instruments.size();
        // The set-up path runs when there is no list, or when nothing is selected yet and the list
        // has neither a usable OM wallet nor a card. Example: only an OM entry with zero balance
        // that was never recharged, and no selection, leads here.
        if (instruments == null || (selectedInstrument == null && !hasOlaMoneyOrCards(instruments))) {
            String currency = paymentState.getCurrencyCode();
            if (instruments != null && (PaymentUtils.isSetupAllowed(instruments, "OM", currency) ||
                    PaymentUtils.isSetupAllowed(instruments, "CARD", currency) ||
                    PaymentUtils.isSetupAllowed(instruments, "PREPAID_CARD", currency) ||
                    PaymentUtils.isSetupAllowed(instruments, "CORP", currency))) {
                // Clearing the selection makes getSelectedPaymentMode return the set-up text,
                // which openPaymentSheet compares against to log a setup click.
                selectedInstrument = null;
                paymentModeText.setTextWithColor(context.getString(R.string.set_up_payment), R.color.error_text_color);
                AccessibilityUtils.announce(paymentModeText);
                setIcons(R.drawable.error_setup_payment, R.drawable.ic_arrow_drop_down_black_55_24dp);
                trackSourceEvent("Setup payment shown", selectedProfile.profile);
            } else {
                // findFirstInstrument may return null; setSelectedInstrument(null) then changes
                // the row only for later bookings that have instruments for the profile.
                setSelectedInstrument(findFirstInstrument(paymentRequest, bookingRequest));
            }
        } else {
            // The new profile picks its instrument in this order: the shared instrument from
            // CustomerSession, when sharing is on and the same instrument is in this profile's list;
            // then the first match for the preferred profile; then the first available instrument.
            // The first two candidates must pass isInstrumentAvailable.
            InstrumentFilter selectedInstrumentRequest = InstrumentFilter.builder()
                        .withContext(EntryPoint.booking)
                        .withPreferredFor(profile.profile)
                        .withPickupMode(laterBooking ? "LATER" : "NOW")
                        .withProfile(profile.profile)
                        .withCurrency(paymentState.getCurrencyCode())
                        .build();
            // The first instrument marked as preferred for this profile, or null when none
            // matches.
            InstrumentItem instrument = findInstrument(selectedInstrumentRequest, bookingRequest);
            InstrumentItem sharedInstrument = null;
            // The shared instrument counts only when the same type, title and subtitle appear in
            // this profile's list.
            if (sharedStateEnabled && containsSameInstrument(paymentState.getPaymentMode(), instruments)) {
                sharedInstrument = paymentState.getPaymentMode();
            }

            if (sharedInstrument == null) {
                sharedInstrument = instrument;
            }

            // Example: the shared card is in the list, but its rule's profile list lacks the
            // current profile, so it fails; the preferred instrument is then checked, and if it
            // also fails the first listed instrument is taken.
            if (sharedInstrument != null && isInstrumentAvailable(sharedInstrument)) {
                instrument = sharedInstrument;
            } else if (!isInstrumentAvailable(instrument)) {
                instrument = findFirstInstrument(paymentRequest, bookingRequest);
            }
            setSelectedInstrument(instrument);
        }
        // The listener has already heard onInstrumentChanged from setSelectedInstrument, so it
        // sees the instrument before the profile.
        if (profileChangeListener != null) {
            profileChangeListener.onProfileChanged(profile);
        }
    }

    /**
     * Relies on setupPaymentState having built the sheet; the id passed may be null when no
     * profile is selected.
     */
    private void updateSheetProfile() {
        paymentSheet.setProfile(getSelectedProfile());
    }

    /**
     * Returns at once when the session has no payment details, leaving no sheet. Otherwise it runs
     * in order: choose the profile, set the label's clickability, build the sheet, apply the
     * profile, then start balance loads.
     */
    public void setupPaymentState() {
        if (paymentState.getPaymentDetails() == null) {
            return;
        }
        // Pick the profile to start with and remember which path chose it for debugging.
        String flow = "flow 1";
        if (profileText != null) {
            // Without selected profile details, selectedProfile keeps whatever it held and the
            // flow stays "flow 1".
            if (paymentState.mSelectedProfileDetails != null) {
                if (userConfig.isBFSEValidCategory(cabCategory)) {
                    selectedProfile = paymentState.mSelectedProfileDetails.profile;
                    flow = "flow 2";
                } else if (paymentState.mSelectedProfileDetails.corpProfile != null) {
                    selectedProfile = getCorpProfile();
                    paymentState.setPaymentProfile(selectedProfile);
                    flow = "flow 3";
                } else {
                    ProfileItem profile = getFirstProfile();
                    if (profile != null) {
                        paymentState.setPaymentProfile(profile);
                        selectedProfile = profile;
                    }
                    flow = "flow 4";
                }
            }
            // A single profile without BFSE leaves the label inert; otherwise the listener
            // attaches, which also makes it clickable for applyProfile's branch.
            if (getProfilesCount() <= 1 && !userConfig.isBFSEEnabled()) {
                profileText.setClickable(false);
            } else {
                profileText.setOnClickListener(this);
            }
        }

        trackProfileFlow(flow, selectedProfile);

        ProfileItem paymentProfile = null;
        if (sharedStateEnabled) {
            paymentProfile = paymentState.getPaymentProfile();
        }

        // Example: with two profiles and a shared "corporate" profile, the sheet opens on
        // corporate even if selectedProfile was personal; applyProfile then replaces
        // selectedProfile. With one profile the shared value is ignored.
        if (paymentProfile == null || getProfilesCount() <= 1) {
            paymentProfile = selectedProfile != null ? selectedProfile : getFirstProfile();
        }
        // Falls back to the "personal" id when no profile could be found; the sheet reaches this
        // widget only through a WeakReference.
        paymentSheet = new PaymentSheet.PaymentSheetBuilder()
                    .context(context)
                    .profile(paymentProfile != null ? paymentProfile.profile : "personal")
                    .laterBooking(laterBooking)
                    .fromBooking(true)
                    .listener(new WeakReference<>(this))
                    .source("Booking Screen")
                    .dropActionNeeded(dropActionNeeded)
                    .authEnabled(userConfig.isAuthEnableForCategory(cabCategory))
                    .cabCategory(cabCategory)
                    .currencyCode(paymentState.getCurrencyCode())
                    .build();

        // applyProfile runs only after the sheet exists, because it and setSelectedInstrument both
        // call into paymentSheet.
        if (paymentProfile != null) {
            applyProfile(paymentProfile);
        }
        if (balanceFetcher == null) {
            balanceFetcher = new OlaMoneyBalanceLoader(context);
        }
        // The OM balance is always requested here; the other wallet is requested only when one of
        // its instruments is in the session's map.
        balanceFetcher.fetchBalance(new WeakReference<>(balanceListener));
        HashMap<String, Instrument> instruments = paymentState.getPaymentDetails().instruments;
        boolean hasJio = false;
        if (instruments != null) {
            for (Instrument jio : instruments.values()) {
                // The flag accumulates over every instrument with |=, and null entries or entries
                // without attributes are skipped.
                hasJio |= jio != null && jio.attributes != null && "JIO_MONEY".equalsIgnoreCase(jio.attributes.type);
            }
        }
        if (hasJio) {
            fetchJioBalance(false);
        }
    }

    private void setSelectedInstrument(InstrumentItem instrument) {
        // A null instrument leaves selectedInstrument unchanged; the row changes only for later
        // bookings whose profile has instruments, showing the no-available text with the arrow.
        if (instrument == null) {
            HashMap<String, Instrument> instrumentIDList = getInstrumentIDs();
            if (laterBooking && instrumentIDList != null && instrumentIDList.size() > 0) {
                setPaymentTextAndColor(context.getString(R.string.no_available_payment_mode));
                setLeadingIcon(false, R.drawable.ic_arrow_drop_down_black_55_24dp);
                paymentContainer.setClickable(true);
                arrowImage.setVisibility(View.VISIBLE);
            }
        } else {
            // The switch event fires only when both instrument ids are present and differ ignoring
            // case.
            if (selectedInstrument != null && selectedInstrument.mInstrument != null && selectedInstrument.mInstrument.instrumentId != null && instrument.mInstrument != null && !selectedInstrument.mInstrument.instrumentId.equalsIgnoreCase(instrument.mInstrument.instrumentId)) {
                trackProfileChange("Switch pay -booking", selectedInstrument.mInstrument.attributes.type, instrument.mInstrument.attributes.type);
            }

            // When sharing is on, CustomerSession keeps this selection, and applyProfile later reads it
            // back as the shared instrument.
            if (sharedStateEnabled) {
                // This also runs when applyProfile restores the shared instrument, rewriting the
                // same value.
                paymentState.setPaymentMode(instrument);
            }
            instrument.isSelected = true;
            paymentSheet.selectInstrument(instrument);
            selectedInstrument = instrument;
            // refreshBalances reads selectedInstrument, so it must follow the assignment above; it
            // also starts a fresh balance load for wallet types.
            refreshBalances();
            setOfferText(selectedInstrument);

            // A second, wider listing (EntryPoint.all, no pickup mode on the instrument filter)
            // used only to decide whether the row can be changed.
            InstrumentFilter instrumentListRequest = InstrumentFilter.builder()
                    .withContext(EntryPoint.all)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withProfile(getSelectedProfile())
                    .withCarCategory(cabCategory).build();

            PaymentOptionFilter currentBookingRequest = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(paymentState.getCurrencyCode())
                    .withProfile(getSelectedProfile())
                    .withCarCategory(cabCategory).withPickupMode(laterBooking ? "LATER" : "NOW").build();


            List<InstrumentItem> instruments = PaymentOptionsManager.getInstance(getContext()).getCheckoutPaymentOptions(instrumentListRequest, currentBookingRequest, true, true,
                    userConfig.isAuthEnableForCategory(cabCategory), true, false, null, cabCategory);
            availableInstrumentCount = instruments.size();
            // && binds tighter than ||, so the row locks for a corporate profile of a B2B autopaid
            // user, or for a single instrument that is neither a usable OM wallet nor a card.
            // Example: only a corp instrument locks the row, while a single card keeps it
            // clickable.
            if (("corporate".equalsIgnoreCase(getSelectedProfile()) && "B2B".equalsIgnoreCase(userConfig.getCorpUserType()) && "autopaid".equalsIgnoreCase(userConfig.getCorpPaymentMode())
                    || instruments != null && instruments.size() == 1 && !hasOlaMoneyOrCards(instruments))) {
                // A locked row shows the instrument icon in the leading slot, hides the arrow and
                // ignores taps.
                setLeadingIcon(true, instrument.drawableMedium);
                paymentContainer.setClickable(false);
                arrowImage.setVisibility(View.INVISIBLE);
            } else {
                setIcons(instrument.drawableMedium, R.drawable.ic_arrow_drop_down_black_55_24dp);
                paymentContainer.setClickable(true);
                arrowImage.setVisibility(View.VISIBLE);
            }

            if (profileChangeListener != null) {
                profileChangeListener.onInstrumentChanged(instrument);
            }
        }
    }

    /**
     * Logs which setupPaymentState path chose the profile; "NA" is sent when there is none.
     */
    private void trackProfileFlow(String flow, ProfileItem instrumentInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("flow", flow);
        map.put("profile", instrumentInfo == null ? "NA" : instrumentInfo.profile);
        Analytics.trackEvent("Payment_Widget_profile_debug", map);
    }

    private void trackProfileChange(String customEvent, String previousInstrument, String selectedInstrument1) {
        HashMap<String, String> trackingMap = new HashMap<>(2);
        trackingMap.put("from", previousInstrument);
        trackingMap.put("to", selectedInstrument1);
        Analytics.trackEvent(customEvent, trackingMap);
    }

    /**
     * Every check must pass: a rule whose currency list contains the session currency, a context
     * list containing "booking", payment details and a selected profile, "later" in the pickup
     * list for later bookings, and category and profile lists that contain the current values.
     * mInstrument must be non-null.
     */
    private boolean isInstrumentAvailable(InstrumentItem instrument) {
        if (instrument == null) {
            return false;
        }

        AvailabilityRule availabilityRule = instrument.mInstrument.availabilityRule;
        if (availabilityRule == null || !StringUtils.isValid(availabilityRule.getCurrency()) || !availabilityRule.getCurrency().contains(paymentState.getCurrencyCode())) {
            return false;
        }

        availabilityRule = instrument.mInstrument.availabilityRule;
        if (availabilityRule == null || !StringUtils.isValid(availabilityRule.getContext()) || !availabilityRule.getContext().contains(PaymentFlowType.booking.name())) {
            return false;
        }
        if (paymentState.getPaymentDetails() == null || selectedProfile == null) {
            return false;
        }

        List<String> supportedVehicles = availabilityRule.getCarCategory();
        List<String> supportedBillingModes = availabilityRule.getPickupMode();
        List<String> profileList = availabilityRule.getProfile();
        boolean isVehicleSupported = StringUtils.isValid(supportedVehicles) && supportedVehicles.contains(cabCategory);
        // "LATER".toLowerCase() is "later", so a later booking passes only when the pickup-mode
        // list holds the lowercase entry.
        if (laterBooking && (!StringUtils.isValid(supportedBillingModes) || !supportedBillingModes.contains("LATER".toLowerCase()))) {
            return false;
        }

        return (isVehicleSupported && StringUtils.isValid(profileList) && profileList.contains(selectedProfile.profile));
    }

    /**
     * Returns the first instrument of the filtered list, or null when the list fails isValid.
     */
    private InstrumentItem findFirstInstrument(InstrumentFilter paymentRequest, PaymentOptionFilter bookingRequest) {
        InstrumentItem instrument = null;
        List<InstrumentItem> instruments = PaymentOptionsManager.getInstance(getContext()).getPaymentInstruments(paymentRequest, bookingRequest);

        if (StringUtils.isValid(instruments)) {
            instrument = instruments.get(0);
        }

        return instrument;
    }

    /**
     * Same lookup as findFirstInstrument; applyProfile uses it with a preferred-for filter to get
     * the profile's preferred instrument.
     */
    private InstrumentItem findInstrument(InstrumentFilter instrumentListRequest, PaymentOptionFilter bookingRequest) {
        InstrumentItem instrument = null;
        List<InstrumentItem> instruments = PaymentOptionsManager.getInstance(getContext()).getPaymentInstruments(instrumentListRequest, bookingRequest);

        if (StringUtils.isValid(instruments)) {
            instrument = instruments.get(0);
        }

        return instrument;
    }

    /** The type details the payment details list for one payment type (CARD, PREPAID_CARD...); null when none. */
    private List<TypeDetails> getPaymentTypes(String type) {
        // Matches the type name ignoring case and returns the first match's details; it returns
        // null when the type list is null or nothing matches.
        List<PaymentType2> types = PaymentOptionsManager.getInstance(getContext()).getPaymentTypes();
        if (types != null) {
            for (PaymentType2 paymentType : types) {
                if (type.equalsIgnoreCase(paymentType.getType())) {
                    return paymentType.getTypeDetails();
                }
            }
        }
        return null;
    }

    /**
     * Sets both slots at once: the leading payment icon and the trailing arrow.
     */
    private void setIcons(int paymentIconResourceId, int arrowImageResourceId) {
        paymentIcon.setImageResource(paymentIconResourceId);
        arrowImage.setImageResource(arrowImageResourceId);
    }

    /**
     * Sets one slot only: true means the leading payment icon and false means the arrow, which is
     * how the no-available path swaps in a drop-down image.
     */
    private void setLeadingIcon(boolean setLeading, int imageResourceId) {
        if (setLeading) {
            paymentIcon.setImageResource(imageResourceId);
        } else {
            arrowImage.setImageResource(imageResourceId);
        }
    }

    /**
     * Passed straight to paymentWidgetCallbacks, and dropped when none is set.
     */
    @Override
    public void onInstrumentAction(String ctaText, InstrumentItem instrumentWrapper) {
        if (paymentWidgetCallbacks != null) {
            paymentWidgetCallbacks.onInstrumentAction(ctaText, instrumentWrapper);
        }
    }

    /**
     * Only remembered, not applied. The instrument's attributes must be non-null, since the
     * tracking call reads them.
     */
    @Override
    public void onInstrumentClicked(InstrumentItem instrument) {
        pendingInstrument = instrument;
        trackPaymentClicked(instrument.mInstrument.attributes, instrument.ctaText);
    }

    /**
     * previousProfile is captured before applyProfile overwrites selectedProfile. The shared
     * instrument is written afterwards, so it holds the one chosen for the new profile, which is
     * null on the set-up path.
     */
    @Override
    public void onProfileChanged(ProfileItem profile) {
        previousProfile = selectedProfile;
        applyProfile(profile);
        if (sharedStateEnabled) {
            paymentState.setPaymentMode(selectedInstrument);
            paymentState.setPaymentProfile(profile);
        }
        if (paymentWidgetCallbacks != null) {
            paymentWidgetCallbacks.onProfileSelected(profile);
            // false marks a profile change here; onInstrumentChanged passes true.
            paymentWidgetCallbacks.onSelectionChanged(false);
        }

        if (previousProfile != null) {
            trackProfileClicked(previousProfile.profile, profile.profile);
        }
    }

    /**
     * When the instrument has no attributes, only the sheet and the callbacks hear of it, and the
     * widget keeps its own selection.
     */
    @Override
    public void onInstrumentChanged(InstrumentItem instrument) {
        paymentSheet.selectInstrument(instrument);
        InstrumentAttributes attributes = instrument.mInstrument.attributes;
        if (attributes != null) {
            if ("VPA".equalsIgnoreCase(attributes.type)) {
                Analytics.trackEvent("UPI payment selected");
            }
            trackPaymentClicked(instrument.mInstrument.attributes, instrument.ctaText);
            setSelectedInstrument(instrument);
        }
        if (paymentWidgetCallbacks != null) {
            paymentWidgetCallbacks.onSelectionChanged(true);
        }
    }

    /**
     * Example: with "mandatory", the previous profile is applied again, or the current one when
     * there is none or BFSE is enabled; any other mode only stores the current profile as shared.
     */
    public void onProfileModeChanged(String corpPaymentMode) {
        if ("mandatory".equalsIgnoreCase(corpPaymentMode)) {
            ProfileItem profile = previousProfile;
            if (profile == null || userConfig.isBFSEEnabled()) {
                profile = selectedProfile;
            }
            applyProfile(profile);
        } else {
            if (sharedStateEnabled) {
                paymentState.setPaymentProfile(selectedProfile);
            }
        }
    }

    /**
     * Rebuilds the whole state, then 300 ms later 1101 taps the payment row so the sheet opens
     * after this call has returned.
     */
    public void reloadPaymentOptions() {
        // Post a delayed message.
        setupPaymentState();
        Message msg = handler.obtainMessage(1101);
        handler.sendMessageDelayed(msg, 300);

    }

    private String getSelectedProfile() {
        if (selectedProfile != null) {
            return selectedProfile.profile;
        }
        return null;
    }

    /**
     * Returns the instrument type, or the set-up text when nothing is selected; onClick passes
     * this as the sheet's source name.
     */
    public String getSelectedPaymentMode() {
        if (selectedInstrument != null) {
            return selectedInstrument.getType();
        }
        return context.getString(R.string.set_up_payment);
    }

    public void clickProfile() {
        if (profileText != null) {
            profileText.performClick();
        }
    }

    /**
     * The repository reloads only when the sheet reports that it needs to; a panel never set up
     * (hidden for want of payment details) has no sheet to refresh.
     */
    public void refreshInstruments() {
        if (paymentSheet != null && paymentSheet.shouldRefresh()) {
            paymentSheet.refresh();
        }
    }

    /**
     * Sets a fixed personal profile and OM display without changing selectedProfile or
     * selectedInstrument, and leaves both the label and the row clickable.
     */
    public void showPersonalOlaMoney() {
        String personal = context.getString(R.string.personal);
        profileText.setText(personal);
        profileText.setContentDescription(Phrase.from(context.getString(R.string.selected)).put("value", personal).format());
        String olaMoney = context.getString(R.string.ola_money);
        setPaymentTextAndColor(olaMoney);
        paymentModeText.setContentDescription(Phrase.from(getContext().getString(R.string.selected)).put("value", olaMoney).format());
        profileText.setClickable(true);
        profileImage.setImageDrawable(ContextCompat.getDrawable(context, ProfileFactory.createProfile("personal", "Personal").drawable));
        profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setLeadingIcon(true, R.drawable.ic_ola_money_payment_sheet);
        profileText.setOnClickListener(this);
        paymentContainer.setClickable(true);
        arrowImage.setVisibility(View.VISIBLE);
    }

    /**
     * Like showPersonalOlaMoney, but for the profile alone: the label becomes unclickable and the
     * payment row is left as it was.
     */
    public void showPersonalProfile() {
        String personal = context.getString(R.string.personal);
        profileText.setText(personal);
        profileText.setContentDescription(Phrase.from(context.getString(R.string.selected)).put("value", personal).format());
        profileText.setClickable(false);
        profileImage.setImageDrawable(ContextCompat.getDrawable(context, ProfileFactory.createProfile("personal", "Personal").drawable));
        profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * When offline it shows a toast and returns without changing widgetType. Otherwise it
     * refreshes the sheet before reading its content view, and shows the sheet only when that view
     * and the callbacks both exist; with no instruments the dialog is shown instead. Requires a
     * built sheet.
     */
    public void openPaymentSheet(String sourceName) {
        if (paymentState.isOfflineState()) {
            Toast.makeText(context, context.getString(R.string.offline_payment_change_error), Toast.LENGTH_SHORT).show();
            return;
        }
        widgetType = WidgetType.PAYMENT;

        paymentSheet.refresh();
        trackEvent("payments clicked");
        // A setup click is detected by comparing the shown label with the set-up text, ignoring
        // case.
        if (context.getString(R.string.set_up_payment).equalsIgnoreCase(paymentModeText.getText().toString())) {
            trackSetupPaymentClicked(getSelectedProfile());
        }
        View paymentView = paymentSheet.getContentView();
        if (paymentView != null && paymentWidgetCallbacks != null) {
            if (getAvailableInstrumentCount() <= 0) {
                showNoInstrumentsDialog();
            } else {
                trackActionSheetShown(sourceName);
                paymentWidgetCallbacks.showSheet(paymentView);
                PaymentUtils.expandBottomSheet(paymentView);
            }
        }
    }

    /**
     * Stores the current profile as the corp payment profile, only when sharing is on.
     */
    public void saveCorpPaymentProfile() {
        if (sharedStateEnabled) {
            paymentState.setCorpPaymentProfile(selectedProfile);
        }
    }

    public void showNoInstrumentsDialog() {
        // -1 means no instrument list was loaded, which picks the profile-failure header and body.
        boolean profileError = getAvailableInstrumentCount() == -1;
        String header = profileError ? context.getString(R.string.no_ins_header_profile_failure) : context.getString(R.string.no_ins_header);
        String body = profileError ? context.getString(R.string.no_ins_text_profile_failure) : context.getString(R.string.no_ins_text);

        MessageDialog dialog = new MessageDialog(context);
        Analytics.trackEvent("payment option not available shown");
        dialog.showOk(header, body);

        // Set custom click listener
        dialog.setOkListener(() -> Analytics.trackEvent("payment option not available ok clicked"));
    }

    public void dismissPaymentSheet() {
        if (paymentSheet != null) {
            paymentSheet.dismiss();
        }
    }

    public void refreshPaymentSheet() {
        if (paymentSheet != null) {
            paymentSheet.refresh();
        }
    }

    /**
     * True when the list has a card, or has an OM entry and the user has recharged before or has a
     * positive balance. Example: an OM entry with a balance of 0 that was never recharged, and no
     * cards, gives false.
     */
    private boolean hasOlaMoneyOrCards(List<InstrumentItem> olaInstruments) {
        return (PaymentUtils.containsType(olaInstruments, "OM") && (userConfig.isEverRechargedOlaMoney() || userConfig.getOlaBalance() > 0)) || PaymentUtils.hasCards(olaInstruments);
    }

    /**
     * Uses a new loader on each call rather than balanceFetcher; its callback posts 1101 once,
     * which reopens the sheet.
     */
    public void requestBalanceUpdate() {
        pendingBalanceRefresh = true;
        OlaMoneyBalanceLoader balancefetcher = new OlaMoneyBalanceLoader(context);
        balancefetcher.fetchBalance(new WeakReference<>(balanceListener));
    }

    /** Shows the profile picked on the profile sheet (nothing is reported back). */
    public void setSelectedProfile(ProfileItem profile) {
        if (profile != null) {
            applyProfile(profile);
        }
    }

    /** Shows the offer of the selected instrument for the cab category again. */
    public void refreshOffers() {
        setOfferText(selectedInstrument);
    }

    /** Back to the plain panel: no pending instrument, the payment sheet closed. */
    public void reset() {
        pendingInstrument = null;
        dismissPaymentSheet();
    }

    /**
     * Clears the CTA text and search flag on the pending instrument before committing it.
     * pendingInstrument itself is not cleared, so a second call applies it again.
     */
    public void resetPendingInstrument() {
        InstrumentItem instrument = pendingInstrument;
        if (instrument != null) {
            instrument.ctaText = null;
            instrument.openSearch = false;
            onInstrumentChanged(pendingInstrument);
        }
    }

    /**
     * Mirrors balanceListener: a null response skips the balance update but a pending refresh
     * still posts 1101, and failure posts it as well.
     */
    private ResultCallback jioBalanceCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object responseObject) {
            // The result is cast directly, so the fetcher must deliver a JioBalanceResponse or
            // null.
            JioBalanceResponse jioBalance = (JioBalanceResponse) responseObject;
            if (jioBalance != null) {
                onJioBalanceChanged(jioBalance.balance);
            }
            if (pendingJioRefresh) {
                Message msg = handler.obtainMessage(1101);
                handler.sendMessage(msg);
                pendingJioRefresh = false;
            }
        }

        @Override
        public void onFailure(Throwable message) {
            if (pendingJioRefresh) {
                Message msg = handler.obtainMessage(1101);
                handler.sendMessage(msg);
                pendingJioRefresh = false;
            }
        }
    };

    private JioBalanceFetcher jioBalanceFetcher;

    /**
     * The fetcher is created lazily and reused; passing true asks the callback to reopen the sheet
     * once the balance arrives or fails.
     */
    public void fetchJioBalance(boolean isPendingJioRefresh) {
        pendingJioRefresh = isPendingJioRefresh;
        if (jioBalanceFetcher == null) {
            jioBalanceFetcher = new JioBalanceFetcher(context);
        }
        jioBalanceFetcher.fetchBalance(new WeakReference<>(jioBalanceCallback), "jio_balance_call");
    }

    private void onJioBalanceChanged(float jioBalance) {
        // The balance is stored even when another type is selected, so a later selection of this
        // wallet shows it.
        this.jioBalance = jioBalance;
        if (selectedInstrument != null && selectedInstrument.mInstrument.attributes != null) {
            if ("JIO_MONEY".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type)) {
                updateSelectedInstrumentTitle(false);
            }
        }
        updateSheetProfile();
    }

    /**
     * For the three balance-bearing types it rebuilds title and compactTitle from string_rs_string
     * with the attribute title and a balance. With fetch true it also starts a load whose callback
     * comes back here with fetch false, so it does not repeat. A pre-book message for the type and
     * fare then takes the label's place.
     */
    private void updateSelectedInstrumentTitle(boolean fetch) {
        if (selectedInstrument != null) {
            if (selectedInstrument.mInstrument.attributes != null) {
                if ("OM".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type)) {
                    if (balanceFetcher == null) {
                        balanceFetcher = new OlaMoneyBalanceLoader(context);
                    }
                    if (fetch) {
                        balanceFetcher.fetchBalance(new WeakReference<>(balanceListener));
                    }
                    // The double balance is formatted with String.valueOf, so 250 appears as
                    // "250.0".
                    selectedInstrument.title = String.format(context.getString(R.string.string_rs_string), selectedInstrument.mInstrument.attributes.title, String.valueOf(userConfig.getOlaBalance()));
                    selectedInstrument.compactTitle = selectedInstrument.title;
                } else if ("JIO_MONEY".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type)) {
                    if (fetch) {
                        fetchJioBalance(false);
                    }
                    // The float balance is cast to int first, so 149.9 appears as "149".
                    selectedInstrument.title = String.format(context.getString(R.string.string_rs_string), selectedInstrument.mInstrument.attributes.title, String.valueOf((int) jioBalance));
                    selectedInstrument.compactTitle = selectedInstrument.title;
                } else if ("OLA_CREDIT".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type)) {
                    if (balanceFetcher == null) {
                        balanceFetcher = new OlaMoneyBalanceLoader(context);
                    }
                    if (fetch) {
                        balanceFetcher.fetchBalance(new WeakReference<>(balanceListener));
                    }
                    selectedInstrument.title = String.format(context.getString(R.string.string_rs_string), selectedInstrument.mInstrument.attributes.title, String.valueOf(userConfig.getOlaCreditBalance()));
                    selectedInstrument.compactTitle = selectedInstrument.title;
                }

                // Looked up for every type, including cards; a non-null message replaces the title
                // in the label and is what the listener receives.
                PreBookMessage preBookMessage = ErrorMapper.getPreBookMessage(context, selectedInstrument.mInstrument.attributes.type, fare);
                if (preBookMessage != null) {
                    paymentModeText.setTextWithColor(preBookMessage.mBalanceSpannable, R.color.black_86);
                    paymentModeText.setContentDescription(Phrase.from(getContext().getString(R.string.selected)).put("value", preBookMessage.mBalanceSpannable).format());
                } else if (selectedInstrument.title != null) {
                    // The title is shown unless the type is CARD or PREPAID_CARD with a nickname.
                    // Example: a CARD nicknamed "Work" shows "Work", while a VPA with a nickname
                    // still shows its title. The description always uses the title.
                    if (!"CARD".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type) && !"PREPAID_CARD".equalsIgnoreCase(selectedInstrument.mInstrument.attributes.type) || !StringUtils.isNotEmpty(selectedInstrument.nickName)) {
                        setPaymentTextAndColor(selectedInstrument.title.toString());
                    } else {
                        setPaymentTextAndColor(selectedInstrument.nickName);
                    }
                    paymentModeText.setContentDescription(Phrase.from(getContext().getString(R.string.selected)).put("value", selectedInstrument.title.toString()).format());
                }
                // The listener is read into a local once, so the null check and the call use the
                // same object.
                CommunicationListener listener = communicationListener;
                if(listener != null) {
                    // Receives null when there is no pre-book message, which clears whatever it
                    // showed before.
                    listener.onPaymentMessage(preBookMessage != null ? preBookMessage.mMessage : null);
                }
            }
        }
    }

    public void setDropActionNeeded(boolean dropActionNeeded) {
        this.dropActionNeeded = dropActionNeeded;
    }

    private void refreshBalances() {
        updateSelectedInstrumentTitle(true);
    }

    /**
     * Also rebuilds the title and refetches a wallet balance, so the pre-book message reflects the
     * new fare.
     */
    public void setFare(double fare) {
        this.fare = fare;
        refreshBalances();
    }

    public void setPaymentWidgetCallbacks(PaymentSheetListener paymentWidgetCallbacks) {
        this.paymentWidgetCallbacks = paymentWidgetCallbacks;
    }

    /**
     * Must be set before setupPaymentState: every filter, availability check and analytics map
     * reads these values.
     */
    public void setCabCategory(String cabCategory, String subCategory) {
        this.cabCategory = cabCategory;
        this.subCategory = subCategory;
    }

    public void setCommunicationListener(CommunicationListener communicationListener) {
        this.communicationListener = communicationListener;
    }

    public void setProfileChangeListener(PaymentSelectionListener profileChangeListener) {
        this.profileChangeListener = profileChangeListener;
    }

    /**
     * Switches the pickup mode in every filter between "LATER" and "NOW", and tightens
     * isInstrumentAvailable for later bookings.
     */
    public void setLaterBooking(boolean laterBooking) {
        this.laterBooking = laterBooking;
    }

    public int getAvailableInstrumentCount() {
        return availableInstrumentCount;
    }

    /**
     * Returns null when nothing is selected or any link down to the attributes is missing.
     */
    public String getInstrumentType() {
        return selectedInstrument != null && selectedInstrument.mInstrument != null && selectedInstrument.mInstrument.attributes != null ? selectedInstrument.mInstrument.attributes.type : null;
    }

    /**
     * The profile is included when one is selected; id and type are added only when the full chain
     * down to the instrument id exists. The "type" key carries the subType, and nothing selected
     * gives an empty map.
     */
    public Map<String, String> getPaymentInstrument() {
        Map<String, String> map = new HashMap<>();
        if (selectedProfile != null) {
            map.put("profile", selectedProfile.profile);
        }

        if (selectedInstrument != null && selectedInstrument.mInstrument != null && selectedInstrument.mInstrument.attributes != null && selectedInstrument.mInstrument.instrumentId != null) {
            map.put("id", selectedInstrument.mInstrument.instrumentId);
            map.put("type", selectedInstrument.mInstrument.attributes.subType);
        }
        return map;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public void performPaymentClick() {
        // paymentModeText and paymentContainer are bound together in the constructor, so this
        // check tells whether the layout was inflated.
        if (paymentModeText != null) {
            paymentContainer.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_container:
                openPaymentSheet(getSelectedPaymentMode());
                break;
            case R.id.profile:
                // Offline, the profile tap only shows a toast; without payment details or selected
                // profile details it does nothing, and widgetType is left unchanged.
                if (paymentState.isOfflineState()) {
                    Toast.makeText(context, context.getString(R.string.offline_profile_change_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (paymentState.getPaymentDetails() == null || paymentState.mSelectedProfileDetails == null) {
                    return;
                }
                widgetType = WidgetType.PROFILE;
                trackEvent("profile selected");
                PaymentSheetListener paymentSheetListener = this.paymentWidgetCallbacks;
                if (paymentSheetListener != null) {
                    // A null content view asks the callbacks to show the profile sheet rather than
                    // the payment sheet.
                    paymentSheetListener.showSheet(null);
                }
                break;
        }

    }

    /**
     * Two nulls are equal. A null first value with a non-null second is not equal, and a null
     * second value makes a.equals(b) return false.
     */
    public boolean equalsNullable(String a, String b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Instruments match by type, title and subtitle rather than by id or reference, so an
     * instrument kept in CustomerSession is recognised in a freshly loaded list. Type and title must be
     * non-null, but the subtitles may both be null.
     */
    private boolean containsSameInstrument(InstrumentItem outerInstrument, List<InstrumentItem> iNstrumentList) {
        // A null instrument never matches, and the list must be non-null. Entries are skipped when
        // any part of type or title is missing or different, and the first one whose subtitles
        // also match returns true.
        if (outerInstrument == null) {
            return false;
        }

        for (InstrumentItem instrument : iNstrumentList) {
            if (outerInstrument.mInstrument == null || instrument.mInstrument == null || outerInstrument.mInstrument.attributes == null || instrument.mInstrument.attributes == null
                    || outerInstrument.mInstrument.attributes.type == null || !outerInstrument.mInstrument.attributes.type.equals(instrument.mInstrument.attributes.type)) {
                continue;
            }

            if (outerInstrument.mInstrument.attributes.title == null || !outerInstrument.mInstrument.attributes.title.equals(instrument.mInstrument.attributes.title)) {
                continue;
            }

            if (equalsNullable(outerInstrument.mInstrument.attributes.subTitle, instrument.mInstrument.attributes.subTitle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins the ids of the selected profile with commas in HashMap iteration order, for example
     * "a1,b2". It returns null when the map fails isValid.
     */
    private String getInstrumentListForEvent() {
        HashMap<String, Instrument> instrumentIDList = getInstrumentIDs();
        if (StringUtils.isValid(instrumentIDList)) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> iterator = instrumentIDList.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                stringBuilder.append(id);
                if (iterator.hasNext()) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Filters the session's full instrument map for the selected profile in every context; without
     * payment details, filterMatching receives null.
     */
    private HashMap<String, Instrument> getInstrumentIDs() {
        InstrumentFilter utilPaymentRequest = InstrumentFilter.builder()
                .withContext(EntryPoint.all)
                .withProfile(getSelectedProfile())
                .build();
        return utilPaymentRequest.filterMatching(paymentState.getPaymentDetails() != null ? paymentState.getPaymentDetails().instruments : null);
    }


}
