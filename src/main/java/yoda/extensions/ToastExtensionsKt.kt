@file:JvmName("ToastExtensionsKt")

package yoda.extensions

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.lorvinor.customer.R

/**
 * A kotlin way of using extra functionalities over toasts
 */

fun showCustomToast(activity: Activity, toastMessage: String, dimensionInPixel: Int): Toast{
    val inflater: LayoutInflater = activity.layoutInflater
    // The layout is inflated with no parent and is not attached, because the toast owns it.
    val layout: View = inflater.inflate(R.layout.custom_toast,
        null, false)

    //set the text of the TextView of the message
    val textView = layout.findViewById<TextView>(R.id.toastText)
    textView.text = toastMessage

    val toast = Toast(activity.applicationContext)
    // The toast stretches across the width and is anchored to the bottom, offset upward by
    // dimensionInPixel.
    toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.BOTTOM, 0, dimensionInPixel)
    toast.duration = Toast.LENGTH_LONG
    toast.view = layout
    toast.show()
    // The toast is already showing when returned, so the caller can only cancel it.
    return toast
}

/**
 * Does nothing with the given message.
 */
fun showDebugToast(message: String?) {}

/**
 * The custom toast of [showCustomToast], under the name Java screens call.
 */
fun showToast(activity: Activity, toastMessage: String, dimensionInPixel: Int): Toast =
    showCustomToast(activity, toastMessage, dimensionInPixel)

/**
 * Marks an outcome that is deliberately not acted on; it is only written to the debug log.
 */
fun ignoreMessage(message: String) {
    android.util.Log.d("yoda", message)
}
