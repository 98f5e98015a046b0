package com.lorvinor.customer.ui.widgets;

/**
 * A way to share an invite (WhatsApp, SMS, mail, ...): its key, the label shown, and the share
 * action of the channel.
 */
public class ShareChannel {

    private final String key;
    private final String name;
    private final ShareAction shareProvider;

    public ShareChannel(String key, String name, ShareAction shareProvider) {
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

    public ShareAction getShareProvider() {
        return shareProvider;
    }
}
