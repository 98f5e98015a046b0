package yoda.utils

/**
 * Runs [block] on the main thread: at once when already there, otherwise posted.
 */
fun runOnMainThread(block: () -> Unit) {
    MainThread.runOnMainThread { block() }
}
