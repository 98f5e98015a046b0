/*
 * Lets one implementation, supplied by the hosting activity, serve two contracts. The implementer
 * writes only the abstract methods, and each TurboSessionState method and each extra view name is
 * a default that forwards to one of them. Several names share one backing method, so changing that
 * method changes all its aliases at once, while overriding an alias cuts the link for that name
 * only.
 */
package com.razorpay.upi.turbo_view;

import com.razorpay.upi.TPVBankAccount;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What BottomSheetTransparentActivity gives the view it hosts: the values of its intent, the TPV
 * state, click analytics and control of back navigation. TurboSessionState is the same contract
 * under other names; its methods, and the other names the views use, answer through these.
 */
public interface DialogBackNavigation extends TurboSessionState {

    /**
     * This takes a boxed Boolean, so a null passed to setLoading reaches the implementation
     * unchanged.
     */
    void setBackNavigationEnabled(Boolean enabled);

    boolean getPrefetch();

    String getPrefetchPermissionTitleMessage();

    String getError();

    boolean getActionFlag();

    String getPrefetchAllowButtonTitleMessage();

    ArrayList<TPVBankAccount> getTpvAccountList();

    String getConsentMessage();

    boolean getUserConsentGiven();

    String getAction();

    void updateTpvStatus();

    boolean getTpv();

    void loadTpvBankList();

    void logClickEvent(HashMap<String, Object> properties);

    // TurboSessionState's names

    @Override
    default String getSessionId() {
        // As the code stands, the session id is whatever getError returns.
        return getError();
    }

    @Override
    default String getMerchantName() {
        return getConsentMessage();
    }

    @Override
    default String getVpa() {
        return getPrefetchPermissionTitleMessage();
    }

    @Override
    default String getPayeeName() {
        return getPrefetchAllowButtonTitleMessage();
    }

    @Override
    default String getAmount() {
        return getAction();
    }

    @Override
    default void setLoading(Boolean isLoading) {
        // The loading flag is passed through as is, so setLoading(true) calls
        // setBackNavigationEnabled(true).
        setBackNavigationEnabled(isLoading);
    }

    @Override
    default Boolean isProcessing() {
        // This boxes a primitive boolean, so it never returns null; the same holds for isEnabled,
        // isActive and getAdapterConfig.
        return getTpv();
    }

    @Override
    default void setPaymentParams(HashMap<String, Object> data) {
        // The data is only passed to logClickEvent as event properties.
        logClickEvent(data);
    }

    @Override
    default ArrayList getBanks() {
        // Returns the list getTpvAccountList gives, typed as a raw ArrayList.
        return getTpvAccountList();
    }

    @Override
    default Boolean isEnabled() {
        return getUserConsentGiven();
    }

    @Override
    default void reset() {
        // reset reloads the TPV bank list rather than clearing any value. clearState likewise only
        // calls updateTpvStatus.
        loadTpvBankList();
    }

    @Override
    default void clearState() {
        updateTpvStatus();
    }

    @Override
    default boolean hasAccounts() {
        return getActionFlag();
    }

    @Override
    default Boolean isActive() {
        return getPrefetch();
    }

    // Other names the views use

    default boolean isPrefetchSupported() {
        // getPrefetch backs isActive and both of these aliases.
        return getPrefetch();
    }

    default boolean getPrefetchSupportFlag() {
        return getPrefetch();
    }

    default boolean isUserConsentGiven() {
        return getUserConsentGiven();
    }

    default boolean getUserConsent() {
        return getUserConsentGiven();
    }

    default String getPrefetchConsentMessage() {
        return getConsentMessage();
    }

    default String getPrefetchPermissionTitle() {
        return getPrefetchPermissionTitleMessage();
    }

    default String getPrefetchAllowButtonTitle() {
        return getPrefetchAllowButtonTitleMessage();
    }

    default String getCustomDescription() {
        return getError();
    }

    default boolean isAllAccountsLinked() {
        return getActionFlag();
    }

    /** Whether the account list hides its check marks: the TPV accounts are fixed. */
    default Boolean getAdapterConfig() {
        return getTpv();
    }

    /**
     * trackEvent, setEventProperties, pushEvents and setPaymentParams all end in logClickEvent
     * with the same map.
     */
    default void trackEvent(HashMap<String, Object> properties) {
        logClickEvent(properties);
    }

    default void setEventProperties(HashMap<String, Object> properties) {
        logClickEvent(properties);
    }

    default void pushEvents(HashMap<String, Object> properties) {
        logClickEvent(properties);
    }
}
