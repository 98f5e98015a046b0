/*
 * Holds one payment request as twenty-two String fields plus an int flag, and moves it between
 * components as a Parcelable. Instances come from Builder.build, from the no-argument constructor
 * plus setters, or from a Parcel through CREATOR. writeToParcel and the Parcel constructor walk
 * the fields in one fixed order, so any field added, removed or moved has to change in both places
 * together, otherwise every later value lands in the wrong field. paymentFlag is kept as an int
 * and exposed as a boolean by isPaymentFlag.
 */
package com.lorvinor.paymentsreact.phonepe.request;

import android.os.Parcel;
import android.os.Parcelable;

public final class PhonepePaymentRequestData implements Parcelable {

    /**
     * Rebuilds instances from a Parcel; the private constructor leaves CREATOR as the only
     * instance, which Android's Parcel machinery looks up by that field name.
     */
    public static final class Creator implements Parcelable.Creator<PhonepePaymentRequestData> {
        private Creator() {
        }

        @Override
        public PhonepePaymentRequestData createFromParcel(Parcel parcel) {
            // Hands the whole parcel to the Parcel constructor, which consumes the values in the
            // order writeToParcel wrote them.
            return new PhonepePaymentRequestData(parcel);
        }

        @Override
        public PhonepePaymentRequestData[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null, as
            // Parcelable.Creator expects for typed arrays.
            return new PhonepePaymentRequestData[size];
        }
    }

    /**
     * Must stay public, static and named CREATOR, since Android locates a Parcelable's creator by
     * reflection on that name; renaming it makes unparcelling fail at runtime.
     */
    public static final Creator CREATOR = new Creator();

    /**
     * Every String field starts as null and stays null unless a setter, the Builder or a Parcel
     * fills it.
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
     * Stored as an int rather than a boolean; only the value 1 counts as set, see isPaymentFlag.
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
     * Leaves every String null and paymentFlag 0; Builder.build starts from this and fills all
     * fields through the setters.
     */
    public PhonepePaymentRequestData() {
    }

    /**
     * Reads the 23 values in exactly the order writeToParcel writes them, instrumentType first and
     * rideAmount last. Each read advances the parcel's position, so reordering reads shifts
     * fields, e.g. swapping the bookingId and carCategory reads would store each value in the
     * other field.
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
        // The 18th value is the only int, read with readInt to mirror writeInt in writeToParcel;
        // both the type and the position of each read have to match its write.
        paymentFlag = parcel.readInt();
        mobileNumber = parcel.readString();
        walletBalance = parcel.readString();
        rechargeTimerConfig = parcel.readString();
        insufficientHeader = parcel.readString();
        rideAmount = parcel.readString();
    }

    /**
     * True only when paymentFlag is exactly 1; 0 (the default), 2 or -1 all give false.
     */
    public final boolean isPaymentFlag() {
        if (paymentFlag == 1) {
            return true;
        }
        return false;
    }

    /**
     * Getters return the stored references directly; a field never set returns null.
     */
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

    /**
     * Setters overwrite the field with no validation, so null or empty strings are accepted and
     * later written to the parcel as given.
     */
    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public final void setAuthId(String authId) {
        this.authId = authId;
    }

    public final void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public final void setCarCategory(String carCategory) {
        this.carCategory = carCategory;
    }

