/*
 * Builds the lists of payment rows that payment screens show, using the payment response and
 * configuration held in BookingRepository's live data. Each builder walks the response's payment
 * types, then each type's details, then each detail's instrument ids. It looks each id up in the
 * response's instrument map and turns it into an InstrumentItem through InstrumentsFactory.
 * buildPaymentModes also adds setup and add-more rows, a card message row, a wallet summary,
 * segmentation and an offer row. The shared instance keeps flowSource from setFlowSource, which
 * changes how OLA_CREDIT setups are typed and placed, and lastMessageKey, which getCardMessage
 * sets. Call setFlowSource before building a list.
 */
package yoda.rearch.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.squareup.phrase.Phrase;

import daltetia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import yoda.payment.InstrumentFilter;
import yoda.payment.InstrumentListBuilder;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.InstrumentTypeProperties;
import yoda.payment.model.InstrumentTypeSetup;
import yoda.payment.model.OfferPaymentMode;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.SegmentType;
import yoda.payment.model.TitledPaymentItem;
import yoda.payment.model.TypeDetails;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.payment.factory.InstrumentsFactory;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;

/**
 * A single shared instance, made by the first getInstance call, so flowSource and lastMessageKey
 * carry over from one caller to the next until they are overwritten.
 */
public class PaymentOptionsManager {
    /**
     * Null until the first getInstance call; every later call returns this same object.
     */
    private static PaymentOptionsManager instance = null;

    /**
     * Always an application context, because the only caller of the private constructor is
     * getInstance, which passes context.getApplicationContext().
     */
    private final Context context;
    private final CustomerSession appConfig;
    /**
     * Read once in the constructor from dataManager.getCurrentRide(). Every later balance and
     * signed-up-country lookup in this class uses that same object.
     */
    private final UserProfile walletProfile;
    private final DataManager dataManager;
    private final SharedPreferences prefs;

    /**
     * Set by getCardMessage to "cm_no_card" or "cm_new_user" when it returns a message, naming the
     * preference flag that hides that message. It keeps its old value when no message is chosen.
     */
    private String lastMessageKey;
    /**
     * Compared case-insensitively with "trackride" in buildPaymentModes and getSetupType. Any
     * other value, or null, takes the default path in both.
     */
    private String flowSource;

    /**
     * Resolves the session, data manager, profile and default shared preferences once. All of them
     * are final, so they stay fixed for the life of the singleton.
     */
    private PaymentOptionsManager(Context context) {
        this.context = context;
        appConfig = CustomerSession.getInstance(context);
        dataManager = DataManager.getInstance(context);
        walletProfile = dataManager.getCurrentRide();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first call decides the context. Contexts passed on later calls are ignored.
     */
    public static PaymentOptionsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentOptionsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds one "wallets" summary row from the third-party wallets that buildPaymentModes moved
     * aside. The subtitle joins the wallet titles with ", ", and the title is "+N more", where N
     * is the full list size. For example, wallets titled A and B give the subtitle "A, B" and the
     * title "+2 more". Returns null for a null list, or when no entry has attributes.
     */
    private InstrumentItem createWalletsSummary(ArrayList<Instrument> instruments) {

        StringBuilder walletSummarySubTitle = new StringBuilder();
        if (instruments == null) {
            return null;
        }
        for (Instrument instrument : instruments) {
            if (instrument != null &&
                    instrument.attributes != null) {
                walletSummarySubTitle.append(instrument.attributes.title).append(", ");
            }
        }
        // The subtitle is non-empty only if at least one instrument had attributes. An empty
        // builder here would make lastIndexOf return -1 in the replace below, which is why the
        // length is checked first.
        if (walletSummarySubTitle.length() > 0) {
            String title = String.format("+%d more", instruments.size());
            // Cuts off the trailing ", " left by the loop, so "A, B, " becomes "A, B".
            walletSummarySubTitle.replace(
                    walletSummarySubTitle.lastIndexOf(", "), walletSummarySubTitle.length(), "");
            InstrumentAttributes summaryAttributes = new InstrumentAttributes.Builder()
                    .title(title)
                    .type("wallets")
                    .subTitle(walletSummarySubTitle.toString())
                    .build();
            // The only availability rule set is a currency list holding the session's currency
            // code. That lets the summary instrument pass isAvailableInUserCurrency.
            AvailabilityRule currencyRule = new AvailabilityRule(null,
                    Arrays.asList(new String[]{appConfig.getCurrencyCode()}),
                    null, null, null);
            Instrument wallets = new Instrument.Builder().attribute(summaryAttributes)
                    .availability(currencyRule).build();

            return InstrumentsFactory.createInstrument(wallets);
        }
        return null;
    }

    /**
     * Wraps the card message in an instrument of type "AUTHORIZE_TEXT" so it can sit in the same
     * list as the payment rows.
     */
    private InstrumentItem createAuthorizeInstrument(String text) {
        InstrumentAttributes authorizeAttributes = new InstrumentAttributes.Builder()
                .title(text)
                .type("AUTHORIZE_TEXT")
                .build();
        Instrument authorizeCardInstrument = new Instrument.Builder().attribute(authorizeAttributes)
                .build();
        return InstrumentsFactory.createInstrument(authorizeCardInstrument);
    }

    /**
     * True only when both the response and its offerStrip are non-null.
     */
    private boolean hasOfferStrip(@Nullable PaymentResponse response) {
        return ObjectsUtils.nonNull(response) && ObjectsUtils.nonNull(response.offerStrip);
    }

    /**
     * Null-safe accessor. Returns null for a null response, so callers must check for null before
     * looping.
     */
    public ArrayList<PaymentType2> getPaymentTypes(PaymentResponse paymentResult) {
        return paymentResult != null ? paymentResult.paymentsTypes : null;
    }

    /* Returns the card message to show, if any, and remembers the preference key it belongs to.
     */
    private String getCardMessage() {
        // Reads the current payment response on each call, so the message follows the latest
        // response rather than the one a list was built from.
        PaymentResponse paymentResult = BookingRepository.getInstance().getPaymentResultLive().getValue();
        HashMap<String, Instrument> instruments = paymentResult != null ? paymentResult.instruments : null;
        if (instruments != null) {
            // cards counts every CARD or PREPAID_CARD entry. savedCardCount counts only those
            // entries usable in the session currency. usableInstrumentCount counts entries of any
            // type that are usable in that currency.
            int savedCardCount = 0, cards = 0, usableInstrumentCount = 0;
            for (Map.Entry<String, Instrument> instrumentItem : instruments.entrySet()) {
                // count number of saved cards
                Instrument instrument = instrumentItem.getValue();
                // Entries without attributes still reach the currency check below, so they can
                // count as usable even though they can never count as cards.
                if (instrument.attributes != null) {
                    if ("CARD".equalsIgnoreCase(instrument.attributes.type) ||
                            "PREPAID_CARD".equalsIgnoreCase(instrument.attributes.type)) {
                        cards++;
                        if (isAvailableInUserCurrency(instrument)) {
                            savedCardCount++;
                        }
                    }
                }
                //count number of usable instruments
                if (isAvailableInUserCurrency(instrument)) {
                    usableInstrumentCount++;
                }
            }
            // Users whose signed-up country differs from the session country get card-specific
            // messages. Example: one CARD entry whose availability lists only "USD", while the
            // session currency is "INR", gives cards=1 and savedCardCount=0. If "cm_new_user" has
            // not been set in preferences, the new-registration message is returned.
            if (!walletProfile.getSignedUpCountry().equalsIgnoreCase(appConfig.getCountryCode())) {
                // Each message is skipped once its preference flag is true. This class only reads
                // these flags; it never writes them.
                if (cards == 0 && !prefs.getBoolean("cm_no_card", false)) {
                    lastMessageKey = "cm_no_card";
                    return getNoCardMessage();
                } else if (savedCardCount == 0 && !prefs.getBoolean("cm_new_user", false)) {
                    lastMessageKey = "cm_new_user";
                    return getNewRegistrationMessage();
                }
            } else {
                // Users in their signed-up country see only the new-registration message, and only
                // when no instrument at all is usable in their currency.
                if (usableInstrumentCount == 0 && !prefs.getBoolean("cm_new_user", false)) {
                    lastMessageKey = "cm_new_user";
                    return getNewRegistrationMessage();
                }
            }
        }
        // An empty string means no message. It is also returned when the response or its
        // instrument map is missing.
        return "";
    }

    /**
     * Each map step turns a null into an empty Optional, so a null instrument, a null availability
     * rule or a null currency list all end in false.
     */
    private boolean isAvailableInUserCurrency(Instrument item) {
        return (boolean) Optional.ofNullable(item).map(instrument -> getAvailabilityRule(instrument)).
                map(rule -> getCurrencyList(rule)).map(currencies -> supportsUserCurrency(currencies)).orElse(false);
    }

    /**
     * Static unwrap step used in the Optional chain of isAvailableInUserCurrency.
     */
    private static AvailabilityRule getAvailabilityRule(@NonNull Instrument item){
        return item.availabilityRule;
    }

    /**
     * Raw list, so contains in supportsUserCurrency compares plain objects with equals.
     */
    private static List getCurrencyList(@NonNull AvailabilityRule rule) {
        return rule.getCurrency();
    }

    /**
     * Exact, case-sensitive match against the session currency code. "inr" does not match "INR".
     */
    private Boolean supportsUserCurrency(@NonNull List currencies) {
        return currencies.contains(appConfig.getCurrencyCode());
    }

    /**
     * Prefers a non-empty server text from the configuration's cardMessage, and falls back to the
     * bundled new_registration string.
     */
    private String getNewRegistrationMessage() {
        ConfigurationResponse configureResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configureResponse != null && configureResponse.cardMessage != null && !TextUtils.isEmpty(configureResponse.cardMessage.newRegistration)) {
            return configureResponse.cardMessage.newRegistration;
        }
        return context.getString(R.string.new_registration);
    }

