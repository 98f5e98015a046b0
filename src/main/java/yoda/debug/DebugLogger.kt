package yoda.debug

/**
 * The auth log of [DebugLogger2], under the name these callers use.
 */
object DebugLogger {

    @JvmStatic
    fun logAuth(msgBlock: () -> String) {
        DebugLogger2.logAuth(msgBlock)
    }
}
