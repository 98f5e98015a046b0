package com.lorvinor.customer.retry;

import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.model.BookAnyCabData;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.ui.AbstractRetryFragment;

import java.util.ArrayList;

import yoda.booking.model.AuthFailureMessages;
import yoda.booking.model.ButtonDetails;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.SelectDQDetails;

/**
 * What a retry screen shows for one status of a pending booking: the demand-queue details, the
 * texts and buttons, the book-any offer and the timers. Built with {@link RetryConfigBuilder}
 * (or {@link Builder}), mostly from the track-ride answer of the booking.
 */
public class RetryConfig {

    private TrackRideResponse trackRideResponse;
    private RetryDetails retryDetails;
    private SelectDQDetails selectDetails;
    private AuthFailureMessages authMessages;
    private AppState appState;
    private BookAnyCabData bookAnyCabData;
    private ButtonDetails buttonDetails;
    private ButtonDetails secondaryButtonDetails;
    private AbstractRetryFragment.ButtonType buttonType;
    private ArrayList<RetryButton> retryButtons;
    private String bookingId;
    private String categoryId;
    private String subCategory;
    private String dqId;
    private String headerText;
    private String messageText;
    private String subtitleText;
    private String ctaText;
    private int source;
    private int timeoutSeconds;
    private int dqLength;
    private long elapsedMillis;
    private long retryDelay;
    private long bookAnyDelayMillis;
    private boolean autoRetry;
    private boolean bookAny;
    private boolean bookAnyEnabled;
    private boolean requestPending;
    private boolean notifyV2Flow;

    public TrackRideResponse getTrackRideResponse() {
        return trackRideResponse;
    }

    public RetryDetails getRetryDetails() {
        return retryDetails;
    }

    /** The demand-queue details of the status; the same object as {@link #getRetryDetails()}. */
    public RetryDetails getDqData() {
        return retryDetails;
    }

    public SelectDQDetails getSelectDetails() {
        return selectDetails;
    }

    /** The join-select texts handed to the retry screen with the cross-sell category. */
    public SelectDQDetails getDqDetails() {
        return selectDetails;
    }

    public SelectDQDetails getRetryInfo() {
        return selectDetails;
    }

    public SelectDQDetails getRetryMode() {
        return selectDetails;
    }

    public AuthFailureMessages getAuthMessages() {
        return authMessages;
    }

    public AppState getAppState() {
        return appState;
    }

    public BookAnyCabData getBookAnyCabData() {
        return bookAnyCabData;
    }

    public ButtonDetails getButtonDetails() {
        return buttonDetails;
    }

    public ButtonDetails getSecondaryButtonDetails() {
        return secondaryButtonDetails;
    }

    public AbstractRetryFragment.ButtonType getButtonType() {
        return buttonType;
    }

    public ArrayList<RetryButton> getRetryButtons() {
        return retryButtons;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getDqId() {
        return dqId;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getCtaText() {
        return ctaText;
    }

    /** The {@link AbstractRetryFragment.Source} ordinal of the screen that opened the retry. */
    public int getSource() {
        return source;
    }

    public int getSourceType() {
        return source;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /** Length of the demand queue in seconds. */
    public int getDqLength() {
        return dqLength;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /** Delay before the cancel control shows, in milliseconds; negative never shows it. */
    public long getRetryDelay() {
        return retryDelay;
    }

    public long getBookAnyDelayMillis() {
        return bookAnyDelayMillis;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isBookAny() {
        return bookAny;
    }

    public boolean isBookAnyEnabled() {
        return bookAnyEnabled;
    }

    /** The book-any card shows when it is enabled and has an offer to show. */
    public boolean shouldShowBookAny() {
        return bookAnyEnabled && bookAnyCabData != null;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public boolean isNotifyV2Flow() {
        return notifyV2Flow;
    }

    public static class RetryConfigBuilder {
        protected final RetryConfig config = new RetryConfig();

        /**
         * Takes the booking's retry details, texts, booking id and the cancel delay from its
         * track-ride answer; a booking that still has retry details is pending.
         */
        public RetryConfigBuilder setTrackRideResponse(TrackRideResponse response) {
            config.trackRideResponse = response;
            if (response != null) {
                config.retryDetails = response.retryDetails;
                config.authMessages = response.getAuthFailureMessages();
                config.bookingId = response.booking_id;
                config.headerText = response.header;
                config.messageText = response.text;
                config.subtitleText = response.title;
                config.ctaText = response.ctaText;
                config.retryDelay = response.getRetryCancelDisable();
                config.requestPending = response.retryDetails != null;
                if (response.retryDetails != null) {
                    config.dqLength = response.retryDetails.getDemandDuration();
                    config.elapsedMillis = (response.retryDetails.getDemandDuration()
                            - response.retryDetails.getTimeLeft()) * 1000L;
                }
            }
            return this;
        }

        public RetryConfigBuilder trackRideResponse(TrackRideResponse response) {
            return setTrackRideResponse(response);
        }

        public RetryConfigBuilder setResponse(TrackRideResponse response) {
            return setTrackRideResponse(response);
        }

        public RetryConfigBuilder setSource(int source) {
            config.source = source;
            return this;
        }

        public RetryConfigBuilder source(int source) {
            return setSource(source);
        }

        public RetryConfigBuilder bookingId(String bookingId) {
            config.bookingId = bookingId;
            return this;
        }

        public RetryConfigBuilder setAutoRetry(boolean autoRetry) {
            config.autoRetry = autoRetry;
            return this;
        }

        public RetryConfigBuilder setCategoryId(String categoryId) {
            config.categoryId = categoryId;
            return this;
        }

        public RetryConfigBuilder setSubCategory(String subCategory) {
            config.subCategory = subCategory;
            return this;
        }

        public RetryConfigBuilder setCtaText(String ctaText) {
            config.ctaText = ctaText;
            return this;
        }

        public RetryConfigBuilder setButtonType(AbstractRetryFragment.ButtonType buttonType) {
            config.buttonType = buttonType;
            return this;
        }

        public RetryConfigBuilder setMessage(String message) {
            config.messageText = message;
            return this;
        }

        /** Timeout of the retry screen in seconds; -1 goes with a CLOSE button. */
        public RetryConfigBuilder setTimeout(int timeoutSeconds) {
            config.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public RetryConfigBuilder setRetryDetails(RetryDetails retryDetails) {
            config.retryDetails = retryDetails;
            return this;
        }

        public RetryConfig build() {
            return config;
        }
    }

    /** The same builder under the shorter name some screens use. */
    public static class Builder extends RetryConfigBuilder {
    }
}
