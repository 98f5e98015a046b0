/*
 * Shows a top-anchored snackbar and tints the status bar whenever network connectivity changes,
 * keeping all state in static fields shared by every screen that calls init. init stores the
 * window, anchor, colors, listener and lifecycle owner, then subscribes to the data manager's
 * network-state events; it must run before any event can be handled, since observeConnectivity
 * dereferences the data manager and owner. Each event re-checks the network, informs the listener
 * and routes to showConnectivityStatus, which shows the offline message on every offline report
 * but the online message only once after an offline one. Showing a snackbar clears the translucent
 * status flag and animates the bar color, and the dismiss callbacks add the flag back unless
 * changes are being ignored. A one-time ON_START observer replays the cached state, and an
 * ON_DESTROY observer drops the screen references.
 */
package yoda.rearch.ui.topsnackbar;

import com.google.android.material.snackbar.Snackbar;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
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

public class ConnectivitySnackbarManager {
    /**
     * Built once on first use by initMessages and then reused for every later show.
     */
    private static MessageModel connectedMessage;
    private static MessageModel disconnectedMessage;
    /**
     * Parent for each snackbar; it is null until init and again after dismissSnackbar or the
     * owner's destroy, and while it is null every event and show call returns early.
     */
    private static View anchorView;
    /**
     * Window whose status bar flags and color are changed; set by init and cleared on the owner's
     * destroy.
     */
    private static Window window;
    /**
     * Holds only the most recently shown snackbar, which dismissSnackbar dismisses.
     */
    private static Snackbar snackbar;
    private static ConnectivityListener listener;
    private static LifecycleOwner lifecycleOwner;
    private static DataManager dataManager;
    /**
     * Resolved from resources in init; each show animates the status bar from transparentColor to
     * onlineColor or offlineColor.
     */
    private static int offlineColor;
    private static int onlineColor;
    private static int transparentColor;
    /**
     * True means no online message is owed; because it starts true, a connected start shows
     * nothing, and the online message appears only after an offline one has set this to false.
     */
    private static boolean connectedShown = true;

    /**
     * Last known connectivity, seeded by init and updated by each network event; it also picks the
     * status bar's end color.
     */
    private static boolean isConnected;

    /**
     * When true, dismiss callbacks leave FLAG_TRANSLUCENT_STATUS off; set by hideAndIgnoreChanges
     * and the ON_START replay, cleared by every network event.
     */
    private static boolean ignoreConnectivityChange = false;

    /**
     * Package-private accessors let the anonymous callbacks below read the shared static state.
     */
    static boolean isConnected() {
        return isConnected;
    }

    static boolean isIgnoringChanges() {
        return ignoreConnectivityChange;
    }

    static ConnectivityListener getListener() {
        return listener;
    }

    static LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    static boolean isConnectedShown() {
        return connectedShown;
    }

    static int getTransparentColor() {
        return transparentColor;
    }

    static Window getWindow() {
        return window;
    }

    static void setIgnoreConnectivityChange(boolean ignore) {
        ignoreConnectivityChange = ignore;
    }

    static void applyStatusBarFlags() {
        makeStatusBarTranslucent();
    }

    /**
     * Dismisses and then blocks flag restoration; since dismissSnackbar nulls the anchor, no
     * snackbar shows again until init supplies a new one.
     */
    public static void hideAndIgnoreChanges() {
        dismissSnackbar();
        ignoreConnectivityChange = true;
    }

    private static void initMessages() {
        if (connectedMessage == null) {
            // Snackbar length 0 is the long duration, so the online message hides on its own.
            connectedMessage = new MessageModel.Builder()
                    .backgroundColor(Color.parseColor("#54A624"))
                    .length(0)
                    .message("You are connected to internet now")
                    .dismissable(false)
                    .textColor(Color.WHITE)
                    .build();
        }

        if (disconnectedMessage == null) {
            // Length -2 is indefinite, so the offline message stays until dismissed; dismissable
            // true also makes showSnackbar strip its swipe behavior.
            disconnectedMessage = new MessageModel.Builder()
                    .backgroundColor(Color.parseColor("#313131"))
                    .length(-2)
                    .message("You are not connected to internet")
                    .dismissable(true)
                    .textColor(Color.WHITE)
                    .build();
        }
    }

    private static void onConnectivityChanged(Boolean connected) {
        if (anchorView == null || anchorView.getContext() == null) {
            // Not calling without manager init or fragments attached
            return;
        }
        // The state shown comes from a fresh StringUtils.isNetworkAvailable check on the anchor's
        // context, not from the event's value.
        boolean connectedNow = StringUtils.isNetworkAvailable(anchorView.getContext());
        // Any network event re-enables status bar flag restoration after hideAndIgnoreChanges or
        // the ON_START replay.
        ConnectivitySnackbarManager.ignoreConnectivityChange = false;

        isConnected = connectedNow;
        // The listener is told before the snackbar shows, and is told even when the state did not
        // change.
        if (listener != null) {
            listener.onStatusChanged(isConnected);
        }

        showConnectivityStatus(isConnected);
    }

