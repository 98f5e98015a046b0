package yoda.pedal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.customer.R;

/**
 * One position of a {@link PinEditView}. A non-empty text change advances the parent to the next
 * field, delete steps it back and enter/back unselects it.
 */
class PinDigitField extends AppCompatEditText implements TextWatcher {

    PinDigitField(@NonNull Context context) {
        super(context);
        addTextChangedListener(this);
        setMaxLines(1);
        setBackgroundColor(Color.TRANSPARENT);
        // One character per field, which moveToNextField and getPinNumber rely on.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && getParent() instanceof PinEditView) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    setText("");
                    ((PinEditView) getParent()).deleteDigit();
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((PinEditView) getParent()).unselect();
                }
            }
            return false;
        });
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    /** The regular field: 40dp wide, 24sp text. */
    void applyDefaultStyle() {
        applyStyle(40, 2, 24);
    }

    /** The narrow field of the compact row: 32dp wide, 20sp text. */
    void applyCompactStyle() {
        applyStyle(32, 1, 20);
    }

    private void applyStyle(int widthDp, int marginDp, int textSizeSp) {
        setCursorVisible(true);
        setTextSize(textSizeSp);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) dpToPx(widthDp);
        layoutParams.setMargins((int) dpToPx(marginDp), 0, (int) dpToPx(marginDp), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        // The hint is a single placeholder character drawn as the dotted drawable.
        ImageSpan span = new ImageSpan(getContext(), R.drawable.dotted_hint_drawable);
        SpannableString hint = new SpannableString("*");
        hint.setSpan(span, 0, hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setHint(hint);
    }

    private float dpToPx(int dp) {
        return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().isEmpty() && getParent() instanceof PinEditView) {
            ((PinEditView) getParent()).moveToNextField();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back unselects the whole pin row; returning false still lets the IME handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof PinEditView) {
            ((PinEditView) getParent()).unselect();
        }
        return false;
    }
}
