/*
 * A one-character cell of a PIN row that hands navigation to its parent PinEditView. Any edit that
 * leaves text in the cell asks the parent to advance. Releasing delete clears the cell and asks
 * the parent to step back. Releasing enter, or pressing back before the keyboard takes it,
 * deselects the parent. setupField runs in the constructor, while styleField is a separate call
 * the parent makes after creating each cell.
 */
package yoda.pedal;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.customer.R;

class PinDigitEditText extends AppCompatEditText implements TextWatcher {
  public PinDigitEditText(@NonNull Context context) {
    super(context);
    setupField();
  }

  /**
   * Only a non-empty result advances focus, so clearing a cell with setText("") on delete does not
   * advance it. The cast expects this field to be a direct child of a PinEditView.
   */
  private void handleEmptinessChanged(boolean empty) {
    if (!empty) {
      ((PinEditView) getParent()).moveToNextField();
    }
  }

  /**
   * Adding 0.5 makes the later int cast round to the nearest pixel; e.g. 40dp at density 1.5 gives
   * 60.5, which is cast to 60.
   */
  private float dpToPx(final int dp) {
    return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
  }

  private void handleKeyEvent(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
      if (getParent() instanceof PinEditView) {
        // This cell is cleared before deleteDigit steps the parent's index back and clears the
        // cell at the new index.
        setText("");
        ((PinEditView) getParent()).deleteDigit();
      }
    } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
      ((PinEditView) getParent()).deselect();
    }
  }

  private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
    handleKeyEvent(keyCode, event);
    return false;
  }

  @Override
  public void afterTextChanged(Editable s) {
    boolean empty = s.toString().isEmpty();
    handleEmptinessChanged(empty);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    //do nothing
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    //do nothing

  }

  public void setupField() {
    addTextChangedListener(this);
    setMaxLines(1);
    setBackgroundColor(Color.TRANSPARENT);
    setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
    setOnKeyListener((v, keyCode, event) -> this.onKeyPressed(v, keyCode, event));
    setFocusableInTouchMode(true);
    setFocusable(true);

  }

  public void styleField() {
    setCursorVisible(true);
    setTextSize(24);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.width = (int) dpToPx(40);
    layoutParams.setMargins((int) dpToPx(2), (int) dpToPx(0), (int) dpToPx(2), (int) dpToPx(0));
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    setLayoutParams(layoutParams);
    setTextColor(getResources().getColor(R.color.dark_black));

    setGravity(Gravity.CENTER_VERTICAL);

    ImageSpan is = new ImageSpan(getContext(), R.drawable.dotted_hint_drawable);
    SpannableString ss = new SpannableString("*");
    ss.setSpan(is, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    setHint(ss);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ((PinEditView) getParent()).deselect();
    }
    // Returning false lets the keyboard still handle the back key after the parent is deselected.
    return false;
  }
}
