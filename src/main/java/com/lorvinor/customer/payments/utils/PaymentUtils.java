/*
 * Static helpers for the payment screens, keeping no state between calls. They expand the bottom
 * sheet that hosts a view; look up instruments, default-instrument params and change-instrument
 * lists in a PaymentResponse that is either passed in or read from BookingRepository's latest
 * payment result; map brand or instrument-type strings to drawable ids; turn Volley failures into
 * HttpsErrorCodes and show them in a MessageDialog; and scan InstrumentItem lists by type. Brand
 * and instrument-type strings are matched ignoring case.
 */
package com.lorvinor.customer.payments.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.paymentsreact.amazonpaywallet.utils.WalletDimensions;
import com.lorvinor.paymentsreact.paytmwallet.utils.PaytmWalletIconSizes;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentTypeSetup;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.rearch.core.BookingRepository;
import yoda.utils.ObjectsUtils;
import yoda.utils.payment.OlaCreditBrandUtil;

public class PaymentUtils {

    /**
     * Expands without changing the sheet's skip-collapsed setting.
     */
    public static void expandBottomSheet(View view) {
        PaymentUtils.expandBottomSheetWithSkip(view, false);
    }

    /**
     * The view's parent must be the bottom sheet itself, a CoordinatorLayout child with a
     * BottomSheetBehavior, because BottomSheetBehavior.from throws IllegalArgumentException
     * otherwise.
     */
    public static void expandBottomSheetWithSkip(View view, boolean skipCollapsed) {
        // A null view or a parent that is not a View makes the call do nothing.
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null && viewParent instanceof View) {
                View parentView = (View) viewParent;
                BottomSheetBehavior bsBehavior = BottomSheetBehavior.from(parentView);
                // skipCollapsed is only ever switched on here, never back off, so it stays on for
                // that behavior after one call with true.
                if (skipCollapsed) {
                    bsBehavior.setSkipCollapsed(true);
                }
                bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    public static Instrument findInstrument(PaymentResponse payment, String id) {
        HashMap<String, Instrument> map = null;
        if (payment != null) {
            map = payment.instruments;
        }
        Instrument instrument = null;

        // A null response, an empty id or a missing or empty instrument map all give null.
        if (ObjectsUtils.isNotEmpty(id) && map != null && !map.isEmpty()) {
            instrument = map.get(id);
            if (instrument != null) {
                // The id is written onto the object held in the response's own map, so later
                // readers of the same response see it too; getInstrumentId reads this field.
                instrument.instrumentId = id;
            }
        }
        return instrument;
    }

    /**
     * Get the brand icon for payment sheet.
     */
    public static int getBrandIcon(String brand) {
        // A null brand and any brand not listed below keep this placeholder. Example: "visa"
        // becomes "VISA" and gives icr_visa, while "JCB" falls through and gives
        // meru_money_placeholder.
        int ret = R.drawable.meru_money_placeholder;
        if (brand != null) {
            switch (brand.toUpperCase()) {
                case "VISA":
                    ret = R.drawable.icr_visa;
                    break;
                case "MASTERCARD":
                    ret = R.drawable.icr_master;
                    break;
                case "AMEX":
                    ret = R.drawable.icr_amex;
                    break;
                case "MAESTRO":
                    ret = R.drawable.icr_maestro;
                    break;
                case "RUPAY":
                    ret = R.drawable.icr_rupay;
                    break;
                case "DINERS":
                    ret = R.drawable.icr_diners;
                    break;
                case "VPA":
                case "UPI_INTENT":
                    ret = R.drawable.icr_upi_payment;
                    break;
                case "CASH":
                    ret = R.drawable.icr_cash;
                    break;
                case "AMAZONPAY_WALLET":
                    // The three wallet icons come from the payments SDK's size helpers rather than
                    // from local drawables.
                    ret = WalletDimensions.getIcon();
                    break;
                case "PAYTM_WALLET":
                    ret = PaytmWalletIconSizes.getIcon();
                    break;
                case "PHONEPE_WALLET":
                    ret = PhonePeWalletSizes.getIcon();
                    break;
                case "OM":
                case "OLA_MONEY":
                    ret = R.drawable.ic_ola_money_payment_sheet;
                    break;
                case "CORP":
                case "CORPORATE_WALLET":
                case "SHARED_CORPORATE_WALLET":
                    ret = R.drawable.ic_corp_wallet_payment_sheet;
                    break;
                case "OLA_CREDIT":
                    // This type's icon comes from a brand utility, in its medium payment-sheet
                    // style.
                    ret = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
                    break;
            }
        }
        return ret;
    }

    public static int getCardIcon(String brand) {
        // Unknown or missing brands get ic_pay_default here, because setDefault is false.
        return PaymentUtils.getCardIconWithFallback(brand, false);
    }

    public static int getCardIconWithFallback(String brand, boolean setDefault) {
        // Uses the icr_pay_ set of card icons, except AMEX, which shares icr_amex with
        // getBrandIcon. Examples: ("rupay", false) gives icr_pay_rupay, ("JCB", true) gives
        // meru_money_placeholder, and (null, false) gives ic_pay_default.
        int ret = 0;
        if (brand != null) {
            switch (brand.toUpperCase()) {
                case "VISA":
                    ret = R.drawable.icr_pay_visa;
                    break;
                case "MASTERCARD":
                    ret = R.drawable.icr_pay_mastercard;
                    break;
                case "AMEX":
                    ret = R.drawable.icr_amex;
                    break;
                case "MAESTRO":
                    ret = R.drawable.icr_pay_maestro;
                    break;
                case "RUPAY":
                    ret = R.drawable.icr_pay_rupay;
                    break;
                case "DINERS":
                    ret = R.drawable.icr_pay_diners;
                    break;
                default:
                    ret = 0;
            }
        }
        // Unknown or missing brand
        if (ret == 0) {
            ret = setDefault ? R.drawable.meru_money_placeholder : R.drawable.ic_pay_default;
        }
        return ret;
    }

    public static int getCardBrandIcon(String brand) {
        // Card brands and CASH map to the same drawables as in getBrandIcon, but a null or
        // unlisted brand keeps this fixed initial value instead of a placeholder drawable.
        int ret = 2131232061;
        if (brand != null) {
            switch (brand.toUpperCase()) {
                case "VISA":
                    ret = R.drawable.icr_visa;
                    break;
                case "MASTERCARD":
                    ret = R.drawable.icr_master;
                    break;
                case "AMEX":
                    ret = R.drawable.icr_amex;
                    break;
                case "MAESTRO":
                    ret = R.drawable.icr_maestro;
                    break;
                case "RUPAY":
                    ret = R.drawable.icr_rupay;
                    break;
                case "DINERS":
                    ret = R.drawable.icr_diners;
                    break;
                case "CASH":
                    ret = R.drawable.icr_cash;
                    break;
            }
        }
        return ret;
    }

    /**
     * Get the Icon resource id for given instrument type
     *
     * @param instrumentType
     * @return
     */
    public static int getInstrumentIcon(String instrumentType) {
        // A null or unlisted type keeps this fixed initial value, and CASH also returns a fixed
        // number rather than a named drawable; card brands have no case here.
        int ret = 2131232061;
        if (instrumentType != null) {
            switch (instrumentType.toUpperCase()) {
                case "CORP":
                    ret = R.drawable.ic_corp_wallet_payment_sheet;
                    break;
                case "CASH":
                    ret = 2131231987;
                    break;
                case "AMAZONPAY_WALLET":
                    ret = WalletDimensions.getIcon();
                    break;
                case "PAYTM_WALLET":
                    ret = PaytmWalletIconSizes.getIcon();
                    break;
                case "PHONEPE_WALLET":
                    ret = PhonePeWalletSizes.getIcon();
                    break;
                case "VPA":
                case "UPI_INTENT":
                // CHOOSE_UPI_INTENT shares the UPI icon here, while getBrandIcon leaves it on its
                // placeholder.
                case "CHOOSE_UPI_INTENT":
                    ret = R.drawable.icr_upi_payment;
                    break;
                case "OLA_CREDIT":
                    ret = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
                    break;
                case "OM":
                    ret = R.drawable.ic_ola_money_payment_sheet;
                    break;
            }
        }
        return ret;
    }

    /**
     * Finds the first instrument of the first payment type matching the given type
     * and returns its params (profile, id, type, display_name), or null if there is none.
     */
    public static HashMap<String, String> buildDefaultInstrumentParams(String paymentType, String paymentProfile) {
        HashMap<String, String> paymentParams = null;
        // The response is BookingRepository's live payment result, so this returns null until a
        // payment result has arrived. paymentType must be non-null, because equalsIgnoreCase is
        // called on it.
        PaymentResponse paymentResponse = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (paymentResponse != null && paymentResponse.paymentsTypes != null) {
            String typeId = null;
            for (PaymentType2 pt : paymentResponse.paymentsTypes) {
                if (paymentType.equalsIgnoreCase(pt.getType())) {
                    List<TypeDetails> tds = pt.getTypeDetails();
                    if (tds != null && !tds.isEmpty()) {
                        List<String> instrumentIds = tds.get(0).getInstrumentIds();
                        if (instrumentIds != null && instrumentIds.size() > 0) {
                            typeId = instrumentIds.get(0);
                        }
                    }
                    // The loop stops at the first type whose name matches, even when that type has
                    // no instrument ids, so a later type of the same name is never tried.
                    break;
                }
            }
            if (typeId != null) {
                if (paymentResponse.instruments != null) {
                    Instrument in = paymentResponse.instruments.get(typeId);
                    if (in != null) {
                        paymentParams = new HashMap<String, String>();
                        paymentParams.put("profile", paymentProfile);
                        paymentParams.put("id", typeId);
                        // The instrument's attributes are read without a check. Example:
                        // paymentType "cash" matches a type "CASH" whose first detail lists ids
                        // ["c1"]; if instruments holds "c1" with type CASH and an empty title, the
                        // result holds the given profile, id c1, type CASH and an empty
                        // display_name.
                        paymentParams.put("type", in.attributes.type);
                        paymentParams.put("display_name", (ObjectsUtils.isNotEmpty(in.attributes.title)) ? in.attributes.title : "");
                    }

                }
            }

        }
        return paymentParams;
    }

    public static String getInstrumentId(Instrument instrument) {
        // Gives an empty string, not null, when there is no instrument or no id; findInstrument
        // fills this field on the instruments it returns.
        if (instrument != null && ObjectsUtils.isNotEmpty(instrument.instrumentId)) {
            return instrument.instrumentId;
        }
        return "";
    }

    public static List<String> getChangeInstruments2(PaymentResponse paymentResponse, String paymentProfileName) {

        List<String> instruments = null;

        // Payment types and their details are scanned in order, and the first detail whose setups
        // list paymentProfileName among its sub-types and which has a property wins. The sub-type
        // match uses List.contains, so it is exact and case-sensitive.
        if (paymentResponse != null && paymentResponse.paymentsTypes != null && paymentResponse.paymentsTypes.size() > 0) {
            for (PaymentType2 paymentType2 : paymentResponse.paymentsTypes) {
                List<TypeDetails> typeDetails = paymentType2.getTypeDetails();
                if (paymentType2.getTypeDetails() == null)
                    continue;
                for (TypeDetails details : typeDetails) {
                    InstrumentTypeSetup setups = details.getSetups();
                    if (ObjectsUtils.nonNull(setups) && setups.getSubTypes() != null
                            && setups.getSubTypes().contains(paymentProfileName)
                            && ObjectsUtils.nonNull(details.getProperty())) {
                        // The first match ends the search and its list is returned as is, possibly
                        // null; with no match the method returns null.
                        return details.getProperty().getChangeInstruments();
                    }
                }
            }
        }

        return instruments;
    }

    public static void showErrorDialog(HttpsErrorCodes errorCode, MessageDialog messageDialog, Activity activity, boolean finishOnDismiss) {
        // A dialog already on screen is left alone, so a second error replaces neither its message
        // nor its dismiss listener.
        if (messageDialog.isShowing()) {
            return;
        }
        String header = activity.getString(R.string.generic_failure_header);
        String text = activity.getString(R.string.generic_failure_desc);

        // Header and text fall back separately to the generic strings. Example: a code with a
        // header but a null text shows that header above generic_failure_desc.
        if (errorCode != null) {
            if (errorCode.getHeader() != null) {
                header = errorCode.getHeader();
            }
            if (errorCode.getText() != null) {
                text = errorCode.getText();
            }
        }

        messageDialog.show(header, text);
        // On dismiss the activity is finished only when finishOnDismiss was true and an activity
        // was given.
        messageDialog.setDismissListener(() -> finishIfRequested(finishOnDismiss, activity));
    }

    private static void finishIfRequested(boolean finishOnDismiss, Activity activity) {
        if (finishOnDismiss && activity != null) {
            activity.finish();
        }
    }

    public static HttpsErrorCodes parseHttpsErrorCodes(Throwable throwable) {
        if (throwable != null
                && throwable instanceof VolleyError
                && ((VolleyError) throwable).networkResponse != null
                && ((VolleyError) throwable).networkResponse.data != null) {
            // The body is decoded with the platform default charset before Gson parses it.
            String json = new String(((VolleyError) throwable).networkResponse.data, Charset.defaultCharset());
            try {
                return new Gson().fromJson(json, HttpsErrorCodes.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and ends in null, the same result as a non-Volley error
                // or a response without a body.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static HttpsErrorCodes getErrorCodes(Throwable throwable) {
        // Same result as parseHttpsErrorCodes.
        return parseHttpsErrorCodes(throwable);
    }

    /** Shows a failed request's error (see showErrorDialog). */
    public static void handleError(HttpsErrorCodes errorCode, MessageDialog messageDialog, Activity activity, boolean finishOnDismiss) {
        // Same as showErrorDialog, including its early return while the dialog is showing.
        showErrorDialog(errorCode, messageDialog, activity, finishOnDismiss);
    }

    /** The body of a failed request's answer, or null when it has none. */
    public static String getErrorBody(Throwable throwable) {
        if (throwable instanceof VolleyError && ((VolleyError) throwable).networkResponse != null
                && ((VolleyError) throwable).networkResponse.data != null) {
            // Decoded with the default charset like parseHttpsErrorCodes, but returned raw without
            // any JSON parsing.
            return new String(((VolleyError) throwable).networkResponse.data, Charset.defaultCharset());
        }
        return null;
    }

    public static String getErrorMessage(Throwable throwable) {
        // A null throwable gives null, and so can a throwable that carries no message.
        return throwable == null ? null : throwable.getMessage();
    }

    /** The failure log's details of a failed call: its reason and the server's error. */
    public static HashMap<String, String> errorParams(String reason, HttpsErrorCodes errorCodes) {
        // Returns whatever ErrorMapper.toDisplayMessage builds from the reason and the error
        // codes.
        return com.lorvinor.customer.paymentflow.helpers.ErrorMapper.toDisplayMessage(reason, errorCodes);
    }

    public static HashMap<String, String> errorParamsForCode(String statusCode, String text) {
        // Delegates to ErrorMapper.buildErrorText with the status code and text unchanged.
        return com.lorvinor.customer.paymentflow.helpers.ErrorMapper.buildErrorText(statusCode, text);
    }

    /** The payment type whose setups add cards, or null when the payment details offer none. */
    public static PaymentType2 getCardDetails(PaymentResponse paymentResponse) {
        if (paymentResponse == null || paymentResponse.paymentsTypes == null) {
            return null;
        }
        for (PaymentType2 paymentType : paymentResponse.paymentsTypes) {
            // Types without details are skipped rather than ending the search; among the rest the
            // first type with any CARD setup, in any case, is returned.
            if (paymentType.getTypeDetails() == null) {
                continue;
            }
            for (TypeDetails details : paymentType.getTypeDetails()) {
                if (details.getSetups() != null && "CARD".equalsIgnoreCase(details.getSetups().getType())) {
                    return paymentType;
                }
            }
        }
        return null;
    }

    /** The fields an add-card flow asks for, from its comma-separated list (e.g. "CARD_HOLDER_NAME,ZIP_CODE"). */
    public static java.util.ArrayList<String> parseFields(String fields) {
        // Always returns a new list, empty for null or blank input. Entries are trimmed and
        // upper-cased, blank ones dropped, order and duplicates kept. Example: " card_holder_name,
        // ,zip_code" gives CARD_HOLDER_NAME then ZIP_CODE.
        java.util.ArrayList<String> result = new java.util.ArrayList<>();
        if (fields != null) {
            for (String field : fields.split(",")) {
                if (!field.trim().isEmpty()) {
                    result.add(field.trim().toUpperCase());
                }
            }
        }
        return result;
    }

    /** Whether the list holds an instrument of the type given (ignoring case). */
    public static boolean containsType(List<InstrumentItem> items, String type) {
        if (items != null) {
            for (InstrumentItem item : items) {
                // Null items and items without an instrument or attributes never match; the first
                // match ends the scan.
                if (isOfType(item, type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the list holds a card, debit/credit or prepaid. */
    public static boolean hasCards(List<InstrumentItem> items) {
        // Runs two separate passes over the list, one per card type.
        return containsType(items, "CARD") || containsType(items, "PREPAID_CARD");
    }

    /**
     * Whether the list offers setting up an instrument of the type given (a setup row of that
     * type) that its availability rule allows in the currency given; a rule without currencies
     * allows any.
     */
    public static boolean isSetupAllowed(List<InstrumentItem> items, String type, String currency) {
        if (items != null) {
            for (InstrumentItem item : items) {
                // Only setup rows of the type count; a non-setup row of the same type is skipped.
                if (item != null && item.isSetup() && isOfType(item, type)) {
                    AvailabilityRule rule = item.mInstrument.availabilityRule;
                    List<String> currencies = rule != null ? rule.getCurrency() : null;
                    // The currency is matched exactly. Example: a rule listing only "INR" rejects
                    // currency "USD" and the loop moves on, while a later matching setup row with
                    // no rule returns true.
                    if (currencies == null || currencies.isEmpty() || currencies.contains(currency)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isOfType(InstrumentItem item, String type) {
        // Null-safe at every level, and a null type never matches; the type comparison ignores
        // case.
        return item != null && item.mInstrument != null && item.mInstrument.attributes != null
                && type != null && type.equalsIgnoreCase(item.mInstrument.attributes.type);
    }
}
