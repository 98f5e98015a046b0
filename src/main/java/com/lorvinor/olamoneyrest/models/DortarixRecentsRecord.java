/*
 * Builds a recents entry for an add-money payment made through Dortarix, either from a
 * transaction's details or from a stored JSON object. The details constructor copies the payment
 * fields, then picks an icon resource name from the mode: by card brand for CARD, by bank name for
 * NB, and one fixed icon for upi. The JSON constructor and addFieldsInSerializableObject form a
 * round trip under the same property names. Null strings are left out on write, and absent keys
 * are skipped on read. setView puts the amount description on the title line and the fixed title
 * in the amount slot.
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

public class DortarixRecentsRecord extends RecentsRecord {
    public String maskedCard;
    public String cardToken;
    public String expiryYear;
    public String expiryMonth;
    public String cardBrand; // Type of card.
    public String paymentMethod;
    public String bankCode;
    public String bankName;
    public String mode;
    public double amount;
    public String vpa;
    /**
     * Display label for the card brand. The details constructor sets it only when mode is CARD,
     * and the JSON constructor reads it back; records built from details in NB or upi mode leave
     * it null.
     */
    public String cardType;

    /**
     * Package-private. mode must be non-null because equalsIgnoreCase is called on it without a
     * check. In CARD mode cardBrand must be non-null, and in NB mode bankName must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    DortarixRecentsRecord(Context context, RecentsTransactionsDetails details) {
        type = RecentsEnum.TYPE_ADD_MONEY_DORTARIX;
        number = Card.getSecretFormatted8DigitNumber(details.maskedCard);
        // The amount is cast to int, so any fraction is dropped: 499.75 appears as "499" in the
        // description.
        desc = context.getString(StringIds.addMoneyAmountDesc, String.valueOf((int) details.amount));
        title = context.getString(StringIds.addMoneyTitle);
        imagePath = "2";
        maskedCard = details.maskedCard;
        cardToken = details.cardToken;
        expiryYear = details.expiryYear;
        expiryMonth = details.expiryMonth;
        cardBrand = details.cardBrand;
        paymentMethod = details.paymentMethod;
        bankCode = details.bankCode;
        bankName = details.bankName;
        mode = details.mode;
        amount = details.amount;
        vpa = details.vpa;

        // Mode is matched ignoring case, but the brand and bank switches below need exact strings.
        // A brand of "visa" therefore falls to the default icon and the "Card" label.
        if(mode.equalsIgnoreCase("CARD")){
            int resId;
            switch (cardBrand) {
                case "MASTERCARD":
                    resId = ResourceIdTable.mastercardIcon;
                    cardType = "Master";
                    break;
                case "VISA":
                    resId = ResourceIdTable.visaIcon;
                    cardType = "VISA";
                    break;
                case "RUPAY":
                    resId = ResourceIdTable.rupayIcon;
                    cardType = "RuPay";
                    break;
                case "AMEX":
                    resId = ResourceIdTable.amexIcon;
                    cardType = "AMEX";
                    break;
                case "MAES":
                    resId = ResourceIdTable.maestroIcon;
                    cardType = "Maestro";
                    break;
                default:
                    resId = ResourceIdTable.defaultPaymentIcon;
                    cardType = "Card";
                    break;
            }
            // Stores the resource entry name rather than the numeric id. className is set only in
            // this CARD branch.
            imageName = context.getResources().getResourceEntryName(resId);
            className = "com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity";
        }else if(mode.equalsIgnoreCase("NB")){
            int resId;
            switch (bankName) {
                case "Yes Bank":
                    resId = ResourceIdTable.yesBankIcon;
                    break;
                case "ICICI":
                    resId = ResourceIdTable.iciciIcon;
                    break;
                case "SBI":
                    resId = ResourceIdTable.sbiIcon;
                    break;
                case "CANARA":
                    resId = ResourceIdTable.canaraIcon;
                    break;
                case "HDFC":
                    resId = ResourceIdTable.hdfcIcon;
                    break;
                case "AXIS":
                    resId = ResourceIdTable.axisIcon;
                    break;
                default :
                    resId = ResourceIdTable.defaultPaymentIcon;
                    break;
            }
            imageName = context.getResources().getResourceEntryName(resId);
        }else if(mode.equalsIgnoreCase("upi")){
            int resId;
            resId = ResourceIdTable.upiIcon;
            imageName = context.getResources().getResourceEntryName(resId);
        }
    }

    /**
     * Returns the same default payment icon whatever the mode or brand.
     */
    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.defaultPaymentIcon;
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean showDate) {
        // The description with the amount goes to titleText and the fixed title goes to
        // amountText. showDate is not used.
        holder.titleText.setText(desc);
        holder.amountText.setVisibility(View.VISIBLE);
        holder.amountText.setText(title);
        setImage(context, holder.icon, this);
    }

    /**
     * Restores a record written by addFieldsInSerializableObject, after the base constructor reads
     * the shared fields. Only the absence of a key is checked: a missing key leaves its string
     * null, and leaves amount at 0.0.
     */
    DortarixRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);

        JsonElement element =  jsonObject.get("maskedCard");
        if (element != null) {
            maskedCard = element.getAsString();
        }

        element =  jsonObject.get("cardToken");
        if (element != null) {
            cardToken = element.getAsString();
        }

        element =  jsonObject.get("expiryYear");
        if (element != null) {
            expiryYear = element.getAsString();
        }

        element =  jsonObject.get("expiryMonth");
        if (element != null) {
            expiryMonth = element.getAsString();
        }

        element =  jsonObject.get("cardBrand");
        if (element != null) {
            cardBrand = element.getAsString();
        }

        element =  jsonObject.get("paymentMethod");
        if (element != null) {
            paymentMethod = element.getAsString();
        }

        element =  jsonObject.get("bankName");
        if (element != null) {
            bankName = element.getAsString();
        }

        element =  jsonObject.get("bankCode");
        if (element != null) {
            bankCode = element.getAsString();
        }

        element =  jsonObject.get("mode");
        if (element != null) {
            mode = element.getAsString();
        }

        element =  jsonObject.get("amount");
        if (element != null) {
            amount = element.getAsDouble();
        }

        element =  jsonObject.get("cardType");
        if (element != null) {
            cardType = element.getAsString();
        }

        element =  jsonObject.get("vpa");
        if (element != null) {
            vpa = element.getAsString();
        }
    }


    @Override
    public void tagRecentClickLocalytics(boolean isGenericList) {
        // For a mode outside CARD, NB and upi, name stays null, and the event is tagged with a
        // null "type" value. isGenericList is not used.
        String name = null;
        if (mode.equalsIgnoreCase("CARD")) {
            name = "Saved Card Dortarix";
        } else if (mode.equalsIgnoreCase("NB")) {
            name = "Net Banking Dortarix";
        } else if (mode.equalsIgnoreCase("upi")) {
            name = "Saved UPI";
        }
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("type", name);
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", eventAttributes);
    }


    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        if(maskedCard != null) jsonObject.addProperty("maskedCard", maskedCard);
        if(cardToken != null) jsonObject.addProperty("cardToken", cardToken);
        if(expiryYear != null) jsonObject.addProperty("expiryYear", expiryYear);
        if(expiryMonth != null) jsonObject.addProperty("expiryMonth", expiryMonth);
        if(cardBrand != null) jsonObject.addProperty("cardBrand", cardBrand);
        if(paymentMethod != null) jsonObject.addProperty("paymentMethod", paymentMethod);
        if(bankName != null) jsonObject.addProperty("bankName", bankName);
        if(bankCode != null) jsonObject.addProperty("bankCode", bankCode);
        if(mode != null) jsonObject.addProperty("mode", mode);
        jsonObject.addProperty("amount", amount);
        if(cardType != null) jsonObject.addProperty("cardType", cardType);
        if(vpa != null) jsonObject.addProperty("vpa", vpa);

    }

    /**
     * Adds no extras to the click intent.
     */
    @Override
    public void addExtrasForClickIntent(Intent intent) {

    }
}
