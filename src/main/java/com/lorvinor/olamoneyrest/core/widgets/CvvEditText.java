/*
 * CVV field whose getCvv checks the entered code's length against the brand of a given card
 * number: 4 characters for AMEX, 3 for other brands, and any non-empty value for SMAE. The
 * attached watcher's callbacks have empty bodies, so the text is not reformatted while typing.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.olamoneyrest.models.Card;

import java.util.regex.Pattern;

public class CvvEditText extends AppCompatEditText {
    public static final Pattern NUMBER_ONLY_PATTERN = Pattern.compile("[^0-9]");

    private TextWatcher cvvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    public CvvEditText(Context context) {
        super(context);
        attachWatcher();
    }

    private void attachWatcher() {
        addTextChangedListener(cvvWatcher);
    }

    /**
     * Returns null when ccNumber is null or the field is empty. Spaces are stripped from ccNumber
     * before the brand lookup, so grouped text from CreditCardEditText can be passed in. The SMAE
     * clause accepts any length, for example a 5-character code.
     */
    public String getCvv(String ccNumber) {
        String cvv = getText().toString();
        if(ccNumber != null && !cvv.isEmpty()) {
            Card.CardType cardType = Card.getCardType(ccNumber.replace(" ", ""));
            if((cardType.equals(Card.CardType.AMEX) && cvv.length() == 4) 
                    || (!cardType.equals(Card.CardType.AMEX) && cvv.length() == 3) 
                    || cardType.equals(Card.CardType.SMAE)) {
                return cvv.replace(" ", "");
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachWatcher();
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachWatcher();
    }
}
