/*
 * Wraps its children in a placeholder that shows a looping shimmer until text appears. The
 * constructor reads size, drawable and color from attributes, builds a colored container holding a
 * view that slides from left to right, and starts the animation. Every TextView added later gets a
 * watcher: non-empty text hides the shimmer, and empty text shows it again and restarts the slide.
 */
package com.lorvinor.customer.ui.widgets;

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

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

/**
 * This class is used to load a shimmer view in the place of view
 */
public class ShimmerLoadLayout extends FrameLayout {


    /**
     * Size in pixels of both the shimmer container and its sliding view.
     */
    private int containerWidth;
    private int containerHeight;
    private FrameLayout shimmerContainer;
    private FrameLayout animatedView;
    private Drawable imageDrawable;
    private ImageView imageView;
    private int imageWidth;
    private int backgroundColor;
    /**
     * A single animation instance, restarted on the sliding view whenever a watched TextView
     * becomes empty.
     */
    private Animation animation;

    public ShimmerLoadLayout(Context context) {
        this(context, null);
    }

    public ShimmerLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Load the values from the style attributes
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleables.ShimmerLoadLayout);
        try {
            // Indices read here from Styleables.ShimmerLoadLayout: 0 background color, 1 drawable,
            // 2 image width, 3 height, 4 width. The defaults are a 200dp by 50dp container with a
            // 50dp image.
            containerWidth = styledAttrs.getDimensionPixelSize(4, dpToPx(200));
            containerHeight = styledAttrs.getDimensionPixelSize(3, dpToPx(50));
            imageDrawable = styledAttrs.getDrawable(1);
            imageWidth = styledAttrs.getDimensionPixelSize(2, dpToPx(50));
            backgroundColor = styledAttrs.getColor(0, getResources().getColor(R.color.shimmerview_background));
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            styledAttrs.recycle();
        }


        //Create a container with defined width and height and with default background
        shimmerContainer = new FrameLayout(context);
        shimmerContainer.setBackgroundColor(backgroundColor);

        //The view that slides across the container
        animatedView = new FrameLayout(context);

        //Add an image view which shows the specified drawable on the view
        imageView = new ImageView(context);
        // Without a drawable the sliding view is empty, so only the background shows.
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
            animatedView.addView(imageView, imageWidth, containerHeight);
        }

        //Add the animated to the shimmer container
        shimmerContainer.addView(animatedView, containerWidth, containerHeight);

        //Add the shimmer container view to the layout
        this.addView(shimmerContainer, containerWidth, containerHeight);

        //Setup the animation for the view
        animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -0.2f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        // Example: in a 200dp container the sliding view moves from -40dp to 200dp over 2000 ms,
        // then jumps back and repeats without end.
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(2000);
        animatedView.startAnimation(animation);
    }

    @Override
    public final void addView(final View child, final int index, ViewGroup.LayoutParams params) {
        // The constructor's call that adds the container also passes through here, but it is not a
        // TextView, so only children added later are watched. Because this method is final,
        // subclasses cannot skip the watcher.
        if (child instanceof TextView) {
            ((TextView) child).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (((TextView) child).getText().length() > 0) {
                        hideShimmer();
                    } else {
                        // The animation has to be restarted here because hideShimmer cleared it.
                        shimmerContainer.setVisibility(VISIBLE);
                        animatedView.startAnimation(animation);
                    }
                }
            });

        }
        super.addView(child, index, params);
    }

    /**
     * Clears the shimmer animation and hides the shimmer container
     */
    public void hideShimmer() {
        // Guarded so that repeated calls, or calls after the shimmer is already gone, do nothing.
        if (shimmerContainer.getVisibility() == VISIBLE) {
            animatedView.clearAnimation();
            shimmerContainer.setVisibility(GONE);
        }
    }


    private int dpToPx(float dp) {
        // The cast truncates toward zero: 50dp at density 2.0 gives 100px, and 1.3dp at density
        // 1.5 gives 1px from 1.95.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
