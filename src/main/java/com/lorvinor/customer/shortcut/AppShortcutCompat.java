/*
 * Gates each app-shortcut call on API level 25, where ShortcutManager first exists, and forwards
 * it to AppShortcutImpl; on older devices every method does nothing, so callers need no version
 * check.
 */
package com.lorvinor.customer.shortcut;

import android.os.Build;

import java.util.List;

import yoda.rearch.models.Favourite;

public class AppShortcutCompat {
    public static void removeAllShortcuts() {
        if (Build.VERSION.SDK_INT >= 25) {
            AppShortcutImpl.removeAll();
        }
    }

    public static void reportShortcutUsed(String shortcutId) {
        if (Build.VERSION.SDK_INT >= 25) {
            AppShortcutImpl.reportUsed(shortcutId);
        }
    }

    public static void publishShortcuts(List<Favourite> favourites) {
        if (Build.VERSION.SDK_INT >= 25) {
            AppShortcutImpl.publish(favourites);
        }
    }
}
