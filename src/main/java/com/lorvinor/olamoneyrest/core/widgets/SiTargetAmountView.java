/*
 * Amount entry with three preset buttons, keeping the input text as the currency prefix followed
 * by digits. A text watcher parses each edit, marks the preset button whose amount matches, and
 * reports the amount to an AmountChangeListener. Tapping a preset copies its label into the input,
 * which runs the same watcher. getAmount and setTextAmount read and write the input in whole
 * units.
 */
package com.lorvinor.olamoneyrest.core.widgets;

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

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;

public class SiTargetAmountView extends LinearLayout implements View.OnClickListener {

  private EditText amountInput;
  private Button firstPresetButton;
  private Button secondPresetButton;
  private Button thirdPresetButton;
  private int firstPresetAmount;
  private int secondPresetAmount;
  private int thirdPresetAmount;
  private AmountChangeListener amountChangeListener;
  private String currencySymbol;

  public SiTargetAmountView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable editable) {
      String amountText = editable.toString();
      // Text that is empty or has lost the prefix is replaced by the bare prefix, with the caret
      // after it; that setText runs the watcher again, which then reports 0.
      if (!TextUtils.isEmpty(amountText) && amountText.startsWith(currencySymbol)) {
        int amount = 0;
        // Drops one character, the prefix; digits that fail to parse or overflow an int leave
        // amount at 0.
        amountText = amountText.substring(1);
        if (!TextUtils.isEmpty(amountText)) {
          try {
            amount = Integer.parseInt(amountText);
          } catch (NumberFormatException e) {
          }
        }
        // Checks run in order, so equal presets select the first match; presets never set are 0,
        // so an amount of 0 selects the first button while its preset is unset.
        if (amount == firstPresetAmount) {
          firstPresetButton.setSelected(true);
          secondPresetButton.setSelected(false);
          thirdPresetButton.setSelected(false);
        } else if (amount == secondPresetAmount) {
          firstPresetButton.setSelected(false);
          secondPresetButton.setSelected(true);
          thirdPresetButton.setSelected(false);
        } else if (amount == thirdPresetAmount) {
          firstPresetButton.setSelected(false);
          secondPresetButton.setSelected(false);
          thirdPresetButton.setSelected(true);
        } else {
          firstPresetButton.setSelected(false);
          secondPresetButton.setSelected(false);
          thirdPresetButton.setSelected(false);
        }
        if (amountChangeListener != null) {
          amountChangeListener.onAmountChanged(amount);
        }
      } else {
        amountInput.setText(currencySymbol);
        amountInput.setSelection(currencySymbol.length());
      }
    }
  };

  private void initViews() {
    inflate(getContext(), LayoutIds.siTargetAmountView, this);
    amountInput = findViewById(ViewIds.amountInput);
    firstPresetButton = findViewById(ViewIds.firstPresetButton);
    secondPresetButton = findViewById(ViewIds.secondPresetButton);
    thirdPresetButton = findViewById(ViewIds.thirdPresetButton);
    currencySymbol = getContext().getString(StringIds.amountPrefix);
    // The input starts as just the prefix, with the caret after it so that typing goes behind it.
    amountInput.setText(currencySymbol);
    amountInput.setSelection(currencySymbol.length());
    amountInput.addTextChangedListener(textWatcher);

    firstPresetButton.setOnClickListener(this);
    secondPresetButton.setOnClickListener(this);
    thirdPresetButton.setOnClickListener(this);
  }

  public int getAmount() {
    int amount = 0;
    // Empty text, text of only the prefix, or non-numeric text all give 0.
    if (!TextUtils.isEmpty(amountInput.getText())) {
      try {
        // Skipping the first character, which is the prefix
        amount = Integer.parseInt(amountInput.getText().toString().substring(1));
      } catch (NumberFormatException e) {
      }
    }
    return amount;
  }

  public void focusAmountInput() {
    amountInput.requestFocus();
  }

  /**
   * An id of 1, 2 or 3 picks the button, and any other id changes nothing; the stored number is
   * what typed amounts are compared with, while the label is the formatted string.
   */
  public void updatePresetAmount(int id, int amount) {
    String amountString = getContext().getString(StringIds.amountFormat, String.valueOf(amount));
    switch (id) {
      case 1:
        firstPresetAmount = amount;
        firstPresetButton.setText(amountString);
        break;
      case 2:
        secondPresetAmount = amount;
        secondPresetButton.setText(amountString);
        break;
      case 3:
        thirdPresetAmount = amount;
        thirdPresetButton.setText(amountString);
        break;
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.firstPresetButton) {
      // setText runs the watcher, which parses the copied label, updates every button's selection
      // and notifies the listener; the tapped button is then marked selected.
      amountInput.setText(firstPresetButton.getText());
      amountInput.setSelection(amountInput.getText().length());
      firstPresetButton.setSelected(true);

    } else if (id == ViewIds.secondPresetButton) {
      amountInput.setText(secondPresetButton.getText());
      amountInput.setSelection(amountInput.getText().length());
      secondPresetButton.setSelected(true);

    } else if (id == ViewIds.thirdPresetButton) {
      amountInput.setText(thirdPresetButton.getText());
      amountInput.setSelection(amountInput.getText().length());
      thirdPresetButton.setSelected(true);
    }
  }

  public void setAmountChangeListener(AmountChangeListener amountChangeListener) {
    this.amountChangeListener = amountChangeListener;
  }

  public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
    amountInput.setOnEditorActionListener(listener);
  }

  public void setTextAmount(long amount) {
    // Integer division drops the remainder, so 150075 shows as 1500; zero or negative amounts
    // clear the field, and the watcher then puts the prefix back.
    if (amount > 0) {
      amount = amount/100; // minor units to whole units
      amountInput.setText(getContext().getString(StringIds.amountFormat, String.valueOf(amount)));
    } else {
      amountInput.setText("");
    }
    amountInput.setSelection(amountInput.getText().length());
  }

  public interface AmountChangeListener {

    /**
     * Receives the parsed whole amount after every edit that keeps the prefix, or 0 when no number
     * is present.
     */
    void onAmountChanged(int amount);
  }
}
