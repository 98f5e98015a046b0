/*
 * Holds what the retry screen shows after a booking fails. Callers chain the Builder's setters,
 * each of which stores one value and returns the builder, then call build, which copies the
 * builder's fields into a new instance through the private constructor. The class has getters and
 * no setters. Any field the builder never set stays null, false or 0, and its getter hands that
 * back unchanged, so readers must cope with missing texts, ids and lists. The retry button list is
 * passed along by reference, so changes the caller makes to it after build show through
 * getRetryButtonList.
 */
package com.lorvinor.customer.confirmation.model;

import android.os.Bundle;

import com.lorvinor.customer.model.BookAnyCabData;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;

import java.util.ArrayList;

import yoda.booking.model.ButtonDetails;

/**
 * What the retry (no cabs) layout shows for a failed booking: the category, the texts, the retry
 * buttons and the book-any and book-and-notify offers. Made with its Builder.
 */
public class RetryErrorData {
    /**
     * Drawable resource id; it stays 0 unless setImageResId was called on the builder.
     */
    private int imageResId;
    /**
     * The category, sub-category and parent category of the failed booking, each null unless set
     * on the builder.
     */
    private String categoryId;
    private String subCategoryId;
    private String parentCategoryId;
    /**
     * Title, sub text and main button text of the retry screen, followed by the cross-sell and
     * join-select texts.
     */
    private String title;
    private String subText;
    private String buttonText;
    private String crossSellText;
    private String joinSelectText;
    private String joinSelectSubText;
    /**
     * The action the retry screen performs, as an AbstractRetryFragment.Actions value; it is null
     * if the builder never set it.
     */
    private AbstractRetryFragment.Actions requestType;
    private AbstractRetryFragment.ButtonType buttonType;
    private BookingConfirmDialog.TemplateType templateType;
    /**
     * Data for the book-any-cab offer, then the button details of the book-and-notify offer and of
     * the new try-again flow, each null when absent.
     */
    private BookAnyCabData bookAnyCabData;
    private ButtonDetails bookNotifyData;
    private ButtonDetails tryAgainNewFlow;
    private ArrayList<RetryButton> retryButtonList;
    /**
     * The flag is false unless setBookAnyV2Flow(true) was called; the percentage is kept as the
     * string the builder received.
     */
    private boolean bookAnyV2Flow;
    private String bookAnyPercentage;
    private String dqId;
    private Bundle bundle;

    /**
     * The constructor is private, so instances come only from Builder.build. Each field is copied
     * one to one, so later setter calls on the builder do not change this instance, except through
     * the shared retry button list object.
     */
    private RetryErrorData(Builder builder) {
        this.imageResId = builder.imageResId;
        this.categoryId = builder.categoryId;
        this.subCategoryId = builder.subCategoryId;
        this.parentCategoryId = builder.parentCategoryId;
        this.title = builder.title;
        this.subText = builder.subText;
        this.buttonText = builder.buttonText;
        this.crossSellText = builder.crossSellText;
        this.joinSelectText = builder.joinSelectText;
        this.joinSelectSubText = builder.joinSelectSubText;
        this.requestType = builder.requestType;
        this.buttonType = builder.buttonType;
        this.templateType = builder.templateType;
        this.bookAnyCabData = builder.bookAnyCabData;
        this.bookNotifyData = builder.bookNotifyData;
        this.tryAgainNewFlow = builder.tryAgainNewFlow;
        this.retryButtonList = builder.retryButtonList;
        this.bookAnyV2Flow = builder.bookAnyV2Flow;
        this.bookAnyPercentage = builder.bookAnyPercentage;
        this.dqId = builder.dqId;
    }

