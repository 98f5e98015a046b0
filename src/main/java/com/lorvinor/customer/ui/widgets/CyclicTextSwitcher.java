/*
 * Cycles a TextSwitcher between two strings on a Handler. setCyclicTexts stores the pair and
 * restarts the cycle, and startCycle posts cycleRunnable after initialDelay. Each run rebuilds the
 * animations, shows one text, flips mShowingAlternate and reposts itself. mShowingAlternate is the
 * state shared by the runnable, updateAnimations and stopCycle; stopCycle resets it, so every
 * restart opens with the first text. Styling is read from XML attributes in the constructor before
 * the text factory is installed, and detaching from the window stops the cycle.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

import yoda.utils.StringUtils;

/**
 * Alternates between two texts on a timer, rebuilding the slide animations before each switch.
 * Colour, size and font only reach the TextViews built by the factory, which the attribute
 * constructor installs; the one-argument constructor goes through it with no attributes.
 */
public class CyclicTextSwitcher extends TextSwitcher {

    /**
     * False means the next run shows mFirstText; true means it shows mSecondText and, in REVERSE
     * mode, uses the reversed slide direction.
     */
    private boolean mShowingAlternate;
    private String mFirstText;
    private String mSecondText;
    private CyclicTextSwitcher.AnimRepeatMode animRepeatMode;
    /**
     * Milliseconds before the first switch after startCycle. No constructor sets it, so it stays 0
     * and the first switch is posted with no delay unless setInitialDelay is called.
     */
    private long initialDelay;
    /**
     * Milliseconds between switches. cycleRunnable treats 0 or less as 10000.
     */
    private long intervalDelay;
    private int textColor;
    /**
     * A size in pixels, applied with COMPLEX_UNIT_PX. This setter and setTextColor only change the
     * field, which the factory lambda reads when it builds a TextView.
     */
    private float textSize;
    private int fontResId;
    private Handler handler;

    public CyclicTextSwitcher(Context context) {
        this(context, null);
    }

    /**
     * Removes the pending runnable so it stops reposting once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCycle();
    }

    public enum AnimRepeatMode {
        REPEAT, REVERSE
    }

    public void setAnimRepeatMode(AnimRepeatMode animRepeatMode) {
        this.animRepeatMode = animRepeatMode;
    }

    public void setInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
    }

    /**
     * Shows the text without animation through setCurrentText. The factory must already be
     * installed, which is why the constructor calls installTextFactory first.
     */
    public void setInitialText(String initialText) {
        setCurrentText(initialText);
    }

    public void setIntervalDelay(long intervalDelay) {
        this.intervalDelay = intervalDelay;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                updateAnimations();
                // With mShowingAlternate false the first text is shown and then the flag flips, so
                // runs go first, second, first. For example, with intervalDelay 0 the text
                // switches every 10000 ms.
                setText(mShowingAlternate ? mSecondText : mFirstText);
                mShowingAlternate = !mShowingAlternate;
                //ensures that there is always job in handler for performing periodic tasks
                handler.postDelayed(this, intervalDelay > 0 ? intervalDelay : 10000);
            } else {
                stopCycle();
            }
        }
    };

    /**
     * Builds new translations on each run because the direction depends on the current flag. Set 0
     * enters from one view height above and leaves one height downward. Set 1 enters from below
     * and leaves upward. REPEAT always uses set 0. REVERSE uses set 1 when switching to the second
     * text, so the motion alternates direction.
     */
    private void updateAnimations() {
        Animation animIn0 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animIn0.setDuration(300);

        Animation animOut0 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animOut0.setDuration(300);

        Animation animIn1 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animIn1.setDuration(300);

        Animation animOut1 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        animOut1.setDuration(300);

        setInAnimation(
                mShowingAlternate && AnimRepeatMode.REVERSE.equals(animRepeatMode) ? animIn1
                        : animIn0);
        setOutAnimation(
                mShowingAlternate && AnimRepeatMode.REVERSE.equals(animRepeatMode) ? animOut1
                        : animOut0);
    }

    private void installTextFactory() {
        setFactory(() -> {
            TextView myText = new TextView(getContext());
            myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            myText.setTextColor(textColor);
            Typeface typeface = ResourcesCompat.getFont(getContext(), fontResId);
            myText.setTypeface(typeface, Typeface.NORMAL);
            return myText;
        });
    }

    /**
     * This methods starts the cyclic text switcher
     */
    public void startCycle() {
        // Both constructors create the handler; this is a fallback in case it is still null.
        if(handler == null) {
            handler = new Handler();
        }
        // If a cycle may already be running, call stopCycle first; otherwise the runnable is
        // queued twice and both copies keep reposting. setCyclicTexts does this in order.
        handler.postDelayed(cycleRunnable, initialDelay);
    }

    /**
     * This methods stops the cyclic text switcher
     */
    public void stopCycle() {
        // Resetting the flag makes the next start show mFirstText first.
        mShowingAlternate = false;
        if (handler != null) {
            handler.removeCallbacks(cycleRunnable);
        }

    }

    public CyclicTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        String initialText;
        // Attributes are read by index from Styleables.CyclicTextSwitcher. The TypedArray must be
        // recycled even if a read throws, hence the finally.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CyclicTextSwitcher);
        try {
            initialText = a.getString(1);
            // The default 14 is in pixels, not sp.
            textSize = a.getDimensionPixelSize(4, 14);
            textColor = a.getColor(3, getResources().getColor(R.color.ola_text_black_86));
            fontResId = a.getResourceId(5, R.font.roboto_regular);
            intervalDelay = a.getInteger(2, 0);
            int animRepeatModeIndex = a.getInt(0, AnimRepeatMode.REPEAT.ordinal());
            // The stored integer is used as an ordinal: 0 is REPEAT and 1 is REVERSE.
            animRepeatMode = AnimRepeatMode.values()[animRepeatModeIndex];
        } finally {
            a.recycle();
        }

        installTextFactory();

        // Handler() binds to the Looper of the calling thread, which is the thread constructing
        // the view.
        handler = new Handler();

        if (StringUtils.isNotEmpty(initialText)) {
            setInitialText(initialText);
        }
    }

    public void setCyclicTexts(String text1, String text2) {
        mFirstText = text1;
        mSecondText = text2;

        stopCycle();
        startCycle();
    }
}
