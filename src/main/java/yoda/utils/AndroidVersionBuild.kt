package yoda.utils

import android.os.Build

/**
 * Checks of the running platform version against the API levels the callers care about.
 */
class AndroidVersionBuild {

    companion object companion {

        @JvmStatic
        fun isJellyBeanMr1OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

        @JvmStatic
        fun isLollipopOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        /**
         * View.setBackgroundTintList exists from Lollipop on.
         */
        fun supportsBackgroundTint(): Boolean = isLollipopOrAbove()
    }
}
