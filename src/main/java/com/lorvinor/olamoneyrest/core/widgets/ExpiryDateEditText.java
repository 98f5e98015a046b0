/*
 * Expiry field that builds MM/YY text as digits are typed and records the month in expiryMonth.
 * The watcher pads a single digit above 1 to a zero-led month plus "/", appends "/" after a valid
 * two-digit month, and clears months above 12. It compares the text with previousText, left by the
 * prior pass, to tell typing from deleting the slash. getExpiryYear later accepts the text only
 * when it is five characters, starts with the recorded month and is not before the current month.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.regex.Pattern;

public class ExpiryDateEditText extends AppCompatEditText {
    public static final Pattern NUMBER_ONLY_PATTERN = Pattern.compile("[^0-9]");
    /**
     * Two-digit month once known, a single digit while only the first digit is typed, and empty
     * after a rejected month.
     */
    private String expiryMonth;
    /**
     * Text left by the previous watcher pass; null until the first edit, so neither two-digit
     * branch can run before it is set.
     */
    private String previousText;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String inputMonth = s.toString();
            final String currentStr = stripNonDigits(inputMonth);

            // Detached for the whole pass so the setText calls below do not re-enter this method;
            // it is re-attached at the end.
            removeTextChangedListener(this);
            try {
                // Typing the second month digit: for example "1" then "2" gives 12 ≤ 12, so the
                // text becomes "12/" with the cursor after the slash, while "13" clears the field.
                if (currentStr != null && currentStr.length() == 2 && previousText != null && !previousText.endsWith("/")) {
                    // month field, input is 2 digit, insert slash and check in beginning
                    if (Integer.parseInt(currentStr) <= 12) {
                        expiryMonth = currentStr;
                        setText(currentStr + "/");
                        setSelection(getText().toString().length());
                    } else {
                        expiryMonth = "";
                        setText("");
                        setSelection(getText().toString().length());
                    }
                }else if(currentStr != null && currentStr.length() == 2 && previousText != null && previousText.endsWith("/")) {
                    //corner case, when month max, and 2 digit already entered, and wanna go back and edit the first digit of month
                    if (Integer.parseInt(currentStr) <= 12) {
                        expiryMonth = currentStr;
                        // For example, backspace on "12/" leaves "12" with previousText "12/", so
                        // the text becomes "1"; expiryMonth still holds "12" at this point.
                        setText(currentStr.substring(0, 1));
                        setSelection(getText().toString().length());
                    } else {
                        expiryMonth = "";
                        setText("");
                        setSelection(getText().toString().length());
                    }
                }else if (currentStr != null && currentStr.length() == 1) {
                    // month field, input is 1 digit
                    if(Integer.parseInt(currentStr) > 1) {
                        // if first digit is > 1, it is invalid, add a 0 before and move on
                        expiryMonth = "0" + currentStr;
                        // For example, "5" becomes "05/" and expiryMonth becomes "05".
                        setText("0" + currentStr + "/");
                        setSelection(getText().toString().length());
                    }else {
                        // valid, add to text
                        expiryMonth = currentStr;
                        // A "0" or "1" stays as typed, since either can start a valid month.
                        setText(currentStr);
                        setSelection(getText().toString().length());
                    }
                }
            } catch (NumberFormatException ignore) { }

            // Recorded after formatting, so the next pass sees, for example, "12/" and can tell a
            // deleted slash from a typed digit.
            previousText = getText().toString();

            // Once year digits follow, for example "12/2" with digits "122", no branch above
            // applies and the month is re-read from the first two digits.
            if (currentStr != null && currentStr.length() >= 2 && !previousText.isEmpty()) {
                expiryMonth = currentStr.substring(0, 2);
            }

            addTextChangedListener(this);
        }
    };

    public ExpiryDateEditText(Context context) {
        super(context);
        attachWatcher();
    }

    private String stripNonDigits(String inputStr) {
        return NUMBER_ONLY_PATTERN.matcher(inputStr).replaceAll("");
    }

    private void attachWatcher() {
        addTextChangedListener(textWatcher);
    }

    /**
     * Null when no month is recorded or the month was cleared.
     */
    public String getExpiryMonth() {
        if (expiryMonth != null && !expiryMonth.isEmpty()) {
            return expiryMonth;
        }
        return null;
    }

    /**
     * Returns the two-digit year only for MM/YY text that starts with the recorded month and is
     * not before the current month; otherwise it returns null.
     */
    public String getExpiryYear() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1; /* months start from 0 */
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (this.getText() != null
                && !this.getText().toString().isEmpty()
                && this.getText().toString().length() == 5
                && this.getText().toString().startsWith(expiryMonth + "/")) {
            try {
                int expMonth = Integer.valueOf(expiryMonth);
                // The two year digits are prefixed with "20" to form a four-digit year for the
                // comparison.
                int expYear = Integer.valueOf("20" + this.getText().toString().substring(3, 5));
                // A later year accepts any month above 0. The current year needs a month at or
                // after the current one, which is at least 1, so a "00" month is always rejected.
                if ((expYear > year && expMonth > 0) || (expYear == year && expMonth >= month)) {
                    return this.getText().toString().substring(3, 5);
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }else {
            return null;
        }
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachWatcher();
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachWatcher();
    }
}
