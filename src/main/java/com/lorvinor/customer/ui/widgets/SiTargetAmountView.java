/*
 * Compound view for entering a whole-number target amount behind a fixed currency-symbol prefix,
 * with three suggestion buttons that fill in preset amounts. Every edit, whether typed, set by a
 * suggestion click or set through setTextAmount, passes through the shared text watcher. The
 * watcher restores the prefix, parses the digits after it, highlights the suggestion whose stored
 * amount matches and reports the parsed value to the listener. Suggestion buttons hold their
 * amounts twice: as button text, which clicks copy into the field, and as int fields, which the
 * watcher compares against.
 */
package com.lorvinor.customer.ui.widgets;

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
    private EditText amountEdit;
    private Button suggestion1;
    private Button suggestion2;
    private Button suggestion3;
    private AmountChangeListener amountChangeListener;
    private String currencySymbol;
    private int suggestion1Amount;
    private int suggestion2Amount;
    private int suggestion3Amount;

    public SiTargetAmountView(Context context) {
        super(context);
        initViews();
    }

    public SiTargetAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById lookups below resolve.
        inflate(getContext(), R.layout.view_si_target_edit, this);
        amountEdit = (EditText) findViewById(R.id.target_amount_edit);
        suggestion1 = (Button) findViewById(R.id.amount_suggestion_1);
        suggestion2 = (Button) findViewById(R.id.amount_suggestion_2);
        suggestion3 = (Button) findViewById(R.id.amount_suggestion_3);
        currencySymbol = getContext().getString(R.string.rs);

        amountEdit.setText(currencySymbol);
        // Places the cursor after the prefix so typed digits follow the symbol.
        amountEdit.setSelection(currencySymbol.length());
        // The watcher is attached after the initial text is set, so that setup does not notify a
        // listener.
        amountEdit.addTextChangedListener(textWatcher);

        suggestion1.setOnClickListener(this);
        suggestion2.setOnClickListener(this);
        suggestion3.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the clicked button is selected here; the setText call has already run the watcher,
        // which also clears the other buttons.
        switch (v.getId()) {
            case R.id.amount_suggestion_1:
                amountEdit.setText(suggestion1.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion1.setSelected(true);
                break;
            case R.id.amount_suggestion_2:
                amountEdit.setText(suggestion2.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion2.setSelected(true);

                break;
            case R.id.amount_suggestion_3:
                amountEdit.setText(suggestion3.getText());
                amountEdit.setSelection(amountEdit.getText().length());
                suggestion3.setSelected(true);
                break;
        }
    }

    public void setAmountChangeListener(AmountChangeListener amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each setText in this method re-enters the watcher, which then takes the else branch
            // with the prefix in place.
            String text = s.toString();
            // Keep the currency symbol as a fixed prefix of the input
            if (TextUtils.isEmpty(text) || !text.startsWith(currencySymbol)) {
                // Empty text or text that lost its prefix is replaced by the bare symbol, which
                // re-enters the watcher and reports an amount of 0.
                amountEdit.setText(currencySymbol);
                amountEdit.setSelection(currencySymbol.length());
            } else {
                // Drops only the first character, so the symbol is taken to be one character long.
                String amount = text.substring(1);
                int amountVal = 0;

                if (!TextUtils.isEmpty(amount)) {
                    try {
                        // Unparseable or overflowing input falls back to 0. For example, "12a", or
                        // "99999999999" (too large for an int), after the symbol reports 0.
                        amountVal = Integer.parseInt(amount);
                    } catch (NumberFormatException aIgnored) {
                    }
                }
                // Checks run in order, so if two suggestions share an amount only the first is
                // selected.
                if (amountVal == suggestion1Amount) {
                    suggestion1.setSelected(true);
                    suggestion2.setSelected(false);
                    suggestion3.setSelected(false);
                } else if (amountVal == suggestion2Amount) {
                    suggestion1.setSelected(false);
                    suggestion2.setSelected(true);
                    suggestion3.setSelected(false);
                } else if (amountVal == suggestion3Amount) {
                    suggestion1.setSelected(false);
                    suggestion2.setSelected(false);
                    suggestion3.setSelected(true);
                } else {
                    suggestion1.setSelected(false);
                    suggestion2.setSelected(false);
                    suggestion3.setSelected(false);
                }
                if (amountChangeListener != null) {
                    amountChangeListener.onAmountChanged(amountVal);
                }
            }
        }
    };

    public void requestAmountFocus() {
        amountEdit.requestFocus();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        amountEdit.setOnEditorActionListener(listener);
    }

    /**
     * The amount is divided by 100 with integer division before display, so 12345 shows as 123 and
     * values 1 to 99 show as 0. Zero or negative clears the field, and the watcher then restores
     * the bare symbol.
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
     * Index must be 1, 2 or 3; any other value changes nothing.
     */
    public void setSuggestionAmount(int index, int amount) {
        String amountText = getContext().getString(R.string.rs_format, String.valueOf(amount));
        switch (index) {
            case 1:
                suggestion1Amount = amount;
                suggestion1.setText(amountText);
                break;
            case 2:
                suggestion2Amount = amount;
                suggestion2.setText(amountText);
                break;
            case 3:
                suggestion3Amount = amount;
                suggestion3.setText(amountText);
                break;
        }
    }

    /**
     * Parses everything after the first character, returning 0 for empty or unparseable text or a
     * value outside the int range.
     */
    public int getAmount() {
        if (!TextUtils.isEmpty(amountEdit.getText())) {
            try {
                // Skip the leading currency symbol
                return Integer.parseInt(amountEdit.getText().toString().substring(1));
            } catch (NumberFormatException aIgnored) {
            }
        }
        return 0;
    }


    public interface AmountChangeListener {
        void onAmountChanged(int amount);
    }
}
