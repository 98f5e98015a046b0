/*
 * Builds and shows the pass payment sheet from inside the constructor. It asks the
 * OlaPassViewModel's sheet model for the pass parameters and gets the matching instruments from
 * PaymentInstrumentManager. It then lists them as tappable text rows in a BottomSheetDialog. A tap
 * closes the sheet and hands the chosen instrument to OlaPassViewModel.purchase, which reports the
 * outcome through its LiveData.
 */
package yoda.rearch.olapass

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.navigation.core.NavigationController
import yoda.rearch.olapass.viewmodel.OlaPassViewModel
import yoda.rearch.payment.PaymentInstrumentManager
import yoda.rearch.payment.vm.WalletBalanceViewModel

/**
 * Shows the payment sheet of a pass purchase: a row per instrument the rider can pay with; a tap buys the pass with
 * it. The wallet is offered only for a pass it can pay for.
 */
class PaymentSheetLauncher(fragment: Fragment, viewModel: OlaPassViewModel, navigator: NavigationController?,
                           walletBalance: Long, serviceVM: ServicesViewModel, walletViewModel: WalletBalanceViewModel) {
    init {
        val context = fragment.requireContext()
        val sheetVM = viewModel.paymentSheetViewModel()
        // `== true` treats missing pass details, or a null olaMoneyApplicable, the same as false.
        val params = sheetVM.getPassParams(viewModel.purchaseDetails()?.olaMoneyApplicable == true)
        // After the instrument lookup, the filter drops any instrument whose type is "om"
        // (case-insensitive), but only when the params ask for it to be hidden. If
        // isOlaMoneyHidden is true and the types are "om", "card", the sheet shows just the card.
        val instruments = PaymentInstrumentManager.getInstance(context).getAvailableInstruments(sheetVM.personalNowFlow,
                sheetVM.nowFlow, params.isInstrumentSelectionEnabled, params.flowName, false, params.isAddInstrumentEnabled,
                false, null, null, serviceVM.serviceInfo, params.isCashHidden)
                .filter { !(params.isOlaMoneyHidden && "om".equals(it.type, true)) }
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val sheet = BottomSheetDialog(context, R.style.BottomSheetDialog).apply { setContentView(list) }
        // The padding values are raw pixels, not dp.
        list.addView(TextView(context).apply { setText(R.string.payment_method); setPadding(48, 48, 48, 24) })
        for (instrument in instruments) {
            list.addView(TextView(context).apply {
                text = instrument.title
                setPadding(48, 32, 48, 32)
                setOnClickListener {
                    // The sheet is dismissed before the purchase starts, so the rider cannot tap a
                    // second row while the request is in flight.
                    sheet.dismiss()
                    viewModel.purchase(instrument)
                }
            }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Nothing here keeps a reference to the dialog. Creating a PaymentSheetLauncher is what
        // shows the sheet, so each construction opens a new one.
        sheet.show()
    }
}
