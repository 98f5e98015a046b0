package yoda.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.util.Supplier;

import com.lorvinor.customer.app.OlaApp;

/**
 * Runs work that needs a runtime permission only when the app holds it.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    private static boolean isGranted(String permission) {
        Context context = OlaApp.appContext;
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The supplier's value when the permission is held, otherwise null.
     */
    public static <T> T withPermission(String permission, Supplier<T> supplier) {
        return isGranted(permission) ? supplier.get() : null;
    }

    /**
     * The supplier's value when every permission is held, otherwise null.
     */
    public static <T> T withPermissions(String[] permissions, Supplier<T> supplier) {
        if (permissions == null) {
            return null;
        }
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return null;
            }
        }
        return supplier.get();
    }

    /**
     * Runs the action when the permission is held, otherwise the fallback.
     */
    public static void runWithPermission(String permission, Runnable action, Runnable otherwise) {
        if (isGranted(permission)) {
            action.run();
        } else if (otherwise != null) {
            otherwise.run();
        }
    }
}
