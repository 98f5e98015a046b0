/*
 * Holds the data for one push action button, copied from the template when the payload is parsed.
 * HeaderImageTemplate reads the label and type to fill a button and passes the whole object to the
 * handler's createClickIntent.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

public class NotificationAction {
  public String label;
  public String type;
  public String bookingId;
  public String data;
  public String appData;
  public int notificationId;
  public boolean autoCancel;
  public String requestId;
  public Context context;

  /**
   * Arguments arrive in the order type then label, which differs from the field order, so callers
   * must keep this sequence.
   */
  public NotificationAction(Context context, String type, String label, String data, String bookingId, boolean autoCancel, int notificationId, String requestId, String appData) {
    this.context = context;
    this.type = type;
    this.label = label;
    this.data = data;
    this.bookingId = bookingId;
    this.autoCancel = autoCancel;
    this.notificationId = notificationId;
    this.appData = appData;
    this.requestId= requestId;
  }

  public String getLabel() {
    return label;
  }

  public String getType() {
    return type;
  }


}
