/*
 * Builds the ordered lists of payment entries that payment screens show: saved instruments made
 * into items by InstrumentsFactory, plus "add", "link" or "activate" setup entries, and optional
 * separators or headers. Each public builder walks the payment types, then each type's details,
 * then the instrument ids listed there, and looks each id up in an instrument map.
 * getPaymentInstruments and getCheckoutPaymentOptions read payment details from the shared
 * CustomerSession. getPaymentOptions works on a PaymentResponse passed in and also reads
 * segmentation from BookingRepository. Setup entries are collected in a second list that is
 * appended after the instruments.
 */
package yoda.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.InstrumentsFactory;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;

import daltetia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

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
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;

/**
 * One shared instance comes from getInstance. Apart from pendingMessageKey, every field is final
 * and set in the constructor, so each builder call recomputes its list from the payment details
 * current at that moment.
 */
public class PaymentOptionsManager {

    /**
     * Set on the first getInstance call. Later calls return it no matter which context they pass.
     */
    private static PaymentOptionsManager instance = null;
    /**
     * Always an application context, because the private constructor is only reached from
     * getInstance, which passes getApplicationContext().
     */
    private final Context context;
    private final CustomerSession appConfig;
    private final DataManager dataManager;
    private final UserProfile userProfile;
    /**
     * Written by getCardMessageText with the preference key ("cm_no_card" or "cm_new_user") of the
     * message it picked. Left unchanged when no message is picked.
     */
    private String pendingMessageKey;
    private final SharedPreferences preferences;

