/*
 * Package-private Gson model holding four display strings for an expired card, each mapped from
 * its snake_case JSON key.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

class ExpiredCardMessages {

    @SerializedName("expired_card_cta_text")
    public String expiredCardCtaText;

    @SerializedName("expired_card_text")
    public String expiredCardText;

    @SerializedName("expired_card_detailed_text")
    public String expiredCardDetailedText;

    @SerializedName("expired_card_title_text")
    public String expiredCardTitleText;
}
