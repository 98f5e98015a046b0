/*
 * Bottom sheet that lets the user choose a UPI app. onCreateView reads the default app's package
 * name from the fragment arguments. onViewCreated then asks Razorpay for UPI-capable apps and
 * inserts them one by one into apps, notifying the adapter each time. A tap reports the app and
 * sets selectionMade before dismissing, so onDismiss calls listener.onStart only when the sheet
 * closes without a pick.
 */
package yoda.payment.ui

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.razorpay.BaseRazorpay
import com.lorvinor.customer.R
import yoda.payment.RazorpayManager
import yoda.payment.listeners.AppStateListener
import yoda.payment.model.AppDetails
import yoda.rearch.payment.PendingPaymentFragment.SpacingItemDecoration

class UPIIntentBottomSheet : BottomSheetDialogFragment() {
    private lateinit var listener: AppStateListener
    private val apps : MutableList<AppDetails> = mutableListOf()
    private var defaultPackageName : String? = null
    /**
     * Set only by a tap; it stays false when the sheet is swiped away or no UPI apps are found.
     */
    private var selectionMade : Boolean = false

    fun setListener(listener: AppStateListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_upi_intent_bottom_sheet, container, false
        )
        defaultPackageName = arguments?.getString("default_app_package_name")
        return view
    }

    /**
     * When no apps are found, onAppChanged(null) runs first, and onStart also fires here because
     * selectionMade is still false.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(!selectionMade)
            listener.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(
            R.id.upi_intent_recycler_view
        )
        val adapter = UpiIntentAdapter(
            apps,
            object : ResultCallback<AppDetails>{
                override fun onResult(data: AppDetails) {
                    listener.onAppChanged(data)
                    // The flag must be set before dismiss(), which triggers onDismiss, and
                    // onDismiss reads it.
                    selectionMade = true
                    dismiss()
                }
            }
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager =
            LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dk_margin_16)
            )
        )
        BaseRazorpay.getAppsWhichSupportUpi(requireContext()) { list ->
            if (list.isEmpty()) {
                listener.onAppChanged(null)
                dismiss()
            }
            else {
                for (app in list) {
                    // The icon string is cut after its first comma; with no comma, substringAfter
                    // returns it whole. A null decode result falls back to the default icon.
                    val bitmapIcon = if (app.iconBase64 != null) {
                        app.iconBase64?.substringAfter(",")?.let { base64Icon ->
                            val decodedString = Base64.decode(base64Icon, Base64.DEFAULT)
                            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        } ?: RazorpayManager.getDefaultIcon()
                    } else RazorpayManager.getDefaultIcon()
                    // The default app is placed on top, the others are appended
                    val index = if(app.packageName == defaultPackageName)
                            0
                        else
                            apps.size
                    apps.add(
                        index,
                        AppDetails(app.appName, app.packageName, bitmapIcon, app.packageName == defaultPackageName)
                    )
                    // Each insert is announced at its own index, so inserting the default at 0
                    // shifts the existing rows down.
                    adapter.notifyItemInserted(index)
                }
            }
        }
    }
}
