/*
 * Shows a top-anchored Snackbar when network connectivity changes and tints the status bar to
 * match, keeping all state in static fields shared by every caller. init stores the window,
 * colours, anchor view, listener and data manager, then observeConnectivity subscribes to the
 * connectivity LiveData and to lifecycle events of the owner. Each connectivity event re-reads
 * network availability, tells the listener and calls showStatus. showMessage clears the
 * translucent status flag and animates the bar colour; dismissal callbacks or dismissSnackbar set
 * the translucent flag again.
 */
package yoda.rearch.ui.topsnackbar;

import com.google.android.material.snackbar.Snackbar;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.utils.StringUtils;
import com.razorpay.R;

import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.models.snackbar.MessageModel;

public class ConnectivitySnackBar {

    /**
     * Resolved in init: activeColor is the target when online, inactiveColor when offline, and
     * transparentColor is where each animation starts.
     */
    private static int activeColor;
    private static int inactiveColor;
    private static int transparentColor;
    private static LifecycleOwner lifecycleOwner;
    private static ConnectivityListener listener;
    /**
     * The latest availability; it picks the status-bar colour in animateStatusBar.
     */
    private static boolean online;
    private static Window window;
    private static Snackbar snackbar;
    private static View anchorView;
    private static DataManager dataManager;
    /**
     * The last state a message was shown for. Starting at true means an online status shows
     * nothing until an offline one has been seen.
     */
    private static boolean connected = true;
    /**
     * While true, the dismissal callbacks skip resetting the status bar. dismissForNow and the
     * first-start ping set it; each connectivity event clears it.
     */
    private static boolean updatePending;
    private static MessageModel connectedMessage;
    private static MessageModel disconnectedMessage;

