/*
 * A row of single-character PinDigitEditText cells that together collect a PIN. The row tracks
 * which cell is current and keeps a selection state that is drawn through custom drawable states.
 * The constructor reads the pin length and input type from XML attributes, and buildPinFields must
 * then be called to create that many styled cells. The cells call back into moveToNextField,
 * deleteDigit and deselect, which move currentIndex and focus, and NumberEnteredListener hears
 * when the index crosses the upper edge. Touches are taken by the row itself, which activates
 * selection and raises the soft keyboard, while setState notifies StateChangeListener and
 * refreshes the drawable states.
 */
package yoda.pedal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ResourceIds;

public class PinEditView extends LinearLayout {
  private static final int[] selectedStateSet = new int[]{R.attr.stateSelected};
  private static final int[] unselectedStateSet = new int[]{R.attr.stateUnselected};
  private static final int[] errorStateSet = new int[]{R.attr.stateError};
  /**
   * -1 until activate sets it to 0; moveToNextField can raise it to pinLength, one past the last
   * cell, once every cell is filled.
   */
  private int currentIndex = -1;
  private int pinLength;
  private int inputType;
  private boolean focusActive;
  private String currentState = "unselected";
  private NumberEnteredListener numberListener;
  private StateChangeListener stateListener;
  private InputMethodManager inputMethodManager;

  public PinEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PinEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }


  private void clearPinViews() {
    removeAllViewsInLayout();
  }

  private float dpToPx(final int dp) {
    return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
  }

  private void initAttributes(AttributeSet attrs) {
    setFocusableInTouchMode(true);
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.attrIdsUpperD2);
    // Indexes 0 and 1 follow the order of the attribute id array; an unset length defaults to 8
    // cells.
    pinLength = typedArray.getInt(0, 8);
    inputType = typedArray.getInt(1, InputType.TYPE_CLASS_NUMBER);
    inputMethodManager =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    typedArray.recycle();
  }

  private void resetIndexAndShowKeyboard() {
    currentIndex = currentIndex == -1 ? 0 : currentIndex;
    showKeyboard();
  }

  public void buildPinFields() {
    int padding = (int) dpToPx(12);
    setPadding(padding, 0, padding, 0);
    // Old cells are removed first, so calling this again after setPinLength rebuilds the row
    // instead of adding to it.
    clearPinViews();
    for (int i = 0; i < pinLength; i++) {
      PinDigitEditText e = new PinDigitEditText(getContext());
      e.styleField();
      e.setInputType(inputType);
      e.setTextColor(Color.BLACK);
      // The single-digit fields are hidden from
      // accessibility services.
      e.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      addView(e);
    }
  }

  @Override
  public void clearFocus() {
    // Only resets the flag, so the next touch reactivates the row.
    focusActive = false;
  }

  public void hideKeyboard() {
    deselect();
    if (inputMethodManager != null)
      inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
  }

  public void showKeyboard() {
    focusCurrentField();
    if (inputMethodManager != null) {
      inputMethodManager.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT,
          0);
    }
  }

  public void activate() {
    focusActive = true;
    setState("selected");
    requestFocus();
    resetIndexAndShowKeyboard();
  }

  public String getCurrentState() {
    return currentState;
  }

  @NonNull
  public String getPinNumber() {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < getChildCount(); i++) {
      PinDigitEditText et = (PinDigitEditText) getChildAt(i);
      s.append(et.getText().toString());
    }
    return s.toString();
  }

  public void deleteDigit() {
    // Nothing happens at index 0. E.g. with pinLength 4 and index 4, the listener gets
    // onEdgeReached(false), the index becomes 3, and cell 3 is cleared and focused.
    if (currentIndex > 0) {
      if (currentIndex == pinLength && numberListener != null) {
        numberListener.onEdgeReached(false);
      }
      currentIndex -= 1;
      PinDigitEditText prevDigit = (PinDigitEditText) getChildAt(currentIndex);
      if (prevDigit != null) {
        prevDigit.setText("");
        prevDigit.requestFocus();
      }
    }
  }

  public void moveToNextField() {
    // E.g. with pinLength 4 and index 3, the index becomes 4 and getChildAt(4) is null, so no cell
    // gets focus and the listener gets onEdgeReached(true); at 4, further calls do nothing.
    if (currentIndex < pinLength) {
      currentIndex += 1;
      PinDigitEditText nextDigit = (PinDigitEditText) getChildAt(currentIndex);
      if (nextDigit != null) {
        nextDigit.requestFocus();
      } else {
        if (numberListener != null) {
          numberListener.onEdgeReached(true);
        }
      }
    }
  }

  public void deselect() {
    setState("unselected");
    clearFocus();
  }

  public PinEditView setPinLength(int length) {
    pinLength = length;
    return this;
  }

  public void focusCurrentField() {
    String pin = getPinNumber();
    // This local shadows the field and counts filled characters instead; e.g. 3 of 4 filled
    // focuses cell 3, and all 4 filled falls back to the last cell.
    int currentIndex = pin.length();
    View et = getChildAt(currentIndex);
    if (et == null) {
      et = getChildAt(getChildCount() - 1);
    }
    et.requestFocus();
  }

  public void setState(String state) {
    currentState = state;
    if (stateListener != null) {
      stateListener.onStateChanged(state);
    }
    refreshDrawableState();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Three spare slots leave room for the custom state merged below.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
    if (currentState == null) {
      currentState = "unselected";
    }
    switch (currentState) {
      case "unselected":
        mergeDrawableStates(drawableState, unselectedStateSet);
        break;
      case "selected":
        mergeDrawableStates(drawableState, selectedStateSet);
        break;
      case "error":
        mergeDrawableStates(drawableState, errorStateSet);
        break;
    }
    return drawableState;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Every touch is taken from the child cells and handled by this row's onTouchEvent.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (!focusActive) {
        activate();
      }
      if (inputMethodManager != null) {
        // Above API 30 the keyboard is toggled for the window; older versions show it for the
        // first cell.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
          inputMethodManager.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);
        } else {
          if (getChildAt(0) != null) {
            inputMethodManager.showSoftInput(getChildAt(0), InputMethodManager.SHOW_FORCED);
          }
        }
      }
    }
    return super.onTouchEvent(event);
  }

  public void setNumberEnteredListener(NumberEnteredListener listener) {
    this.numberListener = listener;
  }

  public void setPin(String pin) {
    // Each setText fires that cell's afterTextChanged, which advances the index. The pin needs at
    // least pinLength characters, and the cells must already be built.
    for (int i = 0; i < this.pinLength; i++) {
      char c = pin.charAt(i);
      PinDigitEditText child = (PinDigitEditText) getChildAt(i);
      child.setText(String.valueOf(c));
    }
  }

  public void setStateChangeListener(StateChangeListener listener) {
    this.stateListener = listener;
  }

  public interface NumberEnteredListener {
    void onEdgeReached(Boolean increment);
  }

  public interface StateChangeListener {
    void onStateChanged(String state);
  }
}
