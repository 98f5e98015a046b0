package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.otp.FocusManager;
import com.lorvinor.customer.otp.OtpEditText;

/**
 * Treats a row of OtpEditText children as one code, one character per child. onFinishInflate
 * registers this view as each child's focus manager and attaches a shared watcher. On every child
 * edit the watcher rebuilds the joined text and passes it to the watcher given to setTextWatcher.
 * Focus moves by the index of the focused child. Delete and input move focus first, then write in
 * a posted runnable to whichever child holds focus after the move.
 */
public class OTPView extends LinearLayout implements FocusManager {

    public OTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OTPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OTPView(Context context) {
        this(context, null);
    }

    int position = 0;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child is cast to OtpEditText, so any other child type throws ClassCastException
        // here.
        for (int x = 0; x < getChildCount(); x++) {
            OtpEditText child = (OtpEditText) getChildAt(x);
            child.setFocusManager(this);
            child.addTextChangedListener(childWatcher);
        }
    }

    private TextWatcher externalWatcher;

    private TextWatcher childWatcher = new TextWatcher() {

        public boolean empty;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remember whether the changed child is now empty
            empty = TextUtils.isEmpty(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Forward the combined text of all children to the external watcher
            Editable editable = new Editable.Factory().newEditable(getText());
            // There is no null check, so setTextWatcher must run before any child text changes.
            // Each child edit fires this, so setText on several children reports each partial
            // state in turn.
            externalWatcher.afterTextChanged(editable);
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        externalWatcher = textWatcher;
    }

    public String getText() {
        // Children are joined in layout order. Empty children add nothing, so the length can be
        // less than getLength.
        StringBuffer sb = new StringBuffer();
        int childCount = getChildCount();
        for (int x = 0; x < childCount; x++) {
            TextView child = (TextView) getChildAt(x);
            sb.append(child.getText());
        }
        return sb.toString();
    }

    public void setText(String text) {
        int childCount = getChildCount();
        // Extra characters beyond the child count are ignored, and missing ones blank the trailing
        // children. Setting "12" over "5678" reports "1678", "1278", "128", then "12".
        int textLength = text.length();
        for (int x = 0; x < childCount; x++) {
            TextView child = (TextView) getChildAt(x);
            if (x < textLength) {
                child.setText(String.valueOf(text.charAt(x)));

            } else {
                child.setText("");
            }
        }
    }

    public void clearText() {
        int childCount = getChildCount();
        for (int x = 0; x < childCount; x++) {
            TextView child = (TextView) getChildAt(x);
            // Each blanked child fires the shared watcher, so the external watcher sees the text
            // shrink one box at a time.
            child.setText("");
        }
        // Force focus to the first child
        getChildAt(0).requestFocus();
    }

    @Override
    public void moveToNext() {
        // With no focused child, indexOfChild returns -1, so this focuses child 0, while
        // moveToPrevious does nothing.
        int index = indexOfChild(getFocusedChild());
        if (index < getChildCount() - 1) {
            getChildAt(index + 1).requestFocus();
        }
    }

    @Override
    public void moveToPrevious() {
        int index = indexOfChild(getFocusedChild());
        if (index > 0) {
            getChildAt(index - 1).requestFocus();
        }
    }

    @Override
    public void deleteAndMovePrevious() {
        int index = indexOfChild(getFocusedChild());
        if (index > 0) {
            getChildAt(index - 1).requestFocus();
        }
        // The post lets the focus change settle first. The runnable clears the newly focused
        // previous child, or the same child when focus was already on the first.
        post(new Runnable() {
            @Override
            public void run() {
                OtpEditText child = (OtpEditText) getFocusedChild();
                child.setText("");
            }
        });
    }

    @Override
    public void inputAndMoveNext(final String text) {
        int index = indexOfChild(getFocusedChild());
        if (index < getChildCount() - 1) {
            getChildAt(index + 1).requestFocus();
        }
        // On the last child focus stays put, so the posted text replaces its content. setSelection
        // puts the caret after it.
        post(new Runnable() {
            @Override
            public void run() {
                OtpEditText child = (OtpEditText) getFocusedChild();
                child.setText(text);
                child.setSelection(child.length());
            }
        });
    }

    public int getLength() {
        // The length is the number of boxes, not the number of characters entered.
        return getChildCount();
    }
}
