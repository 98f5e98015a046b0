/*
 * Card-number field that keeps digits in space-separated groups of four, limits input length by
 * the brand detected from the first six digits, and shows a brand icon on the right. onTextChanged
 * detects the brand, sets the length filter and the icon, and raises onCardPrefix or
 * onCardIncomplete. afterTextChanged then regroups the text and, past 11 digits, calls
 * notifyCardEntered, which raises onCardEntered with the Luhn result once the digit count fits the
 * brand. Every event goes to a weakly held callback. getCardNumber runs its own Luhn and length
 * checks on the current text on demand.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.olamoneyrest.DrawableRes;
import com.lorvinor.olamoneyrest.StyleableRes;
import com.lorvinor.olamoneyrest.models.Card;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class CreditCardEditText extends AppCompatEditText {
    /**
     * Matches text that is already grouped: full four-digit groups, each followed by one space,
     * then a final group of 1 to 4 digits. For example, "4111 11" matches, but "41111" and "4111 "
     * do not.
     */
    public static final Pattern CREDIT_CARD_NO_PATTERN = Pattern.compile("^([0-9]{4}\\s)*[0-9]{1,4}$");
    /**
     * Matches every non-digit, so replaceAll("") leaves only the digits.
     */
    public static final Pattern NUMBER_ONLY_PATTERN = Pattern.compile("[^0-9]");
    /**
     * Held weakly, so the widget does not keep the callback alive; the caller must hold its own
     * reference, or events stop once the callback is collected.
     */
    private WeakReference<CardEnteredCallback> cardCallbackRef;
    /**
     * Default right-hand icon resource; 0 means no icon is configured.
     */
    private int cardIconRes;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String currentStr = NUMBER_ONLY_PATTERN.matcher(s.toString()).replaceAll(""); //Only number from string
            Card.CardType cardType = Card.CardType.DEFAULT;

            // Uses the raw length, spaces included; below 4 characters the type stays DEFAULT and
            // the existing length filter is left unchanged.
            if (s.length() >=4) {
                String currentCardPrefix;
                // Brand detection uses at most the first six digits.
                if (currentStr.length() >= 6) {
                    currentCardPrefix = currentStr.substring(0, 6);
                }else {
                    currentCardPrefix = currentStr;
                }
                cardType = Card.getCardType(currentCardPrefix); //card type from prefix
                // Looks up the CardLength constant named by cardType.toString(); a type with no
                // constant of that name makes valueOf throw IllegalArgumentException. For example,
                // AMEX gives 18: 15 digits grouped 4-4-4-3 plus 3 spaces.
                int length = Integer.valueOf(CardLength.valueOf(cardType.toString()).getLength());
                // Replaces every filter on the view, so the cap follows the latest detected brand.
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

                // pick card icon for the card type
                if(cardIconRes != 0) {
                    // -1 marks types without an icon; for those the default icon is shown.
                    int cardTypeIcon = -1;
                    if(cardType.equals(Card.CardType.VISA)) {
                        cardTypeIcon = DrawableRes.ic_visa_new;
                    } else if(cardType.equals(Card.CardType.MAST)) {
                        cardTypeIcon = DrawableRes.ic_master_new;
                    } else if(cardType.equals(Card.CardType.AMEX)) {
                        cardTypeIcon = DrawableRes.ic_amex;
                    } else if(cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
                        cardTypeIcon = DrawableRes.ic_maestro_new;
                    } else if(cardType.equals(Card.CardType.RUPAY)) {
                        cardTypeIcon = DrawableRes.ic_rupay;
                    }

                    if(cardTypeIcon != -1) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(cardTypeIcon), null);
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(cardIconRes), null);
                    }
                }else {
                    // Here s has at least 4 characters, so with no icon configured the right-hand
                    // drawable is cleared.
                    if(s.length() > 0) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(cardIconRes), null);
                    }
                }
            } else if (cardIconRes != 0) {
                // Under 4 characters the default icon is restored, replacing any brand icon.
                setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(cardIconRes), null);
            }

            if (getCardEnteredCallback() != null) {
                // s.length() - count + before is the length before this edit, so this fires when
                // an edit drops the text from over 5 characters to under 5 digits. For example,
                // deleting 3 characters from "4111 12" leaves "4111": 4 - 0 + 3 = 7, with 4
                // digits.
                if (currentStr.length() < 5 && s.length() - count + before > 5) {
                    getCardEnteredCallback().onCardIncomplete();
                } else if (s.length() > 4 && ((s.charAt(4) == ' ' && start < 7) || (s.charAt(4) != ' ' && start < 6)) && currentStr.length() > 5) {
                    getCardEnteredCallback().onCardPrefix(currentStr.substring(0, 6), cardType.name());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String currentStr = NUMBER_ONLY_PATTERN.matcher(s.toString()).replaceAll(""); //Only number from string
            // insert a space after all groups of 4 digits that are followed by another digit
            if (s.length() > 0 && !CREDIT_CARD_NO_PATTERN.matcher(s).matches()) {
                StringBuilder finalCCNum = new StringBuilder();
                for (int i = 1; i <= currentStr.length(); i++) {
                    finalCCNum.append(currentStr.charAt(i - 1));
                    if (i % 4 == 0) { //Groups of 4 digits
                        finalCCNum.append(" ");
                    }
                }
                // A digit count divisible by 4 leaves a trailing space, for example 8 digits give
                // "4111 1111 ", which would fail the pattern, so it is dropped.
                if (finalCCNum.length() > 0 && finalCCNum.charAt(finalCCNum.length() - 1) == ' ') {
                    finalCCNum.deleteCharAt(finalCCNum.length() - 1);
                }
                String formattedCCStr = finalCCNum.toString();
                // The watcher is detached around setText, so the rewrite does not re-enter
                // onTextChanged or afterTextChanged; the cursor is then put at the end.
                removeTextChangedListener(this);
                setText(formattedCCStr);
                setSelection(getText().length());
                addTextChangedListener(this);
            }
            // Only at 12 digits or more, the shortest count notifyCardEntered can accept.
            if (getCardEnteredCallback() != null && !TextUtils.isEmpty(currentStr) && currentStr.length() > 11) {
                notifyCardEntered(currentStr);
            }
        }
    };

    public CreditCardEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    /**
     * Shared by all three constructors: registers the watcher, resolves the icon and sets the
     * selection action-mode callback.
     */
    private void initAttributes(AttributeSet attrs) {
        addTextChangedListener(textWatcher);
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableRes.CreditCardEditText, 0, 0);
            if (a != null) {
                // The cardIcon attribute falls back to ic_logo; choosing ic_no_icon maps to 0,
                // which turns the icon off.
                this.cardIconRes = a.getResourceId(StyleableRes.CreditCardEditText_cardIcon, DrawableRes.ic_logo);
                if (this.cardIconRes == DrawableRes.ic_no_icon) {
                    this.cardIconRes = 0;
                }
                a.recycle();
            }else {
                this.cardIconRes = DrawableRes.ic_logo;
            }
        }else {
            this.cardIconRes = DrawableRes.ic_logo;
        }

        if(this.cardIconRes != 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(cardIconRes), null);
        }
        setCustomSelectionActionModeCallback(new NoPasteActionModeCallback());
    }

    /**
     * Luhn check on a digit-only string. It walks from the rightmost digit and doubles every
     * second one; a doubled value over 9 has its digits summed, for example 7 → 14 → 1 + 4 = 5.
     * For "18": 8 + (1×2) = 10, so it is valid. A non-digit makes parseInt throw
     * NumberFormatException.
     */
    private boolean isValidLuhn(String ccNumber) {
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(ccNumber.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) n = (n % 10) + 1;
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    /**
     * Raises onCardEntered only when the digit count is exactly the one expected for the brand;
     * the Luhn result is passed along as an argument rather than deciding whether the call
     * happens.
     */
    private void notifyCardEntered(String ccNumber) {
        boolean isValid = isValidLuhn(ccNumber);
        String currentCardPrefix;
        if (ccNumber.length() >= 6) {
            currentCardPrefix = ccNumber.substring(0, 6);
        }else {
            currentCardPrefix = ccNumber;
        }
        Card.CardType cardType = Card.getCardType(currentCardPrefix); //card type from prefix
        boolean isValidLength = false;

        if (cardType.equals(Card.CardType.RUPAY) || cardType.equals(Card.CardType.VISA) || cardType.equals(Card.CardType.MAST)
                || cardType.equals(Card.CardType.JCB) || cardType.equals(Card.CardType.LASER)) {
            isValidLength = ccNumber.length() == 16;
        } else if (cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
            // Maestro types must have exactly 12 digits here, while getCardNumber accepts 12 to
            // 19.
            isValidLength = ccNumber.length() == 12;
        } else if (cardType.equals(Card.CardType.DINR)) {
            isValidLength = ccNumber.length() == 14;
        } else if (cardType.equals(Card.CardType.AMEX)) {
            isValidLength = ccNumber.length() == 15;
        } else {
            // Brands not listed above need 19 digits.
            isValidLength = ccNumber.length() == 19;
        }

        if(isValidLength && getCardEnteredCallback() != null) {
            getCardEnteredCallback().onCardEntered(isValid);
        }
    }

    /**
     * Null when no callback is set or the weakly held one has been collected.
     */
    private CardEnteredCallback getCardEnteredCallback() {
        return cardCallbackRef == null ? null : cardCallbackRef.get();
    }

    public interface CardEnteredCallback {
        void onCardEntered(boolean isValid);
        void onCardPrefix(String cardBin, String cardType);
        void onCardIncomplete();
    }

    /** The add-card screen's names of the same events: validity, the prefix's brand, the brand cleared. */
    public interface CreditCardCallback extends CardEnteredCallback {
        void onCardValidityChanged(boolean isValid);
        void onCardBrandChanged(String cardBin, String cardBrand);
        void onCardBrandCleared();

        @Override
        default void onCardEntered(boolean isValid) {
            onCardValidityChanged(isValid);
        }

        @Override
        default void onCardPrefix(String cardBin, String cardType) {
            onCardBrandChanged(cardBin, cardType);
        }

        @Override
        default void onCardIncomplete() {
            onCardBrandCleared();
        }
    }

    /**
     * Returns the digits only when the number passes Luhn, has at least 12 digits and fits the
     * brand's length; otherwise it returns null, including for empty text.
     */
    public String getCardNumber() {
        String currentStr = NUMBER_ONLY_PATTERN.matcher(this.getText().toString()).replaceAll("");
        if (currentStr != null && !currentStr.isEmpty()) {
            boolean isValid = isValidLuhn(currentStr);
            boolean isValidLength = false;

            if (!TextUtils.isEmpty(currentStr) && currentStr.length() >= 12 && isValid) {
                // Unlike the watcher, this looks up the brand from the whole digit string rather
                // than its first six digits.
                Card.CardType cardType = Card.getCardType(currentStr);
                if (cardType.equals(Card.CardType.RUPAY) || cardType.equals(Card.CardType.VISA) || cardType.equals(Card.CardType.MAST)
                        || cardType.equals(Card.CardType.JCB) || cardType.equals(Card.CardType.LASER)) {
                    isValidLength = currentStr.length() == 16;
                } else if (cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
                    isValidLength = currentStr.length() >= 12 && currentStr.length() <= 19;
                } else if (cardType.equals(Card.CardType.DINR)) {
                    isValidLength = currentStr.length() == 14;
                } else if (cardType.equals(Card.CardType.AMEX)) {
                    isValidLength = currentStr.length() == 15;
                } else {
                    // Brands not listed above accept any length of 12 or more.
                    isValidLength = true;
                }
            }

            if(isValidLength) {
                return currentStr.replace(" ", "");
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Passing null detaches the callback; while none is set, every callback event is skipped.
     */
    public void setCreditCardCallback(CardEnteredCallback callback) {
        if (callback != null) {
            cardCallbackRef = new WeakReference<>(callback);
        } else {
            cardCallbackRef = null;
        }
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    // maximum input length per card type, spaces included
    public enum CardLength {
        VISA("19"),
        LASER("19"),
        MAST("19"),
        MAES("23"),
        SMAE("23"),
        DINR("19"),
        JCB("19"),
        AMEX("18"),
        DISCOVER("19"),
        RUPAY("19"),
        DEFAULT("23");

        /**
         * Kept as a string and parsed with Integer.valueOf where the filter is built; the constant
         * names must match Card.CardType names for the lookup in onTextChanged.
         */
        private String length;

        CardLength(String length) {
            this.length = length;
        }

        public String getLength() {
            return length;
        }
    }
}
