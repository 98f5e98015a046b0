/*
 * Lifecycle guards to check before touching a fragment's or activity's UI. A null receiver is
 * never alive or attached, and runIfContextAvailable skips the block when there is no context.
 */
@file:JvmName("FragmentExtensionsKt")

package yoda.extensions

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import yoda.utils.AndroidVersionBuild

fun Fragment.runIfContextAvailable(block : () -> Unit){
    if(this.context != null) block()
}

@SuppressLint("NewApi")
fun FragmentActivity?.isActivityAlive(): Boolean {
    // isDestroyed is read only on Jelly Bean MR1 and above, which the NewApi suppression relies
    // on. Older versions check isFinishing alone.
    return this != null && if (AndroidVersionBuild.isJellyBeanMr1OrAbove()) {
        !isDestroyed && !isFinishing
    } else {
        !isFinishing
    }
}

@SuppressLint("NewApi")
fun Fragment?.isFragmentAttached(): Boolean {
    // Attached means added and still holding a reachable activity.
    return this != null && isAdded && activity != null
}

/**
 * True while the fragment is attached to its activity; the same as isFragmentAttached.
 */
fun Fragment?.isFragmentAlive(): Boolean = isFragmentAttached()
