package com.calbedor.upi;

import android.content.Context;

import com.calbedor.upi.transport.OliveUpiEventListener;
import com.calbedor.upi.transport.model.Account;
import com.calbedor.upi.transport.model.BeneVpa;
import com.calbedor.upi.transport.model.OliveUpiException;
import com.calbedor.upi.transport.model.sdk.SDKHandshake;

/**
 * Entry of the bank's UPI library (NPCI common library and the bank's switch). The library is not
 * part of this build: every request throws an OliveUpiException with code "CLSD" (CL Service
 * Disconnected), which the callers route to their listener's failure path. Clearing state and
 * setting the listener need no service and succeed.
 */
public class OliveUpiManager {
    private static final String DISCONNECTED = "CLSD";
    private static OliveUpiManager instance;

    private OliveUpiEventListener listener;

    private OliveUpiManager() {
    }

    public static synchronized OliveUpiManager getInstance(Context context) {
        if (instance == null) {
            instance = new OliveUpiManager();
        }
        return instance;
    }

    public void setListener(OliveUpiEventListener listener) {
        this.listener = listener;
    }

    /** Forgets the registered listener; the library keeps no other state here. */
    public void clearSDK() {
        listener = null;
    }

    public void initiateSDK(SDKHandshake handshake) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void fetchListBanks() throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void fetchMyAccounts() throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void activateAccount(String iin, Account account, String cardNumber, String expiry, boolean isAtmPin)
            throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void changeMpin(String iin, Account account) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void FetchAccountonIIN(String iin, String accountType) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void updateVPA(String vpa, Account account) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void checkBalance(Account account) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void initiatePay(Account account, BeneVpa payee, String amount, String remarks, String refUrl,
                            String refCategory, String payeeName, String payeeAccount, String initiationMode,
                            String mcc, String orderId, String purpose, String transactionId, String subType,
                            String mode, String category, Object extras) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }

    public void accountRemove(Account account) throws OliveUpiException {
        throw new OliveUpiException(DISCONNECTED);
    }
}
