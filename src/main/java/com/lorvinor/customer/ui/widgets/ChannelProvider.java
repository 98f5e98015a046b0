package com.lorvinor.customer.ui.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite share channels and the sharing through each: the text (and url) of the args goes to
 * the channel's app; a channel whose app is missing falls back to the system share sheet.
 */
public class ChannelProvider {

    private final Context context;

    public ChannelProvider(Context context) {
        this.context = context;
    }

    /** The channels of the provider, in the order they are listed. */
    public List<ShareChannel> getChannels(String providerName) {
        List<ShareChannel> channels = new ArrayList<>();
        channels.add(new ShareChannel("wapp", "WhatsApp", this));
        channels.add(new ShareChannel("fbmsgr", "Messenger", this));
        channels.add(new ShareChannel("fb", "Facebook", this));
        channels.add(new ShareChannel("twit", "Twitter", this));
        channels.add(new ShareChannel("sms", "SMS", this));
        channels.add(new ShareChannel("mail", "Email", this));
        channels.add(new ShareChannel("sa", "More", this));
        return channels;
    }

    /**
     * Shares through the channel: args "text" and "url" make the message, "sub" the mail subject.
     * The request code is the share's id (1 for invites).
     */
    public void action(String channelKey, int requestCode, Bundle args) {
        String text = args != null ? args.getString("text") : null;
        String url = args != null ? args.getString("url") : null;
        String message = TextUtils.isEmpty(url) ? text : (TextUtils.isEmpty(text) ? url : text + " " + url);
        Intent intent;
        if ("sms".equals(channelKey)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", message);
        } else if ("mail".equals(channelKey)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, args != null ? args.getString("sub") : null);
            intent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            String appPackage = packageOf(channelKey);
            if (appPackage != null) {
                intent.setPackage(appPackage);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, message), null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    private static String packageOf(String channelKey) {
        switch (channelKey) {
            case "wapp":
                return "com.whatsapp";
            case "fbmsgr":
                return "com.facebook.orca";
            case "fb":
                return "com.facebook.katana";
            case "twit":
                return "com.twitter.android";
            default:
                return null;
        }
    }
}
