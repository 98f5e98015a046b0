package com.lorvinor.olamoneyrest.core.widgets;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner laid over the bottom of a screen for a while, like a snackbar with a custom layout:
 * the shortcut prompt of the wallet home and the app-update banner.
 */
public class ShortcutPromptView extends FrameLayout {

    /**
     * Told when the banner shows, when its time runs out, and when it goes away.
     */
    public interface ShortcutPromptListener {
        default void onShown() {
        }

        default void onTimeout() {
        }

        default void onDismissed() {
        }
    }

    private final ViewGroup parent;
    private final ShortcutPromptListener listener;
    private int duration;
    private final Runnable timeout = this::onTimeout;

    private ShortcutPromptView(ViewGroup parent, View content, int duration, ShortcutPromptListener listener) {
        super(parent.getContext());
        this.parent = parent;
        this.duration = duration;
        this.listener = listener;
        addView(content);
    }

    /**
     * Wraps content into a banner for parent that stays durationMs once shown.
     */
    public static ShortcutPromptView make(ViewGroup parent, View content, int durationMs, ShortcutPromptListener listener) {
        return new ShortcutPromptView(parent, content, durationMs, listener);
    }

    public void setDuration(int durationMs) {
        this.duration = durationMs;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void show() {
        if (!isShowing()) {
            if (parent instanceof FrameLayout) {
                parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            } else {
                parent.addView(this);
            }
            if (listener != null) {
                listener.onShown();
            }
        }
        removeCallbacks(timeout);
        if (duration > 0) {
            postDelayed(timeout, duration);
        }
    }

    private void onTimeout() {
        if (listener != null) {
            listener.onTimeout();
        }
        dismiss();
    }

    public void dismiss() {
        removeCallbacks(timeout);
        if (isShowing()) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }
}
