package yoda.debug

/**
 * The auth log of [DogfoodLogger], under the name these callers use.
 */
object DebugLogger {

    @JvmStatic
    fun logAuth(msgBlock: () -> String) {
        DogfoodLogger.logAuth(msgBlock)
    }
}