    public final void setCardAttributes(String cardAttributes) {
        this.cardAttributes = cardAttributes;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public final void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public final void setFeedbackResponse(String feedbackResponse) {
        this.feedbackResponse = feedbackResponse;
    }

    public final void setInstrumentId(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    public final void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public final void setInsufficientHeader(String insufficientHeader) {
        this.insufficientHeader = insufficientHeader;
    }

    public final void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public final void setExtraDataOne(String extraDataOne) {
        this.extraDataOne = extraDataOne;
    }

    public final void setExtraDataTwo(String extraDataTwo) {
        this.extraDataTwo = extraDataTwo;
    }

    /**
     * Accepts any int; a value like 2 is stored and parcelled unchanged but makes isPaymentFlag
     * return false.
     */
    public final void setPaymentFlag(int paymentFlag) {
        this.paymentFlag = paymentFlag;
    }

    public final void setRechargeTimerConfig(String rechargeTimerConfig) {
        this.rechargeTimerConfig = rechargeTimerConfig;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public final void setRideAmount(String rideAmount) {
        this.rideAmount = rideAmount;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back. Each write sits
     * behind its own null check on parcel, so a null parcel makes the method write nothing and
     * return without an exception; flags is not used.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (parcel != null) {
            // instrumentType goes first, so it is the first value readString returns when the
            // object is rebuilt.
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
        if (parcel != null) {
            // The one int in the sequence, between amount and mobileNumber; the constructor reads
            // it with readInt at the same position.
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
            // Last value written; a new field appended after it needs a matching read appended
            // after rideAmount in the Parcel constructor.
            parcel.writeString(rideAmount);
        }
    }

    @Override
    public int describeContents() {
        // 0 since every field is a String or an int, none a file descriptor, so the
        // CONTENTS_FILE_DESCRIPTOR bit stays clear.
        return 0;
    }

    /**
     * Collects values through chained with* calls and copies them into a new instance on build;
     * fields left unset end up null, and paymentFlag 0.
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
         * Creates a fresh instance on every call by copying each builder field through the
         * matching setter, so one builder can produce several objects, and changing it afterwards
         * leaves earlier results untouched since Strings are immutable.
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
            // Copied as the raw int; an unset builder leaves 0, so the built object's
            // isPaymentFlag returns false.
            data.setPaymentFlag(paymentFlag);
            data.setMobileNumber(mobileNumber);
            data.setWalletBalance(walletBalance);
            data.setRechargeTimerConfig(rechargeTimerConfig);
            data.setInsufficientHeader(insufficientHeader);
            data.setRideAmount(rideAmount);
            return data;
        }

        /**
         * Each with* method stores one value and returns this builder; e.g. new
         * Builder().withAmount("100").withPaymentFlag(1).build() gives getAmount() "100",
         * isPaymentFlag() true and null for every other String.
         */
        public final Builder withAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public final Builder withAttributes(String attributes) {
            this.attributes = attributes;
            return this;
        }

        public final Builder withAuthId(String authId) {
            this.authId = authId;
            return this;
        }

        public final Builder withBookingId(String bookingId) {
            this.bookingId = bookingId;
            return this;
        }

        public final Builder withCarCategory(String carCategory) {
            this.carCategory = carCategory;
            return this;
        }

        public final Builder withCardAttributes(String cardAttributes) {
            this.cardAttributes = cardAttributes;
            return this;
        }

        public final Builder withCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public final Builder withCvv(String cvv) {
            this.cvv = cvv;
            return this;
        }

        public final Builder withFeedbackResponse(String feedbackResponse) {
            this.feedbackResponse = feedbackResponse;
            return this;
        }

        public final Builder withInstrumentId(String instrumentId) {
            this.instrumentId = instrumentId;
            return this;
        }

        public final Builder withInstrumentType(String instrumentType) {
            this.instrumentType = instrumentType;
            return this;
        }

        public final Builder withInsufficientHeader(String insufficientHeader) {
            this.insufficientHeader = insufficientHeader;
            return this;
        }

        public final Builder withMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public final Builder withExtraDataOne(String extraDataOne) {
            this.extraDataOne = extraDataOne;
            return this;
        }

        public final Builder withExtraDataTwo(String extraDataTwo) {
            this.extraDataTwo = extraDataTwo;
            return this;
        }

        /**
         * Takes the raw int; pass 1 for isPaymentFlag to report true, since any other value reads
         * as false.
         */
        public final Builder withPaymentFlag(int paymentFlag) {
            this.paymentFlag = paymentFlag;
            return this;
        }

        public final Builder withRechargeTimerConfig(String rechargeTimerConfig) {
            this.rechargeTimerConfig = rechargeTimerConfig;
            return this;
        }

        public final Builder withRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public final Builder withRideAmount(String rideAmount) {
            this.rideAmount = rideAmount;
            return this;
        }

        public final Builder withSource(String source) {
            this.source = source;
            return this;
        }

        public final Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public final Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * with* calls may come in any order; calling the same one twice keeps only the last value,
         * e.g. withWalletBalance("5") then withWalletBalance("7") builds with "7".
         */
        public final Builder withWalletBalance(String walletBalance) {
            this.walletBalance = walletBalance;
            return this;
        }
    }
}
