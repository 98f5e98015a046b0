package com.lorvinor.customer.ui.widgets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite share channels, each with the share action that shares through it.
 */
public class ChannelProvider {

    private final Context context;

    public ChannelProvider(Context context) {
        this.context = context;
    }

    /** The channels of the provider, in the order they are listed. */
    public List<ShareChannel> getChannels(String providerName) {
        List<ShareChannel> channels = new ArrayList<>();
        channels.add(new ShareChannel("wapp", "WhatsApp", new WhatsAppShareAction(context)));
        channels.add(new ShareChannel("fbmsgr", "Messenger", new MessengerShareAction(context)));
        channels.add(new ShareChannel("fb", "Facebook", new FacebookShareAction(context)));
        channels.add(new ShareChannel("twit", "Twitter", new TwitterShareAction(context)));
        channels.add(new ShareChannel("sms", "SMS", new SMSShareAction(context)));
        channels.add(new ShareChannel("mail", "Email", new EmailShareAction(context)));
        channels.add(new ShareChannel("wechat", "WeChat", new WeChatShareAction(context)));
        return channels;
    }
}
