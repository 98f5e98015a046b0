/*
 * Chooses the notification template class for an incoming push payload from its "tver" value and
 * returns the constructed instance. Each template's constructor parses the payload, and some start
 * image downloads at once, so creating the object already begins its work. After construction the
 * factory copies "app_data" onto the template.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NotificationInfoFactory {

  public static NotificationTemplate create(final Map<String, String> pushRx,
      final Context context, WeakReference<NotificationListener> notificationListener) {
    String templateId;

    NotificationTemplate info;
    // A missing "tver" sends the payload to the base template, and app_data is then not copied.
    templateId = pushRx.get("tver");
    if (templateId != null) {
      // Matching is exact and case-sensitive; e.g. "t5" yields BigPictureTemplate, while "t11" or
      // "T5" falls to the base template.
      switch (templateId) {
        case "t2":
          info = new HeaderImageTemplate(pushRx, context, notificationListener);
          break;
        case "t3":
          info = new ImageTemplate(pushRx, context, notificationListener);
          break;
        case "t4":
          info = new ExtendedImageTemplate(pushRx, context, notificationListener);
          break;
        case "t5":
          info = new BigPictureTemplate(pushRx, context, notificationListener);
          break;
        case "t6":
          info = new EtaImageTemplate(pushRx, context, notificationListener);
          break;
        case "t7":
          info = new SimpleTemplate(pushRx, context, notificationListener);
          break;
        case "t8":
          info = new EventTrackingTemplate(pushRx, context, notificationListener);
          break;
        case "t9":
          info = new MessageTrackingTemplate(pushRx, context, notificationListener);
          break;
        case "t10":
          info = new SubContentTemplate(pushRx, context, notificationListener);
          break;
        case "t18":
          // This template receives the listener object itself, possibly null, rather than the weak
          // reference.
          info = new Template18Notification(pushRx, context, notificationListener.get());
          break;
        default:
          info = new NotificationTemplate(pushRx, context, notificationListener);
          break;
      }

      // appData is assigned only after the constructor returns, so code that runs inside any
      // constructor sees appData as null.
      if (pushRx.containsKey("app_data")) {
        info.appData = pushRx.get("app_data");
      }
    } else {
      info = new NotificationTemplate(pushRx, context, notificationListener);
    }

    return info;
  }


}
