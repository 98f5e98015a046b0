package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ommodel.PlanWrapper;
import com.lorvinor.olamoneyrest.models.Plan;

/**
 * custom view: EditText for entering amount and button for choosing a plan.
 */
public class PlanAssistantView extends FrameLayout implements View.OnClickListener {

    private EditText amountEdit;
    private Button choosePlanButton;
    private ProgressBar progressBar;

    private String currencyPrefix;
    private SpannableString prefixText;
    private boolean buttonHidden;
    private PlanAmountListener listener;

    /**
     * On gaining focus, an empty field is seeded with the grey prefix and the cursor is put after
     * it. The watcher is attached only while focused, so setAmount and clearAmount on an unfocused
     * field raise no callback.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (amountEdit.getText().length() == 0) {
                    amountEdit.setText(prefixText);
                    amountEdit.setSelection(amountEdit.getText().length());
                }
                amountEdit.addTextChangedListener(textWatcher);
            } else {
                // The watcher is removed first, so clearing a prefix-only field reports nothing.
                amountEdit.removeTextChangedListener(textWatcher);
                //if contains only prefix, clear amount
                if (amountEdit.getText().length() <= currencyPrefix.length()) {
                    amountEdit.setText("");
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
            String text = s.toString();
            // If editing cuts into the prefix, the field is reset to just the prefix. That setText
            // re-enters this method and reports 0. This call then returns without reporting
            // the text from before the reset.
            if (!text.startsWith(currencyPrefix)) {
                amountEdit.setText(prefixText);
                amountEdit.setSelection(amountEdit.getText().length());
                return;
            }
            int amount = 0;
            // Anything after the prefix that is not a plain int, including values beyond int
            // range, is reported as 0. A prefix alone also reports 0.
            if (text.length() > currencyPrefix.length()) {
                String amountString = text.substring(currencyPrefix.length());
                try {
                    amount = Integer.parseInt(amountString);
                } catch (NumberFormatException nfex) {
                    amount = 0;
                }
                if (listener != null) {
                    listener.onAmountChanged(amount);
                }
            } else {
                if (listener != null) {
                    listener.onAmountChanged(amount);
                }
            }
        }
    };

    public PlanAssistantView(Context context) {
        super(context);
        init(context, null);
    }

    public PlanAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlanAssistantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.plan_assistant_view, this);
        amountEdit = (EditText) findViewById(R.id.amount_edit);
        choosePlanButton = (Button) findViewById(R.id.choose_plan);
        progressBar = (ProgressBar) findViewById(R.id.plan_progress_bar);
        // The prefix comes from string resources. It is grey-spanned so it stands apart from the
        // typed amount.
        currencyPrefix = context.getString(R.string.rs);
        prefixText = new SpannableString(currencyPrefix);
        prefixText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, prefixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountEdit.setOnFocusChangeListener(focusListener);
        choosePlanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_plan:
                if (listener != null) {
                    listener.onChoosePlan();
                }
                break;
        }
    }

    /**
     * to hide choose button programmatically
     */
    public void hideChooseButton() {
        buttonHidden = true;
        choosePlanButton.setVisibility(GONE);
    }

    /**
     * listener for amount changes and plan choose clicks
     *
     * @param planListener listener
     */
    public void setPlanAmountListener(PlanAmountListener planListener) {
        this.listener = planListener;
    }

    /**
     * set or clear focus on amount edit if it is visible
     *
     * @param focus : true if it should request focus
     */
    public void setFocus(boolean focus) {
        if (amountEdit.getVisibility() == View.VISIBLE) {
            if (focus) {
                amountEdit.requestFocus();
            } else {
                amountEdit.clearFocus();
            }
        }
    }

    /**
     * intermediate state to wait for plans to be fetched : show/hide loader
     */
    public void setPlanFetchedState(boolean fetched) {
        // Once hideChooseButton has run, neither the button nor the loader is shown again. The
        // loading state always hides the button.
        if (fetched) {
            progressBar.setVisibility(GONE);
            if (!buttonHidden) {
                choosePlanButton.setVisibility(VISIBLE);
            }
        } else {
            if (!buttonHidden) {
                progressBar.setVisibility(VISIBLE);
            }
            choosePlanButton.setVisibility(GONE);
        }
    }

    /**
     * set the enabled state of choose Button.
     *
     * @param enabled : true if button should be enabled.
     */
    public void setChooseEnabled(boolean enabled) {
        choosePlanButton.setEnabled(enabled);
    }

    /**
     * get current amount entered and return plan wrapped in <code>PlanWrapper</code>.
     * note: this returns custom plan entered by user
     *
     * @return returns PlanWrapper constructed with entered amount as plan amount, null if no amount
     * entered.
     */
    public PlanWrapper getCustomPlan() {
        int amount = 0;
        String text = amountEdit.getText().toString();
        String amountString = "";
        // The first prefix-length characters are dropped without checking that they are the
        // prefix.
        if (text.length() > currencyPrefix.length()) {
            amountString = text.substring(currencyPrefix.length());
        }
        try {
            amount = Integer.parseInt(amountString);
        } catch (NumberFormatException nfex) {
            amount = 0;
        }
        PlanWrapper wrapper = null;
        // Zero, negative or unparsable amounts return null instead of a plan.
        if (amount > 0) {
            Plan plan = new Plan();
            plan.rechargeAmount = String.valueOf(amount);
            wrapper = new PlanWrapper(plan, amount);
            wrapper.setLabel("");
        }
        return wrapper;
    }

    /**
     * set amount in view externally.
     *
     * @param amount : amount to be displayed.
     */
    public void setAmount(int amount) {
        // The span is exclusive at both ends, so appended digits are not grey. Amounts of zero or
        // below clear the field.
        if (amount > 0) {
            amountEdit.setText(prefixText);
            amountEdit.append(String.valueOf(amount));
        } else {
            amountEdit.setText("");
        }
    }

    /**
     * to clear amount from edit text area
     */
    public void clearAmount() {
        amountEdit.setText("");
        // After clearing, the selection is at 0.
        amountEdit.setSelection(amountEdit.getText().length());
    }

    /**
     * interface for listening updations in this view
     */
    public interface PlanAmountListener {
        void onAmountChanged(int amount); //callback when amount changes

        void onChoosePlan();    //callback when plan choose button is clicked.
    }
}
