/*
 * A row of single-digit input fields for entering a PIN, with one child field per digit.
 * rebuildFields, rebuildFieldsCompact or init must run first, because they create the children
 * that the other methods index into. currentIndex works as a cursor that outside code moves with
 * moveToNextField and deleteDigit. The NumberEnteredListener hears when the row becomes full or
 * stops being full. A state string ("selected", "unselected" or "error") is reported to the
 * StateChangeListener and mapped to a custom drawable state. All touches are intercepted, so the
 * first tap selects the row, focuses a field and opens the keyboard.
 */
package yoda.pedal.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

public class PinEditView extends LinearLayout
{
    /**
     * One-element arrays that onCreateDrawableState merges in, one for each state string it
     * recognises.
     */
    private static final int[] SELECTED_STATE = {R.attr.stateSelected};
    private static final int[] UNSELECTED_STATE = {R.attr.stateUnselected};
    private static final int[] ERROR_STATE = {R.attr.stateError};

    /**
     * Only "selected", "unselected" and "error" add a drawable state; setState accepts any other
     * string, but it adds nothing.
     */
    private String currentState = "unselected";
    private NumberEnteredListener numberEnteredListener;
    private StateChangeListener stateChangeListener;
    private boolean isSelected;
    /**
     * Index of the field waiting for the next digit. It is -1 until the first select, when
     * startInput sets it to 0, and it goes up to pinLength, which means every field is filled.
     */
    private int currentIndex = -1;
    private int pinLength;
    private int inputType;
    private InputMethodManager imm;

    public interface NumberEnteredListener
    {
        void onNumberEntered(Boolean isValid);
    }

    public interface StateChangeListener
    {
        void onStateChanged(String state);
    }

    public PinEditView(Context context)
    {
        this(context, null);
    }

