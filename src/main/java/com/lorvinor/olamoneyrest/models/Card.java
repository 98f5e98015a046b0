/*
 * Holds a payment card exchanged as JSON through Gson, plus static helpers that work on raw card
 * numbers. getCardType classifies a number by testing prefixes and regular expressions in a fixed
 * order. getSecretFormatted8DigitNumber builds a masked form of the number, which toString uses so
 * the full number and a non-empty cvv are not printed. bankLookup maps six-character prefixes to a
 * card kind and a lowercase bank name. sSbiMaesBin is what getCardType consults to tell SMAE from
 * MAES.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Card {

    /**
     * Each pattern is used with String.matches, which must match the whole number. A trailing
     * [\d]+ therefore needs at least one more digit after the prefix, and a leading ^ adds
     * nothing. RUPAY_REGEX ends in [\d]* and so also accepts the bare prefix.
     */
    private static final String MAST_REGEX = "^5[1-5][\\d]+";
    private static final String RUPAY_REGEX = "^(508[5-9][0-9][0-9]|60698[5-9]|60699[0-9]|607[0-8][0-9][0-9]|6079[0-7][0-9]|60798[0-4]|(?!608000)608[0-4][0-9][0-9]|608500|6521[5-9][0-9]|652[2-9][0-9][0-9]|6530[0-9][0-9]|6531[0-4][0-9])[\\d]*";
    private static final String DINR_REGEX_2 = "2(014|149)[\\d]+";
    private static final String DINR_REGEX_1 = "^30[0-5][\\d]+";
    private static final String JCB_REGEX = "^35(2[89]|[3-8][0-9])[\\d]+";
    private static final String LASER_REGEX_1 = "^((6304)|(6706)|(6771)|(6709))[\\d]+";
    private static final String LASER_REGEX_2 = "6(?:011|5[0-9]{2})[0-9]{12}[\\d]+";
    private static final String MAES_SMAE_REGEX_1 = "(5[06-8]|6\\d)\\d{14}(\\d{2,3})?[\\d]+";
    private static final String MAES_SMAE_REGEX_2 = "(5[06-8]|6\\d)[\\d]+";
    private static final String MAES_SMAE_REGEX_3 = "((504([435|645|774|775|809|993]))|(60([0206]|[3845]))|(622[018])\\d)[\\d]+";
    private static final String AMEX_REGEX = "^3[47][\\d]+";
    /**
     * Six-character prefixes. getCardType returns SMAE instead of MAES when a number that fits a
     * MAES pattern is longer than six characters and starts with one of them.
     */
    public static Set<String> sSbiMaesBin = new HashSet<>();

    static {
        sSbiMaesBin.add("504435");
        sSbiMaesBin.add("504645");
        sSbiMaesBin.add("504775");
        sSbiMaesBin.add("504809");
        sSbiMaesBin.add("504993");
        sSbiMaesBin.add("600206");
        sSbiMaesBin.add("603845");
        sSbiMaesBin.add("622018");
        sSbiMaesBin.add("504774");
    }

    @SerializedName("card_token")
    public String cardToken;

    @SerializedName("card_brand")
    public String cardBrand;

    @SerializedName("is_expired")
    public boolean isExpired;

    @SerializedName("card_mode")
    public String cardMode;

    @SerializedName("card_no")
    public String cardNo;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("card_bin")
    public String cardBin;

    @SerializedName("expiry_month")
    public String expiryMonth;

    @SerializedName("expiry_year")
    public String expiryYear;

    @SerializedName("name_on_card")
    public String nameOnCard;

    @SerializedName("nick_name")
    public String nickName;

    public String cvv;

    public boolean canStore;
    public String issuingBank;
    public String isDomestic;

    /**
     * Set for a payment that also registers the card for standing instructions (auto pay).
     */
    public boolean forSi;

    /**
     * For Json deserialization;
     */
    public Card() {

    }

    /**
     * Builds a card from details the user entered. Token, brand, type, BIN and the boolean flags
     * stay at their defaults of null or false.
     */
    public Card(String cardNo, String expiryMonth, String expiryYear, String nameOnCard, String cvv) {
        this.cardNo = cardNo;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.nameOnCard = nameOnCard;
        this.cvv = cvv;
    }

    /**
     * Same as the five-argument constructor, but also sets nickName.
     */
    public Card(String cardNo, String expiryMonth, String expiryYear, String nameOnCard, String cvv, String nickName) {
        this.cardNo = cardNo;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.nameOnCard = nameOnCard;
        this.cvv = cvv;
        this.nickName = nickName;
    }

    // model specific logic
    public static CardType getCardType(String cardNumber) {
        // Null or empty input gives DEFAULT before any pattern runs.
        if (TextUtils.isEmpty(cardNumber)) {
            return CardType.DEFAULT;
        }
        // Any number starting with 4 is VISA, whatever its length.
        if (cardNumber.startsWith("4")) {
            return CardType.VISA;
        }
        // Order matters here. RUPAY and LASER prefixes such as 6521, 5085 or 6304 also fit
        // MAES_SMAE_REGEX_2, so they must be tested before the MAES check or they would come back
        // as MAES.
        if (cardNumber.matches(RUPAY_REGEX)) {
            return CardType.RUPAY;
        }
        if (cardNumber.matches(LASER_REGEX_1) || cardNumber.matches(LASER_REGEX_2)) {
            return CardType.LASER;
        }
        if (cardNumber.matches(MAES_SMAE_REGEX_1) || cardNumber.matches(MAES_SMAE_REGEX_2)
                || cardNumber.matches(MAES_SMAE_REGEX_3)) {
            // Example: 5044351234567890 fits MAES_SMAE_REGEX_2, is longer than six characters, and
            // its first six characters 504435 are in sSbiMaesBin, so it is SMAE. 5012341234567890
            // fits the same pattern but gives MAES.
            if (cardNumber.length() > 6 && sSbiMaesBin.contains(cardNumber.substring(0, 6)))
                return CardType.SMAE;

            return CardType.MAES;
        }

        // Only numbers starting 51 to 55 get here, because 50 and 56 to 58 were already returned
        // as MAES.
        if (cardNumber.matches(MAST_REGEX)) {
            return CardType.MAST;
        }
        if (cardNumber.matches(AMEX_REGEX)) {
            return CardType.AMEX;
        }
        // DINR_REGEX_2 has no anchor, but matches() still requires the number to begin with 2014
        // or 2149.
        if (cardNumber.startsWith("36") || cardNumber.matches(DINR_REGEX_1) || cardNumber.matches(DINR_REGEX_2)) {
            return CardType.DINR;
        }
        if (cardNumber.matches(JCB_REGEX)) {
            return CardType.JCB;
        }
        // Numbers that match no pattern fall back to DEFAULT.
        return CardType.DEFAULT;
    }

    /**
     * Masks the first four of the last eight characters and groups them in fours. For example,
     * "1234567812345678" uses "12345678", builds "xxxx  5678" followed by two spaces, and the
     * final check removes one of those spaces. Null input, or input of eight or fewer characters,
     * gives an empty string.
     */
    @NonNull
    public static String getSecretFormatted8DigitNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() <= 8) return "";
        StringBuilder stringBuilder = new StringBuilder();
        String number = cardNumber.substring(cardNumber.length() - 8);
        for (int i = 1; i <= number.length(); i++) {
            if (i < 5) {
                stringBuilder.append("x");
            } else {
                stringBuilder.append(number.charAt(i - 1));
            }
            // The loop index is 1-based, so a two-space gap goes after the 4th and the 8th
            // character.
            if (i % 4 == 0) {
                stringBuilder.append("  ");
            }
        }
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ' ') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Text for debugging. The number goes through getSecretFormatted8DigitNumber, and cvv becomes
     * *** whenever it is non-empty, while a null or empty cvv is printed as it is.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Name : ").append(nameOnCard);
        builder.append("\ncardType : ").append(cardType);
        builder.append("\ncardToken : ").append(cardToken);
        builder.append("\nisExpired : ").append(isExpired);
        builder.append("\ncardMode : ").append(cardMode);
        builder.append("\ncardNo : ").append(getSecretFormatted8DigitNumber(cardNo));
        builder.append("\ncardBin : ").append(cardBin);
        builder.append("\ncardBrand : ").append(cardBrand);
        builder.append("\nexpiryMonth : ").append(expiryMonth);
        builder.append("\nexpiryYear : ").append(expiryYear);
        builder.append("\ncvv : ").append(TextUtils.isEmpty(cvv) ? cvv : "***");
        builder.append("\ncardName").append(nickName);
        return builder.toString();
    }

    private static final String SBI = "state bank of india";
    private static final String CORPORATION = "corporation";
    private static final String FEDERAL = "federal";
    private static final String BANK_OF_MAHARASHTRA = "bank of maharashtra";
    private static final String HDFC = "hdfc";
    private static final String ICICI = "icici";
    private static final String IDBI = "idbi";
    private static final String UNION_BANK_OF_INDIA = "union bank of india";
    private static final String INDIAN_OVERSEAS = "indian overseas";
    private static final String CITI = "citibank";
    private static final String AXIS = "axis";
    private static final String CREDIT = "credit";
    private static final String DEBIT = "debit";
    private static final String AMERICAN_EXPRESS = "american express";

    /**
     * Keyed by six-character prefix. Each value holds the card kind (CREDIT or DEBIT) at index 0
     * and a lowercase bank name at index 1. The map is filled by the instance initializer of an
     * anonymous HashMap subclass when Card is first initialized.
     */
    public static final HashMap<String, String[]> bankLookup = new HashMap<String, String[]>() {
        {
            put("376916", new String[]{CREDIT, AMERICAN_EXPRESS});
            put("404834", new String[]{DEBIT, FEDERAL});
            put("405533", new String[]{CREDIT, ICICI});
            put("406228", new String[]{DEBIT, AXIS});
            put("421368", new String[]{DEBIT, UNION_BANK_OF_INDIA});
            put("421409", new String[]{DEBIT, BANK_OF_MAHARASHTRA});
            put("421424", new String[]{DEBIT, HDFC});
            put("425806", new String[]{CREDIT, CORPORATION});
            put("426241", new String[]{CREDIT, INDIAN_OVERSEAS});
            put("436303", new String[]{DEBIT, HDFC});
            put("437551", new String[]{CREDIT, ICICI});
            put("437748", new String[]{CREDIT, SBI});
            put("438628", new String[]{CREDIT, CITI});
            put("447747", new String[]{CREDIT, ICICI});
            put("457274", new String[]{DEBIT, ICICI});
            put("458777", new String[]{DEBIT, IDBI});
            put("468805", new String[]{DEBIT, AXIS});
            put("524178", new String[]{CREDIT, AXIS});
            put("526731", new String[]{DEBIT, AXIS});
            put("531831", new String[]{DEBIT, HDFC});
            put("559405", new String[]{DEBIT, ICICI});
        }
    };

    public static final String NO = "N";
    public static final String YES = "Y";

    /**
     * The values getCardType returns. DEFAULT covers empty input and numbers that no pattern
     * recognizes.
     */
    public enum CardType {
        VISA, LASER, DISCOVER, MAES, MAST, AMEX, DINR, JCB, SMAE, RUPAY, DEFAULT
    }
}
