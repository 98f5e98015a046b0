/*
 * Callback through which a push template reports that it is ready to be shown.
 */
package com.lorvinor.connect.push.interfaces;

import com.lorvinor.connect.push.template.NotificationTemplate;

public interface NotificationListener {

    void onNotificationReady(NotificationTemplate template);
}
