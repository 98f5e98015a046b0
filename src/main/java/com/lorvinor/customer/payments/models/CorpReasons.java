/*
 * Four-string holder that Parceler can parcel; the empty constructor lets its reader create an
 * instance and then set reason, comment, source and expenseCode.
 */
package com.lorvinor.customer.payments.models;

import org.parceler.Parcel;

@Parcel
public class CorpReasons {
    public String reason;
    public String expenseCode;
    public String comment;

    public String source;

    public CorpReasons(String reason, String expenseCode, String comment, String source) {
        this.reason = reason;
        this.expenseCode = expenseCode;
        this.comment = comment;
        this.source = source;
    }

    public CorpReasons() {
    }
}