    public PinEditView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PinEditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        // Focusable in touch mode so that requestFocus in select succeeds after a tap.
        setFocusableInTouchMode(true);
        final TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.PinEditView);
        // Attribute indices 0 and 1 of the styleable, defaulting to 8 digits and input type 2; the
        // type is passed unchanged to every field.
        this.pinLength = array.getInt(0, 8);
        this.inputType = array.getInt(1, 2);
        this.imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        array.recycle();
    }

    public PinEditView setPinLength(int pinLength)
    {
        this.pinLength = pinLength;
        return this;
    }

    /**
     * Removes and recreates every child, so any digits already entered are lost, and currentIndex
     * is not reset. Padding is 10dp at the sides and 5dp above and below.
     */
    public void rebuildFields()
    {
        final int margin = (int) dpToPx(10);
        final int marginTopBottom = (int) dpToPx(5);
        setPadding(margin, marginTopBottom, margin, marginTopBottom);
        clearPinViews();
        for (int i = 0; i < this.pinLength; i++)
        {
            final PinDigitField pinField = new PinDigitField(getContext());
            pinField.applyDefaultStyle();
            pinField.setInputType(this.inputType);
            pinField.setTextColor(Color.BLACK);
            addView(pinField);
        }
    }

    /**
     * Same as rebuildFields but with compact fields, 12dp side padding and no vertical padding.
     */
    public void rebuildFieldsCompact()
    {
        final int margin = (int) dpToPx(12);
        setPadding(margin, 0, margin, 0);
        clearPinViews();
        for (int i = 0; i < this.pinLength; i++)
        {
            final PinDigitField pinField = new PinDigitField(getContext());
            pinField.applyCompactStyle();
            pinField.setInputType(this.inputType);
            pinField.setTextColor(Color.BLACK);
            addView(pinField);
        }
    }

    /** Builds the row of pinLength fields (the regular style). */
    public void init()
    {
        rebuildFields();
    }

    /** Leaves the selected state and hides the keyboard. */
    public void clearSelection()
    {
        hideKeyboard();
    }

    public void hideKeyboard()
    {
        unselect();
        if(this.imm != null)
        {
            imm.hideSoftInputFromWindow(getWindowToken(),0);
        }
    }

    /**
     * Only clears the selection flag, so the next ACTION_DOWN selects the row again; the View
     * implementation is not called, so actual focus is left as it is.
     */
    @Override
    public void clearFocus() {
        this.isSelected = false;
    }

    public void showKeyboard()
    {
        // Focuses the first empty field before showing the keyboard, so typed input lands there.
        focusCurrentField();
        if(this.imm != null)
        {
            imm.toggleSoftInputFromWindow(getApplicationWindowToken(),
                    InputMethodManager.SHOW_IMPLICIT,0);
        }
    }

    /**
     * The order matters: set the flag, then the state (which notifies the listener and redraws),
     * then focus, then start input.
     */
    public void select()
    {
        this.isSelected = true;
        setState("selected");
        requestFocus();
        startInput();
    }

    public void deleteDigit()
    {
        // Does nothing on an empty row. When the row was full (currentIndex == pinLength), the
        // listener first hears false. Example: pinLength 4, index 4 reports false, moves to 3,
        // then clears and focuses field 3.
        if (currentIndex > 0)
        {
            if (currentIndex == pinLength && null != numberEnteredListener)
            {
                numberEnteredListener.onNumberEntered(false);
            }
            currentIndex--;
            final PinDigitField digitField = (PinDigitField) getChildAt(currentIndex);
            if (digitField != null)
            {
                digitField.setText("");
                digitField.requestFocus();
            }
        }
    }

    public void moveToNextField()
    {
        // Stops at pinLength. Stepping past the last child makes getChildAt return null, which
        // reports true. Example: pinLength 4, index 3 becomes 4, there is no child, so true is
        // reported once; later calls do nothing.
        if (currentIndex < pinLength)
        {
            currentIndex++;
            final PinDigitField digitField = (PinDigitField) getChildAt(currentIndex);
            if (digitField != null)
            {
                digitField.requestFocus();
            }
            else if(null != numberEnteredListener)
            {
                numberEnteredListener.onNumberEntered(true);
            }
        }
    }

    public String getCurrentState()
    {
        return this.currentState;
    }

    public String getPinNumber()
    {
        // Concatenates the text of every child, so every child must be a PinDigitField.
        final StringBuilder pin = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++)
        {
            final PinDigitField digitField = (PinDigitField) getChildAt(i);
            pin.append(digitField.getText().toString());
        }
        return pin.toString();
    }

    public void unselect()
    {
        setState("unselected");
        clearFocus();
    }

    public void focusCurrentField()
    {
        // Picks the first field after the filled ones, falling back to the last field when all are
        // filled; the row needs at least one child.
        View currentView = getChildAt(getPinNumber().length());

        //When no more fields -> Point To Last View
        if(currentView == null)
        {
            currentView = getChildAt(getChildCount()-1);
        }
        currentView.requestFocus();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves extra room so that mergeDrawableStates has space for the custom state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);

        if(currentState == null)
        {
            currentState = "unselected";
        }
        switch (currentState)
        {
            case "selected":
                mergeDrawableStates(drawableState, SELECTED_STATE);
                break;
            case "unselected":
                mergeDrawableStates(drawableState, UNSELECTED_STATE);
                break;
            case "error":
                mergeDrawableStates(drawableState, ERROR_STATE);
                break;
        }
        return drawableState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Children never receive touches; the row handles taps itself in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the first ACTION_DOWN while unselected triggers select.
        if (!isSelected && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            select();
        }
        return super.onTouchEvent(event);
    }

    public void setNumberEnteredListener(NumberEnteredListener listener)
    {
        this.numberEnteredListener = listener;
    }

    public void setPin(String value)
    {
        // value must have at least pinLength characters and the children must exist. currentIndex
        // is not changed.
        for (int i = 0; i < pinLength; i++)
        {
            final PinDigitField pinField = (PinDigitField) getChildAt(i);
            pinField.setText(String.valueOf(value.charAt(i)));
        }
    }

    private void startInput()
    {
        // Keeps an existing index, so selecting again resumes where input stopped.
        currentIndex = (currentIndex == -1) ? 0 : currentIndex;
        showKeyboard();
    }

    private void clearPinViews()
    {
        removeAllViewsInLayout();
    }

    private float dpToPx(int px)
    {
        // The argument is in dp. Adding 0.5 rounds the later int cast: at density 1.75, 10 gives
        // 17.5 + 0.5 = 18.
        return (float) (px * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setState(String state)
    {
        // The listener is notified before the drawable state refreshes.
        this.currentState = state;
        if (stateChangeListener != null)
        {
            stateChangeListener.onStateChanged(state);
        }
        refreshDrawableState();
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener)
    {
        this.stateChangeListener = stateChangeListener;
    }
}
