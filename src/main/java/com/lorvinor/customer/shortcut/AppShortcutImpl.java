/*
 * Manages launcher shortcuts for saved favourite places through the platform ShortcutManager,
 * taken from the application context. publish builds shortcuts from the front of the favourites
 * list, each opening a deep link to the place, and hands an empty list to removeAll. removeAll
 * clears dynamic shortcuts on a shared thread pool and starts a new thread only if posting fails.
 * Every entry point returns quietly when the service is null, and caught platform exceptions are
 * logged, not thrown.
 */
package com.lorvinor.customer.shortcut;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

import quanolor.utils.ThreadPools;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.models.Favourite;

@TargetApi(25)
class AppShortcutImpl {

    static void removeAll() {
        ShortcutManager shortcutManager = OlaApp.appContext.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                // If posting to the pool throws, a plain thread does the same removal, so the
                // shortcuts are still cleared.
                ThreadPools.INSTANCE.post("removeAllDynamicShortcuts", () -> removeDynamic(shortcutManager));
            } catch (Exception e) {
                Thread safeThread = new Thread(() -> removeDynamicFallback(shortcutManager));
                safeThread.start();
                e.printStackTrace();
            }
        }
    }

    private static void removeDynamic(ShortcutManager shortcutManager) {
        shortcutManager.removeAllDynamicShortcuts();
    }

    private static void removeDynamicFallback(ShortcutManager shortcutManager) {
        shortcutManager.removeAllDynamicShortcuts();
    }

    static void reportUsed(String shortcutId) {
        ShortcutManager shortcutManager = OlaApp.appContext.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                shortcutManager.reportShortcutUsed(shortcutId);
            } catch (IllegalStateException e) {
                OLog.error(e, "Error in reportShortcutUsed");
            }
        }
    }

    static void publish(List<Favourite> favourites) {
        ShortcutManager shortcutManager = OlaApp.appContext.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            if (favourites.isEmpty()) {
                removeAll();
            } else {
                int maxAllowed = shortcutManager.getMaxShortcutCountPerActivity();
                // The count is capped by the launcher limit; with six favourites and a limit of
                // four, only the first four are built.
                int possibleShortcuts = Math.min(favourites.size(), maxAllowed);
                OLog.debug("Max allowed - %s, possibleShortcuts - %s", maxAllowed, possibleShortcuts);

                List<ShortcutInfo> shortcuts = new ArrayList<>(possibleShortcuts);
                for (int i = 0; i < possibleShortcuts; i++) {
                    Favourite fav = favourites.get(i);
                    OLog.debug("Adding app shortcut - %s", fav.getName());
                    CharSequence longLabel = Phrase.from(OlaApp.appContext, R.string.app_shortcuts_prefix)
                            .put("fav_name", buildLabel(fav))
                            .format();
                    // Id and rank both come from the list position, so ids run 0, 1, 2 and a
                    // reordered list gives a favourite a different id.
                    shortcuts.add(new ShortcutInfo.Builder(OlaApp.appContext, String.valueOf(i))
                            .setRank(i)
                            .setShortLabel(buildLabel(fav))
                            .setLongLabel(longLabel)
                            .setIcon(buildIcon(fav.getType()))
                            .setIntent(new Intent(Intent.ACTION_VIEW, buildUri(fav)).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            .build());
                }
                try {
                    // setDynamicShortcuts replaces the whole dynamic set; its boolean result is
                    // only logged.
                    OLog.debug("setDynamicShortcuts -  %s", shortcutManager.setDynamicShortcuts(shortcuts));
                } catch (IllegalArgumentException | IllegalStateException exc) {
                    OLog.error(exc, "Error in setDynamicShortcuts");
                }
            }
        }
    }

    /**
     * The type must not be null, since a switch on a null String throws NullPointerException;
     * unknown types get the others icon.
     */
    private static Icon buildIcon(String vtype) {
        int res;
        switch (vtype) {
            case "HOME":
                res = R.drawable.ic_shortcut_home;
                break;
            case "WORK":
                res = R.drawable.ic_shortcut_work;
                break;
            case "OTHER":
            default:
                res = R.drawable.ic_shortcut_others;
                break;
        }
        return Icon.createWithResource(OlaApp.appContext, res);
    }

    /**
     * Home and work get fixed localized labels; other and unknown types use the favourite's name,
     * which the long label also wraps.
     */
    private static String buildLabel(Favourite fav) {
        String vtype = fav.getType();
        switch (vtype) {
            case "HOME":
                return OlaApp.appContext.getString(R.string.app_shorcuts_home);
            case "WORK":
                return OlaApp.appContext.getString(R.string.app_shorcuts_work);
            case "OTHER":
            default:
                return fav.getName();
        }
    }

    private static Uri buildUri(Favourite fav) {
        boolean isRearchEnabled = RearchUtils.isRearchEnabled(OlaApp.appContext);

        // Both templates hold the same six placeholders, so the one set of put calls below fills
        // either; only the parameters after landing_page depend on the rearch check.
        String template = isRearchEnabled ?
                "olacabs://app/launch?landing_page=bk&nav_action=category&service=daily&drop_lat={drop_lat}&drop_lng={drop_lng}&utm_source={utm_source}&{app_shortcut_id}={shortcut_id}&category={category}" :
                "olacabs://app/launch?landing_page=bk&bk_act=rn&drop_lat={drop_lat}&drop_lng={drop_lng}&utm_source={utm_source}&{app_shortcut_id}={shortcut_id}&category={category}";

        // The app_shortcut_id placeholder is filled with its own name, so for lat 12.5, lng 77.6
        // and id f1 the query ends
        // drop_lat=12.5&drop_lng=77.6&utm_source=app_shortcut&app_shortcut_id=f1&category=reserved_preferred.
        String uri = Phrase.from(template)
                .put("drop_lat", String.valueOf(fav.getLat()))
                .put("drop_lng", String.valueOf(fav.getLng()))
                .put("utm_source", "app_shortcut")
                .put("app_shortcut_id", "app_shortcut_id")
                .put("shortcut_id", fav.getId())
                .put("category", "reserved_preferred")
                .format()
                .toString();
        return Uri.parse(uri);
    }
}
