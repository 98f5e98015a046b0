/*
 * surfaceCreated and surfaceChanged start the preview, surfaceDestroyed stops it, and setCamera
 * swaps cameras while the view is live. Each start sets the focus mode and a fixed 90-degree
 * rotation, then binds the holder and starts the preview. The Listener enables the capture button
 * only after a successful start and disables it on every stop or failure.
 */
package com.lorvinor.fileupload.ui.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * A SurfaceView that shows the camera's preview. The camera belongs to the screen: this view starts and stops its
 * preview, and the screen opens and releases it.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface Listener {
        void setFocusHintVisible(boolean visible);

        void setCameraButtonEnabled(boolean enabled);
    }

    private final Listener listener;
    private Camera camera;

    public CameraPreview(Context context, Camera camera, Listener listener) {
        super(context);
        this.camera = camera;
        this.listener = listener;
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        // Setting null stops the preview and leaves it stopped until another camera is set.
        if (this.camera == camera) {
            return;
        }
        stopPreview();
        this.camera = camera;
        // Without a valid surface the preview cannot bind, so it waits for surfaceCreated instead.
        if (camera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview();
        }
    }

    private void configureCamera() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus wins over auto. If neither is supported, the focus mode and the
        // hint are left untouched.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            listener.setFocusHintVisible(false);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Without continuous focus the user taps the preview to focus.
            listener.setFocusHintVisible(true);
            // Taps focus whichever camera is current at tap time; the focus result is ignored.
            setOnClickListener(v -> {
                if (this.camera != null) {
                    this.camera.autoFocus((success, focused) -> {
                    });
                }
            });
        }
        // setRotation turns the captured pictures and setDisplayOrientation turns the on-screen
        // preview, both fixed at 90 degrees.
        parameters.setRotation(90);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    private void startPreview() {
        try {
            configureCamera();
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            listener.setCameraButtonEnabled(true);
        } catch (IOException | RuntimeException e) {
            listener.setCameraButtonEnabled(false);
        }
    }

    private void stopPreview() {
        listener.setCameraButtonEnabled(false);
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // no preview was running
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A format or size change means the preview must be stopped and bound again to the new
        // surface.
        if (camera != null && holder.getSurface() != null) {
            stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }
}