    /**
     * Same fallback order as getNewRegistrationMessage, using NoCardMessage and the bundled
     * card_available_text string.
     */
    private String getNoCardMessage() {
        ConfigurationResponse configureResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configureResponse != null && configureResponse.cardMessage != null && !TextUtils.isEmpty(configureResponse.cardMessage.NoCardMessage)) {
            return configureResponse.cardMessage.NoCardMessage;
        }
        return context.getString(R.string.card_available_text);
    }

    /**
     * Returns this so the call can be chained before a build call. The value stays on the
     * singleton for every later caller.
     */
    public PaymentOptionsManager setFlowSource(String source) {
        flowSource = source;
        return this;
    }

    /**
     * Returns the details of the first payment type whose type matches, ignoring case. Returns
     * null when there is no response, no type list, no match, or when paymentType is null, since
     * equalsIgnoreCase(null) is false.
     */
    public List<TypeDetails> getPaymentTypeDetails(String paymentType) {
        PaymentResponse paymentResponse = BookingRepository.getInstance().getPaymentResultLive().getValue();
        ArrayList<PaymentType2> paymentTypes = getPaymentTypes(paymentResponse);
        if (paymentTypes != null) {
            for (PaymentType2 paymentType2 : paymentTypes) {
                if (paymentType2.getType() != null && paymentType2.getType().equalsIgnoreCase(paymentType)) {
                    return paymentType2.getTypeDetails();
                }
            }
        }
        return null;
    }

    /**
     * Returns null only when no payment response is loaded, and an empty list when the instrument
     * map or the type list is missing. Rows follow the order of payment types, then type details,
     * then instrument ids. An id listed under two details therefore produces two rows.
     */
    @Nullable
    public List<InstrumentItem> getPaymentModes(@Nullable InstrumentFilter preloadedFilter, @Nullable PaymentOptionFilter paymentOptionFilter) {
        List<InstrumentItem> modes = new ArrayList<>();
        PaymentResponse paymentResult = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (paymentResult == null) {
            return null;
        }
        HashMap<String, Instrument> instruments = paymentResult.instruments;
        // With a filter, only instruments that match it can produce rows. Ids missing from the
        // filtered map are skipped.
        if (preloadedFilter != null) {
            instruments = preloadedFilter.filterMatching(instruments);
        }

        ArrayList<PaymentType2> paymentTypes = getPaymentTypes(paymentResult);
        if (instruments != null && paymentTypes != null) {
            for (PaymentType2 paymentType : paymentTypes) {
                if (ObjectsUtils.hasItems(paymentType.getTypeDetails())) {
                    for (TypeDetails typeDetails : paymentType.getTypeDetails()) {
                        if (paymentOptionFilter == null || isSetupEligible(paymentOptionFilter, typeDetails)) {
                            List<String> instrumentIds = typeDetails.getInstrumentIds();
                            if (ObjectsUtils.hasItems(instrumentIds)) {
                                for (String instrumentId : instrumentIds) {
                                    Instrument instrument = instruments.get(instrumentId);
                                    if (instrument != null && instrument.attributes != null && instrument.attributes.type != null) {
                                        // Writes the id onto the Instrument object shared with the
                                        // live response, so the factory item and later readers can
                                        // see which key it came from.
                                        instrument.instrumentId = instrumentId;
                                        InstrumentItem item = InstrumentsFactory.createInstrument(instrument);
                                        if (item != null) {
                                            // UPI account items are listed only when linked. Every
                                            // other non-null item is listed.
                                            if (!(item instanceof UpiAccountItem) ||
                                                    ((UpiAccountItem) item).isInstrumentLinked()) {
                                                modes.add(item);
                                            }
                                            if (instrument.attributes != null && instrument.attributes.type != null) {
                                                switch (instrument.attributes.type.toUpperCase()) {
                                                    // OM and OLA_CREDIT rows get title and compactTitle
                                                    // rebuilt from the string_rs_string pattern, with
                                                    // the instrument title and a balance from the
                                                    // profile captured in the constructor.
                                                    case "OM":
                                                        item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string), instrument.attributes.title, String.valueOf(walletProfile.getOlaBalance()));
                                                        break;
                                                    case "OLA_CREDIT":
                                                        item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string), instrument.attributes.title, String.valueOf(walletProfile.getOlaCreditBalance()));
                                                        break;
                                                    case "CORP":
                                                        if (!TextUtils.isEmpty(walletProfile.getOlaCorpBalance())) {
                                                            walletProfile.isShowCorpBalance();
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Evaluated only to refresh lastMessageKey.
        ObjectsUtils.hasText(getCardMessage());
        return modes;
    }

    /**
     * preferredFor is compared case-sensitively, so only the exact text "corporate" keeps
     * corporate; "Corporate" or anything else becomes "personal". The first row matching booking
     * context, pickup mode, session currency and, with hardFilter, the user-set flag wins. If
     * there is none, the same filters plus the car category are tried through
     * getFilteredInstrument.
     */
    @Nullable
    public InstrumentItem getPreferredInstrument(@NonNull String preferredFor, @NonNull String preferredIn,
                                                 String filterName, boolean hardFilter) {
        preferredFor = preferredFor.equals("corporate") ? "corporate" : "personal";
        InstrumentFilter.InstrumentFilterBuilder builder = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withPreferredFor(preferredFor)
                .withPickupMode(preferredIn);
        // The currency filter is added only when session details are loaded. Otherwise instruments
        // of any currency can match.
        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        if (hardFilter) {
            builder.withUserSetInstrument(true);
        }
        List<InstrumentItem> modes = getPaymentModes(builder.build(), null);
        if (modes != null && modes.size() > 0) {
            return modes.get(0);
        }
        return getFilteredInstrument(preferredFor, preferredIn, filterName, hardFilter);
    }

    /**
     * Uses EntryPoint.all and only the preferred-for filter, with no pickup mode, currency or
     * category. Returns the first match, or null.
     */
    @Nullable
    public InstrumentItem getDefaultInstrument(@NonNull String preferredFor) {
        preferredFor = preferredFor.equals("corporate") ? "corporate" : "personal";
        List<InstrumentItem> modes = getPaymentModes(
                InstrumentFilter.builder().withContext(EntryPoint.all).withPreferredFor(preferredFor).build(), null);
        if (modes != null && modes.size() > 0) {
            return modes.get(0);
        }
        return null;
    }

    /**
     * Same as the first attempt of getPreferredInstrument, plus withCarCategory(filterName).
     * Returns the first matching row, or null with no fallback.
     */
    @Nullable
    public InstrumentItem getFilteredInstrument(@NonNull String preferredFor, @NonNull String preferredIn,
                                                String filterName, boolean hardFilter) {
        preferredFor = preferredFor.equals("corporate") ? "corporate" : "personal";
        InstrumentFilter.InstrumentFilterBuilder builder = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withPreferredFor(preferredFor)
                .withPickupMode(preferredIn)
                .withCarCategory(filterName);
        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        if (hardFilter) {
            builder.withUserSetInstrument(true);
        }
        List<InstrumentItem> modes = getPaymentModes(builder.build(), null);
        if (modes != null && modes.size() > 0) {
            return modes.get(0);
        }
        return null;
    }

    /**
     * Returns the raw Instrument objects in the same walk order as getPaymentModes, without
     * factory conversion and without the linked-UPI check. Gives an empty list rather than null
     * when no response is loaded.
     */
    public List<Instrument> getSelectableInstruments(@Nullable InstrumentFilter preloadedFilter, @Nullable PaymentOptionFilter paymentOptionFilter) {
        List<Instrument> modes = new ArrayList<>();
        PaymentResponse paymentResult = BookingRepository.getInstance().getPaymentResultLive().getValue();
        ArrayList<PaymentType2> paymentTypes = paymentResult != null ? paymentResult.paymentsTypes : null;

        HashMap<String, Instrument> instruments = paymentResult != null ? paymentResult.instruments : null;
        if (preloadedFilter != null && paymentResult != null) {
            instruments = preloadedFilter.filterMatching(instruments);
        }

        if (paymentTypes != null) {
            for (PaymentType2 paymentType : paymentTypes) {
                if (ObjectsUtils.hasItems(paymentType.getTypeDetails())) {
                    for (TypeDetails typeDetails : paymentType.getTypeDetails()) {
                        if (paymentOptionFilter == null || isSetupEligible(paymentOptionFilter, typeDetails)) {
                            if (ObjectsUtils.hasItems(typeDetails.getInstrumentIds())) {
                                for (String instrumentId : typeDetails.getInstrumentIds()) {
                                    Instrument instrument = instruments != null ? instruments.get(instrumentId) : null;
                                    if (instrument != null && instrument.attributes != null && instrument.attributes.type != null) {
                                        instrument.instrumentId = instrumentId;
                                        modes.add(instrument);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return modes;
    }

    /**
     * Context aware objects can be passed to create the list of PaymentOptions.
     */
    @NonNull
    public List<InstrumentItem> buildPaymentModes(@Nullable InstrumentFilter preloadedFilter,
                                                  @Nullable PaymentOptionFilter paymentOptionFilter,
                                                  boolean moveFilteredToWallets,
                                                  boolean allowOlaMoney,
                                                  boolean checkNonTrusted,
                                                  boolean isDropLocationProvided,
                                                  boolean isMandatory,
                                                  String creditSubtitle,
                                                  @Nullable String selectedCategory,
                                                  @Nullable String packageName,
                                                  boolean isFromProfileYourPaymentModes) {
        // instruments collects rows for existing instruments. paymentSetups collects setup and
        // add-more rows, which go after a heading unless segmentation takes them.
        List<InstrumentItem> instruments = new ArrayList<>();
        List<InstrumentItem> paymentSetups = new ArrayList<>();

        PaymentResponse paymentResult = BookingRepository.getInstance().getPaymentResultLive().getValue();

        // A copy of the response's map is taken before filtering, so removals of moved wallets
        // later in this method are made on a working map. The Instrument objects inside are still
        // the response's own.
        HashMap<String, Instrument> instrumentsInResponse = paymentResult != null && paymentResult.instruments != null
                ? new HashMap<>(paymentResult.instruments) : null;
        // No response gives an empty list. A response without the list gives WalletBalanceHelper's
        // default instrument types, which the check below compares in lower case.
        ArrayList<String> singleWalletInstruments = paymentResult != null ? paymentResult.singleWalletInstruments : new ArrayList<>();
        if (singleWalletInstruments == null) {
            singleWalletInstruments = new ArrayList<>(WalletBalanceHelper.Companion.getDefaultInstrumentTypes());
        }
        // Holds the OLA_CREDIT setup row built while flowSource is "trackride". It is placed among
        // the instrument rows instead of the setup rows, and a later such detail replaces an
        // earlier one.
        InstrumentItem olaCreditModeFirst = null;
        HashMap<String, Instrument> nonMatchingInstruments = null;
        // Instruments that fail the filter are kept aside. They are still listed, but created in a
        // disabled state.
        if (preloadedFilter != null) {
            nonMatchingInstruments = preloadedFilter.filterNotMatching(instrumentsInResponse);
            instrumentsInResponse = preloadedFilter.filterMatching(instrumentsInResponse);
        }
        // Third-party wallets are taken from the unfiltered response map, so a wallet can be moved
        // into the summary even if the preloaded filter would have kept it out.
        HashMap<String, Instrument> wallets = InstrumentFilter.builder()
                .withContext(EntryPoint.all)
                .withThirdPartyWallet(true)
                .build()
                .filterMatching(paymentResult != null ? paymentResult.instruments : null);
        // Works as a flag: set to 1 once any wallet has been moved, which makes the summary row
        // appear.
        int filteredInstruments = 0;
        ArrayList<Instrument> filterWallets = new ArrayList<>();
        // isAddNetCardPending marks a card setup row made because no card rows exist;
        // isAddCardCardPending marks a card add-more row. Either one, together with a card
        // message, adds the authorize text row.
        boolean isAddCardCardPending = false;
        boolean isAddNetCardPending = false;
        // Lower-case wallet types seen as inactive single-wallet instruments. isWalletSetupPending
        // uses them to emit one setup row per type, and each type is removed once its row is made.
        HashMap<String, Boolean> walletsGroup = new HashMap<>();
        ArrayList<PaymentType2> paymentTypes = getPaymentTypes(paymentResult);
        if (ObjectsUtils.hasItems(paymentTypes)) {
            for (PaymentType2 paymentType : paymentTypes) {
                if (ObjectsUtils.hasItems(paymentType.getTypeDetails())) {
                    for (TypeDetails typeDetails : paymentType.getTypeDetails()) {
                        if (paymentOptionFilter == null || isSetupEligible(paymentOptionFilter, typeDetails)) {
                            if (ObjectsUtils.hasItems(typeDetails.getInstrumentIds())) {
                                // recentCard counts the rows made for this detail; zero leads to a
                                // setup row. recentCardObject is assigned before any check, so it
                                // ends as the lookup result for the last id, even if that was null
                                // or skipped.
                                int recentCard = 0;
                                Instrument recentCardObject = null;
                                for (String instrumentId : typeDetails.getInstrumentIds()) {
                                    Instrument instrument = instrumentsInResponse != null ? instrumentsInResponse.get(instrumentId) : null;
                                    if (instrument == null && nonMatchingInstruments != null) {
                                        instrument = nonMatchingInstruments.get(instrumentId);
                                    }
                                    recentCardObject = instrument;
                                    // Instruments whose status is "authpending", ignoring case,
                                    // are skipped entirely and do not count towards recentCard.
                                    if (instrument != null && instrument.attributes != null && instrument.attributes.type != null &&
                                            !"authpending".equalsIgnoreCase(instrument.attributes.status)) {
                                        // An inactive instrument whose lower-cased type is a
                                        // single-wallet type gets no row. Only its type is
                                        // recorded, so a setup row can be offered for it instead.
                                        if (ObjectsUtils.hasItems(singleWalletInstruments) && singleWalletInstruments.contains(instrument.attributes.type.toLowerCase()) && !instrument.isActive) {
                                            walletsGroup.put(instrument.attributes.type.toLowerCase(), true);
                                        } else if (moveFilteredToWallets && wallets != null && wallets.containsKey(instrumentId)) {
                                            instrument = instrumentsInResponse.remove(instrumentId);
                                            if (instrument != null) {
                                                filterWallets.add(instrument);
                                                filteredInstruments = 1;
                                            }
                                        } else {
                                            recentCard++;
                                            instrument.instrumentId = instrumentId;
                                            // The row is disabled when it is OM and allowOlaMoney
                                            // is false, or when the id came only from the
                                            // non-matching set. A disabled OM row also shows
                                            // creditSubtitle.
                                            InstrumentItem item = InstrumentsFactory.createInstrumentWithDisabledState(instrument,
                                                    ("OM".equalsIgnoreCase(instrument.attributes.type) && !allowOlaMoney)
                                                            || (nonMatchingInstruments != null && nonMatchingInstruments.containsKey(instrumentId)));
                                            if (item != null) {
                                                instruments.add(item);
                                                switch (instrument.attributes.type.toUpperCase()) {
                                                    case "OM":
                                                        if (!allowOlaMoney) {
                                                            item.subTitle = creditSubtitle;
                                                        }
                                                        break;
                                                    case "UPI_ACCOUNT":
                                                        // The cast relies on the factory returning a
                                                        // UpiAccountItem for the UPI_ACCOUNT type. The setup
                                                        // block is attached only when the detail's setup sub
                                                        // group is "upi_account".
                                                        if (isUpiAccountSetup(typeDetails)) {
                                                            ((UpiAccountItem) item).updateSetupBlock(typeDetails.getSetups());
                                                        }
                                                        break;
                                                }
                                                if (paymentResult != null && paymentResult.disclaimerTexts != null) {
                                                    // Disclaimer texts are looked up by the type exactly
                                                    // as the response gives it, without changing its
                                                    // case.
                                                    item.disclaimerTextsData = paymentResult.disclaimerTexts.get(instrument.attributes.type);
                                                }

                                                String paymentSubText = paymentResult != null ? paymentResult.paymentSubtext : "";
                                                applyNonTrustedState(instrument.attributes, item, checkNonTrusted, isDropLocationProvided, isMandatory, selectedCategory, paymentSubText);
                                                // Runs after applyNonTrustedState. For an expired
                                                // card it replaces the ctaText and selectedSubtitle
                                                // set there.
                                                applyExpiredCardState(item, appConfig);
                                            }
                                        }
                                    }
                                }
                                // For each detail, at most one of three setup rows is chosen. A
                                // pending inactive wallet gets a mode-3 setup row. A detail with
                                // no rows, and no moved wallet of its setup type, gets a mode-2
                                // setup row. A detail whose properties allow adding more gets an
                                // add-more row. Example: a CARD detail whose only card is
                                // authpending leaves recentCard at 0, so an ADDCARD setup row is
                                // added and isAddNetCardPending becomes true.
                                if (isSetupAllowed(paymentOptionFilter, typeDetails)) {
                                    if (isWalletSetupPending(typeDetails, walletsGroup)) {
                                        paymentSetups.add(createSetupInstrument(typeDetails.getSetups(), typeDetails.getProperty(), 3));
                                        if (ObjectsUtils.nonNull(typeDetails.getSetups()) && ObjectsUtils.hasText(typeDetails.getSetups().getType())) {
                                            // Removing the type keeps a second detail with the
                                            // same wallet setup type from adding a second setup
                                            // row.
                                            walletsGroup.remove(typeDetails.getSetups().getType().toLowerCase());
                                        }
                                    } else if (recentCard <= 0 && !hasInstrumentOfType(typeDetails.getSetups() != null ? typeDetails.getSetups().getType() : null, filterWallets)) {
                                        if (typeDetails.getSetups() != null) {
                                            InstrumentItem item = createSetupInstrument(typeDetails.getSetups(), typeDetails.getProperty(), 2);
                                            if (item != null) {
                                                paymentSetups.add(item);
                                                if ("CARD".equalsIgnoreCase(typeDetails.getSetups().getType()) ||
                                                        "PREPAID_CARD".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                                    isAddNetCardPending = true;
                                                }
                                            }
                                        }
                                    } else if (typeDetails.getSetups() != null && typeDetails.getProperty() != null
                                            && typeDetails.getProperty().getCanAddMore()) {
                                        // UPI add rows get the last looked-up instrument's
                                        // attributes, so they carry its package name and bank
                                        // details.
                                        if (isUpiSetup(typeDetails) && ObjectsUtils.nonNull(recentCardObject) && ObjectsUtils.nonNull(recentCardObject.attributes)) {
                                            InstrumentItem item = createAddInstrument(typeDetails.getSetups().getSubGroup(), typeDetails.getProperty(), recentCardObject.attributes);
                                            if (ObjectsUtils.nonNull(item)) {
                                                paymentSetups.add(item);
                                            }
                                        } else if (null != typeDetails.getSetups() && typeDetails.getSetups().getSubGroup() != null &&
                                                isInstrumentAllowed(allowOlaMoney, recentCardObject)) {
                                            InstrumentItem item = createAddInstrument(typeDetails.getSetups().getSubGroup(), typeDetails.getProperty(), null);
                                            if (ObjectsUtils.nonNull(item)) {
                                                paymentSetups.add(item);
                                            }
                                        }
                                        if ("CARD".equalsIgnoreCase(typeDetails.getSetups().getType()) ||
                                                "PREPAID_CARD".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                            isAddCardCardPending = true;
                                        }
                                    }
                                }
                            } else if (typeDetails.getProperty() != null && null != typeDetails.getSetups()
                                    && typeDetails.getSetups().getSubGroup() != null && isOlaMoneySetupAllowed(paymentOptionFilter, typeDetails)) {
                                InstrumentItem item = createAddInstrument(typeDetails.getSetups().getSubGroup(), typeDetails.getProperty(), null);
                                if (ObjectsUtils.nonNull(item)) {
                                    paymentSetups.add(item);
                                }
                            } else if (typeDetails.getSetups() != null && isSetupAllowed(paymentOptionFilter, typeDetails)) {
                                // With flowSource "trackride", an OLA_CREDIT setup is built by
                                // createOlaCreditInstrument and held, not added to the setups.
                                if ("trackride".equalsIgnoreCase(this.flowSource) && "OLA_CREDIT".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                    InstrumentItem item = createOlaCreditInstrument(typeDetails.getSetups(), 2);
                                    olaCreditModeFirst = item;
                                } else {
                                    InstrumentItem item = createSetupInstrument(typeDetails.getSetups(), typeDetails.getProperty(), 2);
                                    paymentSetups.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The held OLA_CREDIT row goes after all instrument rows, ahead of the authorize and
        // summary rows.
        if (olaCreditModeFirst != null) {
            instruments.add(olaCreditModeFirst);
        }
        // This call also updates lastMessageKey whenever a message is chosen.
        String cardMessage = getCardMessage();
        // The message row appears only when this build produced a card or prepaid-card setup or
        // add-more row.
        if (ObjectsUtils.hasText(cardMessage) && (isAddCardCardPending || isAddNetCardPending)) {
            if (ObjectsUtils.nonNull(createAuthorizeInstrument(cardMessage))) {
                instruments.add(createAuthorizeInstrument(cardMessage));
            }
        }
        if (filteredInstruments != 0) {
            InstrumentItem walletsSummary = createWalletsSummary(filterWallets);
            if (walletsSummary != null) {
                instruments.add(walletsSummary);
            }
        }

        // Setups are only left to the segmented list when a segment carries its own setup list.
        boolean isSegmented = false;
        // Segmentation is used on the profile screen whenever segments exist. Elsewhere it also
        // needs segmentationHalfPaymentSheet.
        if (shouldUseSegmentation(paymentResult, isFromProfileYourPaymentModes)) {
            ArrayList<SegmentType> segmentationList = paymentResult.segmentationList;
            boolean isPaymentSetupAdded = hasAnySetupList(segmentationList);
            // The setups go to the segment builder only when some segment has its own setup list.
            // Otherwise they are still appended below the heading after segmentation.
            instruments = InstrumentListBuilder.buildInstrumentList(segmentationList, instruments, isPaymentSetupAdded ? paymentSetups : null, true, selectedCategory);
            isSegmented = isPaymentSetupAdded;
        }
        // The offer row goes first only when the category has text, the session says its offer is
        // valid, and the response's offer strip lists that category.
        if (ObjectsUtils.hasText(selectedCategory) && appConfig.isOfferValid(selectedCategory)
                && hasOfferStrip(paymentResult) && ObjectsUtils.nonNull(paymentResult.offerStrip)
                && ObjectsUtils.hasItems(paymentResult.offerStrip.applicableCategories)
                && paymentResult.offerStrip.applicableCategories.contains(selectedCategory)) {
            instruments.add(0, new OfferPaymentMode());
        }
        List<InstrumentItem> allModeList = new ArrayList<>();
        allModeList.addAll(instruments);
        if (!isSegmented) {
            // The heading is added only when both lists have rows, so a list of setups alone, or
            // of instruments alone, has no heading.
            if (ObjectsUtils.hasItems(instruments) && ObjectsUtils.hasItems(paymentSetups)) {
                // Dummy instrument used as the "add payment modes" heading item.
                TitledPaymentItem nameHeadingItem = new TitledPaymentItem(context.getString(R.string.add_payment_modes));
                allModeList.add(nameHeadingItem);
            }
            allModeList.addAll(paymentSetups);
        }
        return allModeList;
    }

    /**
     * Makes the same instrument rows as buildPaymentModes. It has no single-wallet grouping, UPI
     * setup block, setup or add-more rows, card message, summary, segmentation or offer row.
     * Third-party wallets are left out of the result when moveFilteredToWallets is true.
     */
    public List<InstrumentItem> buildInstrumentList(@Nullable InstrumentFilter preloadedFilter,
                                                    @Nullable PaymentOptionFilter paymentOptionFilter,
                                                    boolean moveFilteredToWallets,
                                                    boolean allowOlaMoney,
                                                    boolean checkNonTrusted,
                                                    boolean isDropLocationProvided,
                                                    boolean isMandatory,
                                                    String creditSubtitle,
                                                    @Nullable String selectedCategory) {
        List<InstrumentItem> instruments = new ArrayList<>();
        PaymentResponse paymentResult = BookingRepository.getInstance().getPaymentResultLive().getValue();
        HashMap<String, Instrument> instrumentsInResponse = paymentResult != null && paymentResult.instruments != null
                ? new HashMap<>(paymentResult.instruments) : null;
        HashMap<String, Instrument> nonMatchingInstruments = null;
        if (preloadedFilter != null) {
            nonMatchingInstruments = preloadedFilter.filterNotMatching(instrumentsInResponse);
            instrumentsInResponse = preloadedFilter.filterMatching(instrumentsInResponse);
        }
        HashMap<String, Instrument> wallets = InstrumentFilter.builder()
                .withContext(EntryPoint.all)
                .withThirdPartyWallet(true)
                .build()
                .filterMatching(paymentResult != null ? paymentResult.instruments : null);

        ArrayList<Instrument> filterWallets = new ArrayList<>();
        ArrayList<PaymentType2> paymentTypes = getPaymentTypes(paymentResult);
        if (ObjectsUtils.hasItems(paymentTypes)) {
            for (PaymentType2 paymentType : paymentTypes) {
                if (ObjectsUtils.hasItems(paymentType.getTypeDetails())) {
                    for (TypeDetails typeDetails : paymentType.getTypeDetails()) {
                        if (paymentOptionFilter == null || isSetupEligible(paymentOptionFilter, typeDetails)) {
                            if (ObjectsUtils.hasItems(typeDetails.getInstrumentIds())) {
                                for (String instrumentId : typeDetails.getInstrumentIds()) {
                                    Instrument instrument = instrumentsInResponse != null ? instrumentsInResponse.get(instrumentId) : null;
                                    if (instrument == null && nonMatchingInstruments != null) {
                                        instrument = nonMatchingInstruments.get(instrumentId);
                                    }
                                    if (instrument != null && instrument.attributes != null && instrument.attributes.type != null &&
                                            !"authpending".equalsIgnoreCase(instrument.attributes.status)) {
                                        if (moveFilteredToWallets && wallets != null && wallets.containsKey(instrumentId)) {
                                            // Removed from the working map only. The wallet is
                                            // collected, but no row is made for it.
                                            instrument = instrumentsInResponse.remove(instrumentId);
                                            if (instrument != null) {
                                                filterWallets.add(instrument);
                                            }
                                        } else {
                                            instrument.instrumentId = instrumentId;
                                            InstrumentItem item = InstrumentsFactory.createInstrumentWithDisabledState(instrument,
                                                    ("OM".equalsIgnoreCase(instrument.attributes.type) && !allowOlaMoney)
                                                            || (nonMatchingInstruments != null && nonMatchingInstruments.containsKey(instrumentId)));
                                            if (item != null) {
                                                instruments.add(item);
                                                // Same disabled OM rule as above: when allowOlaMoney
                                                // is false, the OM row shows creditSubtitle as its
                                                // subtitle.
                                                if ("OM".equals(instrument.attributes.type.toUpperCase()) && !allowOlaMoney) {
                                                    item.subTitle = creditSubtitle;
                                                }
                                                if (paymentResult != null && paymentResult.disclaimerTexts != null) {
                                                    item.disclaimerTextsData = paymentResult.disclaimerTexts.get(instrument.attributes.type);
                                                }

                                                String paymentSubText = paymentResult != null ? paymentResult.paymentSubtext : "";
                                                applyNonTrustedState(instrument.attributes, item, checkNonTrusted, isDropLocationProvided, isMandatory, selectedCategory, paymentSubText);
                                                applyExpiredCardState(item, appConfig);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns a new list holding the same rows.
        List<InstrumentItem> allInstrumentList = new ArrayList<>();
        allInstrumentList.addAll(instruments);
        return allInstrumentList;
    }

    /**
     * True only for a setup whose sub group is "upi_account", ignoring case. buildPaymentModes
     * uses it to attach setup blocks.
     */
    private boolean isUpiAccountSetup(TypeDetails typeDetails) {
        return typeDetails.getSetups() != null &&
                typeDetails.getSetups().getSubGroup() != null &&
                "upi_account".equalsIgnoreCase(typeDetails.getSetups().getSubGroup());
    }

    /**
     * True for sub group "upi_intent" or "upi_account", ignoring case. It decides whether an
     * add-more row carries the last instrument's attributes.
     */
    private boolean isUpiSetup(@NonNull TypeDetails typeDetails) {
        return typeDetails.getSetups() != null &&
                typeDetails.getSetups().getSubGroup() != null &&
                ("upi_intent".equalsIgnoreCase(typeDetails.getSetups().getSubGroup())
                        || "upi_account".equalsIgnoreCase(typeDetails.getSetups().getSubGroup()));
    }

    private boolean hasSegmentationList(@Nullable PaymentResponse paymentResult) {
        return ObjectsUtils.nonNull(paymentResult)
                && ObjectsUtils.hasItems(paymentResult.segmentationList);
    }

    /**
     * The profile screen needs only a non-empty segment list. Other screens also need the
     * response's segmentationHalfPaymentSheet flag.
     */
    private boolean shouldUseSegmentation(@Nullable PaymentResponse paymentResult, boolean isFromProfileYourPaymentModes) {
        if (isFromProfileYourPaymentModes) {
            return hasSegmentationList(paymentResult);
        }
        return hasSegmentationList(paymentResult) && paymentResult.segmentationHalfPaymentSheet;
    }

    /**
     * A setup row is allowed only when the setup exists, its allow flag is set, and any option
     * filter accepts it through matchesNonTrusted.
     */
    private boolean isSetupAllowed(@Nullable PaymentOptionFilter paymentOptionFilter, @NonNull TypeDetails typeDetails) {
        return typeDetails.getSetups() != null && typeDetails.getSetups().getAllowSetup()
                && (paymentOptionFilter == null || paymentOptionFilter.matchesNonTrusted(typeDetails));
    }

    /**
     * Expects a non-null list. The only caller reaches it after shouldUseSegmentation has
     * confirmed the list has items.
     */
    private boolean hasAnySetupList(ArrayList<SegmentType> segmentationList) {
        for (SegmentType segmentType : segmentationList) {
            if (ObjectsUtils.hasItems(segmentType.getSetupList())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows isSetupAllowed to setups of type OM, ignoring case.
     */
    private boolean isOlaMoneySetupAllowed(@Nullable PaymentOptionFilter paymentOptionFilter, @NonNull TypeDetails typeDetails) {
        return typeDetails.getSetups() != null && "OM".equalsIgnoreCase(typeDetails.getSetups().getType())
                && isSetupAllowed(paymentOptionFilter, typeDetails);
    }

    /**
     * True when the setup's lower-cased type is a supported wallet type and was recorded in
     * walletsGroup as inactive in this build.
     */
    private boolean isWalletSetupPending(@NonNull TypeDetails typeDetails, @NonNull HashMap<String, Boolean> walletsGroup) {
        return (typeDetails.getSetups() != null && typeDetails.getSetups().getType() != null &&
                WalletBalanceHelper.isSupportedWalletType(typeDetails.getSetups().getType().toLowerCase()) &&
                walletsGroup.containsKey(typeDetails.getSetups().getType().toLowerCase()));
    }

    /**
     * Expects item.mInstrument and its attributes to be non-null. Both callers pass only items
     * built from instruments whose attributes were checked. The whole expired text is coloured
     * with the dk_red resource.
     */
    private void applyExpiredCardState(InstrumentItem item, CustomerSession appConfig) {
        if (item.mInstrument.attributes.expired) {
            item.ctaText = appConfig.getExpiredCardCta();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String expiredCardText = appConfig.getExpiredCardText();
            SpannableString spannableString = new SpannableString(expiredCardText);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dk_red)),
                    0, expiredCardText.length(), 0);
            builder.append(spannableString);
            item.selectedSubtitle = builder;
        }
    }

    /**
     * Acts only when checkNonTrusted is set, the attributes are non-null and nonTrusted, and a
     * drop location is provided. Otherwise the item is left unchanged.
     */
    private void applyNonTrustedState(@Nullable InstrumentAttributes attributes,
                                      InstrumentItem item,
                                      boolean checkNonTrusted,
                                      boolean isDropLocationProvided,
                                      boolean isMandatory,
                                      @Nullable String creditCategory,
                                      @Nullable String paymentSubText) {
        if (checkNonTrusted) {
            if (attributes != null && attributes.nonTrusted && isDropLocationProvided) {
                List<String> subtitle = new ArrayList<>();
                item.isNonTrusted = true;
                // When a drop location is mandatory, the row shows that notice, an
                // enter-drop-location action and openSearch. Otherwise it shows a proceed action.
                if (isMandatory) {
                    subtitle.add(context.getString(R.string.drop_location_mandatory));
                    item.ctaText = context.getString(R.string.enter_drop_location);
                    item.openSearch = true;
                } else {
                    item.ctaText = context.getString(R.string.text_proceed);
                }
                if (ObjectsUtils.hasText(paymentSubText)) {
                    subtitle.add(paymentSubText);
                }
                // The offer text for the category is shown in the subtitle only when not
                // mandatory, but it always sets nickName. nickName falls back to the instrument
                // subtitle when the offer text is empty.
                String setupText = item.getOfferText(creditCategory);
                item.selectedSubtitle = buildSubtitle(subtitle, !isMandatory ? setupText : "");
                item.nickName = !Utils.isNonEmpty(setupText) ? attributes.subTitle : setupText;
            }
        }
    }

    /**
     * Formats each line through the text_with_bullet pattern with Phrase, grey for plain lines and
     * green for setup text. It then trims the last character, and also the first character when
     * there is exactly one line and no setup text. Example: lines ["A"] with empty setup text give
     * one formatted line trimmed at both ends.
     */
    private SpannableStringBuilder buildSubtitle(List<String> subtitle, String setupText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int grey = ContextCompat.getColor(context, R.color.dk_black_54);
        for (String text : subtitle) {
            String subtext = Phrase.from(context, R.string.text_with_bullet)
                    .put("arg_one", text).format().toString();
            SpannableString infoSubText = new SpannableString(subtext);
            infoSubText.setSpan(new ForegroundColorSpan(grey), 0, subtext.length(), 0);
            builder.append(infoSubText);
        }
        if (ObjectsUtils.hasText(setupText)) {
            String text = Phrase.from(context, R.string.text_with_bullet)
                    .put("arg_one", setupText).format().toString();
            SpannableString infoSubText = new SpannableString(text);
            infoSubText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dk_green)),
                    0, text.length(), 0);
            builder.append(infoSubText);
        }

        // The trimming runs only on non-empty output, so an empty subtitle list with empty setup
        // text returns an empty builder.
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
            if (subtitle.size() == 1 && TextUtils.isEmpty(setupText)) {
                builder.delete(0, 1);
            }
        }
        return builder;
    }

    /**
     * Case-sensitive match on type. A null type or a null list gives false.
     */
    private boolean hasInstrumentOfType(String type, ArrayList<Instrument> filterWallets) {
        if (filterWallets != null && type != null) {
            for (Instrument instrument : filterWallets) {
                if (instrument.attributes != null &&
                        instrument.attributes.type != null &&
                        instrument.attributes.type.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false only when a last instrument exists, its attributes are null or its type is OM,
     * and allowOlaMoney is false. Example: a null recent gives true whatever the flag.
     */
    private boolean isInstrumentAllowed(boolean allowOlaMoney, Instrument recent) {
        return !(recent != null && (recent.attributes == null ||
                "OM".equalsIgnoreCase(recent.attributes.type))
                && !allowOlaMoney);
    }

    /**
     * Returns null when the setup or its brand info is missing. The row's type comes from
     * getSetupType, and its title from the brand display text.
     */
    private InstrumentItem createOlaCreditInstrument(InstrumentTypeSetup setup, int mode) {
        if (setup == null || setup.getOlaCreditBrandInfo() == null) {
            return null;
        }

        InstrumentAttributes attr = new InstrumentAttributes.Builder()
                .type(getSetupType(setup.getSubGroup(), mode))
                .title(setup.getOlaCreditBrandInfo().getDisplayText())
                .description(setup.getSubText())
                .build();
        Instrument instrument = new Instrument.Builder()
                .attribute(attr)
                .build();
        return InstrumentsFactory.createInstrument(instrument);
    }

    /**
     * A detail passes only when it is not excluded, meets the availability rule and matches the
     * setup type; all three filter checks must hold.
     */
    private boolean isSetupEligible(@NonNull PaymentOptionFilter paymentOptionFilter, @NonNull TypeDetails typeDetails) {
        return !paymentOptionFilter.matchesExcluded(typeDetails)
                && paymentOptionFilter.matchesAvailabilitySetup(typeDetails)
                && paymentOptionFilter.matchesSetupType(typeDetails);
    }

    // Maps a setup sub group to the type of its setup instrument; in mode 1 OLA_CREDIT keeps its own type.
    private String getSetupType(String type, int mode) {
        // A null sub group gives a null type.
        if (type == null)
            return null;
        // Matching ignores case, but the default returns the input unchanged, so "card" becomes
        // "ADDCARD" while an unknown "foo" stays "foo".
        switch (type.toUpperCase()) {
            case "CARD":
                return "ADDCARD";
            case "PREPAID_CARD":
                return "ADDPREPAIDCARD";
            case "OM":
                return "ADDOM";
            case "PAYTM_WALLET":
                return "LINKPAYTMWALLET";
            case "PHONEPE_WALLET":
                return "LINKPHONEPEWALLET";
            case "AMAZONPAY_WALLET":
                return "LINKAMAZONPAYWALLET";
            case "UPI_INTENT":
                return "CHOOSE_UPI_INTENT";
            case "EXT_VPA":
                return "SETUP_EXTERNAL_VPA";
            case "OLA_CREDIT":
                // Modes 2 and 3 both fall through to the activation types. With flowSource
                // "trackride", OLA_CREDIT in mode 2 gives "ACTIVATE_OC_NEW".
                if (mode == 1) {
                    return type;
                }
                if ("trackride".equalsIgnoreCase(flowSource)) {
                    return "ACTIVATE_OC_NEW";
                } else {
                    return "ACTIVATE_OC";
                }
            case "UPI_ACCOUNT":
                return "SETUP_UPI_ACCOUNT";
            default:
                return type;
        }
    }

    /**
     * Returns null only for a null setup. The mapped type drives the row, while subType keeps the
     * raw sub group and the flow type comes from the properties when present.
     */
    private InstrumentItem createSetupInstrument(InstrumentTypeSetup setup, InstrumentTypeProperties prop, int mode) {
        if (setup == null)
            return null;
        InstrumentAttributes attr = new InstrumentAttributes.Builder()
                .type(getSetupType(setup.getSubGroup(), mode))
                .title(setup.getSetupText())
                .subTitle(setup.getSubText())
                .offerDescription(setup.getOfferDescription())
                .subType(setup.getSubGroup())
                .addCardFlowType(prop != null ? prop.getAddCardFlowType() : null)
                .build();
        Instrument instrument = new Instrument.Builder()
                .attribute(attr)
                .build();
        return InstrumentsFactory.createInstrument(instrument);
    }

    /**
     * The type must be non-null, since it is upper-cased. Every caller checks the sub group for
     * null first. The add-more text from the properties, when it has text, replaces the title
     * chosen below.
     */
    private InstrumentItem createAddInstrument(String type, InstrumentTypeProperties prop, @Nullable InstrumentAttributes att) {
        String title = null;
        String subType = null;
        String addMoreText = null;
        String flowType = null;
        String packageName = att != null ? att.upiPackageName : null;
        String bankIfas = null, accountNumber = null, textColor = null;
        if (prop != null) {
            addMoreText = prop.getAddMoreText();
            flowType = prop.getAddCardFlowType();
        }
        // The three wallet sub groups set no title, so their rows have a title only when the
        // properties supply add-more text.
        switch (type.toUpperCase()) {

            case "CARD":
                title = context.getString(R.string.add_another_card);
                subType = "ADDANOTHERCARD";
                break;
            case "PREPAID_CARD":
                title = context.getString(R.string.add_another_prepaid_card_text);
                subType = "ADDANOTHERPREPAIDCARD";
                break;
            case "OM":
                title = context.getString(R.string.add_more_ola_money);
                subType = "ADDOM";
                break;
            case "PAYTM_WALLET":
                subType = "PAYTM_WALLET";
                break;
            case "AMAZONPAY_WALLET":
                subType = "AMAZONPAY_WALLET";
                break;
            case "PHONEPE_WALLET":
                subType = "PHONEPE_WALLET";
                break;
            case "UPI_INTENT":
                title = "Add UPI App";
                subType = "CHOOSE_UPI_INTENT";
                break;
            case "UPI_ACCOUNT":
                // Without attributes, the bank, account and colour fields are empty strings rather
                // than null.
                bankIfas = att != null ? att.bankIfsc : "";
                accountNumber = att != null ? att.subTitle : "";
                textColor = att != null ? att.textColor : "";
                subType = "UNI_UPI_ACCOUNT";
                title = "Example UPI";
                break;
            case "EXT_VPA":
                title = context.getString(R.string.add_existing_vpa);
                subType = "ADD_EXTERNAL_VPA";
                break;
            default:
                break;

        }

        // The built attributes carry no title when a sub group matches none of the cases and the
        // properties give no add-more text.
        InstrumentAttributes attr = new InstrumentAttributes.Builder()
                .title(!ObjectsUtils.hasText(addMoreText) ? title : addMoreText)
                .type(subType)
                .addCardFlowType(flowType)
                .packageName(packageName)
                .bankIfsc(bankIfas)
                .accountNumber(accountNumber)
                .textColor(textColor)
                .build();

        Instrument instrument = new Instrument.Builder()
                .attribute(attr)
                .build();

        return InstrumentsFactory.createInstrument(instrument);
    }
}