    private static void makeStatusBarTranslucent() {
        if (ConnectivitySnackbarManager.window != null) {
            ConnectivitySnackbarManager.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Puts the translucent flag back before dismissing, then nulls the anchor so later events are
     * dropped until the next init.
     */
    public static void dismissSnackbar() {
        makeStatusBarTranslucent();
        if (snackbar != null) {
            snackbar.dismiss();
        }

        anchorView = null;
    }

    /**
     * Offline always shows the offline message and marks the online one as owed; online shows only
     * if owed. For example offline, offline, online, online shows three snackbars, and the last
     * online call does nothing.
     */
    public static void showConnectivityStatus(boolean connectedNow) {
        initMessages();
        MessageModel model = connectedNow ? connectedMessage : disconnectedMessage;

        if (!connectedNow) {
            connectedShown = false;
            showSnackbar(anchorView, model);
            if (snackbar != null) {
                // The callback is attached after show, and its snackbar parameter, the dismissed
                // bar, shadows the static field.
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        if (!isConnectedShown() && !snackbar.isShown()) {
                            // Re-apply the flag only if online message is not being shown and not ignoring changes now
                            if (!isIgnoringChanges()) {
                                applyStatusBarFlags();
                            }
                        }
                        if (snackbar != null) {
                            // Detaching after the first dismissal keeps this callback from firing
                            // again for the same bar.
                            snackbar.setCallback(null);
                        }
                    }
                });

            }

        } else if (!connectedShown) {
            connectedShown = true;
            showSnackbar(anchorView, model);
            if (snackbar != null) {
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        // Restores only while the online message is still the latest state, so an
                        // offline bar shown after it keeps the flag cleared.
                        if (isConnectedShown() && !snackbar.isShown() && !ConnectivitySnackbarManager.isIgnoringChanges()) {
                            applyStatusBarFlags();
                        }

                        if (snackbar != null) {
                            snackbar.setCallback(null);
                        }
                    }
                });
            }
        }
    }

    private static void showSnackbar(final View anchor, MessageModel message) {
        if (message == null || anchor == null || anchor.getContext() == null) {
            // Not showing without message or manager init or fragments attached
            return;
        }
        // Replaces the static reference; message.length goes straight to Snackbar as its duration.
        snackbar = Snackbar.make(anchor, message.message, message.length);

        final View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(message.backgroundColor);
        TextView t = snackbarView.findViewById(R.id.snackbar_text);
        t.setTextColor(message.textColor);
        // Swipe fix start
        final CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        // The cast above assumes Snackbar.make placed the bar in a CoordinatorLayout; TOP gravity
        // moves the bar from the bottom edge to the top.
        p.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(p);
        // Only the offline message is dismissable, so only it loses its behavior.
        if (message.canDismiss) {
            // Restore default behaviour to avoid swipe effect
            snackbarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes this run once, on the first frame after
                    // layout; nulling the behavior removes the swipe-to-dismiss handling.
                    snackbarView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ((CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams()).setBehavior(null);
                    return true;
                }
            });
        }

        // Turn on status bar flag for showing background over the font and status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Translucent status must be off for the setStatusBarColor calls in animateStatusBarColor
        // to show; dismissSnackbar and the dismiss callbacks add it back.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        animateStatusBarColor();
        // Swipe fix end
        snackbar.show();
    }

    /**
     * Linear mix per channel: ratio 0 gives color1 and ratio 1 gives color2. For example, black to
     * rgb(200,100,50) at 0.5 gives rgb(100,50,25); fractions are truncated, and alpha is dropped
     * because Color.rgb returns an opaque color.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Must run before any connectivity event or showConnectivityStatus; calling it again replaces
     * every stored reference and registers the observers again, and connected seeds the state the
     * ON_START replay reports.
     */
    public static void init(Window window, Context context, View anchor, LifecycleOwner owner, ConnectivityListener connectivityListener, DataManager manager, boolean connected) {
        ConnectivitySnackbarManager.window = window;
        offlineColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.dk_black_86);
        onlineColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.online_status_bar);
        transparentColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.status_bar_trans);
        anchorView = anchor;
        lifecycleOwner = owner;
        listener = connectivityListener;
        dataManager = manager;
        isConnected = connected;

        observeConnectivity();
    }

    private static void observeConnectivity() {
        // Clearing this owner's earlier observers first keeps repeated init calls from stacking
        // network-state observers.
        dataManager.getNetworkState().removeObservers(lifecycleOwner);
        dataManager.getNetworkState().observe(lifecycleOwner, new EventObserver<>(
                new EventHandler<Boolean>() {
                    @Override
                    public void onEventUnhandledContent(Boolean aBoolean) {
                        onConnectivityChanged(aBoolean);
                    }
                }));
        // On the next ON_START this reports the cached state to the listener and snackbar without
        // re-checking the network, and turns flag restoration off first.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private void ping() {
                ConnectivitySnackbarManager.setIgnoreConnectivityChange(true);
                if (getListener() != null) {
                    getListener().onStatusChanged(isConnected());
                }
                showConnectivityStatus(isConnected());
                // Run one time to avoid static manager behaviour on back
                ConnectivitySnackbarManager.getLifecycleOwner().getLifecycle().removeObserver(this);
            }
        });
        // Drops the references to this owner's screen when it is destroyed, unless a later init
        // has already replaced them.
        final LifecycleOwner owner = lifecycleOwner;
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void release() {
                // Removing itself before the owner check means it runs once per owner, even when a
                // later init has taken over.
                owner.getLifecycle().removeObserver(this);
                if (lifecycleOwner != owner) return;
                window = null;
                anchorView = null;
                lifecycleOwner = null;
                listener = null;
                snackbar = null;
            }
        });
    }

    private static void animateStatusBarColor() {
        // The end color is fixed when the animation starts, so a later change of isConnected does
        // not retarget it.
        final int endColor = isConnected ? onlineColor : offlineColor;
        ValueAnimator colorAnim = ValueAnimator.ofFloat(0, 1);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = animation.getAnimatedFraction();

                // Each frame blends from transparent to the end color over 500 ms; the window is
                // re-read every frame because an ON_DESTROY can null it mid-animation.
                int blended = blendColors(getTransparentColor(), endColor, position);
                if (getWindow() != null) {
                    getWindow().setStatusBarColor(blended);
                }
            }
        });
        colorAnim.setDuration(500).start();
    }
}
