/*
 * Shows a bottom bar built from caller-supplied left, centre and right views, with show and
 * dismiss timing left to a SnackbarManager looked up by tag. show() and dismiss() only forward to
 * that manager; the manager answers through managerCallback, whose requests are posted to the
 * main-thread handler so attachView and animateDismiss always run on the UI thread. attachView
 * adds the layout to the parent found by findSuitableParent, then slides it up; animateOut slides
 * it down, and removeFromParent reports back to the manager. Builder gathers the settings and is
 * the only way to create an instance.
 */
package com.lorvinor.customer.ui.widgets.snackbar;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.swipe.SwipeDismissTouchListener;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import quanolor.utils.Preconditions;

public class CustomSnackbar implements OnClickListener {

    /**
     * The message codes the handler switches on; message.obj always carries the CustomSnackbar the
     * request is for.
     */
    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;
    /**
     * The Builder's default duration; only with this value does attachView add swipe-to-dismiss.
     */
    private static final int DURATION_INDEFINITE = -2;
    private static final long ANIM_DURATION = 250L;
    private static final int ANIM_DELAY = 70;
    private static final int ANIM_FADE_DURATION = 180;

    // Runs the manager's show and dismiss requests on the main thread
    private static final Handler callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // An unknown code returns false, so the message falls through to the Handler's own
            // handleMessage.
            switch (message.what) {
                case MSG_SHOW:
                    ((CustomSnackbar) message.obj).attachView();
                    return true;
                case MSG_DISMISS:
                    ((CustomSnackbar) message.obj).animateDismiss();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Each snackbar passes this one callback to every manager call, so it also identifies the
     * snackbar to the manager.
     */
    private final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void dismiss() {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_DISMISS, CustomSnackbar.this));
        }

        @Override
        public void show() {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_SHOW, CustomSnackbar.this));
        }


    };
    /**
     * Inflated once in the constructor and reused; it is added to parentView in attachView and
     * removed in removeFromParent.
     */
    private SnackbarLayout snackbarLayout;
    private final ViewGroup parentView;
    private final Context context;
    /**
     * Set by show() and cleared by dismiss() at the moment of the request, not when the slide
     * animation finishes.
     */
    private boolean shown;
    private int duration;
    private int actionId;
    /**
     * Set once the layout has been swiped away and already removed, so a later animateDismiss
     * skips the slide-out.
     */
    private boolean swipedDismiss;
    private OnClickListener actionListener;
    private DismissCallback dismissCallback;
    private ShownCallback shownCallback;
    private boolean swipeable;
    private String tag;

    private CustomSnackbar(ViewGroup parent) {
        this.parentView = parent;
        this.context = parent.getContext();
        // Inflating against the parent without attaching gives the layout the parent's layout
        // params; it is only added to the parent in attachView.
        this.snackbarLayout = (SnackbarLayout) LayoutInflater.from(context)
                .inflate(R.layout.snackbar_design, this.parentView,
                        false);
    }

    /**
     * Walks up from the given view toward the root and returns the first match: the content
     * FrameLayout, or the first LinearLayout or RelativeLayout. Any other FrameLayout only becomes
     * the fallback, and each one met replaces the last, so the outermost wins. For example, from a
     * view inside FrameLayout A inside FrameLayout B, with no other match above, B is returned. A
     * null start view returns null.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }
            if (view instanceof LinearLayout || view instanceof RelativeLayout) {
                return (ViewGroup) view;
            }
            // The walk stops at a parent that is not a View, such as the view root.
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }

    /**
     * Runs on the main thread from the MSG_SHOW message.
     */
    private void attachView() {
        // The parent check keeps a second show request from adding the same layout twice, since a
        // view can have only one parent.
        if (snackbarLayout.getParent() == null) {
            // Only indefinite snackbars get swipe-to-dismiss; others rely on the manager to end
            // them.
            if (duration == DURATION_INDEFINITE) {
                snackbarLayout.setClickable(true);
                snackbarLayout.setOnTouchListener(new SwipeDismissTouchListener(snackbarLayout,
                        null, new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return swipeable;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        swipedDismiss = true;
                        parentView
                                .removeView(snackbarLayout);
                        onDismissed();
                    }
                }));
            }
            parentView.addView(snackbarLayout);
        }
        // The slide-in starts from the layout's own height, which is only known after layout, so
        // an unmeasured layout waits for its first layout pass.
        if (ViewCompat.isLaidOut(snackbarLayout)) {
            animateIn();
        } else {
            snackbarLayout.setOnLayoutChangeListener(new SnackbarLayout.LayoutChangeListener() {
                @Override
                public void onLayoutChanged(View v, int left, int top, int right, int bottom) {
                    animateIn();
                    // The listener is cleared after the first layout so later layouts do not
                    // replay the slide-in.
                    snackbarLayout.setOnLayoutChangeListener(null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is snackbarLayout, since setAction registers this object on it; its id
        // is replaced with actionId so the listener can tell which snackbar was tapped from
        // v.getId().
        v.setId(actionId);
        actionListener.onClick(v);
    }

    /**
     * Both branches slide the layout up over 250 ms and, once it ends, tell the manager the
     * snackbar is shown before calling shownCallback.
     */
    private void animateIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Starting one full layout height below its resting place, the layout enters from just
            // outside the parent's bottom edge.
            snackbarLayout.setTranslationY(snackbarLayout.getHeight());
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(snackbarLayout);
            animator.translationY(0);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.setDuration(ANIM_DURATION);
            animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    // The content waits 70 ms and then fades in for 180 ms, so the fade ends at
                    // 250 ms, together with the slide.
                    snackbarLayout.animateContentIn(ANIM_DELAY, ANIM_FADE_DURATION);
                }

                @Override
                public void onAnimationEnd(View view) {
                    SnackbarManager.getInstance(tag).onShown(managerCallback);
                    if (shownCallback != null) {
                        shownCallback.onShown();
                    }
                }
            }).start();
        } else {
            // Older API levels use a view animation loaded from resources in place of the property
            // animator.
            Animation anim = AnimationUtils.loadAnimation(snackbarLayout.getContext(),
                    R.anim.snackbar_in);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(ANIM_DURATION);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SnackbarManager.getInstance(tag).onShown(managerCallback);
                    if (shownCallback != null) {
                        shownCallback.onShown();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            snackbarLayout.startAnimation(anim);

        }
    }

    private void animateOut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(snackbarLayout);
            // This is the slide-in reversed: the layout moves down by its own height, while the
            // content fades out in the first 180 of the 250 ms.
            animator.translationY(snackbarLayout.getHeight());
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.setDuration(ANIM_DURATION);
            animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    snackbarLayout.animateContentOut(0, ANIM_FADE_DURATION);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // Removal runs only after the slide ends, so the layout stays in the parent
                    // while it animates out.
                    removeFromParent();

                }

            }).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(snackbarLayout.getContext(),
                    R.anim.snackbar_out);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(ANIM_DURATION);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeFromParent();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            snackbarLayout.startAnimation(anim);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public CustomSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CustomSnackbar setAction(OnClickListener listener) {
        this.actionListener = listener;
        snackbarLayout.setOnClickListener(this);
        return this;
    }

    public CustomSnackbar setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    /**
     * Runs on the main thread from the MSG_DISMISS message; a swiped layout is already gone, so it
     * only needs the removal and the report to the manager.
     */
    void animateDismiss() {
        if (!swipedDismiss) {
            animateOut();
        } else {
            removeFromParent();
        }
    }


    /**
     * Left and right views are added only when a centre view is given. The centre is placed
     * between them by their ids, so left and right need ids; with neither, it is centred
     * horizontally.
     */
    public CustomSnackbar setViews(View left, View center, View right) {
        if (center != null) {
            // A view can have only one parent, so it is detached from any earlier one before being
            // added here.
            if (center.getParent() != null) {
                ((ViewGroup) center.getParent()).removeView(center);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            if (left != null) {
                addLeftView(left);
                params.addRule(RelativeLayout.RIGHT_OF, left.getId());
            }
            if (right != null) {
                addRightView(right);
                params.addRule(RelativeLayout.LEFT_OF, right.getId());
            }
            if (left == null && right == null) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            center.setLayoutParams(params);
            snackbarLayout.getBaseLayout().addView(center);
        }

        return this;
    }


    /**
     * Pins the view to the left edge of the base layout and centres it vertically.
     */
    public CustomSnackbar addLeftView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(params);

        snackbarLayout.getBaseLayout().addView(view);
        return this;
    }

    public CustomSnackbar addRightView(View view) {

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pins the view to the right edge of the base layout and centres it vertically.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(params);

        snackbarLayout.getBaseLayout().addView(view);

        return this;
    }

    /**
     * The manager is looked up by tag, so snackbars with different tags go to different manager
     * instances.
     */
    public void show() {
        shown = true;
        SnackbarManager.getInstance(tag).show(duration, managerCallback);
    }

    public void dismiss() {
        shown = false;
        SnackbarManager.getInstance(tag).dismiss(managerCallback);
    }

    /**
     * Reports the dismissal to the manager after the view is removed, whichever path removed it.
     */
    private void removeFromParent() {
        parentView.removeView(snackbarLayout);
        SnackbarManager.getInstance(tag).onDismissed(managerCallback);
    }

    /**
     * Called after a swipe has already removed the view; it sends the dismiss request and then
     * tells the caller.
     */
    public void onDismissed() {
        dismiss();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * Collects the settings and applies them in build, so the setters may be called in any order.
     */
    public static class Builder {
        private int containerLayoutId;
        private View leftView, centerView, rightView, containerView;
        /**
         * No Builder setter changes these two defaults, so every built snackbar is indefinite and
         * swipeable.
         */
        private int duration = DURATION_INDEFINITE;
        private OnClickListener action;
        private DismissCallback dismissCallback;
        private ShownCallback shownCallback;
        private boolean swipeable = true;
        private String tag;

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder setContainerLayoutId(int id) {
            Preconditions.checkNotNullWithFormat(id, "%s cannot be null", "container layout");
            this.containerLayoutId = id;
            return this;
        }

        public Builder setContainerView(View view) {
            Preconditions.checkNotNullWithFormat(view, "%s cannot be null", "container layout");
            this.containerView = view;
            return this;
        }

        public Builder setLeftView(View view) {
            this.leftView = view;
            return this;
        }

        public Builder setCenterView(View view) {
            Preconditions.checkNotNullWithFormat(view, "%s cannot be null", "center view");
            this.centerView = view;
            return this;
        }

        public Builder setAction(OnClickListener listener) {
            this.action = listener;
            return this;
        }

        public Builder setDismissCallback(DismissCallback callback) {
            this.dismissCallback = callback;
            return this;
        }

        public Builder setShownCallback(ShownCallback callback) {
            this.shownCallback = callback;
            return this;
        }

        /**
         * Returns null when no suitable parent is found above containerView.
         */
        public CustomSnackbar build() {
            ViewGroup parent = findSuitableParent(containerView);
            if (parent == null) {
                return null;
            }
            CustomSnackbar snackbar = new CustomSnackbar(parent);
            // The container layout id becomes the id onClick puts on the clicked view.
            snackbar.setActionId(this.containerLayoutId);
            if (action != null) {
                snackbar.setAction(action);
            }
            snackbar.setViews(leftView, centerView, rightView);
            snackbar.setDuration(duration);
            if (dismissCallback != null) {
                snackbar.dismissCallback = dismissCallback;
            }
            if (shownCallback != null) {
                snackbar.shownCallback = shownCallback;
            }
            snackbar.tag = tag;
            snackbar.swipeable = swipeable;
            return snackbar;
        }

    }

    /**
     * The snackbar's root view: a card that holds the base RelativeLayout, where the caller's
     * views go, and the inner layout whose alpha is faded.
     */
    public static class SnackbarLayout extends LinearLayout {
        private RelativeLayout baseLayout;
        private LinearLayout innerLayout;
        private CardView cardView;
        private LayoutChangeListener layoutChangeListener;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        /**
         * Inflates the card content into this view; the child fields are only looked up in
         * onFinishInflate.
         */
        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setClickable(true);
            LayoutInflater.from(context).inflate(R.layout.custom_snackbar_layout, this);
        }

        /**
         * Sets the inner layout's alpha before animating, so each fade starts from its full start
         * value even if an earlier fade was cut off.
         */
        void animateContentIn(int delay, int duration) {
            innerLayout.setAlpha(0f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(innerLayout);
            animator.alpha(1f);
            animator.setDuration(duration).setStartDelay(delay);
            animator.start();
        }

        void animateContentOut(int delay, int duration) {
            innerLayout.setAlpha(1f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(innerLayout);
            animator.alpha(0f);
            animator.setDuration(duration).setStartDelay(delay);
            animator.start();
        }

        RelativeLayout getBaseLayout() {
            return baseLayout;
        }

        LinearLayout getSnackbarLayout() {
            return innerLayout;
        }

        private int maxWidth;

        /**
         * innerLayout, baseLayout and cardView are set only here, so the methods that use them
         * rely on this having run.
         */
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            innerLayout = (LinearLayout) findViewById(R.id.ll_snackbar);
            baseLayout = (RelativeLayout) findViewById(R.id.rl_base);
            cardView = (CardView) findViewById(R.id.cardViewLayout);
            // Compat padding leaves room for the card's shadow on every API level.
            cardView.setUseCompatPadding(true);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The listener fires only when the bounds changed in this pass.
            if (changed && layoutChangeListener != null) {
                layoutChangeListener.onLayoutChanged(this, l, t, r, b);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures once normally, then again at exactly maxWidth only if the first result is
            // wider. For example, a 900 px measure with maxWidth 600 is redone at 600; with
            // maxWidth 0 no limit applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int width = getMeasuredWidth();
            if (maxWidth > 0 && width > maxWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        /**
         * Only one listener is kept; passing null removes it.
         */
        void setOnLayoutChangeListener(LayoutChangeListener listener) {
            layoutChangeListener = listener;
        }

        interface LayoutChangeListener {
            void onLayoutChanged(View view, int l, int t, int r, int b);
        }

    }


    public interface ShownCallback {
        void onShown();
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
