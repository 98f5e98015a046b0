package yoda.rearch.sheet.model.result

import android.os.Bundle

/**
 * What an action sheet hands back to the screen that opened it: the request code it was opened
 * with and the result bundle (null when it returns none).
 */
data class ActionSheetResult(val bundle: Bundle?, val requestCode: Int)
