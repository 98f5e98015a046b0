/*
 * Describes a payment session: its session id, merchant, payee VPA and name, amount, loading and
 * processing flags, payment params, bank list and whether accounts exist, plus reset and
 * clearState operations.
 */
package com.razorpay.upi.turbo_view;

import java.util.ArrayList;
import java.util.HashMap;

public interface TurboSessionState {

    public String getSessionId();

    public String getMerchantName();

    public String getVpa();

    public String getPayeeName();

    public String getAmount();

    public void setLoading(Boolean isLoading);

    public Boolean isProcessing();

    public void setPaymentParams(HashMap<String, Object> data);

    public ArrayList getBanks();

    public Boolean isEnabled();

    public void reset();

    public void clearState();

    public boolean hasAccounts();

    public Boolean isActive();
}
