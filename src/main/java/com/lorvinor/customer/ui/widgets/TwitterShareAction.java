/*
 * Shares text through one specific installed app by finding its composer activity among the
 * handlers of a plain-text ACTION_SEND. action queries the package manager and launches the first
 * resolved activity whose name matches one of the four class-name constants, attaching a drawable
 * resource URI as a stream. If nothing matches, or the launch fails, showErrorDialog shows an
 * OK-only message using mContext from ShareAction.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import java.util.List;

/**
 * This class is used to invoke the Twitter share action and is handled by twitter apps.
 */
public class TwitterShareAction extends ShareAction {

    /**
     * Activity class names tried against each resolved handler; NEW_NAME is compared ignoring
     * case, and the others are compared exactly.
     */
    static final String TWITTER_ACTIVITY_NAME_CHANGED = "com.twitter.android.composer.TextFirstComposerActivity";
    static final String TWITTER_ACTIVITY_NEW_NAME = "com.twitter.android.composer.ComposerActivity";
    static final String TWITTER_ACTIVITY_NAME_OLD = "com.twitter.applib.PostActivity";
    static final String TWITTER_ACTIVITY_NAME_NEW = "com.twitter.android.PostActivity";


    public TwitterShareAction(Context context) {
        super(context);
    }

    /**
     * Mind the argument order: the message comes first, then the title, which goes into the
     * header. Without an inflater nothing is shown.
     */
    private void showErrorDialog(String errorMessage, String title) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            final View contentView = mInflater.inflate(R.layout.view_dialog_ok_button, null, false);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext).setView(contentView);
            final AlertDialog dialog = alertDialogBuilder.create();

            ( (TextView) contentView.findViewById(R.id.item_header)).setText(title);
            ( (TextView) contentView.findViewById(R.id.item_message)).setText(errorMessage);

            contentView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void action(String app, int shareType, Bundle data) {
        try {
            // Null when the bundle has no "text".
            String messageText = data.getString("text");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            // Handlers are checked in the order returned, and the first match wins because the
            // loop breaks after launching.
            List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentActivities(intent, 0);

            boolean twitterNotFound = true;


            for (ResolveInfo info : resolveInfos) {
                if (TWITTER_ACTIVITY_NAME_OLD.equals(info.activityInfo.name) ||
                        TWITTER_ACTIVITY_NAME_NEW.equals(info.activityInfo.name) ||
                        TWITTER_ACTIVITY_NAME_CHANGED.equals(info.activityInfo.name) ||
                        TWITTER_ACTIVITY_NEW_NAME.equalsIgnoreCase(info.activityInfo.name)) {

                    String className;
                    // className equals the matched name, except that a case-insensitive match on
                    // NEW_NAME is replaced by the constant's own spelling.
                    if (TWITTER_ACTIVITY_NAME_CHANGED.equals(info.activityInfo.name)) {
                        className = TWITTER_ACTIVITY_NAME_CHANGED;
                    } else if (TWITTER_ACTIVITY_NEW_NAME.equalsIgnoreCase(info.activityInfo.name)) {
                        className = TWITTER_ACTIVITY_NEW_NAME;
                    } else if (TWITTER_ACTIVITY_NAME_OLD.equals(info.activityInfo.name)) {
                        className = TWITTER_ACTIVITY_NAME_OLD;
                    } else {
                        className = TWITTER_ACTIVITY_NAME_NEW;
                    }

                    int resId;
                    // Only the presence of the "creativeUri" key matters here, not its value.
                    // Example: a bundle holding "creativeUri" attaches the shuttle image; any
                    // other bundle attaches the large referral creative.
                    if (data.containsKey("creativeUri")) {
                        resId = R.drawable.shuttle_twitter;
                    } else {
                        resId = R.drawable.referral_creative_large;
                    }

                    final Uri uri =
                            Uri.parse(
                                    "android.resource://" + mContext.getResources().getResourcePackageName(resId)
                                            + '/' + mContext.getResources().getResourceTypeName(resId) + '/' + mContext.getResources()
                                            .getResourceEntryName(resId));

                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Pins the intent to the matched activity in a fixed package, so no chooser
                    // appears.
                    intent.setClassName("com.twitter.android", className);
                    // The stream is added while the intent's type stays text/plain.
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    mContext.startActivity(intent);
                    // Set only after startActivity returns; if the launch throws, the catch below
                    // shows the dialog instead.
                    twitterNotFound = false;
                    break;
                }
            }
            // No matching activity gives a dialog. A launch failure below is logged and also gives a dialog.
            if (twitterNotFound) {
                showErrorDialog(mContext.getString(R.string.twitter_not_found), mContext.getString(R.string.sorry_header));
            }
        } catch (ActivityNotFoundException e) {
            OLog.logError("Twitter app not found", e.getMessage());
            showErrorDialog(mContext.getString(R.string.twitter_not_found), mContext.getString(R.string.sorry_header));
        }

    }
}
