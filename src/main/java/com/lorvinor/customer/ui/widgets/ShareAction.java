package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.os.Bundle;

/**
 * How one share channel shares (WhatsApp, SMS, mail, ...): the data bundle carries the "text",
 * the "url" and, for mail, the "sub"ject; share type 1 is an invite.
 */
public abstract class ShareAction {

    protected Context mContext;

    public ShareAction(Context context) {
        this.mContext = context;
    }

    public abstract void action(String app, int shareType, Bundle data);
}
