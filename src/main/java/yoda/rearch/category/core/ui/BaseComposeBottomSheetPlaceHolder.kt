/*
 * Bottom sheet dialog fragment that renders a model of type T through a composable block inside an
 * inflated placeholder layout. A flag set by dismissProgrammatically separates code-driven
 * dismissals from other ones, so the onDismiss callback fires only for the latter.
 */
package yoda.rearch.category.core.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.Composable

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ComposeBottomSheetPlaceholderBinding

open class BaseComposeBottomSheetPlaceHolder<out T : Any>(
    private val categoryBannerComposeModel: T,
    private val onDismiss: (() -> Unit)? = null,
    private val composeViewBlock: @Composable (T) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Used only by the fragment manager to re-create a restored sheet, which has lost its model
     * and callbacks and is dismissed in onCreate.
     */
    @Suppress("UNCHECKED_CAST")
    constructor() : this(Unit as T, null, {})

    private var isDismissing: Boolean = false

    private fun markDismissing() {
        isDismissing = true
    }

    fun dismissProgrammatically() {
        markDismissing()
        // Dismissing while allowing state loss lets this run from onCreate of a restored sheet and
        // after state is saved.
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissProgrammatically()
        setStyle(
            STYLE_NORMAL,
            R.style.composeBottomSheetDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the binding root is returned as the fragment view.
        val view = ComposeBottomSheetPlaceholderBinding.inflate(inflater).apply {
            baseContainer.setContent {
                composeViewBlock(categoryBannerComposeModel)
            }
        }
        return view.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isDismissing) {
            //Not a programmatic dismiss, so the caller is notified
            onDismiss?.invoke()
        }
        // Reset so a later dismissal of the same instance that is not programmatic notifies the
        // caller again.
        isDismissing = false
    }
}
