/*
 * Recents entry for adding money through a saved card or net banking, built from transaction
 * details or restored from JSON. The transaction constructor picks an icon and a card type from
 * the mode, the card prefix or the bank name. addFieldsInSerializableObject and the JSON
 * constructor write and read the same keys, so these fields survive a round trip. mode drives both
 * the icon choice and the analytics label.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class PayURecentsRecord extends RecentsRecord {

    /**
     * Payment fields copied from the transaction and persisted under keys of the same names.
     */
    public String maskedCard;
    public String cardToken;
    public String bankCode;
    public String mode;
    public String bankName;
    public double amount;
    public String cardType;

    /**
     * Shows desc (the amount text) on the title line and the fixed add-money title in the amount
     * slot. Unlike the P2P record, it calls setImage without checking context for null.
     */
    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean wasPaused) {
        holder.titleText.setText(desc);

        holder.amountText.setVisibility(View.VISIBLE);
        holder.amountText.setText(title);
        setImage(context, holder.icon, this);
    }

    /**
     * mode must be non-null. CC or DC tags "Saved Card" and NB tags "Net Banking". Any other mode
     * puts a null value under "type", which HashMap accepts.
     */
    @Override
    public void tagRecentClickLocalytics(boolean isSaveWalletAccountInfo) {
        Map<String, String> localyticsValue = new HashMap<>();
        String value = null;
        if (mode.equalsIgnoreCase("CC") || mode.equalsIgnoreCase("DC")) {
            value = "Saved Card";
        } else {
            if (mode.equalsIgnoreCase("NB")) {
                value = "Net Banking";
            }
        }
        localyticsValue.put("type", value);
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", localyticsValue);
    }

    /**
     * transactionDetails and its mode must be non-null, and card modes need a maskedCard of at
     * least six characters.
     */
    PayURecentsRecord(Context context, RecentsTransactionsDetails transactionDetails) {
        this.type = RecentsEnum.TYPE_ADD_MONEY_PAYU;
        this.number = Card.getSecretFormatted8DigitNumber(transactionDetails.maskedCard);
        // The amount is truncated, not rounded, before formatting, so 499.75 becomes "499".
        this.desc = context.getString(StringIds.recentsAddMoneyAmount, String.valueOf((int) transactionDetails.amount));
        title = context.getString(StringIds.recentsAddMoneyTitle);
        // Stores "2" as this record's image path, where the P2P record stores "1".
        imagePath = "2";
        this.maskedCard = transactionDetails.maskedCard;
        this.cardToken = transactionDetails.cardToken;
        this.bankCode = transactionDetails.bankCode;
        this.bankName = transactionDetails.bankName;
        this.mode = transactionDetails.mode;
        this.amount = transactionDetails.amount;

        // Modes match case-insensitively, but bank names below match exactly. A mode other than
        // CC, DC or NB sets neither imageName nor cardType.
        if (mode.equalsIgnoreCase("CC") || mode.equalsIgnoreCase("DC")) {
            // The first six characters of the masked card decide the network. A network with no
            // case below gets the default icon and cardType "Card".
            Card.CardType cardImg = Card.getCardType(transactionDetails.maskedCard.substring(0, 6));

            switch (cardImg) {
                case VISA:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.visaIcon);
                    cardType = "VISA";
                    break;
                case RUPAY:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.rupayIcon);
                    cardType = "RuPay";
                    break;
                case AMEX:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.amexIcon);
                    cardType = "AMEX";
                    break;
                case MAES:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.maestroIcon);
                    cardType = "Maestro";
                    break;
                case MAST:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.masterCardIcon);
                    cardType = "Master";
                    break;
                default:
                    imageName = context.getResources().getResourceEntryName(ResourceIdTable.defaultPaymentIcon);
                    cardType = "Card";
                    break;
            }

            // Only card modes set className. Net banking and other modes leave it untouched here.
            className = "com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity";

        } else if (mode.equalsIgnoreCase("NB")) {
            int imgId;
            // A String switch is exact and case-sensitive, so "axis" or "Axis" gets the default
            // icon. A null bankName throws NullPointerException.
            switch (bankName) {
                case "AXIS":
                    imgId = ResourceIdTable.axisIcon;
                    break;
                case "SBI":
                    imgId = ResourceIdTable.sbiIcon;
                    break;
                case "HDFC":
                    imgId = ResourceIdTable.hdfcIcon;
                    break;
                case "ICICI":
                    imgId = ResourceIdTable.iciciIcon;
                    break;
                case "CANARA":
                    imgId = ResourceIdTable.canaraIcon;
                    break;
                case "Yes Bank":
                    imgId = ResourceIdTable.yesBankIcon;
                    break;
                default:
                    imgId = ResourceIdTable.defaultPaymentIcon;
                    break;
            }
            imageName = context.getResources().getResourceEntryName(imgId);
        }
    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.defaultPaymentIcon;
    }

    /**
     * Each nullable field is added only when set, so an absent key means null on reload. amount is
     * a primitive and is always written, as 0.0 if never set.
     */
    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        if (maskedCard != null) {
            jsonObject.addProperty("maskedCard", maskedCard);
        }

        if (cardToken != null) {
            jsonObject.addProperty("cardToken", cardToken);
        }

        if (bankCode != null) {
            jsonObject.addProperty("bankCode", bankCode);
        }

        if (mode != null) {
            jsonObject.addProperty("mode", mode);
        }

        if (bankName != null) {
            jsonObject.addProperty("bankName", bankName);
        }

        jsonObject.addProperty("amount", amount);

        if (cardType != null) {
            jsonObject.addProperty("cardType", cardType);
        }
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {

    }

    /**
     * Mirrors addFieldsInSerializableObject. Each key is read only when present, so a missing key
     * leaves its field null, or amount at 0.
     */
    PayURecentsRecord(JsonObject jsonObject) {
        super(jsonObject);

        JsonElement item = jsonObject.get("maskedCard");
        if (item != null) {
            maskedCard = item.getAsString();
        }
        item = jsonObject.get("cardToken");
        if (item != null) {
            cardToken = item.getAsString();
        }
        item = jsonObject.get("bankCode");
        if (item != null) {
            bankCode = item.getAsString();
        }
        item = jsonObject.get("mode");
        if (item != null) {
            mode = item.getAsString();
        }
        item = jsonObject.get("bankName");
        if (item != null) {
            bankName = item.getAsString();
        }
        item = jsonObject.get("amount");
        if (item != null) {
            amount = item.getAsDouble();
        }
        item = jsonObject.get("cardType");
        if (item != null) {
            cardType = item.getAsString();
        }
    }
}
