/*
 * Plain bill holder: integer amount, ids, hash, currency and comments.
 */
package com.lorvinor.customer.payments.models;

public class CppBill {
    public int amount;
    public String uniqueId;
    public String comments;
    public String hash;
    public String itemId;
    public String currency;

    public String udf;
}
