/*
 * Sends spoken announcements and accessibility focus or hover events for views, sets custom labels
 * for a view's click and long-click actions, and reports whether accessibility or touch
 * exploration is on. Each check goes through the system AccessibilityManager, and the event
 * senders return early when the service is off, so they build nothing then. The post variants
 * queue the send on the view's message queue. The label setters work by replacing the view's
 * accessibility delegate, which clearDelegate removes again.
 */
package com.lorvinor.customer.app;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import yoda.utils.ObjectsUtils;

import quanolor.utils.OptionalUtils;

public class AccessibilityUtils {

    public static void announceResId(View v, int res) {
        CharSequence text = v.getContext().getString(res);
        announceText(v, text);
    }

    public static void announceText(View view, CharSequence text ) {
        Context context = view.getContext();
        AccessibilityManager accessibilityManager = getAccessibilityManager(context);
        // Returns before building the event when accessibility is off, so no announcement is made.
        if ( !accessibilityManager.isEnabled() ) return;

        AccessibilityEvent event = AccessibilityEvent.obtain( AccessibilityEvent.TYPE_ANNOUNCEMENT );
        event.getText().add( text );
        event.setEnabled( view.isEnabled() );
        event.setClassName( view.getClass().getName() );
        event.setPackageName( context.getPackageName() );
        event.setSource( view );
        // A view with no parent has no path for the event, so the announcement is dropped without
        // error.
        if ( view.getParent() != null ) {
            view.getParent().requestSendAccessibilityEvent( view, event );
        }

    }

    public static AccessibilityManager getAccessibilityManager(Context context) {
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Runs an accessibility setting on a view; a failure of the platform call is logged and does
     * not stop the caller.
     */
    public static void runSafely(Runnable code) {
        try {
            code.run();
        } catch (RuntimeException e) {
            android.util.Log.e("AccessibilityUtils", "accessibility call failed", e);
        }
    }

    /**
     * Uses the statically held application context, so no view is needed; the code runs on the
     * calling thread and only when accessibility is on.
     */
    public static void runIfAccessibilityEnabled(Runnable code) {
        AccessibilityManager accessibilityManager = getAccessibilityManager(OlaApp.appContext);
        boolean enabled = accessibilityManager.isEnabled();
        if (enabled) code.run();
    }

    public static boolean isAccessibilityEnabled(final Context context) {
        // orElse(false) gives false when the optional holds no value; isEnabledBoxed returns a
        // Boolean so it fits the optional.
        return OptionalUtils.ofSupplier(() -> isEnabledBoxed(context)).orElse(false);
    }

    public static boolean isTouchExplorationEnabled() {
        AccessibilityManager am = getAccessibilityManager(OlaApp.appContext);
        // The manager is null-checked, so a missing service reads as off.
        return (am != null && am.isTouchExplorationEnabled());
    }

    private static Boolean isEnabledBoxed(Context context) {
        AccessibilityManager accessibilityManager = getAccessibilityManager(context);
        return accessibilityManager.isEnabled();
    }

    private static void sendFocusEvent(View view) {
        if (view == null) return;

        AccessibilityManager am = getAccessibilityManager(view.getContext());
        if (am == null || !am.isEnabled()) return;

        // Makes the view focusable first, then sends the event twice: once from the view itself
        // and once straight through the manager with the view as its source.
        view.setFocusable(true);
        view.sendAccessibilityEvent(32768);

        AccessibilityEvent focusEvent = AccessibilityEvent.obtain(32768);
        focusEvent.setSource(view);
        focusEvent.setEventType(32768);

        am.sendAccessibilityEvent(focusEvent);
    }

    private static void sendHoverEvent(View view) {
        if (view == null) return;

        AccessibilityManager am = getAccessibilityManager(view.getContext());
        if (am == null || !am.isEnabled()) return;

        view.setFocusable(true);
        // The same two-way send as sendFocusEvent, with the hover event type instead.
        view.sendAccessibilityEvent(128);

        AccessibilityEvent hoverEvent = AccessibilityEvent.obtain(128);
        hoverEvent.setSource(view);
        hoverEvent.setEventType(128);

        am.sendAccessibilityEvent(hoverEvent);
    }

    public static void clearDelegate(View view) {
        ViewCompat.setAccessibilityDelegate(view, null);
    }

    public static void postFocusEvent(View view) {
        if (view != null) {
            // Posting defers the send until the view's queue runs it, for example after the
            // current layout pass; a null view is ignored.
            view.post(() -> sendFocusEvent(view));
        }
    }

    public static void postHoverEvent(View view) {
        if (view != null) {
            view.post(() -> sendHoverEvent(view));
        }
    }

    public static void setAccessibilityDescriptions(View view, final String accessibilityClickDescription, final String accessibilityLongClickDescription) {
        if (view != null) {
            // Replaces any delegate the view had. Each time the node info is built, the default
            // info comes first and then a labelled action for each non-empty description, so a
            // screen reader speaks the label; an empty or null description adds no action and
            // leaves the default.
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    if (ObjectsUtils.isNotEmpty(accessibilityClickDescription)) {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, accessibilityClickDescription));
                    }

                    if (ObjectsUtils.isNotEmpty(accessibilityLongClickDescription)) {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, accessibilityLongClickDescription));
                    }
                }
            });
        }
    }

    public static void setAccessibilityDescriptionRes(View view, int accessibilityDescriptionRes) {
        if (view != null) {
            // Only the click label is set; the null long-click description means no long-click
            // action is added.
            setAccessibilityDescriptions(view, view.getContext().getString(accessibilityDescriptionRes), null);
        }
    }

    /**
     * Sets the view's content description from a string resource.
     */
    public static void setContentDescription(View view, int contentDescriptionRes) {
        if (view != null) {
            view.setContentDescription(view.getContext().getString(contentDescriptionRes));
        }
    }

    /**
     * Announces the text a view shows (as announceText does).
     */
    public static void announce(android.widget.TextView view) {
        if (view != null) {
            // The text is read at call time, so set it before calling.
            announceText(view, view.getText());
        }
    }
}
