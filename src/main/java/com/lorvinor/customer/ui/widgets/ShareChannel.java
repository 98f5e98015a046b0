package com.lorvinor.customer.ui.widgets;

/**
 * A way to share an invite (WhatsApp, SMS, mail, ...): its key, the label shown, and the provider
 * that shares through it.
 */
public class ShareChannel {

    private final String key;
    private final String name;
    private final ChannelProvider shareProvider;

    public ShareChannel(String key, String name, ChannelProvider shareProvider) {
        this.key = key;
        this.name = name;
        this.shareProvider = shareProvider;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ChannelProvider getShareProvider() {
        return shareProvider;
    }
}
