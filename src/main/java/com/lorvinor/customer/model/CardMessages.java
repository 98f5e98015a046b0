/*
 * Holds the message texts for the no-card and new-registration cases.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class CardMessages {
    @SerializedName("no_card") public String NoCardMessage;
    @SerializedName("new_registration") public String newRegistration;
}
