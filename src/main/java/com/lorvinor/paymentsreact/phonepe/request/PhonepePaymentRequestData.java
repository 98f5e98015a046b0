package com.lorvinor.paymentsreact.phonepe.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request data for a PhonePe payment, passed between components as a Parcelable. Every value
 * except paymentFlag is kept as a string exactly as given. Nothing here parses or checks the
 * values, so any field may be null.
 */
public final class PhonepePaymentRequestData implements Parcelable {

    /**
     * Rebuilds instances from a parcel for the Android Parcelable mechanism. The private
     * constructor leaves CREATOR as the only instance.
     */
    public static final class Creator implements Parcelable.Creator<PhonepePaymentRequestData> {
        private Creator() {
        }

        @Override
        public PhonepePaymentRequestData createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which owns the read order.
            return new PhonepePaymentRequestData(parcel);
        }

        @Override
        public PhonepePaymentRequestData[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new PhonepePaymentRequestData[size];
        }
    }

    /**
     * Android looks this field up by the exact name CREATOR when unparceling, so it must stay
     * public, static and named as it is.
     */
    public static final Creator CREATOR = new Creator();

    /**
     * The declaration order here is alphabetical and has no effect on the parcel layout. Only the
     * read and write sequences below define that layout.
     */
    private String amount;
    private String attributes;
    private String authId;
    private String bookingId;
    private String carCategory;
    private String cardAttributes;
    private String currencyCode;
    private String cvv;
    private String extraDataOne;
    private String extraDataTwo;
    private String feedbackResponse;
    private String instrumentId;
    private String instrumentType;
    private String insufficientHeader;
    private String mobileNumber;
    /**
     * Stored as an int and exposed as a boolean through isPaymentFlag.
     */
    private int paymentFlag;
    private String rideAmount;
    private String rechargeTimerConfig;
    private String requestUrl;
    private String source;
    private String userId;
    private String version;
    private String walletBalance;

    /**
     * Leaves every string null and paymentFlag 0. The Builder and the Parcel constructor fill the
     * fields in afterwards.
     */
    public PhonepePaymentRequestData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: 22 strings, with one int
     * between amount and mobileNumber. Any reorder, insertion or removal must be made in both
     * places. Otherwise later values land in the wrong fields, or reading runs past the written
     * data.
     */
    public PhonepePaymentRequestData(Parcel parcel) {
        this();
        instrumentType = parcel.readString();
        instrumentId = parcel.readString();
        bookingId = parcel.readString();
        carCategory = parcel.readString();
        authId = parcel.readString();
        version = parcel.readString();
        currencyCode = parcel.readString();
        userId = parcel.readString();
        extraDataOne = parcel.readString();
        extraDataTwo = parcel.readString();
        source = parcel.readString();
        requestUrl = parcel.readString();
        feedbackResponse = parcel.readString();
        cardAttributes = parcel.readString();
        attributes = parcel.readString();
        cvv = parcel.readString();
        amount = parcel.readString();
        // This is the only non-string value. Reading it with readString would shift every later
        // field.
        paymentFlag = parcel.readInt();
        mobileNumber = parcel.readString();
        walletBalance = parcel.readString();
        rechargeTimerConfig = parcel.readString();
        insufficientHeader = parcel.readString();
        rideAmount = parcel.readString();
    }

    /**
     * Only the exact value 1 counts as set; 0, 2 or -1 all give false.
     */
    public final boolean isPaymentFlag() {
        if (paymentFlag == 1) {
            return true;
        }
        return false;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getAttributes() {
        return this.attributes;
    }

    public final String getAuthId() {
        return this.authId;
    }

    public final String getBookingId() {
        return this.bookingId;
    }

    public final String getCarCategory() {
        return this.carCategory;
    }

    public final String getCardAttributes() {
        return this.cardAttributes;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final String getCvv() {
        return this.cvv;
    }

    public final String getFeedbackResponse() {
        return this.feedbackResponse;
    }

    public final String getInstrumentId() {
        return this.instrumentId;
    }

    public final String getInstrumentType() {
        return this.instrumentType;
    }

    public final String getInsufficientHeader() {
        return this.insufficientHeader;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getExtraDataOne() {
        return extraDataOne;
    }

    public final String getExtraDataTwo() {
        return extraDataTwo;
    }

    public final String getRechargeTimerConfig() {
        return this.rechargeTimerConfig;
    }

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final String getRideAmount() {
        return rideAmount;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getWalletBalance() {
        return this.walletBalance;
    }

    public final void setAmount(String str) {
        this.amount = str;
    }

    public final void setAttributes(String str) {
        this.attributes = str;
    }

    public final void setAuthId(String str) {
        this.authId = str;
    }

    public final void setBookingId(String str) {
        this.bookingId = str;
    }

    public final void setCarCategory(String str) {
        this.carCategory = str;
    }

    public final void setCardAttributes(String str) {
        this.cardAttributes = str;
    }

    public final void setCurrencyCode(String str) {
        this.currencyCode = str;
    }

    public final void setCvv(String str) {
        this.cvv = str;
    }

    public final void setFeedbackResponse(String str) {
        this.feedbackResponse = str;
    }

    public final void setInstrumentId(String str) {
        this.instrumentId = str;
    }

    public final void setInstrumentType(String str) {
        this.instrumentType = str;
    }

    public final void setInsufficientHeader(String str) {
        this.insufficientHeader = str;
    }

    public final void setMobileNumber(String str) {
        this.mobileNumber = str;
    }

    public final void setExtraDataOne(String str) {
        extraDataOne = str;
    }

    public final void setExtraDataTwo(String str) {
        extraDataTwo = str;
    }

    /**
     * Any int is accepted, but only 1 later reads as true in isPaymentFlag.
     */
    public final void setPaymentFlag(int i) {
        this.paymentFlag = i;
    }

    public final void setRechargeTimerConfig(String str) {
        this.rechargeTimerConfig = str;
    }

    public final void setRequestUrl(String str) {
        requestUrl = str;
    }

    public final void setRideAmount(String str) {
        rideAmount = str;
    }

    public final void setSource(String str) {
        this.source = str;
    }

    public final void setUserId(String str) {
        this.userId = str;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final void setWalletBalance(String str) {
        this.walletBalance = str;
    }

    /**
     * The write order must mirror the Parcel constructor. With a null parcel every write is
     * skipped, so nothing is written and no exception is raised.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        if (parcel != null) {
            parcel.writeString(instrumentType);
        }
        if (parcel != null) {
            parcel.writeString(instrumentId);
        }
        if (parcel != null) {
            parcel.writeString(bookingId);
        }
        if (parcel != null) {
            parcel.writeString(carCategory);
        }
        if (parcel != null) {
            parcel.writeString(authId);
        }
        if (parcel != null) {
            parcel.writeString(version);
        }
        if (parcel != null) {
            parcel.writeString(currencyCode);
        }
        if (parcel != null) {
            parcel.writeString(userId);
        }
        if (parcel != null) {
            parcel.writeString(extraDataOne);
        }
        if (parcel != null) {
            parcel.writeString(extraDataTwo);
        }
        if (parcel != null) {
            parcel.writeString(source);
        }
        if (parcel != null) {
            parcel.writeString(requestUrl);
        }
        if (parcel != null) {
            parcel.writeString(feedbackResponse);
        }
        if (parcel != null) {
            parcel.writeString(cardAttributes);
        }
        if (parcel != null) {
            parcel.writeString(attributes);
        }
        if (parcel != null) {
            parcel.writeString(cvv);
        }
        if (parcel != null) {
            parcel.writeString(amount);
        }
        // Written as an int to match readInt in the Parcel constructor.
        if (parcel != null) {
            parcel.writeInt(paymentFlag);
        }
        if (parcel != null) {
            parcel.writeString(mobileNumber);
        }
        if (parcel != null) {
            parcel.writeString(walletBalance);
        }
        if (parcel != null) {
            parcel.writeString(rechargeTimerConfig);
        }
        if (parcel != null) {
            parcel.writeString(insufficientHeader);
        }
        if (parcel != null) {
            parcel.writeString(rideAmount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Collects values before building. Each with method stores its argument, replacing any earlier
     * value, and returns this so calls can be chained.
     */
    public static final class Builder {
        private String instrumentType;
        private String instrumentId;
        private String bookingId;
        private String carCategory;
        private String authId;
        private String version;
        private String currencyCode;
        private String userId;
        private String extraDataOne;
        private String extraDataTwo;
        private String source;
        private String requestUrl;
        private String feedbackResponse;
        private String cardAttributes;
        private String attributes;
        private String cvv;
        private String amount;
        private int paymentFlag;
        private String mobileNumber;
        private String walletBalance;
        private String rechargeTimerConfig;
        private String insufficientHeader;
        private String rideAmount;

        /**
         * Returns a new instance on each call, so one builder can produce several objects. Later
         * changes to the builder do not affect objects already built. Unset strings stay null, and
         * an unset paymentFlag stays 0, which isPaymentFlag reports as false.
         */
        public final PhonepePaymentRequestData build() {
            PhonepePaymentRequestData data = new PhonepePaymentRequestData();
            data.setInstrumentType(instrumentType);
            data.setInstrumentId(instrumentId);
            data.setBookingId(bookingId);
            data.setCarCategory(carCategory);
            data.setAuthId(authId);
            data.setVersion(version);
            data.setCurrencyCode(currencyCode);
            data.setUserId(userId);
            data.setExtraDataOne(extraDataOne);
            data.setExtraDataTwo(extraDataTwo);
            data.setSource(source);
            data.setRequestUrl(requestUrl);
            data.setFeedbackResponse(feedbackResponse);
            data.setCardAttributes(cardAttributes);
            data.setAttributes(attributes);
            data.setCvv(cvv);
            data.setAmount(amount);
            data.setPaymentFlag(paymentFlag);
            data.setMobileNumber(mobileNumber);
            data.setWalletBalance(walletBalance);
            data.setRechargeTimerConfig(rechargeTimerConfig);
            data.setInsufficientHeader(insufficientHeader);
            data.setRideAmount(rideAmount);
            return data;
        }

        public final Builder withAmount(String str) {
            amount = str;
            return this;
        }

        public final Builder withAttributes(String str) {
            attributes = str;
            return this;
        }

        public final Builder withAuthId(String str) {
            authId = str;
            return this;
        }

        public final Builder withBookingId(String str) {
            bookingId = str;
            return this;
        }

        public final Builder withCarCategory(String str) {
            carCategory = str;
            return this;
        }

        public final Builder withCardAttributes(String str) {
            cardAttributes = str;
            return this;
        }

        public final Builder withCurrencyCode(String str) {
            currencyCode = str;
            return this;
        }

        public final Builder withCvv(String str) {
            cvv = str;
            return this;
        }

        public final Builder withFeedbackResponse(String str) {
            feedbackResponse = str;
            return this;
        }

        public final Builder withInstrumentId(String str) {
            instrumentId = str;
            return this;
        }

        public final Builder withInstrumentType(String str) {
            instrumentType = str;
            return this;
        }

        public final Builder withInsufficientHeader(String str) {
            insufficientHeader = str;
            return this;
        }

        public final Builder withMobileNumber(String str) {
            mobileNumber = str;
            return this;
        }

        public final Builder withExtraDataOne(String str) {
            extraDataOne = str;
            return this;
        }

        public final Builder withExtraDataTwo(String str) {
            extraDataTwo = str;
            return this;
        }

        public final Builder withPaymentFlag(int i) {
            paymentFlag = i;
            return this;
        }

        public final Builder withRechargeTimerConfig(String str) {
            rechargeTimerConfig = str;
            return this;
        }

        public final Builder withRequestUrl(String str) {
            requestUrl = str;
            return this;
        }

        public final Builder withRideAmount(String str) {
            rideAmount = str;
            return this;
        }

        public final Builder withSource(String str) {
            source = str;
            return this;
        }

        public final Builder withUserId(String str) {
            userId = str;
            return this;
        }

        public final Builder withVersion(String str) {
            version = str;
            return this;
        }

        public final Builder withWalletBalance(String str) {
            walletBalance = str;
            return this;
        }
    }
}
