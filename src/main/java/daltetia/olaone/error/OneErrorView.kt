package daltetia.olaone.error

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The error state of a screen (for instance no location): its action button asks the
 * [ErrorActionHandler] to resolve the location.
 */
class OneErrorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface ErrorActionHandler {
        fun onResolveLocationRequested()
    }

    private var handler: ErrorActionHandler? = null

    fun setErrorActionHandler(handler: ErrorActionHandler?) {
        this.handler = handler
        setOnClickListener { this.handler?.onResolveLocationRequested() }
    }
}
