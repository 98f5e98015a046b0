/*
 * Phone-number input that attaches a PhoneNumberFormattingTextWatcher subclass for a region ("IN"
 * unless setRegion picks another). The watcher caps the text length and passes the field's full
 * text to an optional listener after every change. setRegion swaps in a new watcher only when the
 * region code changes, and only then updates the length cap.
 */
package com.lorvinor.customer.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

public class PhoneNumberEditText extends AppCompatEditText {

    private String regionCode;
    private PhoneNumberWatcher formattingWatcher;
    private PhoneNumberTextChangeListener listener;
    /**
     * 0 means no cap, which is the state until setRegion is called with a different region.
     */
    private int maxLength;

    public PhoneNumberEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        regionCode = "IN";
        maxLength = 0;
        attachWatcher();
    }

    /**
     *  Attach regionSpecific, country-code specific PhoneNumberWatcher
     *
    */
    private void attachWatcher() {
        formattingWatcher = new PhoneNumberWatcher(regionCode);
        addTextChangedListener(formattingWatcher);
    }

    /**
     * Notify the PhoneNumberTextChangeListener
     * of the text corresponding to the edit text
     *
    */
    private void notifyListener(String unmaskedPhoneNumberString) {
        if (null != listener) {
            listener.onPhoneNumberChanged(unmaskedPhoneNumberString);
        }
    }

    /**
     *  Set region specific, country-code specific PhoneNumberFormattingTextWatcher
     *
     *  param - String regionCode
    */
    public void setRegion(@NonNull String regionCode, int maxLength) {
        // Calling with the current region is ignored entirely, including any new maxLength.
        if (!this.regionCode.equals(regionCode)) {
            this.regionCode = regionCode;
            this.maxLength = maxLength;
            // The old watcher is removed first, so only one watcher trims and notifies per edit.
            removeTextChangedListener(formattingWatcher);
            formattingWatcher = new PhoneNumberWatcher(regionCode);
            addTextChangedListener(formattingWatcher);
        }
    }

    /**
     *  Listener for listening to phone number changes
    */
    public interface PhoneNumberTextChangeListener {
        void onPhoneNumberChanged(String unmaskedPhoneNumberString);
    }

    public void setPhoneNumberTextChangeListener(PhoneNumberTextChangeListener l) {
        this.listener = l;
    }

    /**
     *  Wrapper over PhoneNumberFormattingTextWatcher so that we can
     *  intercept the changes to the displayed text and dispatch the
     *  phone number
     */
    class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {

        /**
         * The region-taking constructor of PhoneNumberFormattingTextWatcher is only available from
         * API 21.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public PhoneNumberWatcher(String regionCode) {
            super(regionCode);
        }

        @Override
        public synchronized void afterTextChanged(Editable text) {
            if (text == null)
                return;
            String mText = text.toString();
            int max = maxLength;
            // The cap counts every character, including separators. With a cap of 10 and 12
            // characters, those at positions 10 and 11 are deleted and the listener gets the first
            // 10.
            if (max > 0 && mText.length() > maxLength) {
                text.delete(maxLength, text.length());
            }
            notifyListener(text.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }
    }
}
