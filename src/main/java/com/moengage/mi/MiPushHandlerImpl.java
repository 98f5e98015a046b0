/*
 * Implements MiPushHandler by passing the Application to MiPushHandlerFactory.getInstance() for
 * initialization.
 */
package com.moengage.mi;

import android.app.Application;
import com.moengage.core.push.MiPushHandler;

public class MiPushHandlerImpl implements MiPushHandler {
  @Override public void initialize(Application application) {
    MiPushHandlerFactory.getInstance().initialize(application);
  }
}
