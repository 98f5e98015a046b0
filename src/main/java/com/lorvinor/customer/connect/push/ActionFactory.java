/*
 * Maps a push action name and its argument to an activity Intent. Whenever no intent was built, or
 * the built one does not resolve, it falls back to the app's own launch intent. Every returned
 * intent gets FLAG_ACTIVITY_NEW_TASK so it can be started from a non-activity context.
 */
package com.lorvinor.customer.connect.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;

import com.lorvinor.customer.permission.PermissionController;

public class ActionFactory {

    public static Intent createIntent(String actionName, String actionArg, Context context) {

        PackageManager manager = context.getPackageManager();

        Intent intent = null;

        // A null actionName throws NullPointerException in this string switch, while an unknown
        // name leaves intent null and takes the fallback.
        switch (actionName) {

            case "call": {
                String endPoint = "tel:";
                String uriString = endPoint + actionArg;
                Uri uri = Uri.parse(uriString);
                // The dial intent from PermissionController gets its tel: data here; for example,
                // the argument "12345" gives "tel:12345".
                intent = PermissionController.getDialIntent();
                intent.setData(uri);
                break;
            }

            case "sos": {
                Uri uri = Uri.parse("example://app/launch?landing_page=sos");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            }

            case "share": {
                // The share text goes to the default SMS app when one is known, otherwise to any
                // ACTION_SEND handler.
                String packageName = Telephony.Sms.getDefaultSmsPackage(context);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, actionArg);
                if (packageName != null) {
                    intent.setPackage(packageName);
                }
                break;
            }

            case "map": {
                // Asks the named maps package for walking navigation to the argument; if that
                // package is missing, the resolve check below falls back to the launch intent.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + actionArg + "&mode=w");
                intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                intent.setPackage("com.google.android.apps.maps");
                break;
            }

            case "rate": {
                // Nothing is built, so "rate" opens the app through the fallback.
                break;
            }

            case "quick_book":
                // A null argument leaves intent null, which sends it to the fallback.
                if (actionArg != null) {
                    Uri uri = Uri.parse(actionArg);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                break;

        }

        if (intent == null || intent.resolveActivity(manager) == null) {
            intent = manager.getLaunchIntentForPackage(context.getPackageName());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
