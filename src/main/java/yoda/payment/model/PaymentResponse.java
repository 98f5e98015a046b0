/*
 * Holds the payments reply as Gson maps it from JSON, and PaymentResponse$$Parcelable copies it
 * field by field into a Parcel. It carries offers, segmentation, payment types, wallet
 * instruments, disclaimer data, customer attributes and two flags.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.payment.CustomerAttributes;
import com.lorvinor.customer.payments.models.DisclaimerTextsData;
import com.lorvinor.customer.payments.models.EnableDisclaimerText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PaymentResponse {
    @SerializedName("offer_list")
    public List<PaymentOffer> offers;
    @SerializedName("segmentation")
    public ArrayList<SegmentType> segmentationList;
    @SerializedName("payment_info")
    public ArrayList<PaymentType2> paymentsTypes;
    @SerializedName("single_wallet_instruments")
    public ArrayList<String> singleWalletInstruments;
    @SerializedName("payment_subtext")
    public String paymentSubtext;
    @SerializedName("disclaimer_texts")
    public HashMap<String, DisclaimerTextsData> disclaimerTexts;
    /**
     * Instruments keyed by string; in a parcel each entry is written as its key, then its
     * Instrument.
     */
    @SerializedName("instrument_list")
    public HashMap<String,Instrument> instruments;
    @SerializedName("customer_attributes")
    public CustomerAttributes customerAttributes;
    @SerializedName("show_disclaimer_text")
    public EnableDisclaimerText enableDisclaimerText;
    /**
     * Primitive flags stay false when the JSON omits them.
     */
    @SerializedName("trusted")
    public boolean trusted;

    @SerializedName("offer_strip")
    public OfferStrip offerStrip;

    @SerializedName("segmentation_for_half_payment_sheet")
    public boolean segmentationHalfPaymentSheet;
}