    /**
     * The profile reference comes from the data manager once, here. A later call to getCurrentRide
     * is not reflected in userProfile.
     */
    private PaymentOptionsManager(Context context) {
        this.context = context;
        appConfig = CustomerSession.getInstance(context);
        dataManager = DataManager.getInstance(context);
        userProfile = dataManager.getCurrentRide();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Changes the item only when all of these hold: checkNonTrusted, non-null attributes,
     * isNonTrusted, and either the attributes are flagged nonTrusted or the country is
     * "outstation"/"local". The item is then marked non-trusted and gets bullet lines, a
     * call-to-action text and a nickname. Otherwise the item is left exactly as the factory built
     * it.
     */
    private void applyNonTrustedState(
            final InstrumentAttributes attributes,
            final InstrumentItem instrumentItem,
            final boolean checkNonTrusted,
            final boolean isNonTrusted,
            final boolean hasDropLocationSet,
            final String country) {
        // The country argument is compared case-insensitively, so "LOCAL" and "Outstation" both
        // count. Either value forces the pay-first path even for instruments not flagged
        // nonTrusted.
        final boolean isOutstation = "outstation".equalsIgnoreCase(country) || "local".equalsIgnoreCase(country);
        if (checkNonTrusted && attributes != null && isNonTrusted && (attributes.nonTrusted || isOutstation)) {
            final List<String> payFirstTitles = new ArrayList<>();
            instrumentItem.isNonTrusted = true;
            // The outstation branch takes priority over hasDropLocationSet. For country "local",
            // the bullets are only the complete-payment line and the CTA is "proceed", even when a
            // drop location is set.
            if (isOutstation) {
                payFirstTitles.add(context.getString(R.string.complete_payment));
                instrumentItem.ctaText = context.getString(R.string.text_proceed);
            } else if (hasDropLocationSet) {
                payFirstTitles.add(context.getString(R.string.drop_location_mandatory));
                payFirstTitles.add(context.getString(R.string.make_payment_before_ride_ends));
                instrumentItem.ctaText = context.getString(R.string.enter_drop_location);
                instrumentItem.openSearch = true;
            } else {
                payFirstTitles.add(context.getString(R.string.make_payment_before_ride_ends));
                instrumentItem.ctaText = context.getString(R.string.text_proceed);
            }
            final String offerText = instrumentItem.getOfferText(country);
            // When a drop location is set, the offer line is left out of the bullets. It is still
            // used for nickName below.
            final String nonTrustedText = hasDropLocationSet ? "" : offerText;
            instrumentItem.selectedSubtitle = buildBulletText(payFirstTitles, nonTrustedText);
            // An empty offer text makes the nickname fall back to the instrument's own subtitle.
            instrumentItem.nickName = !Utils.isNotEmpty(offerText)
                    ? attributes.subTitle : offerText;
        }
    }

    /**
     * All three checks must pass. A detail that matches the exclusion rule is rejected even if the
     * availability and setup-type checks accept it.
     */
    private boolean isSelectable(final PaymentOptionFilter paymentFilter, final TypeDetails typeDetails) {
        return !paymentFilter.matchesExcluded(typeDetails)
                && paymentFilter.matchesAvailabilitySetup(typeDetails)
                && paymentFilter.matchesSetupType(typeDetails);
    }

    /**
     * Turns a type's setup block into an "add another"/"link" item. The upper-cased subGroup
     * chooses the setup type and a default title. A non-empty addMoreText from the properties
     * replaces that title. An unknown subGroup leaves type and default title null, so the item
     * carries only addMoreText (if any), the offer description and the UPI package.
     */
    private InstrumentItem buildSetupInstrument(final InstrumentTypeSetup setup,
                                                final InstrumentTypeProperties property,
                                                final InstrumentAttributes instrumentAttr) {

        // The UPI package name is copied from the supplied attributes only. Callers that pass null
        // attributes get a null package.
        final String upiPackage = instrumentAttr != null ? instrumentAttr.upiPackageName : null;
        String title = null;
        String subGroup = setup.getSubGroup();
        String addMoreText = property != null ? property.getAddMoreText() : null;
        String addCardFlowType = property != null ? property.getAddCardFlowType() : null;

        String setupType = null;
        String bankIfsc = null;
        String accountNumber = null;

        // The switch runs on the upper-cased copy, so "card" and "Card" both reach the CARD case.
        if (ObjectsUtils.isNotEmpty(subGroup)) {
            subGroup = subGroup.toUpperCase();
            switch (subGroup) {
                case "CARD": {
                    setupType = "ADDANOTHERCARD";
                    title = context.getString(R.string.add_another_card);
                    break;
                }
                case "PREPAID_CARD": {
                    setupType = "ADDANOTHERPREPAIDCARD";
                    title = context.getString(R.string.add_another_prepaid_card_text);
                    break;
                }
                case "OM": {
                    setupType = "ADDOM";
                    title = context.getString(R.string.add_more_ola_money);
                    break;
                }
                // Only this case fills bank IFSC and account number, taking the account number
                // from the attributes' subTitle. With null attributes both become "" rather than
                // null.
                case "UPI_ACCOUNT": {
                    setupType = "UNI_UPI_ACCOUNT";
                    // This title is a literal instead of a string resource. A non-empty
                    // addMoreText still replaces it.
                    title = "Add Ola Pay Upi Account1";
                    bankIfsc = instrumentAttr != null ? instrumentAttr.bankIfsc : "";
                    accountNumber = instrumentAttr != null ? instrumentAttr.subTitle : "";
                    break;
                }
                case "UPI_INTENT": {
                    setupType = "CHOOSE_UPI_INTENT";
                    title = context.getString(R.string.upi_apps);
                    break;
                }
                case "PAYTM_WALLET": {
                    setupType = "LINKPAYTMWALLET";
                    title = context.getString(R.string.link_paytm);
                    break;
                }
                case "PHONEPE_WALLET": {
                    setupType = "LINKPHONEPEWALLET";
                    title = context.getString(R.string.link_phonepe);
                    break;
                }
                case "AMAZONPAY_WALLET": {
                    setupType = "LINKAMAZONPAYWALLET";
                    title = context.getString(R.string.link_amazon_pay);
                    break;
                }
                case "EXT_VPA": {
                    setupType = "ADD_EXTERNAL_VPA";
                    title = context.getString(R.string.add_existing_vpa);
                    break;
                }
            }
        }

        // The builder stores title, type and flow data. The item's class and behaviour are then
        // decided by InstrumentsFactory from this type string.
        final InstrumentAttributes attributes = new InstrumentAttributes
                .Builder()
                .title(ObjectsUtils.isNotEmpty(addMoreText) ? addMoreText : title)
                .type(setupType)
                .addCardFlowType(addCardFlowType)
                .offerDescription(setup.getOfferDescription())
                .packageName(upiPackage)
                .bankIfsc(bankIfsc)
                .accountNumber(accountNumber)
                .build();
        final Instrument instrument = new Instrument
                .Builder()
                .attribute(attributes)
                .build();
        return InstrumentsFactory.create(instrument);
    }

    /**
     * Prefers the server-configured no-card text. It falls back to the bundled string when the
     * configuration, its cardMessage block or the text itself is missing or empty.
     */
    private String getNoCardMessage() {
        if (appConfig.getConfigurationResponse() != null
                && appConfig.getConfigurationResponse().cardMessage != null
                && !TextUtils.isEmpty(appConfig.getConfigurationResponse().cardMessage.NoCardMessage)) {
            return appConfig.getConfigurationResponse().cardMessage.NoCardMessage;
        } else {
            return context.getString(R.string.card_available_text);
        }
    }

    /**
     * Same fallback rule as getNoCardMessage, applied to the new-registration text.
     */
    private String getNewRegistrationMessage() {
        if (appConfig.getConfigurationResponse() != null
                && appConfig.getConfigurationResponse().cardMessage != null
                && !TextUtils.isEmpty(appConfig.getConfigurationResponse().cardMessage.newRegistration)) {
            return appConfig.getConfigurationResponse().cardMessage.newRegistration;
        } else {
            return context.getString(R.string.new_registration);
        }
    }

    // Picks the card message to show and remembers its preference key in pendingMessageKey.
    private String getCardMessageText() {
        // A missing payment details object is treated like an empty map, so the method then
        // returns "" without touching pendingMessageKey.
        final HashMap<String, Instrument> instruments = appConfig.getPaymentDetails() != null ?
                appConfig.getPaymentDetails().instruments : null;
        int hasCardAvailable = 0;
        int hasAnyAvailable = 0;
        int cardCount = 0;
        // Three counters are kept. cardCount counts CARD and PREPAID_CARD instruments.
        // hasCardAvailable counts those whose availability rule lists the session currency.
        // hasAnyAvailable counts every instrument that lists it, cards included.
        if (instruments != null) {
            for (String key : instruments.keySet()) {
                final Instrument instrument = instruments.get(key);
                if (instrument.attributes != null && ("CARD".equalsIgnoreCase(instrument.attributes.type)
                        || "PREPAID_CARD".equalsIgnoreCase(instrument.attributes.type))) {
                    cardCount++;
                    hasCardAvailable = isAvailableForCurrency(instrument)
                            ? hasCardAvailable + 1 : hasCardAvailable;
                }
                // This runs for every instrument, not just cards, so a single available wallet is
                // enough to suppress the same-country message.
                hasAnyAvailable = isAvailableForCurrency(instrument)
                        ? hasAnyAvailable + 1 : hasAnyAvailable;
            }
            // A user outside their signed-up country gets card-specific messages. Example: two
            // saved cards, neither listing the current currency, gives cardCount 2 and
            // hasCardAvailable 0. That skips the no-card branch and returns the new-registration
            // text, as long as "cm_new_user" is still false.
            if (!userProfile.getSignedUpCountry().equalsIgnoreCase(appConfig.getCountryCode())) {
                // Each message is offered only while its preference flag is unset. This method
                // reads the flags but never writes them.
                if (cardCount == 0 && !preferences.getBoolean("cm_no_card", false)) {
                    final String noCardMessage = getNoCardMessage();
                    pendingMessageKey = "cm_no_card";
                    return noCardMessage;
                } else if (hasCardAvailable == 0 && !preferences.getBoolean("cm_new_user", false)) {
                    final String newRegMessage = getNewRegistrationMessage();
                    pendingMessageKey = "cm_new_user";
                    return newRegMessage;
                }
            } else if (hasAnyAvailable == 0 && !preferences.getBoolean("cm_new_user", false)) {
                pendingMessageKey = "cm_new_user";
                return getNewRegistrationMessage();
            }

        }
        // Also reached when a message applies but its preference flag is already true.
        return "";
    }

    /**
     * Each map step on the Optional turns a null instrument, rule or currency list into an empty
     * result, so any missing piece yields false instead of throwing. The comparison is against the
     * session's getCurrencyCode().
     */
    private boolean isAvailableForCurrency(Instrument instrument) {
        return Optional.ofNullable(instrument)
                .map(PaymentOptionsManager::getAvailabilityRule2)
                .map(PaymentOptionsManager::getRuleCurrencies)
                .map(this::isLaunchCurrencyListed).orElse(false);
    }

    private static List getRuleCurrencies(AvailabilityRule rule) {
        return rule.getCurrency();
    }

    /**
     * Returns a boxed Boolean so it fits the Optional.map chain above; orElse(false) supplies the
     * value for the empty case.
     */
    private Boolean isLaunchCurrencyListed(List currencyList) {
        return currencyList.contains(appConfig.getCurrencyCode());
    }

    private static AvailabilityRule getAvailabilityRule2(Instrument data) {
        return data.availabilityRule;
    }

    /**
     * The argument order of InstrumentListBuilder differs from this method's: the segment list
     * comes first, then the instruments, then the setups, followed by a fixed false and null.
     */
    private ArrayList<InstrumentItem> mergeSegments(List<InstrumentItem> normalPaymentList,
                                                    ArrayList<SegmentType> segmentList,
                                                    List<InstrumentItem> setupList) {
        return InstrumentListBuilder.buildInstrumentList(segmentList, normalPaymentList,
                setupList, false,null);
    }

    /**
     * Maps a setup subGroup to the flow type used for first-time setup. The match is
     * case-insensitive. An unmatched value, or null, is returned exactly as passed, without
     * upper-casing.
     */
    private String mapSubGroupToFlowType(String subGroup, int isActivate) {
        if (subGroup != null)
            switch (subGroup.toUpperCase()) {
                case "CARD": {
                    subGroup = "ADDCARD";
                    break;
                }
                case "PREPAID_CARD": {
                    subGroup = "ADDPREPAIDCARD";
                    break;
                }
                case "OM": {
                    subGroup = "ADDOM";
                    break;
                }
                case "OLA_CREDIT": {
                    // For OLA_CREDIT, isActivate 1 keeps the caller's original string, for example
                    // "ola_credit" stays "ola_credit". Any other value, such as the 2 passed by
                    // the checkout builder, gives "ACTIVATE_OC".
                    subGroup = (isActivate == 1) ? subGroup : "ACTIVATE_OC";
                    break;
                }
                case "UPI_INTENT": {
                    subGroup = "CHOOSE_UPI_INTENT";
                    break;
                }
                case "UPI_ACCOUNT": {
                    subGroup = "SETUP_UPI_ACCOUNT";
                    break;
                }
                case "PAYTM_WALLET": {
                    subGroup = "LINKPAYTMWALLET";
                    break;
                }
                case "PHONEPE_WALLET": {
                    subGroup = "LINKPHONEPEWALLET";
                    break;
                }
                case "AMAZONPAY_WALLET": {
                    subGroup = "LINKAMAZONPAYWALLET";
                    break;
                }
                case "EXT_VPA": {
                    subGroup = "SETUP_EXTERNAL_VPA";
                    break;
                }
            }
        return subGroup;
    }

    /**
     * Builds the first-time setup entry from the setup's own setupText and subText, unlike
     * buildSetupInstrument, which uses add-more texts. The isActivate flag only matters for
     * OLA_CREDIT. Returns null when there is no setup block.
     */
    private InstrumentItem buildSetupOption(final InstrumentTypeSetup typeSetups,
                                            final InstrumentTypeProperties typeProperties, int isActivate) {
        if (typeSetups == null)
            return null;

        final InstrumentAttributes attributes = new InstrumentAttributes
                .Builder()
                .type(mapSubGroupToFlowType(typeSetups.getSubGroup(), isActivate))
                .title(typeSetups.getSetupText())
                .subTitle(typeSetups.getSubText())
                .offerDescription(typeSetups.getOfferDescription())
                .addCardFlowType(typeProperties != null ? typeProperties.getAddCardFlowType() : null)
                .build();

        final Instrument instrument = new Instrument
                .Builder()
                .attribute(attributes)
                .build();
        return InstrumentsFactory.create(instrument);
    }

    /**
     * Folds the collected third-party wallets into one "wallets" item. Example: hidden wallets
     * titled A, B and C give subtitle "A, B, C" and a title formatted with int_value 3. Returns
     * null for a null list, or when no entry had attributes.
     */
    private InstrumentItem buildWalletSummary(ArrayList<Instrument> hidden) {
        final StringBuilder subtitle = new StringBuilder();
        if (hidden != null) {
            for (Instrument instrument : hidden) {
                if (instrument != null && instrument.attributes != null) {
                    subtitle.append(instrument.attributes.title);
                    subtitle.append(", ");
                }
            }

            // The count put into the title is hidden.size(), so entries without attributes still
            // count even though they add nothing to the subtitle.
            if (subtitle.length() > 0) {
                final String title = Phrase.from(context.getString(R.string.wallet_size))
                        .put("int_value", hidden.size()).format().toString();
                // Deleting from the last ", " removes only the trailing separator appended after
                // the final title.
                subtitle.replace(subtitle.lastIndexOf(", "), subtitle.length(), "");
                final InstrumentAttributes attributes = new InstrumentAttributes
                        .Builder()
                        .title(title)
                        .type("wallets")
                        .subTitle(subtitle.toString())
                        .build();

                // The rule lists the session currency, so isAvailableForCurrency accepts this
                // synthetic instrument just like a real one.
                final AvailabilityRule availabilityRule = new AvailabilityRule(null,
                        Arrays.asList(appConfig.getCurrencyCode()), null, null, null);

                final Instrument instrument = new Instrument.Builder()
                        .attribute(attributes)
                        .availability(availabilityRule)
                        .build();
                return InstrumentsFactory.create(instrument);
            }
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive against each instrument's attributes.type. A null
     * subGroup or a null list gives false.
     */
    private boolean hasInstrumentOfType(final String subGroup, ArrayList<Instrument> hiddenInstruments) {
        if (hiddenInstruments != null && subGroup != null) {
            for (Instrument instrument : hiddenInstruments) {
                if (
                        instrument.attributes != null
                                && instrument.attributes.type != null
                                && instrument.attributes.type.equals(subGroup)
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when the session has no payment details. Otherwise it
     * returns items in type order for every listed id found in the optionally filtered map. Ids
     * missing from the map, or whose factory result is null, are skipped. Setup entries are never
     * added here.
     */
    public List<InstrumentItem> getPaymentInstruments(final InstrumentFilter filter,
                                                      final PaymentOptionFilter paymentFilter) {
        final List<InstrumentItem> done = new ArrayList<>();
        if (appConfig.getPaymentDetails() == null)
            return null;

        HashMap<String, Instrument> instruments = appConfig.getPaymentDetails().instruments;
        // filterMatching replaces the working map, so ids outside the filter are simply not found
        // during lookup.
        if (filter != null)
            instruments = filter.filterMatching(instruments);

        final ArrayList<PaymentType2> typesList = getPaymentTypes();
        if (instruments != null && typesList != null)
            for (PaymentType2 type : typesList) {
                if (!ObjectsUtils.isNotEmptyList(type.getTypeDetails()))
                    continue;
                for (TypeDetails typeDetails : type.getTypeDetails()) {
                    if (paymentFilter != null && !isSelectable(paymentFilter, typeDetails))
                        continue;
                    final List<String> ids = typeDetails.getInstrumentIds();
                    if (ObjectsUtils.isNotEmptyList(ids))
                        for (String id : ids) {
                            final Instrument instrument = instruments.get(id);
                            if (instrument != null) {
                                // The map key is written onto the looked-up Instrument object.
                                // Whatever holds that object afterwards sees the id too.
                                instrument.instrumentId = id;
                                final InstrumentItem item = InstrumentsFactory.create(instrument);
                                if (item != null) {
                                    done.add(item);
                                    if (instrument.attributes != null && instrument.attributes.type != null) {
                                        switch (instrument.attributes.type.toUpperCase()) {
                                            case "CORP": {
                                                String corpBalance;
                                                // The corp title is rewritten only when a corp
                                                // balance string exists and the profile allows
                                                // showing it. Otherwise the factory's title stays.
                                                if (!TextUtils.isEmpty((corpBalance = userProfile.getOlaCorpBalance()))
                                                        && userProfile.isShowCorpBalance()) {
                                                    // done.get(done.size() - 1) is the item added just
                                                    // above, so arg_one is this instrument's
                                                    // compactLabel.
                                                    item.title = item.compactTitle =
                                                            Phrase.from(context, R.string.corp_wallet_balance)
                                                                    .put("arg_one", done.get(done.size() - 1).mInstrument.attributes.compactLabel)
                                                                    .put("arg_two", corpBalance)
                                                                    .format().toString();

                                                }
                                                break;
                                            }
                                            case "OM": {
                                                // The OM and OLA_CREDIT titles combine the
                                                // instrument title with the matching profile balance
                                                // through the string_rs_string format. Title and
                                                // compactTitle get the same text.
                                                item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string),
                                                        instrument.attributes.title, String.valueOf(userProfile.getOlaBalance()));
                                                break;
                                            }
                                            case "OLA_CREDIT": {
                                                item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string),
                                                        instrument.attributes.title, String.valueOf(userProfile.getOlaCreditBalance()));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        // Calling getCardMessageText updates pendingMessageKey when a message applies. The text
        // itself is not added to the returned list.
        final String cardMessage = getCardMessageText();

        ObjectsUtils.isNotEmpty(cardMessage);

        return done;
    }

    /**
     * Null when the session has no payment details. Callers treat that the same as an empty list
     * of types.
     */
    public ArrayList<PaymentType2> getPaymentTypes() {
        return (appConfig.getPaymentDetails() != null) ? appConfig.getPaymentDetails().paymentsTypes : null;
    }

    /**
     * True only for a setup of type OM (any case) that canSetup also accepts.
     */
    private boolean isOmSetup(final PaymentOptionFilter paymentFilter, final TypeDetails details) {
        return (details.getSetups() != null
                && "OM".equalsIgnoreCase(details.getSetups().getType())
                && canSetup(paymentFilter, details));
    }

    /**
     * Matches the upi_intent and upi_account subGroups case-insensitively. This decides whether
     * the add-more entry receives the instrument's attributes.
     */
    private boolean isUpiSetup(final TypeDetails details) {
        return details.getSetups() != null && details.getSetups().getSubGroup() != null &&
                ("upi_intent".equalsIgnoreCase(details.getSetups().getSubGroup()) ||
                        "upi_account".equalsIgnoreCase(details.getSetups().getSubGroup()));
    }

    private boolean isUpiAccountSetup(final TypeDetails details) {
        return details.getSetups() != null && details.getSetups().getSubGroup() != null &&
                ("upi_account".equalsIgnoreCase(details.getSetups().getSubGroup()));
    }

    /**
     * Builds multi-line rich text. Each upper line goes through the text_with_bullet template and
     * is coloured black-54. An optional ldText line is added the same way, in green. The last
     * character of the combined text is then removed.
     */
    private SpannableStringBuilder buildBulletText(final List<String> upperLines,
                                                   final String ldText) {
        final SpannableStringBuilder string = new SpannableStringBuilder();
        final int black = ContextCompat.getColor(context, R.color.dk_black_54);
        for (String line : upperLines) {
            final String br = Phrase.from(context, R.string.text_with_bullet)
                    .put("arg_one", line).format().toString();
            final SpannableString spannable = new SpannableString(br);
            // Each span covers the whole formatted bullet, so the colour does not bleed into the
            // next line when the strings are appended.
            spannable.setSpan(new ForegroundColorSpan(black), 0, br.length(), 0);
            string.append(spannable);
        }
        // An empty ldText adds no green line.
        if (ObjectsUtils.isNotEmpty(ldText)) {
            final int green = ContextCompat.getColor(context, R.color.dk_green);
            final String br = Phrase.from(context, R.string.text_with_bullet)
                    .put("arg_one", ldText).format().toString();
            final SpannableString spannable = new SpannableString(br);
            spannable.setSpan(new ForegroundColorSpan(green), 0, br.length(), 0);
            string.append(spannable);
        }
        // With no lines and no ldText the builder stays empty and nothing is deleted, so an empty
        // result is returned safely.
        if (string.length() > 0) {
            string.delete(string.length() - 1, string.length());
            // With exactly one upper line and no green line, the first character is removed too.
            // Example: a single bullet "xAy" is returned as "A".
            if (upperLines.size() == 1 && TextUtils.isEmpty(ldText))
                string.delete(0, 1);
        }

        return string;
    }

    /**
     * Needs a setup block that allows setup. A null filter counts as passing the non-trusted
     * check.
     */
    private boolean canSetup(final PaymentOptionFilter paymentFilter, final TypeDetails details) {
        return details.getSetups() != null &&
                details.getSetups().getAllowSetup() && (paymentFilter == null || paymentFilter.matchesNonTrusted(details));
    }

    /**
     * Requires canAddMore on the properties and a setup availability rule whose currency list
     * contains the session's launch currency code. A null launch currency code gives false. The
     * result depends only on details and session state.
     */
    private boolean isAvailableInLaunchCurrency(TypeDetails details, Instrument instrument) {
        return (details.getProperty() != null && details.getProperty().getCanAddMore()
                && details.getSetups() != null
                && details.getSetups().getAvailabilityRule() != null
                && appConfig.getLaunchCurrencyCode() != null
                && details.getSetups().getAvailabilityRule().getCurrency() != null &&
                details.getSetups().getAvailabilityRule().getCurrency().contains(appConfig.getLaunchCurrencyCode()));
    }

    /**
     * A null instrument counts as visible. When OM is not allowed, an instrument with null
     * attributes or type OM is hidden. When OM is allowed, every instrument is visible.
     */
    private boolean isVisibleInstrument(final boolean allowOm, Instrument instrument) {
        return instrument == null
                || !(((instrument.attributes == null) || "OM".equalsIgnoreCase(instrument.attributes.type)) && !allowOm);
    }

    /**
     * Builds the checkout list. First come visible instruments (some disabled), then an optional
     * wallets summary, then an untitled separator, then add-more and setup entries. Items marked
     * authpending or lacking a type are skipped. Third-party wallets can be pulled out into one
     * summary, and non-trusted bullets and CTAs are applied per item.
     */
    public List<InstrumentItem> getCheckoutPaymentOptions(final InstrumentFilter filter,
                                                          final PaymentOptionFilter paymentFilter,
                                                          final boolean collectHidden,
                                                          final boolean allowOm,
                                                          final boolean checkNonTrusted,
                                                          final boolean isNonTrusted,
                                                          final boolean hasDropLocationSet,
                                                          final String nonTrustedText,
                                                          final String country) {
        final List<InstrumentItem> done = new ArrayList<>();
        final List<InstrumentItem> setupList = new ArrayList<>();
        final PaymentResponse paymentDetails = appConfig.getPaymentDetails();
        // A shallow copy of the session map, so removing hidden wallets below never changes the
        // session's own map.
        HashMap<String, Instrument> instruments = paymentDetails != null && paymentDetails.instruments != null
                ? new HashMap<>(paymentDetails.instruments) : null;
        HashMap<String, Instrument> offeredInstruments = null;
        // offeredInstruments is taken from the full copy before instruments is narrowed to the
        // matching ones. Both come from the same starting map.
        if (filter != null) {
            offeredInstruments = filter.filterNotMatching(instruments);
            instruments = filter.filterMatching(instruments);
        }

        // Instruments that are folded into a single wallets summary entry
        final HashMap<String, Instrument> hiddenInstrument = InstrumentFilter
                .builder()
                .withContext(EntryPoint.all)
                .withThirdPartyWallet(true)
                .build()
                .filterMatching(paymentDetails != null ? paymentDetails.instruments : null);

        // Collects instruments taken out for the wallets summary. It is also searched by
        // hasInstrumentOfType to decide whether a type still gets its add-more entry.
        final ArrayList<Instrument> done1 = new ArrayList<>();
        final ArrayList<PaymentType2> typesList = getPaymentTypes();
        // canShowHiddenInstruments becomes true once any wallet is moved into done1. The two card
        // flags record whether a card or prepaid card add-more or setup entry was added; that
        // decides whether the card message suppresses the separator.
        boolean canShowHiddenInstruments = false;
        boolean isCardSetupHidden = false;
        boolean isCardAddMoreHidden = false;
        if (ObjectsUtils.isNotEmptyList(typesList))
            for (PaymentType2 type : typesList) {
                if (!ObjectsUtils.isNotEmptyList(type.getTypeDetails()))
                    continue;
                for (TypeDetails typeDetails : type.getTypeDetails()) {
                    if (paymentFilter != null && !isSelectable(paymentFilter, typeDetails))
                        continue;
                    final List<String> instrumentIds = typeDetails.getInstrumentIds();
                    if (ObjectsUtils.isNotEmptyList(instrumentIds)) {
                        Instrument instrument = null;
                        boolean hasInstruments = false;
                        for (String id : instrumentIds) {
                            instrument = (instruments != null) ?
                                    instruments.get(id) : null;
                            // Instruments still awaiting authorisation are left out entirely. They
                            // neither count as present for the add-more decision nor appear
                            // disabled.
                            if (instrument == null || instrument.attributes == null
                                    || instrument.attributes.type == null
                                    || "authpending".equalsIgnoreCase(instrument.attributes.status))
                                continue;

                            // Removing the id from the working map means that if the same id is
                            // listed under another type detail, it is not found there and is not
                            // collected twice.
                            if (collectHidden && hiddenInstrument != null && hiddenInstrument.containsKey(id)) {
                                final Instrument removed = instruments != null ?
                                        instruments.remove(id) : null;
                                if (removed != null) {
                                    done1.add(removed);
                                    canShowHiddenInstruments = true;
                                }
                                continue;
                            }
                            hasInstruments = true;
                            instrument.instrumentId = id;

                            // OM is disabled rather than dropped when OM is not allowed. Ids in
                            // offeredInstruments are also shown disabled.
                            boolean isDisabled = ("OM".equalsIgnoreCase(instrument.attributes.type) && !allowOm) ||
                                    (offeredInstruments != null && offeredInstruments.containsKey(id));
                            final InstrumentItem item = InstrumentsFactory.createWithDisabled(instrument, isDisabled);
                            if (item != null) {
                                done.add(item);
                                switch (instrument.attributes.type.toUpperCase()) {
                                    case "CORP": {
                                        String corpBalance;
                                        if (!TextUtils.isEmpty((corpBalance = userProfile.getOlaCorpBalance()))
                                                && userProfile.isShowCorpBalance()
                                                && done.get(done.size() - 1).mInstrument.attributes != null) {
                                            item.title = item.compactTitle =
                                                    Phrase.from(context, R.string.corp_wallet_balance)
                                                            .put("arg_one", done.get(done.size() - 1).mInstrument.attributes.compactLabel)
                                                            .put("arg_two", corpBalance)
                                                            .format().toString();
                                        }
                                        break;
                                    }
                                    case "OM": {
                                        item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string),
                                                instrument.attributes.title, String.valueOf(userProfile.getOlaBalance()));
                                        // A disallowed OM item shows the caller's nonTrustedText
                                        // as its subtitle. applyNonTrustedState below may still
                                        // override other fields.
                                        if (!allowOm) {
                                            item.subTitle = nonTrustedText;
                                        }
                                        break;
                                    }

                                    case "OLA_CREDIT": {
                                        item.title = item.compactTitle = String.format(context.getString(R.string.string_rs_string),
                                                instrument.attributes.title, String.valueOf(userProfile.getOlaCreditBalance()));
                                        break;
                                    }

                                }
                                // Runs after the title switch, so non-trusted bullets and CTA sit
                                // on top of the balance-formatted titles.
                                applyNonTrustedState(instrument.attributes, item, checkNonTrusted, isNonTrusted,
                                        hasDropLocationSet, country);
                            }
                        }

                        // After the loop, instrument holds the value looked up for the last id,
                        // which may be null or a skipped or hidden one. The add-more entry is
                        // offered if any instrument was shown, or if a hidden wallet of the
                        // setup's type went into the summary.
                        if (hasInstruments || hasInstrumentOfType(typeDetails.getSetups() != null ?
                                typeDetails.getSetups().getType() : null, done1)) {
                            if (typeDetails.getSetups() != null
                                    && typeDetails.getProperty() != null && typeDetails.getProperty().getCanAddMore()) {
                                // UPI add-more entries take the last instrument's attributes,
                                // giving them its package name, bank IFSC and subtitle as account
                                // number.
                                if (isUpiSetup(typeDetails) && ObjectsUtils.isNotNull(instrument) && ObjectsUtils.isNotNull(instrument.attributes)) {
                                    setupList.add(buildSetupInstrument(typeDetails.getSetups(), typeDetails.getProperty(), instrument.attributes));
                                } else {
                                    // Without a subGroup buildSetupInstrument would have no type.
                                    // isVisibleInstrument prevents an OM add-more entry when OM is
                                    // not allowed.
                                    if (typeDetails.getSetups().getSubGroup() != null && isVisibleInstrument(allowOm, instrument)) {
                                        setupList.add(buildSetupInstrument(typeDetails.getSetups(), typeDetails.getProperty(), null));
                                    }
                                }
                                // Flagged whenever the detail's setup is a card type and
                                // canAddMore holds, even if no entry was added because subGroup
                                // was null.
                                if ("CARD".equalsIgnoreCase(typeDetails.getSetups().getType()) ||
                                        "PREPAID_CARD".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                    isCardAddMoreHidden = true;
                                }
                            }

                        } else {
                            // A type whose ids all resolved to nothing, or to authpending entries,
                            // falls back to a first-time setup option. Passing 2 turns an
                            // OLA_CREDIT setup into ACTIVATE_OC.
                            if (typeDetails.getSetups() != null && canSetup(paymentFilter, typeDetails)) {
                                final InstrumentItem item = buildSetupOption(typeDetails.getSetups(), typeDetails.getProperty(), 2);
                                if (item != null) {
                                    setupList.add(item);
                                    if ("CARD".equalsIgnoreCase(typeDetails.getSetups().getType()) ||
                                            "PREPAID_CARD".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                        isCardSetupHidden = true;
                                    }
                                }
                            }
                        }
                    } else if (typeDetails.getProperty() != null && typeDetails.getSetups() != null
                            && typeDetails.getSetups().getSubGroup() != null && isOmSetup(paymentFilter, typeDetails)) {
                        // Types with no instrument ids and an OM setup get the add-more style
                        // entry instead of a first-time setup option.
                        setupList.add(buildSetupInstrument(typeDetails.getSetups(),
                                typeDetails.getProperty(), null));
                    } else if (typeDetails.getSetups() != null &&
                            canSetup(paymentFilter, typeDetails)) {

                        // Any other setup-capable type without instruments gets a first-time setup
                        // option, flagged for cards as in the branch above.
                        final InstrumentItem item = buildSetupOption(typeDetails.getSetups(), typeDetails.getProperty(), 2);
                        if (item != null) {
                            setupList.add(item);
                            if ("CARD".equalsIgnoreCase(typeDetails.getSetups().getType()) ||
                                    "PREPAID_CARD".equalsIgnoreCase(typeDetails.getSetups().getType())) {
                                isCardSetupHidden = true;
                            }
                        }
                    }
                }
            }

        // The card message counts only when a card or prepaid card entry was actually added to the
        // setup list. Its presence removes the separator between instruments and setups.
        final String cardMessage = getCardMessageText();
        final boolean isMessageRequired = ObjectsUtils.isNotEmpty(cardMessage) &&
                (isCardAddMoreHidden || isCardSetupHidden);

        // The summary is placed after every regular instrument and before the separator and setup
        // entries.
        if (canShowHiddenInstruments) {
            final InstrumentItem item = buildWalletSummary(done1);
            if (item != null)
                done.add(item);
        }
        List<InstrumentItem> finalList = new ArrayList<>();
        finalList.addAll(done);

        // The untitled separator is added only when both sides are non-empty and no card message
        // applies.
        if (!isMessageRequired && ObjectsUtils.isNotEmptyList(done) && ObjectsUtils.isNotEmptyList(setupList)) {
            finalList.add(new TitledPaymentItem(null));
        }

        finalList.addAll(setupList);
        return finalList;
    }

    /**
     * Stores the application context so the singleton never holds an Activity. The context passed
     * on later calls is ignored.
     */
    public static PaymentOptionsManager getInstance(final Context context) {
        if (instance == null)
            return instance = new PaymentOptionsManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Builds a picker list from the given response rather than the session. In strip mode inactive
     * single-wallet instruments are held back and replaced by their setup option. The result may
     * be reorganised by the repository's segmentation, and gets an offer strip at the top and an
     * "add payment methods" section at the end when these apply.
     */
    public List<InstrumentItem> getPaymentOptions(final InstrumentFilter filter,
                                                  final PaymentOptionFilter paymentFilter,
                                                  PaymentResponse paymentResponse,
                                                  boolean isStrip) {
        List<InstrumentItem> instrumentItems1 = new ArrayList<>();
        List<InstrumentItem> setupList = new ArrayList<>();
        ArrayList<String> singleWalletInstruments = new ArrayList<>();
        HashMap<String, Boolean> disAvailableSingleWallets = new HashMap<>();
        // A null response leaves both types and instruments null, so the result holds at most the
        // repository-driven part (with null segment inputs) and no setups.
        ArrayList<PaymentType2> typesList = paymentResponse != null ?
                paymentResponse.paymentsTypes : null;
        HashMap<String, Instrument> instruments = paymentResponse != null ? paymentResponse.instruments : null;
        // The response's single-wallet list is read only when a filter is given. Without a filter,
        // singleWalletInstruments stays the empty list created above, so the default types below
        // are not used.
        if (filter != null && paymentResponse != null) {
            instruments = filter.filterMatching(instruments);
            singleWalletInstruments = paymentResponse.singleWalletInstruments;
        }

        // Falls back to WalletBalanceHelper's default types only when a filtered response has no
        // single-wallet list.
        if (singleWalletInstruments == null)
            singleWalletInstruments = new ArrayList<>(WalletBalanceHelper.Companion.getDefaultInstrumentTypes());

        if (typesList != null)
            for (PaymentType2 type : typesList) {
                if (!ObjectsUtils.isNotEmptyList(type.getTypeDetails()))
                    continue;
                for (TypeDetails typeDetails : type.getTypeDetails()) {
                    if (paymentFilter != null && !isSelectable(paymentFilter, typeDetails))
                        continue;
                    List<String> instrumentIds = typeDetails.getInstrumentIds();
                    if (ObjectsUtils.isNotEmptyList(instrumentIds)) {
                        Instrument instrument = null;
                        // added counts typed instruments found for this detail, even if the
                        // factory then returns null. It decides between add-more and first-time
                        // setup below.
                        int added = 0;
                        for (String id : instrumentIds) {
                            instrument = instruments != null ? instruments.get(id) : null;
                            if (instrument != null && instrument.attributes != null &&
                                    instrument.attributes.type != null) {
                                instrument.instrumentId = id;
                                added++;
                                InstrumentItem item = InstrumentsFactory.create(instrument);
                                if (item != null) {
                                    item.isActive = instrument.isActive;
                                    item.inActiveText = instrument.inActiveText;
                                    // The wallet balance comes from the item's instrument and may
                                    // be null. The OM case checks for null, while OLA_CREDIT and
                                    // the wallet cases format it directly.
                                    final Long balance = item.mInstrument.walletBalance;
                                    switch (instrument.attributes.type.toUpperCase()) {
                                        case "CORP": {
                                            String corpBalance;
                                            if (!TextUtils.isEmpty((corpBalance = userProfile.getOlaCorpBalance())) &&
                                                    userProfile.isShowCorpBalance()) {
                                                item.subTitle =
                                                        Phrase.from(context, R.string.corp_wallet_balance)
                                                                .put("arg_one", instrument.attributes.subTitle)
                                                                .put("arg_two", corpBalance)
                                                                .format().toString();
                                            }
                                            break;
                                        }
                                        case "OLA_CREDIT": {
                                            item.subTitle = String.format(context.getString(R.string.string_rs_string),
                                                    instrument.attributes.subTitle, String.valueOf(balance));
                                            // When the OLA_CREDIT or OM add-more setup is
                                            // available in the launch currency, its title is used
                                            // as the item's CTA. That is why the add-more block
                                            // after the loop excludes these two setup types.
                                            if ((typeDetails.getSetups() != null
                                                    && typeDetails.getSetups().getSubGroup() != null
                                                    && typeDetails.getProperty() != null)
                                                    && isAvailableInLaunchCurrency(typeDetails, instrument)) {

                                                InstrumentItem instrumentItem = buildSetupInstrument
                                                        (typeDetails.getSetups(), typeDetails.getProperty(), null);

                                                item.ctaText = instrumentItem != null && instrumentItem.title != null
                                                        ? instrumentItem.title.toString() : null;
                                            }
                                            break;
                                        }
                                        // OM extends the factory-made subtitle with the balance,
                                        // whereas OLA_CREDIT builds its subtitle from the
                                        // attributes' subtitle.
                                        case "OM": {
                                            if (balance != null) {
                                                item.subTitle = String.format(context.getString(R.string.string_rs_string),
                                                        item.subTitle, String.valueOf(balance));
                                            }
                                            if ((typeDetails.getSetups() != null
                                                    && typeDetails.getSetups().getSubGroup() != null
                                                    && typeDetails.getProperty() != null)
                                                    && isAvailableInLaunchCurrency(typeDetails, instrument)) {
                                                InstrumentItem instrumentItem = buildSetupInstrument
                                                        (typeDetails.getSetups(), typeDetails.getProperty(), null);
                                                item.ctaText = instrumentItem != null && instrumentItem.title != null
                                                        ? instrumentItem.title.toString() : null;
                                            }
                                            break;
                                        }
                                        // The cast relies on InstrumentsFactory producing a
                                        // UpiAccountItem for this type. The setup block is
                                        // attached only when the detail's subGroup is upi_account.
                                        case "UPI_ACCOUNT": {
                                            if (isUpiAccountSetup(typeDetails))
                                                ((UpiAccountItem) item).updateSetupBlock(typeDetails.getSetups());
                                            break;
                                        }
                                        // PAYTM_WALLET, PHONEPE_WALLET and AMAZONPAY_WALLET append
                                        // the balance to the item subtitle and log the result for
                                        // debugging. UPI_INTENT only logs.
                                        case "PAYTM_WALLET": {
                                            item.subTitle = String.format(context.getString(R.string.string_rs_string),
                                                    item.subTitle, String.valueOf(balance));
                                            DebugLogKt.logCardDebug(instrument.attributes.type.toUpperCase() + "  " + item.subTitle);
                                            break;
                                        }
                                        case "PHONEPE_WALLET": {
                                            item.subTitle = String.format(context.getString(R.string.string_rs_string),
                                                    item.subTitle, String.valueOf(balance));
                                            DebugLogKt.logCardDebug(instrument.attributes.type.toUpperCase() + "  " + item.subTitle);
                                            break;
                                        }
                                        case "AMAZONPAY_WALLET": {
                                            item.subTitle = String.format(context.getString(R.string.string_rs_string),
                                                    item.subTitle, String.valueOf(balance));
                                            DebugLogKt.logCardDebug(instrument.attributes.type.toUpperCase() + "  " + item.subTitle);
                                            break;
                                        }
                                        case "UPI_INTENT": {
                                            DebugLogKt.logCardDebug(instrument.attributes.type.toUpperCase() + "  " + item.subTitle);
                                            break;
                                        }
                                    }

                                    // Outside strip mode every item is listed. In strip mode cash
                                    // is always listed, and single-wallet types, matched in lower
                                    // case, are listed only when active.
                                    if (isStrip && "CASH".equalsIgnoreCase(instrument.attributes.type.toUpperCase())) {
                                        instrumentItems1.add(item);
                                    } else if (isStrip &&
                                            singleWalletInstruments.contains(instrument.attributes.type.toLowerCase())) {
                                        if (instrument.isActive) {
                                            instrumentItems1.add(item);
                                        } else {
                                            // An inactive single wallet is recorded under its
                                            // lower-cased type so that the loop for its type
                                            // detail can offer a setup option in its place.
                                            disAvailableSingleWallets.put(instrument.attributes.type.toLowerCase(), true);
                                        }
                                    } else {
                                        instrumentItems1.add(item);
                                    }
                                }
                            }
                        }
                        // Add-more entries are built only for setup types other than OM and
                        // OLA_CREDIT, and only when the setup is available in the launch currency.
                        if (added > 0) {
                            if ((typeDetails.getSetups() != null
                                    && typeDetails.getSetups().getType() != null
                                    && !typeDetails.getSetups().getType().equalsIgnoreCase("OM")
                                    && !typeDetails.getSetups().getType().equalsIgnoreCase("OLA_CREDIT")
                                    && typeDetails.getSetups().getSubGroup() != null
                                    && typeDetails.getProperty() != null)
                                    && isAvailableInLaunchCurrency(typeDetails, instrument)) {
                                if (isUpiSetup(typeDetails) && ObjectsUtils.isNotNull(instrument) && ObjectsUtils.isNotNull(instrument.attributes)) {
                                    setupList.add(buildSetupInstrument(typeDetails.getSetups(),
                                            typeDetails.getProperty(), instrument.attributes));
                                } else {
                                    setupList.add(buildSetupInstrument(typeDetails.getSetups(),
                                            typeDetails.getProperty(), null));
                                }
                            } else if (ObjectsUtils.isNotNull(typeDetails.getSetups()) &&
                                    disAvailableSingleWallets.containsKey(typeDetails.getSetups().getType())) {
                                // This entry replaces an inactive single wallet held back in strip
                                // mode. The lookup uses the setup's type exactly as stored,
                                // against the lower-cased keys recorded above.
                                InstrumentItem instrumentItem = buildSetupOption(typeDetails.getSetups(),
                                        typeDetails.getProperty(), 1);
                                if (instrumentItem != null)
                                    setupList.add(instrumentItem);
                                // Removing the key ensures a second detail with the same setup
                                // type does not add the option again.
                                disAvailableSingleWallets.remove(typeDetails.getSetups().getType());
                            }
                        } else {
                            // Every listed id was missing or untyped, so the type is treated as
                            // not set up yet.
                            if (canSetup(paymentFilter, typeDetails)) {
                                InstrumentItem instrumentItem = buildSetupOption(typeDetails.getSetups(),
                                        typeDetails.getProperty(), 1);
                                if (instrumentItem != null)
                                    setupList.add(instrumentItem);
                            }
                        }
                    } else {
                        // Types with no ids get a setup option. A UPI account option also receives
                        // its setup block so it can render the setup details.
                        if (canSetup(paymentFilter, typeDetails)) {
                            InstrumentItem instrumentItem = buildSetupOption(typeDetails.getSetups(),
                                    typeDetails.getProperty(), 1);
                            if (instrumentItem != null) {
                                if (isUpiAccountSetup(typeDetails))
                                    ((UpiAccountItem) instrumentItem).updateSetupBlock(typeDetails.getSetups());
                                setupList.add(instrumentItem);
                            }
                        }
                    }
                }
            }

        List<InstrumentItem> finalList = new ArrayList<>();
        boolean wantToAddPaymentMethod = false;

        // Segmentation comes from the repository's latest live instrument response, not from the
        // paymentResponse argument. It is applied only when that list is non-empty.
        final InstrumentListResponse response = BookingRepository.getInstance()
                .getInstrumentsLive().getValue();
        if (ObjectsUtils.isNotNull(response)
                && ObjectsUtils.isNotNull(response.paymentResponse)
                && ObjectsUtils.isNotEmptyList(response.paymentResponse.segmentationList)) {

            finalList = mergeSegments(instrumentItems1, response.paymentResponse.segmentationList,
                    setupList);
            // If any segment carries its own setup list, the trailing "add payment methods"
            // section below is skipped, because the segments cover it.
            wantToAddPaymentMethod = response.paymentResponse.segmentationList.stream()
                    .anyMatch(segmentType -> ObjectsUtils.isNotEmptyList(segmentType.getSetupList()));
        } else {
            finalList.addAll(instrumentItems1);
        }

        // The offer strip entry is inserted at index 0, ahead of everything else, including
        // segmented content.
        if (ObjectsUtils.isNotNull(paymentResponse) && ObjectsUtils.isNotNull(paymentResponse.offerStrip)) {
            finalList.add(0, new OfferPaymentMode());
        }

        // The header plus the collected setup entries go last. Without segmentation this applies
        // whenever setups exist.
        if (setupList.size() > 0 && !wantToAddPaymentMethod) {
            finalList.add(new TitledPaymentItem(context.getString(R.string.add_payment_methods)));
            finalList.addAll(setupList);
        }

        return finalList;
    }
}
