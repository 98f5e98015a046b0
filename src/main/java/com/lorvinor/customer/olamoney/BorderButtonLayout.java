/*
 * Builds a vertical layout with a button and an optional terms text, configured from styleable XML
 * attributes. When attached, it finds its anchor and below views among its parent's descendants.
 * While visible, it registers global layout and scroll listeners on the anchor's view tree, and
 * each event runs refreshLayout. refreshLayout compares the below view's on-screen bottom with
 * this layout's top. On overlap it inserts a spacer into the anchor and switches from transparent
 * to a bordered background; otherwise it reverts the background, or removes the spacer and
 * listeners once hidden.
 */
package com.lorvinor.customer.olamoney;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

import com.lorvinor.customer.R;
import com.lorvinor.customer.Res;

/**
 * View containing a button and an optional terms text. It listens to layout and scroll
 * changes of an anchor view and, once it overlaps the view above it, adds a spacer of its
 * own height to the anchor view and applies a bordered background.
 *
 * Optionally, it can also scroll the anchor's parent to its bottom when this happens.
 */
public class BorderButtonLayout extends LinearLayout {

    /**
     * Id of the container that receives the spacer. It stays 0 without attributes and is -1 when
     * the attribute is absent, so every check uses > 0 to mean set.
     */
    private int anchorId;
    /**
     * Id of the view whose bottom edge is compared with this layout's top. refreshLayout reads
     * that view without a null check, so it must be set and found whenever an anchor is.
     */
    private int belowId;
    /**
     * Optional background drawable. It is applied from the start only when there is no anchor;
     * otherwise it is applied once the button overlaps the content.
     */
    private int backgroundResId;
    //  editable defaults
    private boolean scrollOnShow;
    private boolean defaultEnabled = true;
    //  states
    private boolean spacerAdded;
    /**
     * True while the transparent background is in place, so backgrounds are swapped only when the
     * overlap state actually flips.
     */
    private boolean useDefaultBackground;
    /**
     * Allows at most one automatic scroll per overlap. It is cleared when a scroll is posted and
     * set again when the overlap ends or the spacer is removed.
     */
    private boolean scrollNeeded = true;
    //  views
    private View anchorView;
    private View belowView;
    private View spacerView;
    //  reusable bounds for the visibility checks
    private Rect visibleRect;
    //  properties
    private CharSequence termsText;
    //  button
    private Button addMoneyButton;

