/*
 * Wraps one EditText in a vertical layout with a TextView label above it that stands in for the
 * field's hint. While the field is empty and unfocused, the label is invisible and the hint shows
 * inside the field. Once the field has text or focus, the label appears and the field's hint is
 * cleared. The constructor creates and adds the label first. The EditText, whether inflated or
 * added in code, is then caught in addView and wired to text and focus listeners that both call
 * updateLabelState. showLabel and hideLabel can animate the label between the field's text size
 * and its own, and labelHiding marks a hide still in flight.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.lorvinor.customer.Styleables;

public class FloatLabelLayout extends LinearLayout {
    private EditText editText;
    private TextView label;
    /**
     * Label text, which is also put back into the EditText as its hint whenever the label is
     * hidden.
     */
    private CharSequence hint;
    private Interpolator interpolator;
    /**
     * True from the start of an animated hide until it ends, while the label is still VISIBLE, so
     * updateLabelState can treat a dropping label as not shown and reverse it.
     */
    private boolean labelHiding;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.FloatLabelLayout);
        // Default paddings are in dp, converted for this screen: at density 2.0, for example, 3dp
        // becomes 6px.
        int labelPaddingLeft = array.getDimensionPixelSize(2, dpToPx(3));
        int labelPaddingTop = array.getDimensionPixelSize(4, dpToPx(4));
        int labelPaddingRight = array.getDimensionPixelSize(3, dpToPx(3));
        int labelPaddingBottom = array.getDimensionPixelSize(1, dpToPx(2));
        // May be null when the attribute is absent; setEditText then falls back to the EditText's
        // own hint.
        hint = array.getText(0);
        label = new TextView(context);
        label.setPadding(labelPaddingLeft,
                labelPaddingTop,
                labelPaddingRight,
                labelPaddingBottom);
        // Hidden until an EditText is attached and updateLabelState decides from its text and
        // focus.
        label.setVisibility(INVISIBLE);
        label.setText(hint);
        // With the pivot at the top-left, the scaling in the show and hide animations keeps the
        // label's left edge fixed, so it stays aligned with the start of the field's text.
        ViewCompat.setPivotX(label, 0f);
        ViewCompat.setPivotY(label, 0f);

        label.setTextAppearance(context,
                array.getResourceId(5, android.R.style.TextAppearance_Small));

        array.recycle();

        // Now add the TextView which will be used as the floating label
        addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );

        // Uses the Material fast-out-slow-in curve on API 21 and later, and plain deceleration
        // below that.
        interpolator = AnimationUtils.loadInterpolator(context,
                Build.VERSION.SDK_INT >= 21
                ? android.R.interpolator.fast_out_slow_in
                : android.R.anim.decelerate_interpolator);
    }

    private int dpToPx(float dp) {
        // The cast truncates toward zero, so a fractional pixel is dropped.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Every ViewGroup addView overload ends up in this one, so any child passes here, and final
     * stops a subclass from skipping the capture. A second EditText throws in setEditText before
     * it reaches the layout.
     */
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // If we already have EditText, throw an exception
        // Otherwise if we added an EditText, use it
        if (child instanceof EditText) {
            setEditText((EditText) child);
        }
        // Carry on adding the View...
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabel() {
        return label;
    }

    /**
     * Changes only the label text now; the EditText shows the new hint the next time the label
     * hides.
     */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        label.setText(hint);
    }

    private void setEditText(EditText editText) {
        // If we already have an EditText, throw an exception
        if (this.editText != null) {
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }
        this.editText = editText;

        // The initial state is applied without animation, so a pre-filled field starts with its
        // label already shown.
        updateLabelState(false);

        // Add a TextWatcher so that we know when the text input has changed
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // Called on every edit, but updateLabelState acts only when the label has to
                // change visibility.
                updateLabelState(true);
            }
        });

        // Add focus listener to the EditText so that we can notify the label that it is activated.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                updateLabelState(true);
            }
        });

        // An attribute hint wins; otherwise the label takes over the hint the EditText was
        // declared with.
        if (TextUtils.isEmpty(hint)) {
            setHint(this.editText.getHint());
        }
    }

    /**
     * An animated hide reverses showLabel. The label slides down by its own height and scales to
     * the field's text size over 150 ms, so it seems to drop into the field. Only when that ends
     * does it become invisible and the hint return. Example: 18px field text and a 12px label give
     * scale 1.5.
     */
    private void hideLabel(boolean animate) {
        if (animate) {
            final float scale = editText.getTextSize() / label.getTextSize();

            // The animation always starts from the resting pose, wherever an interrupted show left
            // the label.
            ViewCompat.setScaleX(label, 1f);
            ViewCompat.setScaleY(label, 1f);
            ViewCompat.setTranslationY(label, 0f);

            labelHiding = true;
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(label);
            animator.translationY(label.getHeight());
            animator.setDuration(150);
            animator.scaleX(scale);
            animator.scaleY(scale);
            animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    labelHiding = false;
                    label.setVisibility(View.INVISIBLE);
                    editText.setHint(hint);
                }
            });
            animator.setInterpolator(interpolator);
            animator.start();
        } else {
            label.setVisibility(View.INVISIBLE);
            editText.setHint(hint);
        }
    }

    private void showLabel(boolean animate) {
        if (animate) {
            // The label becomes visible at once, starting at the field's position and text size
            // before it rises to rest.
            label.setVisibility(View.VISIBLE);
            ViewCompat.setTranslationY(label, label.getHeight());

            final float scale = editText.getTextSize() / label.getTextSize();

            ViewCompat.setScaleX(label, scale);
            ViewCompat.setScaleY(label, scale);

            ViewPropertyAnimatorCompat animator = ViewCompat.animate(label);
            animator.translationY(0f);
            animator.scaleY(1.0f);
            animator.scaleX(1.0f);
            animator.setDuration(150);
            // The view's animator is shared, so this clears hideLabel's listener, whose end
            // callback would otherwise hide the label and restore the hint after this show.
            animator.setListener((ViewPropertyAnimatorListener) null);
            animator.setInterpolator(interpolator);

            animator.start();
        } else {
            label.setVisibility(View.VISIBLE);
        }
        labelHiding = false;
        // The hint is cleared so the same text is not shown both in the label and in the field.
        editText.setHint(null);
    }

    /**
     * The label is wanted when the field has text or focus. The method acts only when that differs
     * from what is shown, and a label still mid-hide counts as not shown, so typing or focusing
     * during the 150 ms drop brings it back. Clearing all text in an unfocused field hides it.
     */
    public void updateLabelState(boolean animate) {
        boolean hasText = !TextUtils.isEmpty(editText.getText());
        boolean isFocused = editText.isFocused();

        // Activated follows focus, so a state-based text color on the label can mark the focused
        // field.
        label.setActivated(isFocused);

        if (hasText || isFocused) {
            if (label.getVisibility() != VISIBLE || labelHiding) {
                showLabel(animate);
            }
        } else {
            if (label.getVisibility() == VISIBLE) {
                hideLabel(animate);
            }
        }
    }
}
