/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core.util;

import android.hardware.Camera;
import android.view.View;

import java.util.List;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** A disabled view is dimmed. */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.45f);
    }

    /** The id of the camera to open: the front camera for a free frame (a selfie), else the back one. */
    public static int getCameraRotation(Camera camera, boolean freeOrientation) {
        int facing = freeOrientation ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    public static boolean supportsFlash(Camera camera) {
        List<String> modes = camera == null || camera.getParameters() == null ? null
                : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }
}
