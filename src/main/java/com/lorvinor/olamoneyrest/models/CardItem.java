package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/** A card stored in the card vault: its token and its id there. */
public class CardItem {
    @SerializedName("card_token")
    private String cardToken;

    @SerializedName("card_id")
    private long cardId;

    public String getCardToken() {
        return cardToken;
    }

    public long getCardId() {
        return cardId;
    }
}
