/*
 * Serializable snapshot of a bank account. It copies plain fields from a BankAccount and wraps the
 * account's credentials and bank in ModelAccountCred and ModelBank. The UPI set flag is copied
 * from the credentials once, and setUpiSet here changes only this object's copy.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;

import com.razorpay.upi.BankAccount;

import java.io.Serializable;

public class ModelBankAccount extends BaseObservable implements Serializable {

    private ModelAccountCred accountCred;

    private String accountNumber;

    private String beneficiaryName;

    private ModelBank bank;

    private String id;

    private String ifsc;

    private boolean upiSet;

    private String type;

    public ModelBankAccount(BankAccount bankAccount) {
        // A null account leaves all reference fields null and upiSet false.
        if (bankAccount != null) {
            this.id = bankAccount.getId();
            this.ifsc = bankAccount.getIfsc();
            this.accountNumber = bankAccount.getAccountNumber();
            this.beneficiaryName = bankAccount.getBeneficiaryName();
            this.accountCred = new ModelAccountCred(bankAccount.getAccountCredentials());
            // Copied once; later changes to this flag or to the one in accountCred do not reach
            // the other.
            this.upiSet = accountCred.isUpiSet();
            // Uses ModelBank's Bank constructor, so the nested bank has no priority or display
            // name.
            this.bank = new ModelBank(bankAccount.getBank());
            this.type = bankAccount.getType();
        }
    }

    @NonNull
    public ModelAccountCred getAccountCred() {
        return accountCred;
    }

    @NonNull
    public String getAccountNumber() {
        return accountNumber;
    }

    @NonNull
    public ModelBank getBank() {
        return bank;
    }

    @NonNull
    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getIfsc() {
        return ifsc;
    }

    public String getType() {
        return type;
    }

    @NonNull
    public boolean isUpiSet() {
        return upiSet;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpiSet(boolean upiSet) {
        this.upiSet = upiSet;
    }
}
