/*
 * Edit field for a target amount, with three preset suggestion buttons. The field is kept starting
 * with a currency prefix read from a string resource. On every edit a text watcher parses what
 * follows the prefix into an int, marks the suggestion button whose amount matches, and reports
 * the value to an optional listener. setSuggestionAmount gives the buttons their values. Clicking
 * a button copies its label into the field, which runs the same watcher path, and getAmount
 * reparses the field on demand.
 */
package com.lorvinor.customer.olamoney.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

public class SiTargetAmountView extends LinearLayout implements View.OnClickListener {
    private AmountChangeListener amountChangeListener;
    private EditText amountEdit;
    private Button suggestion1Button;
    private Button suggestion2Button;
    private Button suggestion3Button;

    /**
     * These stay 0 until setSuggestionAmount sets them, so while none are set, an amount that
     * parses to 0 selects the first button.
     */
    private int suggestion1Amount;
    private int suggestion2Amount;
    private int suggestion3Amount;

    private String currencyPrefix;

    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String amount = editable.toString();

            // Text that is empty or lacks the prefix, as after the user deletes it, is reset to
            // the prefix alone in the else branch. That setText fires this watcher again, which
            // then comes here with no digits, so the listener receives 0.
            if (!TextUtils.isEmpty(amount) && amount.startsWith(currencyPrefix)) {

                // Drops the first character and parses the rest; when the text is the prefix only,
                // digits is empty and the amount stays 0.
                String digits = amount.substring(1);
                int amountValue = 0;

                if (!TextUtils.isEmpty(digits)) {
                    try {
                        // Input such as "12a", or a value past Integer.MAX_VALUE, throws here and
                        // leaves the amount at 0.
                        amountValue = Integer.parseInt(digits);
                    } catch (NumberFormatException ex) {
                        // not a number, treated as 0
                    }
                }

                // At most one button ends up selected: if two suggestions share a value the first
                // match wins, and any other value clears all three.
                if (amountValue == suggestion1Amount) {
                    suggestion1Button.setSelected(true);
                    suggestion2Button.setSelected(false);
                    suggestion3Button.setSelected(false);
                } else if (amountValue == suggestion2Amount) {
                    suggestion1Button.setSelected(false);
                    suggestion2Button.setSelected(true);
                    suggestion3Button.setSelected(false);
                } else if (amountValue == suggestion3Amount) {
                    suggestion1Button.setSelected(false);
                    suggestion2Button.setSelected(false);
                    suggestion3Button.setSelected(true);
                } else {
                    suggestion1Button.setSelected(false);
                    suggestion2Button.setSelected(false);
                    suggestion3Button.setSelected(false);
                }

                if (amountChangeListener != null) {
                    amountChangeListener.onAmountChanged(amountValue);
                }
            } else {
                // keep the currency prefix in the input at all times
                amountEdit.setText(currencyPrefix);
                amountEdit.setSelection(currencyPrefix.length());
            }
        }
    };

    public SiTargetAmountView(Context context) {
        super(context);
        initViews();
    }

    public SiTargetAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from both constructors. The watcher is attached only after the initial setText, so
     * startup does not notify a listener.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_si_target_edit, this);
        amountEdit = (EditText) findViewById(R.id.target_amount_edit);
        suggestion1Button = (Button) findViewById(R.id.amount_suggestion_1);
        suggestion2Button = (Button) findViewById(R.id.amount_suggestion_2);
        suggestion3Button = (Button) findViewById(R.id.amount_suggestion_3);

        currencyPrefix = getContext().getString(R.string.rs);
        amountEdit.setText(currencyPrefix);
        amountEdit.setSelection(currencyPrefix.length());
        amountEdit.addTextChangedListener(amountTextWatcher);

        suggestion1Button.setOnClickListener(this);
        suggestion2Button.setOnClickListener(this);
        suggestion3Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setText runs the watcher on the label, which may clear selections and notify the
            // listener; the setSelected after it then marks the clicked button.
            case R.id.amount_suggestion_1:
                amountEdit.setText(suggestion1Button.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion1Button.setSelected(true);
                break;
            case R.id.amount_suggestion_2:
                amountEdit.setText(suggestion2Button.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion2Button.setSelected(true);
                break;
            case R.id.amount_suggestion_3:
                amountEdit.setText(suggestion3Button.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion3Button.setSelected(true);
                break;

        }
    }

    public void setAmountChangeListener(AmountChangeListener amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    public void focusAmountInput() {
        amountEdit.requestFocus();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        amountEdit.setOnEditorActionListener(listener);
    }

    /**
     * Divides by 100 with integer division before formatting, e.g. 12550 shows 125 and the
     * remainder is dropped. Zero or a negative amount clears the field, which the watcher turns
     * back into the prefix.
     */
    public void setTextAmount(long amount) {
        if (amount > 0) {
            amountEdit.setText(getContext().getString(R.string.rs_format, String.valueOf(amount / 100)));
        } else {
            amountEdit.setText("");
        }
        amountEdit.setSelection(amountEdit.getText().length());
    }

    /**
     * The stored value is what the watcher compares typed amounts against; a suggestionNumber
     * other than 1, 2 or 3 changes nothing.
     */
    public void setSuggestionAmount(int suggestionNumber, int amount) {
        String amountString = getContext().getString(R.string.rs_format, String.valueOf(amount));

        switch (suggestionNumber) {
            case 1:
                suggestion1Amount = amount;
                suggestion1Button.setText(amountString);
                break;
            case 2:
                suggestion2Amount = amount;
                suggestion2Button.setText(amountString);
                break;
            case 3:
                suggestion3Amount = amount;
                suggestion3Button.setText(amountString);
                break;
        }
    }

    /**
     * Reads the field again instead of reusing the watcher's value: it drops the first character,
     * parses the rest, and returns 0 for empty or non-numeric text.
     */
    public int getAmount() {
        if (!TextUtils.isEmpty(amountEdit.getText())) {
            try {
                return Integer.parseInt(amountEdit.getText().toString().substring(1));
            } catch (NumberFormatException ex) {
                // not a number, treated as 0
            }
        }

        return 0;
    }

    public interface AmountChangeListener {
        void onAmountChanged(int amount);
    }
}
