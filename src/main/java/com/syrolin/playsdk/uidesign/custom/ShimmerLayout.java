/*
 * A FrameLayout that shows a loading placeholder, a coloured box with a gradient image sweeping
 * across it, until a TextView child has text. The constructor reads sizes, the gradient and the
 * colour from styled attributes and builds a container holding a layer that holds the gradient
 * image. It adds that container as its own child and starts an endless translate animation on the
 * layer. Every TextView added later gets a watcher that hides the placeholder when its text is
 * non-empty, and shows and restarts it when the text is cleared.
 */
package com.syrolin.playsdk.uidesign.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrolin.playsdk.ColorRes;
import com.syrolin.playsdk.StyleableRes;

public class ShimmerLayout extends FrameLayout {

    private FrameLayout shimmerContainer;

    private int shimmerWidth;
    private int shimmerHeight;
    private Animation shimmerAnimation;
    private FrameLayout shimmerLayer;
    private ImageView gradientImage;
    private Drawable gradientDrawable;
    private int gradientWidth;
    private int backgroundColor;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableRes.ShimmerLoadLayout);
        try {
            // When attributes are absent the defaults are a 200×50 dp box and a 50 dp gradient
            // width; at density 2.0 the box becomes 400×100 px.
            shimmerWidth = styledAttrs.getDimensionPixelSize(StyleableRes.ShimmerLoadLayout_shimmerViewWidth, dpToPx(200));
            shimmerHeight = styledAttrs.getDimensionPixelSize(StyleableRes.ShimmerLoadLayout_shimmerViewHeight, dpToPx(50));
            gradientDrawable = styledAttrs.getDrawable(StyleableRes.ShimmerLoadLayout_shimmerGradientDrawable);
            gradientWidth = styledAttrs.getDimensionPixelSize(StyleableRes.ShimmerLoadLayout_shimmerGradientDrawableWidth, dpToPx(50));
            backgroundColor = styledAttrs.getColor(StyleableRes.ShimmerLoadLayout_shimmerBackgroundColour, getResources().getColor(ColorRes.shimmer_background));
        } finally {
            styledAttrs.recycle();
        }
        shimmerContainer = new FrameLayout(context);
        shimmerContainer.setBackgroundColor(backgroundColor);
        shimmerLayer = new FrameLayout(context);
        gradientImage = new ImageView(context);
        // Without a gradient drawable the layer stays empty, so only the background box shows and
        // the animation moves nothing visible.
        if (gradientDrawable != null) {
            gradientImage.setImageDrawable(gradientDrawable);
            shimmerLayer.addView(gradientImage, gradientWidth, shimmerHeight);
        }
        shimmerContainer.addView(shimmerLayer, shimmerWidth, shimmerHeight);
        // Added during construction, before any inflated children, so it sits at index 0 and later
        // children draw over it.
        addView(shimmerContainer, shimmerWidth, shimmerHeight);
        // Moves the layer horizontally from -20% to 100% of its own width; a 400 px layer starts
        // 80 px left of the box and ends fully past its right edge, then restarts every 1500 ms.
        shimmerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        shimmerAnimation.setRepeatMode(Animation.RESTART);
        shimmerAnimation.setRepeatCount(Animation.INFINITE);
        shimmerAnimation.setDuration(1500);
        shimmerLayer.startAnimation(shimmerAnimation);
    }

    private int dpToPx(float dp) {
        // applyDimension returns a float and the cast truncates it: 50 dp at density 1.5 gives 75
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void hideShimmer() {
        // The visibility check makes repeated calls do nothing after the first.
        if (shimmerContainer.getVisibility() == VISIBLE) {
            shimmerLayer.clearAnimation();
            shimmerContainer.setVisibility(GONE);
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only direct TextView children, including subclasses such as Button or EditText, are
        // watched; text views nested inside other groups are not.
        if (child instanceof TextView) {
            final TextView textView = (TextView) child;
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (textView.getText().length() > 0) {
                        hideShimmer();
                    } else {
                        // Empty text brings the placeholder back and restarts the same Animation
                        // object from its beginning.
                        shimmerContainer.setVisibility(VISIBLE);
                        shimmerLayer.startAnimation(shimmerAnimation);
                    }
                }
            });
        }
        super.addView(child, index, params);
    }
}
