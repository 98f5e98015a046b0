/*
 * Collects View, Bitmap and GoogleMap helpers: rendering a view offscreen to a bitmap and back,
 * adding and removing views with a scale animation, one-shot layout callbacks, background colour
 * fades and camera bearing changes. The add and remove helpers pair up: addViewAnimated grows a
 * view from scale 0 to 1, and removeViewAnimated shrinks it through ScaleTransition before
 * detaching it. The JvmName annotation exposes the functions to Java as static members of
 * ViewUtils.
 */
@file:JvmName("ViewUtils")

package com.ixtatix.mapsorchestrator.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.m4b.maps.CameraUpdateFactory
import com.google.android.m4b.maps.GoogleMap
import com.google.android.m4b.maps.model.CameraPosition
import com.ixtatix.mapsorchestrator.databinding.ImageBinding
import com.lorvinor.customer.app.OLog

fun Any.viewToBitmap(v: View): Bitmap {
    // UNSPECIFIED lets the view report its own wanted size with no parent limit, and that size
    // becomes the bitmap size.
    val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    v.measure(unspecified, unspecified)

    val width: Int = v.measuredWidth
    val height: Int = v.measuredHeight

    // Laying out at the origin with the measured size gives draw the bounds it renders into the
    // bitmap's coordinates.
    v.layout(0, 0, width, height)

    // createBitmap throws IllegalArgumentException when the measured width or height is 0.
    val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val c = Canvas(bitmap)
    v.draw(c)

    return bitmap
}

fun View.setViewPosition(point: Point) {
    this.x = point.x.toFloat()
    this.y = point.y.toFloat()
}

fun ViewGroup.addViewAnimated(view: View) {
    // addView throws IllegalStateException for a view that still has a parent, so the view is
    // detached from its current parent first.
    val parent: ViewGroup? = view.parent as? ViewGroup
    if (parent != null) {
        OLog.e("viewOverlayView contains view: " + (parent.indexOfChild(view) != -1))
        OLog.e("removing view from viewOverlayView")
        parent.removeView(view)
    }
    this.addView(view)
    view.apply {
        // Scale is set to 0 right after adding, so the 200 ms animation grows the view to full
        // size.
        scaleX = 0f
        scaleY = 0f
        animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }
}

// Invokes f once, on the next global layout of this view.
fun View.onNextLayout(f: (View) -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before f is called, so a layout triggered by f cannot invoke
            // f again.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            f(this@onNextLayout)
        }
    })
}

fun View.animateToColor(endColor: Int) {
    val drawable = this.background
    val colorDrawable = drawable as? ColorDrawable

    // Falls back to 0 when the background is not a ColorDrawable, including when it is null, so
    // the fade starts from a fully transparent colour.
    val colorFrom = colorDrawable?.color ?: 0
    val colorTo = endColor
    val duration = 200

    // animate from color
    val colorAnimation = ValueAnimator()
    colorAnimation.setIntValues(colorFrom, colorTo)
    // ArgbEvaluator interpolates each colour channel separately; plain int interpolation would
    // blend the packed value and pass through unrelated colours.
    colorAnimation.setEvaluator(ArgbEvaluator())
    colorAnimation.addUpdateListener { valueAnimator ->
        val animatedValue = valueAnimator.animatedValue as Int
        this.setBackgroundColor(animatedValue)
    }
    colorAnimation.duration = duration.toLong()
    colorAnimation.start()
}


fun randomString(): String {
    val charPool = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz1234567890"
    // Seven characters, each drawn independently from charPool with the default Random, so
    // repeated characters and repeated strings are possible.
    return (1..7)
        .map { charPool.random() }
        .joinToString("")
}

/**
 * Scale is set to 1 before beginDelayedTransition so the start capture records 1. The view leaves
 * this group only in the listener's onTransitionEnd callback.
 */
fun ViewGroup.removeViewAnimated(view: View): Unit {
    view.apply {
        scaleX = 1f
        scaleY = 1f
    }
    val scaleTransition = ScaleTransition()
    scaleTransition.apply {
        addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionEnd(transition: Transition) {
                this@removeViewAnimated.removeView(view)
            }

            override fun onTransitionResume(transition: Transition) {}
        })
    }
    // The start scale of 1 is recorded now; the end scale is captured on the next frame, after the
    // lines below set it to 0.
    TransitionManager.beginDelayedTransition(this, scaleTransition)
    view.apply {
        scaleX = 0f
        scaleY = 0f
    }
}

fun GoogleMap.resetBearing() {
    // Keeps the current target and zoom and sets bearing 0; tilt is not copied from the current
    // position.
    val p = CameraPosition.Builder().bearing(0f).target(cameraPosition.target).zoom(cameraPosition.zoom).build()
    val upd = CameraUpdateFactory.newCameraPosition(p)
    // Animates over 200 ms with no completion callback.
    animateCamera(upd, 200, null)
}

fun GoogleMap.rotateCamera(bearing: Float) {
    // Built the same way as in resetBearing, but with the given bearing.
    val p = CameraPosition.Builder().bearing(bearing).target(cameraPosition.target).zoom(cameraPosition.zoom).build()
    val upd = CameraUpdateFactory.newCameraPosition(p)
    l(upd)
}

fun inflateView(layoutId: Int, context: Context): View? {
    // With a null root, the layout_* attributes of the layout's root are not applied and the view
    // is returned unattached.
    return LayoutInflater.from(context).inflate(layoutId, null)
}

fun Bitmap.bitmapToView(context: Context): View {
    // Inflated without a parent; the returned root shows this bitmap in its imageView and is not
    // attached anywhere.
    val binding = ImageBinding.inflate(LayoutInflater.from(context))
    val root = binding.root
    binding.imageView.setImageBitmap(this)
    return root
}
