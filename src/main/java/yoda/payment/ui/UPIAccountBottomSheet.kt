/*
 * Bottom sheet that lists UPI accounts for the user to pick from. The host must call
 * setAccountData and setListener before the view is built. onViewCreated passes the stored
 * accounts and default account to the adapter, and the adapter's tap callback reports changed
 * selections and dismissal through the listener. A separate action button reports dismissal and
 * opens account management through RazorpayManager.
 */
package yoda.payment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.UpiAccountBottomSheetBinding
import com.razorpay.upi.UpiAccount
import yoda.payment.RazorpayManager
import yoda.payment.listeners.UpiAccountSelectionListener
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.isEqual
import yoda.rearch.payment.PendingPaymentFragment.SpacingItemDecoration

class UPIAccountBottomSheet : BottomSheetDialogFragment() {
    private var _binding : UpiAccountBottomSheetBinding? = null
    private lateinit var listener: UpiAccountSelectionListener
    private var accounts : List<UpiAccount>? = null
    private var defaultAccount: OlaUpiAccount? = null

    /**
     * Non-null view of the inflated binding; it throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    /**
     * Only stores the data, which is read in onViewCreated, so calling this after the view exists
     * does not update the shown list.
     */
    fun setAccountData(appList: List<UpiAccount>, defaultAccount: OlaUpiAccount?) {
        accounts = appList
        this.defaultAccount = defaultAccount
    }

    /**
     * Must be called before any tap: listener is lateinit, so a tap without it throws
     * UninitializedPropertyAccessException.
     */
    fun setListener(listener: UpiAccountSelectionListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = UpiAccountBottomSheetBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(
            R.id.upi_account_recycler_view
        )
        // A null accounts list, as when setAccountData was never called, shows an empty list
        // instead of failing.
        val adapter = UpiAccountAdapter(
            accounts ?: listOf(),
            object : ResultCallback<UpiAccount>{
                override fun onResult(data: UpiAccount) {
                    // Only report a selection that differs from the current default account
                    if(defaultAccount == null || !data.isEqual(defaultAccount!!)) {
                        listener.onAccountSelected(data)
                    }
                    // onDismiss is sent on every tap. With a null defaultAccount, every selection is
                    // reported.
                    listener.onDismiss()
                }
            },
            defaultAccount
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager =
            LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dk_margin_16)
            )
        )
        // Dismissal is reported first, then RazorpayManager is asked to manage accounts. No
        // account selection is reported on this path.
        view.findViewById<TextView>(R.id.action_button).setOnClickListener {
            listener.onDismiss()
            RazorpayManager.manageAccounts()
        }
    }
}