    /**
     * The extras passed on with a retry; none are set, so a retry starts a new bundle.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the value passed to Builder.setSubText, exposed here under the getter name
     * getSubTitle.
     */
    public String getSubTitle() {
        return subText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getCrossSellText() {
        return crossSellText;
    }

    public String getJoinSelectText() {
        return joinSelectText;
    }

    public String getJoinSelectSubText() {
        return joinSelectSubText;
    }

    public AbstractRetryFragment.Actions getRequestType() {
        return requestType;
    }

    public BookAnyCabData getBookAnyCabData() {
        return bookAnyCabData;
    }

    public ButtonDetails getBookNotifyData() {
        return bookNotifyData;
    }

    public ButtonDetails getTryAgainNewFlow() {
        return tryAgainNewFlow;
    }

    public ArrayList<RetryButton> getRetryButtonList() {
        return retryButtonList;
    }

    /**
     * Returns the value passed to Builder.setBookAnyV2Flow, or false if it was never set.
     */
    public boolean getIsBookAnyV2FLow() {
        return bookAnyV2Flow;
    }

    public String getBookAnyPercentage() {
        return bookAnyPercentage;
    }

    public String getDqId() {
        return dqId;
    }

    /**
     * Mutable collector for a RetryErrorData. Each setter overwrites its field, so calling one
     * twice keeps only the last value. The fields mirror the outer class one for one, and any
     * setter left uncalled leaves its field at its Java default.
     */
    public static class Builder {
        private int imageResId;
        private String categoryId;
        private String subCategoryId;
        private String parentCategoryId;
        private String title;
        private String subText;
        private String buttonText;
        private String crossSellText;
        private String joinSelectText;
        private String joinSelectSubText;
        private AbstractRetryFragment.Actions requestType;
        private AbstractRetryFragment.ButtonType buttonType;
        private BookingConfirmDialog.TemplateType templateType;
        private BookAnyCabData bookAnyCabData;
        private ButtonDetails bookNotifyData;
        private ButtonDetails tryAgainNewFlow;
        private ArrayList<RetryButton> retryButtonList;
        private boolean bookAnyV2Flow;
        private String bookAnyPercentage;
        private String dqId;

        public Builder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setSubCategoryId(String subCategoryId) {
            this.subCategoryId = subCategoryId;
            return this;
        }

        public Builder setParentCategoryId(String parentCategoryId) {
            this.parentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setCrossSellText(String crossSellText) {
            this.crossSellText = crossSellText;
            return this;
        }

        public Builder setJoinSelectText(String joinSelectText) {
            this.joinSelectText = joinSelectText;
            return this;
        }

        public Builder setJoinSelectSubText(String joinSelectSubText) {
            this.joinSelectSubText = joinSelectSubText;
            return this;
        }

        public Builder setRequestType(AbstractRetryFragment.Actions requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setButtonType(AbstractRetryFragment.ButtonType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public Builder setTemplateType(BookingConfirmDialog.TemplateType templateType) {
            this.templateType = templateType;
            return this;
        }

        public Builder setBookAnyCabData(BookAnyCabData bookAnyCabData) {
            this.bookAnyCabData = bookAnyCabData;
            return this;
        }

        public Builder setBookNotifyData(ButtonDetails bookNotifyData) {
            this.bookNotifyData = bookNotifyData;
            return this;
        }

        public Builder setTryAgainNewFlow(ButtonDetails tryAgainNewFlow) {
            this.tryAgainNewFlow = tryAgainNewFlow;
            return this;
        }

        public Builder setRetryButtonList(ArrayList<RetryButton> retryButtonList) {
            this.retryButtonList = retryButtonList;
            return this;
        }

        public Builder setBookAnyV2Flow(boolean bookAnyV2Flow) {
            this.bookAnyV2Flow = bookAnyV2Flow;
            return this;
        }

        public Builder setBookAnyPercentage(String bookAnyPercentage) {
            this.bookAnyPercentage = bookAnyPercentage;
            return this;
        }

        public Builder setDqId(String dqId) {
            this.dqId = dqId;
            return this;
        }

        /**
         * No field is checked or required, so a builder with no setters called yields an instance
         * whose strings and objects are all null. Each call makes a new, independent instance from
         * the builder's current values, so one builder can be reused and changed between builds.
         */
        public RetryErrorData build() {
            return new RetryErrorData(this);
        }
    }
}
