/*
 * Carries the payment state that a track-ride card container shows: fare, instruments, selected
 * card, status texts, offers, coins redemption, and flags for split and enabled payment. Instances
 * come only from Builder, whose build hands every collected value to the private constructor by
 * position. Part of the fields are final and fixed after build. The rest stay assignable, so
 * selection, status, offers and config can change on an existing object.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

import com.lorvinor.customer.cards.PaymentOption;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.paymentsreact.appcontract.models.PaymentHandleData;

import java.util.HashMap;
import java.util.List;

import yoda.payment.model.Instrument;
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.models.track.PaymentBlockerResponse;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.PaymentSheetResponse;
import yoda.rearch.models.track.TrackResponseModel;

public class PaymentContainerData extends ContainerData {

    /**
     * Final fields such as this one cannot be reassigned after build, though the objects they
     * point to can still change.
     */
    public final PaymentCardInfo paymentCard;
    public final PaymentSheetResponse paymentInfo;
    /**
     * Defaults to 0 when setFare is never called.
     */
    public final long fare;
    /**
     * The map is stored by reference, so edits made to it after build show here too.
     */
    public final HashMap<String,Instrument> instruments;
    public final String paymentId;
    /**
     * Not final, unlike the texts around it, so the status can be changed on an already built
     * object.
     */
    public String paymentStatus;
    public final String paymentMethodName;
    public final String paymentSubtitle;
    public final String paymentMessage;
    public final TrackRideNavigator.TrackRideActionListener paymentNavigator;
    /**
     * selectedInstrumentId and selectedCard are both assignable and set independently, so nothing
     * here keeps them pointing at the same instrument.
     */
    public  String selectedInstrumentId;
    public final String tokenId;
    public PaymentOption selectedCard;
    public List<TrackResponseModel.DisclaimerSection> paymentOffers;
    public TrackResponseModel.CoinsRedemption coinsRedemption;
    public boolean isPaymentEnabled;
    /**
     * paymentOffer holds a PaymentBlockerResponse, separate from the paymentOffers list of
     * disclaimer sections.
     */
    public PaymentBlockerResponse paymentOffer;
    public boolean isSplitPayment;
    public PaymentHandleData paymentConfig;
    /**
     * A key missing from this map gives null from get, not false. It is a separate map from
     * instruments, and nothing here keeps their keys in step.
     */
    public HashMap<String, Boolean> instrumentEnabled;



    /**
     * Setters store one value each and return the builder, so calls chain in any order. Unset
     * object fields build as null, booleans as false and fare as 0.
     */
    public static class Builder{

        private PaymentCardInfo paymentCard;
        private PaymentSheetResponse paymentInfo;
        private long fare;
        private HashMap<String,Instrument> instruments;
        private String paymentStatus;
        private String paymentId;
        private String paymentMethodName;
        private String paymentSubtitle;
        private String paymentMessage;
        private TrackRideNavigator.TrackRideActionListener paymentNavigator;
        private String selectedInstrumentId;
        private String tokenId;
        private PaymentOption selectedCard;
        private List<TrackResponseModel.DisclaimerSection> paymentOffers;
        TrackResponseModel.CoinsRedemption coinsRedemption;
        private boolean isPaymentEnabled;
        private PaymentBlockerResponse paymentOffer;
        private boolean isSplitPayment;
        private HashMap<String, Boolean> instrumentEnabled;
        private PaymentHandleData paymentConfig;

        public Builder setPaymentConfig(PaymentHandleData paymentConfig){
            this.paymentConfig = paymentConfig;
            return this;
        }

        public Builder setPaymentCard(PaymentCardInfo paymentCard) {
            this.paymentCard = paymentCard;
            return this;
        }


        public Builder setInstruments(HashMap<String,Instrument> instruments){
            this.instruments = instruments;
            return this;
        }

        public Builder setPaymentInfo(PaymentSheetResponse paymentInfo) {
            this.paymentInfo = paymentInfo;
            return this;
        }

        public Builder setPaymentOffers(List<TrackResponseModel.DisclaimerSection> paymentOffers) {
            this.paymentOffers = paymentOffers;
            return this;
        }

        public Builder setPaymentSubtitle(String paymentSubtitle) {
            this.paymentSubtitle = paymentSubtitle;
            return this;
        }

        public Builder setFare(long fare) {
            this.fare = fare;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }
        public Builder setPaymentMethodName(String paymentMethodName){
            this.paymentMethodName = paymentMethodName;
            return this;
        }
        public Builder setPaymentMessage(String paymentMessage) {
            this.paymentMessage = paymentMessage;
            return this;
        }
        public Builder setSelectedInstrumentId(String selectedInstrumentId) {
            this.selectedInstrumentId = selectedInstrumentId;
            return this;
        }
        public Builder setPaymentNavigator(TrackRideNavigator.TrackRideActionListener paymentListener) {
            this.paymentNavigator = paymentListener;
            return this;
        }
        public Builder setTokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }
        public Builder setSelectedCard(PaymentOption selectedCard) {
            this.selectedCard = selectedCard;
            return this;
        }
        public Builder setPaymentStatus(String paymentState){
            this.paymentStatus = paymentState;

            return this;
        }

        public Builder setIsPaymentEnabled(boolean isPaymentEnabled) {
            this.isPaymentEnabled = isPaymentEnabled;
            return this;
        }

        public Builder setPaymentOffer(PaymentBlockerResponse paymentOffer) {
            this.paymentOffer = paymentOffer;
            return this;
        }

        public Builder setIsSplitPayment(boolean isSplitPayment) {
            this.isSplitPayment = isSplitPayment;
            return this;
        }
        public Builder setInstrumentEnabled(HashMap<String, Boolean> enabledInstruments) {
            this.instrumentEnabled = enabledInstruments;
            return this;
        }
        public Builder setCoinsRedemption(TrackResponseModel.CoinsRedemption coinsRedemption) {
            this.coinsRedemption = coinsRedemption;
            return this;
        }

        /**
         * Arguments go by position. paymentStatus, paymentMethodName, paymentSubtitle and
         * paymentMessage are four adjacent Strings, so swapping two still compiles but puts text
         * in the wrong field. Keep this order in step with the constructor.
         */
        public PaymentContainerData build(){
            return new PaymentContainerData(paymentCard,paymentInfo,fare,paymentId,instruments,paymentStatus,paymentMethodName,paymentSubtitle,paymentMessage,paymentNavigator,selectedInstrumentId,selectedCard,tokenId,isSplitPayment,instrumentEnabled,paymentConfig,isPaymentEnabled,paymentOffer,coinsRedemption,paymentOffers);
        }
    }

    /**
     * Private, so build is the only entry point. Each argument is assigned as given, with no null
     * checks and no copying of the maps or list.
     */
    private PaymentContainerData(PaymentCardInfo paymentCard,
                                 PaymentSheetResponse paymentInfo,
                                 long fare,
                                 String paymentId,
                                 HashMap<String,Instrument> instruments,
                                 String paymentStatus,
                                 String paymentMethodName,
                                 String paymentSubtitle,
                                 String paymentMessage,
                                 TrackRideNavigator.TrackRideActionListener paymentNavigator,
                                 String selectedInstrumentId,
                                 PaymentOption selectedCard,
                                 String tokenId,
                                 boolean isSplitPayment,
                                 HashMap<String, Boolean> instrumentEnabled,
                                 PaymentHandleData paymentConfig,
                                 boolean isPaymentEnabled,
                                 PaymentBlockerResponse paymentOffer,
                                 TrackResponseModel.CoinsRedemption coinsRedemption,
                                 List<TrackResponseModel.DisclaimerSection> paymentOffers) {
        this.paymentCard = paymentCard;
        this.paymentInfo = paymentInfo;
        this.fare = fare;
        this.paymentId = paymentId;
        this.instruments = instruments;
        this.paymentMethodName = paymentMethodName;
        this.paymentSubtitle = paymentSubtitle;
        this.paymentMessage = paymentMessage;
        this.selectedInstrumentId = selectedInstrumentId;
        this.paymentNavigator = paymentNavigator;
        this.tokenId = tokenId;
        this.selectedCard = selectedCard;
        this.paymentStatus = paymentStatus;
        this.isSplitPayment = isSplitPayment;
        this.instrumentEnabled = instrumentEnabled;
        this.paymentConfig = paymentConfig;
        this.isPaymentEnabled = isPaymentEnabled;
        this.paymentOffer = paymentOffer;
        this.coinsRedemption = coinsRedemption;
        this.paymentOffers = paymentOffers;
    }
}
