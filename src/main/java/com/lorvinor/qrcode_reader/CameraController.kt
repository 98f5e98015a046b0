package com.lorvinor.qrcode_reader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.SystemClock
import android.view.SurfaceHolder
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer

/**
 * A camera source for the scanner: opens the camera of the chosen facing with the requested preview
 * size and focus mode, shows the preview on a surface, hands each preview frame (NV21) to the
 * detector, and switches the flash while it runs.
 */
@Suppress("DEPRECATION")
class CameraController private constructor(builder: Builder) {

    private val cameraLock = Any()
    private val detector: Detector<*> = builder.detector
    private val facing: Int = builder.facing
    private val requestedWidth: Int = builder.width
    private val requestedHeight: Int = builder.height
    private val focusMode: String? = builder.focusMode
    private var flashMode: String? = null
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private var frameId = 0

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    fun start(): CameraController {
        synchronized(cameraLock) {
            if (camera == null) {
                camera = open()
            }
            return this
        }
    }

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraController {
        synchronized(cameraLock) {
            if (camera != null) {
                return this
            }
            val opened = open()
            camera = opened
            opened.setPreviewDisplay(surfaceHolder)
            opened.startPreview()
            return this
        }
    }

    fun stop() {
        synchronized(cameraLock) {
            camera?.let {
                it.stopPreview()
                it.setPreviewCallback(null)
                try {
                    it.setPreviewDisplay(null)
                } catch (ignored: IOException) {
                    // The preview is going away anyway.
                }
                it.release()
            }
            camera = null
        }
    }

    fun release() {
        synchronized(cameraLock) {
            stop()
            detector.release()
        }
    }

    /**
     * Applied at once while the camera runs, and kept for the next start. A mode the camera does not
     * support is ignored; returns whether it was applied.
     */
    fun setFlashMode(mode: String): Boolean {
        synchronized(cameraLock) {
            flashMode = mode
            val current = camera ?: return false
            val parameters = current.parameters
            if (parameters.supportedFlashModes?.contains(mode) != true) {
                return false
            }
            parameters.flashMode = mode
            current.parameters = parameters
            return true
        }
    }

    @Throws(IOException::class)
    private fun open(): Camera {
        var cameraId = -1
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == facing) {
                cameraId = i
                break
            }
        }
        if (cameraId == -1) {
            throw IOException("Could not find requested camera.")
        }
        val opened = Camera.open(cameraId) ?: throw IOException("Could not open requested camera.")
        val parameters = opened.parameters
        closestSize(parameters.supportedPreviewSizes)?.let { parameters.setPreviewSize(it.width, it.height) }
        parameters.previewFormat = ImageFormat.NV21
        if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        val flash = flashMode
        if (flash != null && parameters.supportedFlashModes?.contains(flash) == true) {
            parameters.flashMode = flash
        }
        opened.parameters = parameters
        previewSize = opened.parameters.previewSize
        opened.setPreviewCallback { data, _ -> onPreviewFrame(data) }
        return opened
    }

    private fun onPreviewFrame(data: ByteArray?) {
        val size = previewSize
        if (data == null || size == null) {
            return
        }
        val frame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
            .setId(frameId++)
            .setTimestampMillis(SystemClock.elapsedRealtime())
            .build()
        try {
            detector.receiveFrame(frame)
        } catch (noProcessor: IllegalStateException) {
            // No processor yet: the frame is dropped.
        }
    }

    private fun closestSize(sizes: List<Camera.Size>?): Camera.Size? {
        return sizes?.minByOrNull { Math.abs(it.width - requestedWidth) + Math.abs(it.height - requestedHeight) }
    }

    class Builder(context: Context, detector: Detector<*>?) {
        internal val detector: Detector<*> = requireNotNull(detector) { "No detector supplied." }
        internal var facing = Camera.CameraInfo.CAMERA_FACING_BACK
        internal var width = 1024
        internal var height = 768
        internal var focusMode: String? = null

        fun setFacing(facing: Int): Builder {
            require(facing == Camera.CameraInfo.CAMERA_FACING_BACK || facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                "Invalid camera: $facing"
            }
            this.facing = facing
            return this
        }

        fun setRequestedPreviewSize(width: Int, height: Int): Builder {
            require(width in 1..1000000 && height in 1..1000000) { "Invalid preview size: ${width}x$height" }
            this.width = width
            this.height = height
            return this
        }

        fun setFocusMode(mode: String): Builder {
            focusMode = mode
            return this
        }

        fun build(): CameraController = CameraController(this)
    }
}
