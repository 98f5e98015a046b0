/*
 * Provides a bottom action bar with a button and optional terms text that stops its host's content
 * from sitting hidden behind it. Once attached, it finds a target container and an anchor view
 * among its parent's children and listens to the target's layout and scroll events. Each event
 * compares the anchor's on-screen bottom with the bar's top. While they overlap, it appends a
 * spacer the bar's height to the target, applies the border background and, if configured, scrolls
 * the enclosing ScrollView once. The spacer goes when an update finds the bar hidden, or on
 * detach.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleableRes;
import com.lorvinor.olamoneyrest.ViewIds;

/**
 * Only the attribute-set constructor exists, so the bar is set up from XML attributes: targetView,
 * anchorView, tncText, buttonText, background, enabled and scrollOnShow.
 */
public class BorderButtonLayout extends LinearLayout {

    private Button button;
    private CharSequence tncText, description;
    private int anchorViewId;
    private int targetViewId;
    private View targetView, spacerView, anchorView;
    /**
     * True while the spacer is in the target. It guards addSpacer and removeSpacer against a
     * second insert or removal, and it stops listener re-registration on visibility changes.
     */
    private boolean spacerAdded;
    private boolean enabledFlag = true;
    /**
     * backgroundPending means the border background is applied on the next overlap. scrollPending
     * allows one scroll per overlap and is re-armed when the overlap ends or the spacer is
     * removed.
     */
    private boolean backgroundPending, scrollPending = true, scrollOnShow;
    /**
     * Shared scratch rectangle, refilled by each getGlobalVisibleRect call in
     * updateBorderVisibility.
     */
    private Rect visibleRect;
    private int backgroundResId;
    /**
     * Both listeners are kept as fields so the same instances can later be removed from the
     * target's ViewTreeObserver; a new lambda would not match them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> updateBorderVisibility();
    private ViewTreeObserver.OnScrollChangedListener scrollListener = () -> updateBorderVisibility();

    public BorderButtonLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Runs on every layout and scroll of the target. Any exception, such as a null anchorView when
     * no anchor attribute was given, is caught and printed, and the bar stays as it was.
     */
    private void updateBorderVisibility() {
        try {
            if (getVisibility() == View.VISIBLE) {
                anchorView.getGlobalVisibleRect(visibleRect);
                final int bottomOnScreen = visibleRect.bottom;
                getGlobalVisibleRect(visibleRect);
                // Example: an anchor bottom at 1500 px and a bar top at 1400 px give 1500 > 1400,
                // so the anchor reaches under the bar. An anchor bottom at 1300 px takes the else
                // branch instead.
                final int bottomLine = visibleRect.top;
                // the anchor view reaches below the top of this layout: reserve space and show the border
                if (bottomOnScreen > bottomLine) {
                    if (!spacerAdded) {
                        addSpacer();
                    }
                    if (scrollOnShow && scrollPending) {
                        scrollPending = false;
                        // Posted rather than run directly, so the scroll happens after the current
                        // layout or scroll callback has returned.
                        targetView.post(() -> scrollToBottom());
                    }
                    if (backgroundPending) {
                        backgroundPending = false;
                        // A custom background id wins. Otherwise the stock border drawable is
                        // picked by whether terms text was set.
                        if (backgroundResId > 0) {
                            setBackgroundResource(backgroundResId);
                        } else {
                            if (TextUtils.isEmpty(tncText)) {
                                setBackgroundResource(ResourceIdTable.borderBackground);
                            } else {
                                setBackgroundResource(ResourceIdTable.borderBackgroundWithTnc);
                            }
                        }
                    }
                } else {
                    // The overlap has ended. The spacer stays, but the bar turns transparent and
                    // both flags are re-armed, so the next overlap reapplies the border and may
                    // scroll again. The backgroundPending check makes this happen once per
                    // overlap.
                    if (spacerAdded) {
                        if (!backgroundPending) {
                            scrollPending = true;
                            backgroundPending = true;
                            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        }
                    }
                }
            } else {
                // cancel listeners & spacer
                if (spacerAdded) {
                    // Listeners are removed only when a spacer exists; onVisibilityChanged adds
                    // them back when the bar is shown again.
                    targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    targetView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    removeSpacer();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        // Inflates the button and terms text into this layout; the two lookups below depend on it.
        inflate(context, LayoutIds.borderButtonLayout, this);
        setOrientation(VERTICAL);
        backgroundPending = true;

        final TextView textView = (TextView) findViewById(ViewIds.tncTextView);
        button = (Button) findViewById(ViewIds.actionButton);

        if (!TextUtils.isEmpty(description)) {
            button.setContentDescription(description);
        }
        visibleRect = new Rect();
        if (attrs != null) {
            final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.BorderButtonLayout, 0, 0);
            if (styledAttributes != null) {
                try {
                    // A missing reference attribute yields -1, which the later > 0 checks treat as
                    // unset.
                    targetViewId = styledAttributes.getResourceId(StyleableRes.BorderButtonLayout_targetView, -1);
                    anchorViewId = styledAttributes.getResourceId(StyleableRes.BorderButtonLayout_anchorView, -1);
                    tncText = styledAttributes.getText(StyleableRes.BorderButtonLayout_tncText);
                    final CharSequence buttonText = styledAttributes.getText(StyleableRes.BorderButtonLayout_buttonText);
                    backgroundResId = styledAttributes.getResourceId(StyleableRes.BorderButtonLayout_background, -1);
                    enabledFlag = styledAttributes.getBoolean(StyleableRes.BorderButtonLayout_enabled, true);
                    scrollOnShow = styledAttributes.getBoolean(StyleableRes.BorderButtonLayout_scrollOnShow, false);
                    if (!TextUtils.isEmpty(tncText)) {
                        textView.setText(tncText);
                        textView.setVisibility(View.VISIBLE);
                        // LinkMovementMethod makes links inside the terms text tappable.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(buttonText)) {
                        button.setText(buttonText);
                    } else {
                        button.setText(StringIds.defaultButtonText);
                    }
                } finally {
                    // Recycled in finally so the TypedArray is released even if a read throws.
                    styledAttributes.recycle();
                }
            } else {
                textView.setVisibility(View.GONE);
                button.setText(StringIds.defaultButtonText);
            }
        } else {
            textView.setVisibility(View.GONE);
            button.setText(StringIds.defaultButtonText);
        }
        // targetView is still null here, so the overridden setEnabled changes only the button and
        // skips the border check.
        setEnabled(enabledFlag);
        // Without a target there is no overlap to wait for, so a custom background is applied at
        // once. Otherwise the bar starts transparent until the first overlap.
        if (backgroundResId > 0 && targetViewId <= 0) {
            setBackgroundResource(backgroundResId);
            backgroundPending = false;
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            backgroundPending = true;
        }

    }

    private void scrollToBottom() {
        // Requires the target's direct parent to be a ScrollView, and scrolls it vertically to the
        // target's bottom edge.
        final ScrollView scrollView = (ScrollView) targetView.getParent();
        scrollView.smoothScrollTo(0, targetView.getBottom());
    }

    private void removeSpacer() {
        // Re-armed even when no spacer exists, so a later overlap may scroll again.
        scrollPending = true;
        if (!spacerAdded) {
            return;
        }
        if (targetView != null) {
            spacerAdded = false;
            if (targetView instanceof LinearLayout) {
                ((LinearLayout) targetView).removeView(spacerView);
            } else if (targetView instanceof RelativeLayout) {
                ((RelativeLayout) targetView).removeView(spacerView);
            }
            // The spacer is removed only from a LinearLayout or RelativeLayout target;
            // requestLayout makes the target measure again without it.
            targetView.requestLayout();
        }
    }

    private void addSpacer() {
        if (spacerAdded) {
            return;
        }
        if (targetView != null) {
            spacerAdded = true;
            // The spacer is created once and then reused. Its height is the bar's own height,
            // found by measuring the bar at full screen width with no height limit.
            if (spacerView == null) {
                spacerView = new View(getContext());
                final int width = getContext().getResources().getDisplayMetrics().widthPixels;
                final int unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), unspecifiedMeasureSpec);
                final ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMeasuredHeight());
                spacerView.setLayoutParams(param);
            }
            if (targetView instanceof LinearLayout) {
                ((LinearLayout) targetView).addView(spacerView);
            } else if (targetView instanceof RelativeLayout) {
                // In a RelativeLayout the spacer is placed below the anchor, using RelativeLayout
                // params that copy the spacer's size.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spacerView.getLayoutParams());
                params.addRule(RelativeLayout.BELOW, anchorViewId);
                spacerView.setLayoutParams(params);
                ((RelativeLayout) targetView).addView(spacerView);
            }
            targetView.requestLayout();
        }
    }

    /**
     * Checks the overlap with the anchor again and applies the border and spacer for it. Does
     * nothing before the bar is attached.
     */
    public void refreshState() {
        if (targetView != null && anchorView != null) {
            updateBorderVisibility();
        }
    }

    public void clickButton() {
        button.performClick();
    }

    public int getButtonId() {
        return button.getId();
    }

    public void setWhiteBackground() {
        // Clearing backgroundPending stops the next overlap from replacing the white with the
        // border. When an overlap with the spacer in place ends, the bar still turns transparent.
        backgroundPending = false;
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (targetViewId > 0) {
            // Target and anchor are searched for under the bar's parent, so they must live there.
            // onVisibilityChanged is then called directly to register listeners for a bar that is
            // already visible.
            targetView = ((ViewGroup) getParent()).findViewById(targetViewId);
        }
        if (anchorViewId > 0) {
            anchorView = ((ViewGroup) getParent()).findViewById(anchorViewId);
        }
        onVisibilityChanged(this, getVisibility());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeSpacer();
        if (targetView != null) {
            // Listeners are removed even when no spacer was added, because onVisibilityChanged
            // registers them whenever the bar is shown without a spacer.
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            targetView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the bar's own visibility counts here, not an ancestor's. Removing before adding
        // keeps each listener registered once when the bar is shown repeatedly.
        if (changedView == this && visibility == View.VISIBLE) {
            if (targetView != null) {
                if (!spacerAdded) {
                    targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    targetView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    targetView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }
            }
        }
    }

    public void setButtonClickListener(final OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
    }

    public void setButtonText(final int buttonTextId) {
        // Ids of zero or below are ignored and the current text stays.
        if (buttonTextId > 0) {
            button.setText(buttonTextId);
        }
    }

    @Override
    public void setContentDescription(final CharSequence contentDescription) {
        // Stored in a field as well as passed on to the view.
        description = contentDescription;
        super.setContentDescription(contentDescription);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
        // Before attachment there is no target, so only the button changes.
        if (targetView != null) {
            updateBorderVisibility();
        }
    }

    public void setTncText(final int tncId) {
        // Only the text changes. The view keeps the visibility set in initialize, so terms hidden
        // at inflation stay hidden.
        final TextView textView = (TextView) findViewById(ViewIds.tncTextView);
        textView.setText(tncId);
    }

    public void setButtonText(final String buttonText) {
        // Null or empty text is ignored and the current text stays.
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
    }
}
