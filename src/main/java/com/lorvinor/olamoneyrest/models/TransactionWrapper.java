/*
 * Wraps one row of a transaction list: a section header, a transaction, and a row type that says
 * which of the two, if either, applies.
 */
package com.lorvinor.olamoneyrest.models;

public class TransactionWrapper {
    public String sectionHeader;
    public OMTransaction transaction;
    /**
     * Holds one of the TYPE_ constants below, 0 through 4; the constructor stores any int as
     * given.
     */
    public int transactionType;

    public static final int TYPE_LIST = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_ALL_DONE = 3;
    public static final int TYPE_CANT_FETCH = 4;

    public TransactionWrapper(String header, OMTransaction transaction, int type) {
        this.sectionHeader = header;
        this.transaction = transaction;
        this.transactionType = type;
    }
}
