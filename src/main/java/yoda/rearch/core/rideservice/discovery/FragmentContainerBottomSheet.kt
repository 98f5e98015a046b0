/*
 * A bottom sheet dialog that hosts any fragment passed to showContainer inside its
 * fragment_container. showContainer shows the sheet, then registers a one-time lifecycle callback
 * on the parent manager. The child fragment is committed only once this sheet is attached, when
 * childFragmentManager becomes usable. The view binding exists only between onCreateView and
 * onDestroyView, and onStart forces the sheet fully open.
 */
package yoda.rearch.core.rideservice.discovery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.databinding.BottomSheetFragmentContainerBinding

class FragmentContainerBottomSheet: BottomSheetDialogFragment() {
    private var binding: BottomSheetFragmentContainerBinding? = null
    /**
     * Throws if used outside the view lifecycle, that is, before onCreateView or after
     * onDestroyView.
     */
    private val requireBinding get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetFragmentContainerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding on to the destroyed view hierarchy.
        binding = null
    }
    private fun addFragmentToContainer(fragment: Fragment) {
        // If the sheet is not attached, the child fragment is only logged and never shown.
        if (isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
        } else {
            OLog.l("BottomSheet FragmentContainerBottomSheet is not attached yet.")
        }
    }


    fun showContainer(fm: FragmentManager, fragment: Fragment) {
        show(fm, TAG)
        // show() commits its transaction asynchronously, so attachment happens later and this
        // callback catches it. Passing false means only fragments directly in this manager are
        // reported.
        fragmentManager?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                super.onFragmentAttached(fm, f, context)
                // Other fragments attaching to the same manager are ignored.
                if (f !== this@FragmentContainerBottomSheet) return
                // Unregistering first makes the callback run only once for each showContainer
                // call.
                fm.unregisterFragmentLifecycleCallbacks(this)
                addFragmentToContainer(fragment)
            }
        }, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // design_bottom_sheet is the container view that the Material bottom sheet dialog
            // wraps the content in.
            val bottomSheet: View? = dialog.findViewById(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Without this, the sheet opens at its collapsed peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    companion object {
        private const val TAG = "FragmentContainerBottomSheet"
    }
}
