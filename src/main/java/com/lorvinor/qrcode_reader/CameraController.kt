package com.lorvinor.qrcode_reader

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import java.io.IOException

/**
 * A camera source for the scanner: Play services vision's CameraSource of the chosen facing and requested preview
 * size shows the preview on a surface and hands the frames to the detector; on the camera it opens, this sets the
 * requested focus mode and switches the flash while it runs.
 */
@Suppress("DEPRECATION")
class CameraController private constructor(builder: Builder) {

    private val cameraLock = Any()
    private val source: CameraSource = CameraSource.Builder(builder.context, builder.detector)
        .setFacing(builder.facing)
        .setRequestedPreviewSize(builder.width, builder.height)
        .build()
    private val focusMode: String? = builder.focusMode
    private var flashMode: String? = null

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    fun start(): CameraController {
        synchronized(cameraLock) {
            source.start()
            configure()
            return this
        }
    }

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraController {
        synchronized(cameraLock) {
            source.start(surfaceHolder)
            configure()
            return this
        }
    }

    fun stop() {
        synchronized(cameraLock) {
            source.stop()
        }
    }

    fun release() {
        synchronized(cameraLock) {
            source.release()
        }
    }

    /**
     * Applied at once while the camera runs, and kept for the next start. A mode the camera does not
     * support is ignored; returns whether it was applied.
     */
    fun setFlashMode(mode: String): Boolean {
        synchronized(cameraLock) {
            flashMode = mode
            val current = camera() ?: return false
            val parameters = current.parameters
            if (parameters.supportedFlashModes?.contains(mode) != true) {
                return false
            }
            parameters.flashMode = mode
            current.parameters = parameters
            return true
        }
    }

    /** The focus mode and flash asked for, on the camera the source has opened, where the camera supports them. */
    private fun configure() {
        val current = camera() ?: return
        val parameters = current.parameters
        if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        val flash = flashMode
        if (flash != null && parameters.supportedFlashModes?.contains(flash) == true) {
            parameters.flashMode = flash
        }
        current.parameters = parameters
    }

    /** CameraSource does not expose its open Camera; it is read from its field, as the library's callers do. */
    private fun camera(): Camera? {
        val field = CameraSource::class.java.declaredFields.firstOrNull { it.type == Camera::class.java } ?: return null
        field.isAccessible = true
        return field.get(source) as Camera?
    }

    class Builder(internal val context: Context, detector: Detector<*>?) {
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
