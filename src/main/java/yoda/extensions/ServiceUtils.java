/*
 * Tells whether a given service class is running by scanning the system's list of running services
 * for a matching class name; a null context, activity manager or service list counts as not
 * running.
 */
package yoda.extensions;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import java.util.List;

/**
 * Queries about the app's own services.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * True when a service of the given class is running in this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<? extends Service> serviceClass, Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Full class names are compared, so a class with the same simple name in another
            // package doesn't match.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
