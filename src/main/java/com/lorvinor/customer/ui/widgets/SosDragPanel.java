/*
 * A swipe-to-confirm panel: a red draggable layer holding a looping Lottie arrow sits above a CTA
 * text, and at rest it is shifted left so that only revealWidth of it shows. A ViewDragHelper,
 * created when the view attaches, moves that layer horizontally within the clamp. On release it
 * settles either to the open position, which fires onSwipeCompleted, or back to the start, which
 * restarts the arrow. computeScroll drives the settle animation frame by frame. Touch events go
 * through onInterceptTouchEvent and onTouchEvent into the helper, so those methods and
 * computeScroll need the view to be attached first.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvinor.customer.R;

public class SosDragPanel extends FrameLayout {

  private ViewDragHelper dragHelper;
  private TextView ctaText;
  private FrameLayout dragView;
  private LottieAnimationView arrowAnimation;
  private ActionCallback actionCallback;
  /**
   * The visible part of the drag layer at rest, in pixels, taken from the margin_72 dimension.
   */
  private int revealWidth;
  private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
    // Only the red layer can be captured; the CTA text underneath stays fixed.
    @Override public boolean tryCaptureView(@NonNull View child, int pointerId) {
      return child == dragView;
    }

    @Override public int clampViewPositionHorizontal(View child, int left, int dx) {
      // The helper's left position runs from 0 up to the layer width plus margin_4 minus
      // revealWidth, which stops the layer from being dragged left of its resting place.
      int leftBound = dragView.getWidth() + getResources().getDimensionPixelSize(R.dimen.margin_4) - revealWidth;
      int newLeft = Math.max(left, 0);
      newLeft = Math.min(newLeft, leftBound);
      return newLeft;
    }

    @Override public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      // Pauses the arrow only while the layer moves rightwards.
      if (arrowAnimation != null && dx > 0) arrowAnimation.pauseAnimation();
    }

    @Override public void onViewReleased(View releasedChild, float xvel, float yvel) {
      // For example, with revealWidth 216 px and a layer width of 1000 px, the layer rests at x =
      // −784; the threshold is x > −300, so a drag longer than 484 px completes the swipe and the
      // layer settles to left 784, where x = 0.
      if (isPastThreshold()) {
        dragHelper.settleCapturedViewAt(dragView.getWidth() - revealWidth, 0);
        if (actionCallback != null) actionCallback.onSwipeCompleted();
      } else {
        if (arrowAnimation != null) arrowAnimation.playAnimation();
        dragHelper.settleCapturedViewAt(0, 0);
      }
      // Triggers computeScroll, which keeps stepping the settle animation that was just started.
      invalidate();
    }
  };

  public SosDragPanel(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SosDragPanel(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    revealWidth = getResources().getDimensionPixelSize(R.dimen.margin_72);
    setupViews(context);
  }

  private void createArrow(Context context) {
    arrowAnimation = new LottieAnimationView(context);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.margin_44),
            getResources().getDimensionPixelSize(R.dimen.margin_24), Gravity.END | Gravity.CENTER_VERTICAL);
    arrowAnimation.setLayoutParams(params);
    arrowAnimation.setRepeatCount(ValueAnimator.INFINITE);
    arrowAnimation.setRepeatMode(ValueAnimator.RESTART);
    arrowAnimation.setAnimation(R.raw.sos_arrow);
    arrowAnimation.playAnimation();
  }

  private void setupViews(Context context) {
    setPadding(getResources().getDimensionPixelSize(R.dimen.margin_4), 0, 0, 0 );
    ctaText = new TextView(context);
    FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
    params.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_100), 0, 0, 0);
    ctaText.setLayoutParams(params);
    ctaText.setTextColor(getResources().getColor(R.color.white));
    ctaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small));
    ctaText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
    ctaText.setText(getResources().getString(R.string.emergency_cta));
    ctaText.setOnClickListener(this::onCtaClick);

    dragView = new FrameLayout(context);
    FrameLayout.LayoutParams dragLayoutParams =
            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    dragView.setLayoutParams(dragLayoutParams);
    dragView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_red));
    dragView.setElevation(8);
    // Right padding keeps the arrow inset from the layer's trailing edge.
    dragView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_13), 0);
    createArrow(context);
    // The arrow is a child of the drag layer, so it moves with the layer and sits at the layer's
    // end, centred vertically, because of its gravity.
    if (arrowAnimation != null) dragView.addView(arrowAnimation);
    addView(ctaText);
    addView(dragView);
    // Posted so that the shift uses the layer's measured width after layout; run earlier, the
    // width would be 0.
    dragView.post(this::positionDragView);
  }

  private boolean isPastThreshold() {
    // x includes the resting translation, so this measures how far the layer has been pulled
    // towards x = 0.
    return dragView.getX() > -dragView.getWidth() * 0.3;
  }

  private void onCtaClick(View view) {
    if (actionCallback != null) actionCallback.onCtaClicked();
  }

  private void positionDragView() {
    dragView.setTranslationX(revealWidth - dragView.getWidth());
  }

  @Override public void computeScroll() {
    super.computeScroll();
    // continueSettling returns true while the view is still moving, and each frame schedules the
    // next one until the settle ends.
    if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
  }

  public void startArrow() {
    if (arrowAnimation != null) {
      if (!arrowAnimation.isAnimating()) {
        arrowAnimation.playAnimation();
      }
    }
  }

  public void stopArrow() {
    if (arrowAnimation != null) {
      if (arrowAnimation.isAnimating()) {
        arrowAnimation.pauseAnimation();
      }
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // dragHelper is assigned only here, with sensitivity 1.
    dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // On up or cancel, the helper drops any pending capture and the panel does not claim the
    // gesture.
    if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
      dragHelper.cancel();
      return false;
    }
    return dragHelper.shouldInterceptTouchEvent(ev);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event == null) return true;
    // Touches that start beyond 130% of the revealed width are ignored
    if (event.getX() >= 1.3*revealWidth && event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
    // Every other event goes to the helper, and returning true keeps the whole gesture with this
    // panel.
    dragHelper.processTouchEvent(event);
    return true;
  }

  public void setCtaPadding(int padl, int padt, int padr, int padb) {
    ctaText.setPadding(padl, padt, padr, padb);
  }

  public void setActionCallback(ActionCallback actionCallback) {
    this.actionCallback = actionCallback;
  }

  public void setCtaText(CharSequence text) {
    ctaText.setText(text);
  }

  /**
   * Both methods are optional to handle, because the panel checks for a null callback before each
   * call.
   */
  public interface ActionCallback {
    void onSwipeCompleted();
    void onCtaClicked();
  }

}
