/*
 * Tints the status bar with a mix of two color resources. This happens only on Lollipop and above,
 * and only for a non-null activity with a window.
 */
package yoda.extensions

import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager
import yoda.utils.AndroidVersionBuild

fun FragmentActivity?.applyStatusBarBlend(fromColor: Int, toColor: Int, blendRatio: Float) {
    if (AndroidVersionBuild.isLollipopOrAbove() && this != null) {
        this.window?.run {
            // Translucent status must be cleared and system-bar background drawing enabled, or the
            // window does not paint statusBarColor.
            this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // Both color arguments are resource ids, resolved through the window's context before
            // blending.
            this.statusBarColor =
                ConnectivitySnackbarManager.blendColors(
                    ContextCompat.getColor(this.context, fromColor),
                    ContextCompat.getColor(this.context, toColor),
                    blendRatio
                )
        }
    }
}
