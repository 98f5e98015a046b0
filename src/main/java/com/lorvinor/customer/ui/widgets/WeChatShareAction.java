package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.os.Bundle;

/**
 * WeChat share action; sharing is not performed.
 */
public class WeChatShareAction extends ShareAction {

    public WeChatShareAction(Context context) {
        super(context);
    }

    /**
     * Does nothing for any input and gives the caller no feedback.
     */
    @Override
    public void action(String app, int shareType, Bundle data) {
    }
}