    // Linearly interpolates each RGB channel from color1 to color2.
    public static int blendColors(int color1, int color2, float ratio) {
        // Alpha is dropped and the cast truncates. Example: red 0 to 200 at ratio 0.5 gives
        // 0.5*200 + 0.5*0 = 100; ratio 0 returns color1's channels, ratio 1 color2's.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Marks the update as pending so the callback of the dismissed message does not reset the bar;
     * the next connectivity event clears the mark.
     */
    public static void dismissForNow() {
        dismissSnackbar();
        updatePending = true;
    }

    /**
     * Built lazily once and reused. In Snackbar terms, 0 is LENGTH_LONG and -2 is
     * LENGTH_INDEFINITE, so the offline message stays until dismissed.
     */
    private static void ensureMessages() {
        if (connectedMessage == null) {
            connectedMessage = new MessageModel.Builder().backgroundColor(Color.parseColor("#54A624")).length(0).message("You are connected to internet now").dismissable(false).textColor(Color.WHITE).build();
        }
        if (disconnectedMessage == null) {
            disconnectedMessage = new MessageModel.Builder().backgroundColor(Color.parseColor("#313131")).length(-2).message("You are not connected to internet").dismissable(true).textColor(Color.WHITE).build();
        }
    }

    /**
     * The event's Boolean is ignored; availability is re-read from the anchor view's context.
     * After dismissSnackbar has cleared the anchor, events return here and leave updatePending
     * unchanged.
     */
    private static void onNetworkChanged(Boolean connected) {
        if (anchorView == null || anchorView.getContext() == null) return;
        boolean status = StringUtils.isNetworkAvailable(anchorView.getContext());
        updatePending = false;
        online = status;
        if (listener != null)
            listener.onStatusChanged(status);
        showStatus(status);
    }

    private static void applyTranslucentFlag() {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Clearing anchorView makes later connectivity events return early until init is called again.
     */
    public static void dismissSnackbar() {
        applyTranslucentFlag();
        if (snackbar != null)
            snackbar.dismiss();
        anchorView = null;
    }

    /**
     * Does nothing below Lollipop. Trace: offline sets connected to false and shows the dark
     * message; a later online sets it back and shows the green one; further online calls show
     * nothing.
     */
    public static void showStatus(boolean status) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        ensureMessages();
        MessageModel messageModel = status ? connectedMessage : disconnectedMessage;
        if (!status) {
            connected = false;
            showMessage(anchorView, messageModel);
            if (snackbar != null)
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (!connected && !snackbar.isShown() && !updatePending) {
                            resetStatusBar();
                        }
                        if (snackbar != null)
                            snackbar.setCallback(null);
                    }
                });
        } else {
            if (!connected) {
                connected = true;
                showMessage(anchorView, messageModel);
                if (snackbar != null)
                    snackbar.setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (connected && !snackbar.isShown() && !updatePending) {
                                resetStatusBar();
                            }
                            if (snackbar != null)
                                snackbar.setCallback(null);
                        }

                    });
            }
        }
    }

    private static void showMessage(View anchorView, MessageModel messageModel) {
        if (messageModel == null) return;
        // Placing it at the top relies on the Snackbar's layout params being CoordinatorLayout
        // params.
        snackbar = Snackbar.make(anchorView, messageModel.message, messageModel.length);
        View content = snackbar.getView();
        content.setBackgroundColor(messageModel.backgroundColor);
        TextView tv = (TextView) content.findViewById(R.id.snackbar_text);
        tv.setTextColor(messageModel.textColor);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) content.getLayoutParams();
        params.gravity = Gravity.TOP;
        content.setLayoutParams(params);

        if (messageModel.canDismiss) {
            // Removes itself on the first pre-draw and clears the layout behavior once; returning
            // true lets that frame draw.
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) content.getLayoutParams();
                    lp.setBehavior(null);
                    return true;
                }
            });
        }
        // Status-bar colour changes in animateStatusBar take effect only with system-bar drawing
        // on and the translucent flag off.
        ConnectivitySnackBar.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ConnectivitySnackBar.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        animateStatusBar();
        snackbar.show();
    }

    /**
     * Each call replaces all shared references, so the latest caller's screen wins.
     */
    public static void init(Window window, Context context, View anchorView, LifecycleOwner lifecycleOwner, ConnectivityListener listener, DataManager dataManager, boolean online) {
        ConnectivitySnackBar.window = window;
        inactiveColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.dk_black_86);
        activeColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.online_status_bar);
        transparentColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.status_bar_trans);
        ConnectivitySnackBar.anchorView = anchorView;
        ConnectivitySnackBar.lifecycleOwner = lifecycleOwner;
        ConnectivitySnackBar.listener = listener;
        ConnectivitySnackBar.dataManager = dataManager;
        ConnectivitySnackBar.online = online;
        observeConnectivity();
    }

    private static void observeConnectivity() {
        // Drops this owner's earlier observers so a repeated init does not deliver each event
        // twice.
        dataManager.getConnectivity().removeObservers(lifecycleOwner);
        dataManager.getConnectivity().observe(lifecycleOwner, new EventObserver<>((EventHandler<Boolean>) connected -> onNetworkChanged(connected)));
        // Shows the initial status once on the first start, then unregisters itself.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private void ping() {
                // Set before showing the initial message so its dismissal does not reset the bar
                // until a real connectivity event arrives.
                updatePending = true;
                if (listener != null) {
                    listener.onStatusChanged(online);
                }
                showStatus(online);
                lifecycleOwner.getLifecycle().removeObserver(this);
            }
        });
        // Drops the references to this owner's screen when it is destroyed, unless a later init
        // has already replaced them.
        final LifecycleOwner owner = lifecycleOwner;
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void release() {
                owner.getLifecycle().removeObserver(this);
                // The owner was captured when the observer was added; a newer init has a different
                // lifecycleOwner, and its references are left alone.
                if (lifecycleOwner != owner) return;
                ConnectivitySnackBar.window = null;
                ConnectivitySnackBar.anchorView = null;
                ConnectivitySnackBar.lifecycleOwner = null;
                ConnectivitySnackBar.listener = null;
                ConnectivitySnackBar.snackbar = null;
            }
        });
    }

    private static void animateStatusBar() {
        // The target colour is fixed from online when the animation starts.
        int finalColor = online ? activeColor : inactiveColor;
        final float startVal = 0, endVal = 1;
        ValueAnimator animator = ValueAnimator.ofFloat(startVal, endVal);
        // Despite its name this is the end colour: each frame blends from transparentColor toward
        // it by the animated fraction over 500 ms.
        final int startColor = finalColor;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int blended = blendColors(transparentColor, startColor, fraction);
                if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    window.setStatusBarColor(blended);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * Package-private entry point that only sets the translucent status flag again.
     */
    static void resetStatusBar() {
        applyTranslucentFlag();
    }

}