    public BorderButtonLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public BorderButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Inflates the children, reads the attributes and picks the starting background. The anchor
     * and below views are not looked up here, because the parent is only known after attachment.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_border_button, this);
        //  one column layout
        setOrientation(LinearLayout.VERTICAL);
        //  default background
        useDefaultBackground = true;
        //  get the inflated views
        TextView tncText = (TextView)findViewById(R.id.tnc_text);
        addMoneyButton = (Button)findViewById(R.id.add_button);
        visibleRect = new Rect();
        //  read params
        if (attrs != null) {
            // The indexes passed to the getters are positions in the BorderButtonLayout styleable
            // array, so they must follow that styleable's declared attribute order.
            TypedArray xmlAttrs = context.getTheme()
                    .obtainStyledAttributes(attrs, Res.ResourceStyleables.BorderButtonLayout, 0, 0);
            if (xmlAttrs != null) {
                try {
                    anchorId = xmlAttrs.getResourceId(1, -1);
                    belowId = xmlAttrs.getResourceId(2, -1);
                    termsText = xmlAttrs.getText(3);
                    CharSequence buttonText = xmlAttrs.getText(4);
                    backgroundResId = xmlAttrs.getResourceId(5, -1);
                    defaultEnabled = xmlAttrs.getBoolean(0, true);
                    scrollOnShow = xmlAttrs.getBoolean(6, false);
                    //  if terms text is specified, maybe clickable spans may be used
                    if (!TextUtils.isEmpty(termsText)) {
                        tncText.setText(termsText);
                        tncText.setVisibility(View.VISIBLE);
                        tncText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tncText.setVisibility(GONE);
                    }
                    //  if button text is not specified, use default
                    if (!TextUtils.isEmpty(buttonText)) {
                        addMoneyButton.setText(buttonText);
                    } else {
                        addMoneyButton.setText(R.string.add_money);
                    }
                } finally {
                    // The TypedArray is recycled even if a getter throws.
                    xmlAttrs.recycle();
                }
            } else {
                //  no terms text
                tncText.setVisibility(GONE);
                //  default button text
                addMoneyButton.setText(R.string.add_money);
            }
        } else {
            //  no terms text
            tncText.setVisibility(GONE);
            //  default button text
            addMoneyButton.setText(R.string.add_money);
        }
        //  enabled state from the attributes, enabled by default
        setEnabled(defaultEnabled);
        // Without an anchor, refreshLayout never runs, so the given background is fixed from the
        // start. With an anchor, the layout starts transparent.
        if (backgroundResId > 0 && anchorId <= 0) {
            setBackgroundResource(backgroundResId);
            useDefaultBackground = false;
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            useDefaultBackground = true;
        }
    }

    //  listener for button click callback
    public void setButtonClickListener(OnClickListener listener) {
        addMoneyButton.setOnClickListener(listener);
    }

    public int getButtonId() {
        return addMoneyButton.getId();
    }

    /**
     * Resource ids of 0 or below are ignored and the current text stays.
     */
    public void setButtonText(int stringId) {
        if (stringId > 0) {
            addMoneyButton.setText(stringId);
        }
    }

    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            addMoneyButton.setText(text);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Listeners are registered only when this view itself turns visible, an anchor exists and
        // no spacer is present yet.
        super.onVisibilityChanged(changedView, visibility);
        //  subscribe to view's global layout events
        if (changedView == this
                && visibility == VISIBLE
                && anchorView != null
                && !spacerAdded) {
            // Removing before adding keeps repeated visibility changes or reattachment from
            // registering the same listener twice. API levels below 16 only offer the older
            // removal method.
            if (Build.VERSION.SDK_INT < 16) {
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            anchorView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //  get the view to which the spacer is attached
        if (anchorId > 0) {
            // Both lookups search only the direct parent's hierarchy, and the parent must be a
            // ViewGroup for the cast to succeed.
            anchorView = ((ViewGroup)getParent()).findViewById(anchorId);
        }
        //  get the view whose bottom is compared against this layout
        if (belowId > 0) {
            belowView = ((ViewGroup)getParent()).findViewById(belowId);
        }
        //  subscribe to layout events if currently visible
        onVisibilityChanged(this, getVisibility());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // initView calls this before onAttachedToWindow sets anchorView, so at construction only
        // the button state changes. Later calls rerun the overlap check at once.
        super.setEnabled(enabled);
        addMoneyButton.setEnabled(enabled);
        //  trigger layout refresh
        if (anchorView != null) {
            refreshLayout();
        }
    }

    private void refreshLayout() {
        if (getVisibility() == VISIBLE) {
            // Example: if the below view's visible rectangle ends at y=900 and this layout's
            // starts at y=850, the overlap attaches the spacer and switches the background; a top
            // of y=950 means no overlap. bottom is saved because the second call overwrites the
            // shared visibleRect.
            belowView.getGlobalVisibleRect(visibleRect);
            int bottom = visibleRect.bottom;
            getGlobalVisibleRect(visibleRect);
            if (bottom > visibleRect.top) {
                if (!spacerAdded) {
                    attachSpacer();
                }
                // The scroll is posted so it runs after the layout pass that the new spacer
                // requested, letting getBottom include the spacer. The anchor's parent must be a
                // ScrollView or the cast fails.
                if (scrollOnShow && scrollNeeded) {
                    scrollNeeded = false;
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            // scroll down if scroll option is checked
                            ScrollView scrollView = (ScrollView)anchorView.getParent();
                            scrollView.smoothScrollTo(0, anchorView.getBottom());
                        }
                    });
                }
                //  if not done already, apply a background which does not make
                //  the button look plain
                if (useDefaultBackground) {
                    // Cleared first so later events in the same overlap skip this block. The
                    // drawable chosen prefers the custom resource, then the plain border, then the
                    // variant used when terms text is shown.
                    useDefaultBackground = false;
                    //  custom background is available
                    if (backgroundResId > 0) {
                        setBackgroundResource(backgroundResId);
                    } else if (TextUtils.isEmpty(termsText)) {
                        setBackgroundResource(R.drawable.border_button_bg);
                    } else {
                        setBackgroundResource(R.drawable.border_button_tnc_bg);
                    }
                }
            } else if (spacerAdded && !useDefaultBackground) {
                //  reset scroll count
                scrollNeeded = true;
                //  restore the transparent background
                useDefaultBackground = true;
                setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        } else if (spacerAdded) {
            // When hidden with a spacer in place, the layout stops listening and removes the
            // spacer. onVisibilityChanged registers the listeners again when it becomes visible.
            if (Build.VERSION.SDK_INT < 16) {
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            detachSpacer();
        }
    }

    private void attachSpacer() {
        // spacerView is created and sized on the first attach and reused with that height
        // afterwards.
        if (!spacerAdded && anchorView != null) {
            spacerAdded = true;
            if (spacerView == null) {
                spacerView = new View(getContext());
                // Measuring with exactly the display width and an unspecified height gives the
                // height this layout needs at full width, which becomes the spacer's height.
                int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                //  measure this layout at full display width to size the spacer
                int safeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                measure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY), safeSpec);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMeasuredHeight());
                spacerView.setLayoutParams(lp);
            }
            // A LinearLayout anchor gets the spacer appended at its end, and a RelativeLayout
            // anchor gets it placed below the belowId view. Other anchor types receive no spacer
            // view.
            if (anchorView instanceof LinearLayout) {
                ((LinearLayout)anchorView).addView(spacerView);
            } else if (anchorView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(spacerView.getLayoutParams());
                lp.addRule(RelativeLayout.BELOW, belowId);
                spacerView.setLayoutParams(lp);
                ((RelativeLayout)anchorView).addView(spacerView);
            }
            anchorView.requestLayout();
        }
    }

    /**
     * Another call only resets scrollNeeded, because spacerAdded guards the removal.
     */
    private void detachSpacer() {
        //  reset scroll count
        scrollNeeded = true;
        if (spacerAdded && anchorView != null) {
            spacerAdded = false;
            if (anchorView instanceof LinearLayout) {
                ((LinearLayout)anchorView).removeView(spacerView);
            } else if (anchorView instanceof RelativeLayout) {
                ((RelativeLayout)anchorView).removeView(spacerView);
            }
            anchorView.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the spacer and both listeners so the anchor's view tree stops calling back into
        // this view after it leaves the window.
        super.onDetachedFromWindow();
        detachSpacer();
        if (anchorView != null) {
            if (Build.VERSION.SDK_INT < 16) {
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Both listeners route every layout pass and scroll of the anchor's tree into refreshLayout,
     * so that method runs very often.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshLayout();
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            refreshLayout();
        }
    };
}
