/*
 * Counts Choreographer frames and keeps the first frame's timestamp; once posted, the callback
 * re-posts itself on every frame, so counting continues.
 */
package yoda.rearch.utils

import android.view.Choreographer

class FrameRateTracker {
    private var firstFrameTimeNanos: Long = 0
    private var frameCount = 0

    private val frameCallback = FrameTickCallback()

    private inner class FrameTickCallback : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // 0 marks that no frame has been seen yet.
            if (firstFrameTimeNanos == 0L) {
                firstFrameTimeNanos = frameTimeNanos
            }

            frameCount++
            Choreographer.getInstance().postFrameCallback(this)
        }
    }
}
