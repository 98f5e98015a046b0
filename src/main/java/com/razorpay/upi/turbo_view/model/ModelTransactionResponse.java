/*
 * Wraps an SDK Transaction as a serializable data-binding object for transaction screens. The
 * constructor copies the scalar fields once. It converts each nested object (payer, payee, bank
 * account, UPI details, concern) into its own model wrapper, and leaves it null when the
 * transaction has none. getBeneficiary and getUser pick payer or payee from the type and flow
 * strings, and two formatters turn the timestamps into display text. The rupee amount text and the
 * beneficiary bank account are not filled by the constructor and stay null until their setters are
 * called.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.Transaction;
import com.razorpay.upi.TransactionEntity;
import com.razorpay.upi.turbo_view.UtilApp;

import java.io.Serializable;

/**
 * This class is for {@link Transaction} to create UI binded object
 */
public class ModelTransactionResponse extends BaseObservable implements Serializable {
    private String transactionId;
    private String type;
    private String status;
    private long amount;
    private String amountInRs;
    private String description;
    private String flow;
    private String currency;
    private long createdAt;
    private ModelTransactionEntity payer;
    private ModelTransactionEntity payee;
    private boolean isConcernEligible;
    private long expireAt;
    private String errorCode;
    private String errorDescription;
    private ModelUpi upi;
    private ModelBankAccount bankAccount;
    private ModelConcern concern;
    /**
     * Filled only through its setter, never by the constructor.
     */
    private ModelBankAccountBenef modelBankAccountBenef;

    /**
     * Every field is read from transaction, so it must be non-null; scalar values are copied here,
     * once.
     */
    public ModelTransactionResponse(Transaction transaction) {
        transactionId = transaction.getId();
        type = transaction.getType();
        flow = transaction.getFlow();
        amount = transaction.getAmount();
        currency = transaction.getCurrency();
        description = transaction.getDescription();
        status = transaction.getStatus();
        errorCode = transaction.getErrorCode();
        errorDescription = transaction.getErrorDescription();
        expireAt = transaction.getExpireAt();
        createdAt = transaction.getCreatedAt();
        isConcernEligible = transaction.isConcernEligible();
        if (transaction.getPayer() != null) {
            // Rebuilds the payer as a new TransactionEntity from its id, address, user name
            // (passed in two argument positions) and validated flag, with the other arguments
            // fixed to an empty string, true and 0L, then wraps it for binding.
            payer = new ModelTransactionEntity(
                    new TransactionEntity(transaction.getPayer().getId(),
                            transaction.getPayer().getAddress(),
                            "",
                            transaction.getPayer().getUserName(),
                            transaction.getPayer().getUserName(),
                            true, transaction.getPayer().isValidated(),
                            true, true, 0L));
        }
        // The payee gets the same rebuild with the same fixed arguments.
        if (transaction.getPayee() != null)
            payee = new ModelTransactionEntity(
                    new TransactionEntity(transaction.getPayee().getId(),
                            transaction.getPayee().getAddress(),
                            "",
                            transaction.getPayee().getUserName(),
                            transaction.getPayee().getUserName(),
                            true, transaction.getPayee().isValidated(),
                            true, true, 0L));

        if (transaction.getBankAccount() != null)
            bankAccount = new ModelBankAccount(transaction.getBankAccount());


        if (transaction.getUpiEntity() != null)
            upi = new ModelUpi(transaction.getUpiEntity());

        if (transaction.getConcern() != null) {
            concern = new ModelConcern(transaction.getConcern());
        }
    }

    public long getAmount() {
        return amount;
    }

    public String getAmountInRs() {
        return amountInRs;
    }

    /**
     * The caller formats and supplies this text; it is not derived from amount, so getAmountInRs
     * returns null until this is called.
     */
    public void setAmountInRs(String amountInRs) {
        this.amountInRs = amountInRs;
        // 0 is the data binding id that refreshes all bound properties
        notifyPropertyChanged(0);
    }

    public ModelBankAccount getBankAccount() {
        return bankAccount;
    }

    /**
     * && binds tighter than ||, so the condition holds only for a debit flow with type pay or
     * collect, compared ignoring case, and then returns the payee. Otherwise it returns the payer:
     * for example, type COLLECT with flow credit gives the payer. type and flow must be non-null.
     */
    public ModelTransactionEntity getBeneficiary() {
        if (type.equalsIgnoreCase("pay") && flow.equalsIgnoreCase("debit")
                || type.equalsIgnoreCase("collect") && flow.equalsIgnoreCase("debit")) {
            return payee;
        } else {
            return payer;
        }
    }

    public ModelConcern getConcern() {
        return concern;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getFlow() {
        return flow;
    }

    /**
     * Passes the raw stored timestamp to UtilApp with a pattern that includes 24-hour time;
     * getFormattedExpiredAt uses a date-only pattern.
     */
    public String getFormattedCreatedDate() {
        return UtilApp.getDateFromUnixTime(createdAt, "dd MMM yyyy, HH:mm");
    }

    public String getFormattedExpiredAt() {
        return UtilApp.getDateFromUnixTime(expireAt, "dd MMM yyyy");
    }

    public ModelBankAccountBenef getModelBankAccountBenef() {
        return modelBankAccountBenef;
    }

    public void setModelBankAccountBenef(ModelBankAccountBenef modelBankAccountBenef) {
        this.modelBankAccountBenef = modelBankAccountBenef;
    }

    public ModelTransactionEntity getPayee() {
        return payee;
    }

    public ModelTransactionEntity getPayer() {
        return payer;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public ModelUpi getUpi() {
        return upi;
    }

    /**
     * Uses the same condition as getBeneficiary with the sides swapped, so for any transaction the
     * two getters return opposite parties.
     */
    public ModelTransactionEntity getUser() {
        if (type.equalsIgnoreCase("pay") && flow.equalsIgnoreCase("debit")
                || type.equalsIgnoreCase("collect") && flow.equalsIgnoreCase("debit")) {
            return payer;
        } else {
            return payee;
        }
    }

    public boolean isConcernEligible() {
        return isConcernEligible;
    }
}
