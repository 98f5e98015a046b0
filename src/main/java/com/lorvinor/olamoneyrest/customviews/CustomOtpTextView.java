/*
 * Mirrors the text typed into one edit text across a row of per-digit boxes, filling each position
 * with its typed character or a colored placeholder. initViews inflates the layout, wires the
 * listeners and, from the XML attributes, builds the boxes and caps the input at otpLength
 * characters. Every text change, including programmatic ones from setText and clear, passes
 * through the watcher. The watcher refreshes the boxes, notifies the registered OtpChangeListener
 * and then clears the inline error. Tapping the box row moves the cursor to the end and shows the
 * keyboard, and the row's selected state follows the input's focus.
 */
package com.lorvinor.olamoneyrest.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleableRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.utils.Utils;

public class CustomOtpTextView extends FrameLayout {
    private AppCompatEditText editText;
    private LinearLayout boxContainer;
    /**
     * One box per OTP position, otpLength long; it is built only when attributes are supplied.
     */
    private TextView[] otpBoxes;
    private int otpLength;
    /**
     * Placeholder text with a color span over its whole length; the same instance is set on every
     * empty box.
     */
    private SpannableString hint;
    private OtpChangeListener changeNotifier;
    private AppCompatTextView errorView;

    public CustomOtpTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }


    private View.OnClickListener containerClickListener = new OnClickListener() {
        @SuppressLint("ERADICATE_NULL_METHOD_CALL")
        @Override
        public void onClick(View v) {
            // The cursor goes to the end so that newly typed digits append rather than insert
            // between existing ones.
            editText.setSelection(editText.getText().length());
            Utils.showKeyboard(editText);
        }

    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The row's selected state tracks the input's focus, so the boxes look active while
            // the input is being edited.
            boxContainer.setSelected(hasFocus);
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
            // Example with otpLength 6 and text "42": box 0 shows 4, box 1 shows 2, and boxes 2 to
            // 5 show the placeholder. The LengthFilter keeps len at or below otpLength, so
            // s.charAt(i) always maps onto an existing box.
            int i = 0;
            int len = s.length();
            while (i < len) {
                otpBoxes[i].setText(String.valueOf(s.charAt(i)));
                i++;
            }
            // Boxes without a typed digit show the placeholder
            for (; i < otpLength; i++) {
                otpBoxes[i].setText(hint);
            }
            if (changeNotifier != null) {
                changeNotifier.onOtpChanged();
            }
            // Any edit, including clear(), wipes a previously shown error after the listener has
            // been notified.
            setInlineError(null);
        }
    };

    private void initViews(Context context, AttributeSet attrs) {
        hint = new SpannableString(context.getString(StringIds.otp_placeholder));
        hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.otp_placeholder_color)), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        View.inflate(context, LayoutIds.view_custom_otp_text, this);
        editText = findViewById(ViewIds.otp_edit_text);
        boxContainer = findViewById(ViewIds.otp_box_container);
        errorView = findViewById(ViewIds.otp_error_text);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusListener);
        // The row is forced to full width so the zero-width, weight-1 boxes split the available
        // space evenly.
        boxContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        boxContainer.setOnClickListener(containerClickListener);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.CustomOtpTextView, 0, 0);
            try {
                // The length defaults to 1 when the attribute is absent; it sizes the filter, the
                // ems width and the box array.
                otpLength = typedArray.getInt(StyleableRes.CustomOtpTextView_otpLength, 1);
                float textSize = typedArray.getDimension(StyleableRes.CustomOtpTextView_otpTextSize, 20f);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
                editText.setEms(otpLength);
                otpBoxes = new TextView[otpLength];
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int i = 0; i < otpLength; i++) {
                    // Inflating with attachToRoot false still gives the box boxContainer's
                    // LinearLayout.LayoutParams, which the casts below depend on.
                    otpBoxes[i] = (TextView) inflater.inflate(LayoutIds.item_otp_digit, boxContainer, false);
                    otpBoxes[i].setTextColor(ContextCompat.getColor(context, ColorRes.otp_digit_color));
                    otpBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    otpBoxes[i].setText(hint);
                    ((LinearLayout.LayoutParams)otpBoxes[i].getLayoutParams()).width = 0;
                    ((LinearLayout.LayoutParams)otpBoxes[i].getLayoutParams()).weight = 1;
                    boxContainer.addView(otpBoxes[i]);
                }
            } catch (Exception e) {
            } finally {
                // Recycling in finally releases the TypedArray even when setup throws.
                typedArray.recycle();
            }
        }
    }

    public void clear() {
        // Setting empty text fires the watcher, which resets every box to the placeholder and
        // notifies the listener.
        editText.setText("");
        errorView.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public boolean isComplete() {
        // True only when exactly otpLength characters are entered; the filter prevents more.
        return otpLength == editText.length();
    }

    public void setInlineError(String errorMsg) {
        // A null message clears the error view; this is the call the watcher makes on each edit.
        if (errorMsg == null) {
            errorView.setText("");
        } else {
            errorView.setText(errorMsg);
        }
    }

    public void setOTPChangeNotifier(OtpChangeListener notifier) {
        changeNotifier = notifier;
    }

    public interface OtpChangeListener {
        void onOtpChanged();
    }
}
