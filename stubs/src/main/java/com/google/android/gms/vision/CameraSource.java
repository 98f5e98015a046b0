// Stand-in for CameraSource of Google Play services vision: opens the camera with Android's Camera API and shows
// its preview on the given surface. The host has no camera that sees anything, so the frames handed to the detector
// are made from a picture: the image file that the setting camera.image names (-Dcamera.image=FILE), as if the
// camera were pointed at it, at the requested frame rate on a thread of its own while the source runs. With no
// setting, no frames come.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final Object cameraLock = new Object();
    private final Detector<?> detector;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    private final float requestedFps;
    private final boolean autoFocus;

    /** The open camera; read by callers through reflection to drive the flash. */
    private Camera camera;
    private Thread frames;
    private int frameId;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        requestedWidth = builder.width;
        requestedHeight = builder.height;
        requestedFps = builder.fps;
        autoFocus = builder.autoFocus;
    }

    @RequiresPermission("android.permission.CAMERA")
    @NonNull
    public CameraSource start() throws IOException {
        synchronized (cameraLock) {
            if (camera == null) {
                // Unlike the library, which starts the preview on a dummy SurfaceTexture when no
                // holder is given, this start only opens the camera. No preview runs, and the
                // detector's frames come from the picture thread alone.
                camera = open();
                startFrames();
            }
            return this;
        }
    }

    @RequiresPermission("android.permission.CAMERA")
    @NonNull
    public CameraSource start(@NonNull SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            camera = open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            startFrames();
            return this;
        }
    }

    public void stop() {
        synchronized (cameraLock) {
            if (frames != null) {
                frames.interrupt();
                frames = null;
            }
            if (camera != null) {
                camera.stopPreview();
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException ignored) {
                    // The preview is going away anyway.
                }
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        synchronized (cameraLock) {
            stop();
            detector.release();
        }
    }

    public int getCameraFacing() {
        return facing;
    }

    private Camera open() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened = Camera.open(cameraId);
        if (opened == null) {
            throw new IOException("Could not open requested camera.");
        }
        Camera.Parameters parameters = opened.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (autoFocus && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        int[] range = fpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        opened.setParameters(parameters);
        return opened;
    }

    /** Hands the detector a frame of the picture the camera sees, at the requested rate, until stopped. */
    private void startFrames() {
        byte[] picture;
        int[] size = new int[2];
        try {
            picture = picture(size);
        } catch (IOException e) {
            Log.w("CameraSource", "The camera's picture can't be read: " + e.getMessage());
            return;
        }
        if (picture == null) {
            return;
        }
        long interval = Math.max(1L, (long) (1000 / requestedFps));
        frames = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Unlike the library, which sets each frame's rotation from the display
                // orientation, no rotation is set here, so every frame keeps the Frame.Builder
                // default. Its size is the picture's, not the preview size that open chose.
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(picture), size[0], size[1], ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime())
                        .build();
                try {
                    // Only IllegalStateException is caught. Any other exception from the detector
                    // ends this thread, and no more frames come. The library's frame loop instead
                    // logs such an exception and goes on with the next frame.
                    detector.receiveFrame(frame);
                } catch (IllegalStateException noProcessor) {
                    // No processor yet: the frame is dropped, as the library drops frames it cannot hand on.
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException stopped) {
                    return;
                }
            }
        }, "CameraSource frames");
        frames.setDaemon(true);
        frames.start();
    }

    /** The picture that camera.image names as an NV21 image (its grey values, then neutral colour), its width and
     * height put in size; null when no picture is named. */
    @Nullable
    private static byte[] picture(int[] size) throws IOException {
        String path = System.getProperty("camera.image");
        if (path == null || path.isEmpty()) {
            return null;
        }
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) {
            throw new IOException("not an image: " + path);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = image.getRGB(x, y);
                nv21[y * width + x] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        size[0] = width;
        size[1] = height;
        return nv21;
    }

    @Nullable
    private Camera.Size closestSize(@Nullable List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Nullable
    private int[] fpsRange(@Nullable List<int[]> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[0]) + Math.abs(wanted - range[1]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int width = 1024;
        private int height = 768;
        private float fps = 30.0f;
        private boolean autoFocus;

        public Builder(@NonNull Context context, @NonNull Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
        }

        @NonNull
        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            this.facing = facing;
            return this;
        }

        @NonNull
        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            this.width = width;
            this.height = height;
            return this;
        }

        @NonNull
        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            this.fps = fps;
            return this;
        }

        @NonNull
        public Builder setAutoFocusEnabled(boolean enabled) {
            autoFocus = enabled;
            return this;
        }

        @NonNull
        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
