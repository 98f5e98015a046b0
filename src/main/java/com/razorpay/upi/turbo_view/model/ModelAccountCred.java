/*
 * Observable snapshot of an account's PIN state, taken from AccountCredentials at construction;
 * afterwards only the set flag can change, and changing it notifies bound views.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.AccountCredentials;

import java.io.Serializable;

public class ModelAccountCred extends BaseObservable implements Serializable {

    private int upiLength;
    private boolean upiSet;

    public ModelAccountCred(AccountCredentials accountCredentials) {
        this.upiSet = accountCredentials.isUpiPinSet();
        this.upiLength = accountCredentials.getPinLength();
    }

    public int getUpiLength() {
        return upiLength;
    }

    public boolean isUpiSet() {
        return upiSet;
    }

    public void setUpiSet(boolean upiSet) {
        this.upiSet = upiSet;
        // Notifies observers registered for property id 23; the PIN length has no setter and keeps
        // its constructed value.
        notifyPropertyChanged(23);
    }
}
