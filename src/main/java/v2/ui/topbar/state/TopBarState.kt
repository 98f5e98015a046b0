package v2.ui.topbar.state

/**
 * Whether a top bar (such as the connectivity bar) has been shown.
 */
object TopBarState {
    @Volatile
    private var shown = false

    @JvmStatic
    fun onShow() {
        shown = true
    }
}
