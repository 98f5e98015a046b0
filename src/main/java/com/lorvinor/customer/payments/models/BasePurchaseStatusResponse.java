/*
 * Gson model of a purchase status reply: status, request type, transaction id and amount as
 * strings, plus a TransactionItem of title, subtitle and label-value DisplayItems.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

public class BasePurchaseStatusResponse {
  public String status;
  public String request_type;
  public String transaction_id;
  public String amount;

  @SerializedName("transaction_display_items")
  public TransactionItem transactionItem;

  @Parcel
  public static class TransactionItem {
    public String sub_title;
    public String title;

    @SerializedName("display_items")
    public List<DisplayItem> items;

    @Parcel
    public static class DisplayItem {
      public String label;
      public String value;
    }
  }
}
