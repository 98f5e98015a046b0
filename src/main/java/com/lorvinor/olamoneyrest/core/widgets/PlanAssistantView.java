/*
 * A FrameLayout that inflates a layout with an amount field, submit button, progress bar and info
 * text, and keeps a gray prefix string at the start of the amount field. A focus listener adds the
 * prefix when the empty field gains focus and clears the field when it loses focus with nothing
 * after the prefix. A text watcher puts the prefix back if it is edited away and reports the
 * parsed amount, with the info view, to a CustomPlanListener. Callers read the amount with
 * getAmount or getCustomPlan, write it with setAmount, and switch between progress bar and button
 * with setPlanFetchedState, which honours an earlier hideSubmitButton call.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;

/**
 * Widget for entering a custom plan amount after a fixed, colored prefix.
 */

public class PlanAssistantView extends FrameLayout implements View.OnClickListener {

    private EditText amountInput;
    private Button submitButton;
    private String prefix;
    private CustomPlanListener listener;
    private SpannableString styledPrefix;
    /**
     * Set only by hideSubmitButton and never reset, so afterwards setPlanFetchedState shows
     * neither the button nor the progress bar.
     */
    private boolean buttonHidden;
    private ProgressBar progressBar;
    private TextView infoView;

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The prefix is inserted only into an empty field, so an amount already typed is
                // kept when focus returns.
                if (amountInput.getText().length() == 0) {
                    amountInput.setText(styledPrefix);
                    amountInput.setSelection(amountInput.getText().length());
                }
            } else {
                // Only the prefix, or less, remains. Emptying the field runs the watcher while
                // unfocused, which hides the info view and reports 0.
                if (amountInput.getText().length() <= prefix.length()) {
                    amountInput.setText("");
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String textEntered = s.toString();
            // Empty text without focus is the cleared state set by the focus listener, clearAmount
            // or setAmount(0). Empty text while focused falls through to the prefix restore below.
            if (TextUtils.isEmpty(textEntered) && !amountInput.hasFocus()) {
                infoView.setVisibility(GONE);
                if (listener != null) {
                    listener.onAmountChanged(0, infoView);
                }
                return;
            }

            // Restore the prefix if the user edited it away
            if (!textEntered.startsWith(prefix)) {
                // This setText runs the watcher again with the restored text, which reports the
                // amount, so this call stops here.
                amountInput.setText(styledPrefix);
                // The cursor is moved to the end so typed digits follow the prefix.
                amountInput.setSelection(amountInput.getText().length());
                return;
            }

            // For example, the prefix followed by "150" leaves the substring "150", and 150 is
            // reported.
            if (textEntered.length() > prefix.length()) {
            	String spendText = textEntered.substring(prefix.length());
            	int spendAmount;
            	try {
                    spendAmount = Integer.parseInt(spendText);
                } catch (NumberFormatException nfe) {
                    // Non-digits, or a value above 2147483647 such as "99999999999", report 0
                    // instead of throwing.
                    spendAmount = 0;
                }
                if (listener != null) {
                    listener.onAmountChanged(spendAmount, infoView);
                }
            } else {
                // Only the prefix is present, so the amount is 0.
                if (listener != null) {
                    listener.onAmountChanged(0, infoView);
                }
            }

        }
    };

    /**
     * The inflation constructor, used when the view is declared in XML; attrs is passed to the
     * superclass only.
     */
    public PlanAssistantView(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View.inflate(getContext(), LayoutIds.planAssistantLayout, this);
        amountInput = findViewById(ViewIds.amountInput);
        submitButton = findViewById(ViewIds.submitButton);
        progressBar = findViewById(ViewIds.progressBar);
        infoView = findViewById(ViewIds.infoText);
        prefix = context.getString(StringIds.amountPrefix);
        styledPrefix = new SpannableString(prefix);
        ForegroundColorSpan fcsGray = new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.prefixColor));
        // The span covers just the prefix. EXCLUSIVE_EXCLUSIVE keeps digits appended after it out
        // of the gray color.
        styledPrefix.setSpan(fcsGray, 0, styledPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        amountInput.setOnFocusChangeListener(focusListener);
        // The listeners are attached after styledPrefix and prefix are set, because both callbacks
        // read them.
        amountInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(this);
    }

    public void clearAmount() {
        // Setting empty text runs the watcher. If unfocused it reports 0; if focused the prefix is
        // inserted again.
        amountInput.setText("");
        amountInput.setSelection(amountInput.getText().length());
    }

    public void setButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * Anything up to the prefix length leaves spendText empty. Parsing that throws, so the result
     * is 0, as it is for non-numeric or overflowing input.
     */
    public int getAmount() {
        String textEntered = amountInput.getText().toString();
        String spendText = "";
        if (textEntered.length() > prefix.length()) {
            spendText = textEntered.substring(prefix.length());
        }
        int spendAmount = 0;
        try {
            spendAmount = Integer.parseInt(spendText);
        } catch (NumberFormatException nfe) {
        }
        return spendAmount;
    }

    /**
     * Parses the same way as getAmount. It returns null unless the amount is positive, otherwise a
     * Plan whose rechargeAmount is the decimal string, with an empty plan type.
     */
    public PlanWrapper getCustomPlan() {
        String textEntered = amountInput.getText().toString();
        String spendText = "";
        if (textEntered.length() > prefix.length()) {
            spendText = textEntered.substring(prefix.length());
        }
        int spendAmount = 0;
        try {
            spendAmount = Integer.parseInt(spendText);
        } catch (NumberFormatException nfe) {
        }
        if (spendAmount > 0) {
            Plan plan = new Plan();
            plan.rechargeAmount = String.valueOf(spendAmount);
            PlanWrapper customPlan = new PlanWrapper(plan, spendAmount);
            customPlan.setPlanType("");
            return customPlan;
        }
        return null;
    }

    public void hideSubmitButton() {
        buttonHidden = true;
        submitButton.setVisibility(GONE);
    }

    public void setListener(CustomPlanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only for the submit button's id.
        if (v.getId() == ViewIds.submitButton) {
            if (listener != null) {
                listener.onSubmitClicked();
            }
        }
    }

    /**
     * For example, setAmount(250) sets the prefix plus "250", and the watcher reports 250. Zero or
     * negative amounts clear the field and hide the info view.
     */
    public void setAmount(int amount) {
        if (amount > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(styledPrefix);
            builder.append(String.valueOf(amount));
            amountInput.setText(builder);
        } else {
            amountInput.setText("");
            infoView.setVisibility(GONE);
        }
        amountInput.setSelection(amountInput.getText().length());
    }

    public void setFocus(boolean focus) {
        // Focus requests are ignored while the field is not visible.
        if (amountInput.getVisibility() != VISIBLE) {
            return;
        }
        if (focus) {
            amountInput.requestFocus();
            amountInput.setSelection(amountInput.getText().length());
        } else {
            amountInput.clearFocus();
        }
    }

    /**
     * Fetched hides the progress bar and shows the button unless it was hidden. Not fetched hides
     * the button and shows progress only if the button was not hidden.
     */
    public void setPlanFetchedState(boolean isPlansFetched) {
        if (isPlansFetched) {
            progressBar.setVisibility(GONE);
            if (!buttonHidden) {
                submitButton.setVisibility(VISIBLE);
            }
        } else {
            if (!buttonHidden) {
                progressBar.setVisibility(VISIBLE);
            }
            submitButton.setVisibility(GONE);
        }
    }

    public interface CustomPlanListener {
        /**
         * Called from the watcher with each parsed amount. The widget itself only hides infoView,
         * so showing it is left to the listener.
         */
        void onAmountChanged(int spendAmount, TextView infoView);

        void onSubmitClicked();
    }
}
