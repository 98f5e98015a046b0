/*
 * Bottom sheet that shows the "Convenience_charges" argument in two text fields and stays open
 * when the user taps outside it. It takes its look from the bottom sheet style set in onCreate and
 * listens for clicks on its action button.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.StyleRes
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.databinding.AbstractDetailsBinding

class AmountpayableBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var binding: AbstractDetailsBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractDetailsBinding.inflate(inflater, container, false)
        binding.secondText.text = arguments?.getString("Convenience_charges").toString()
        binding.fourthText.text = arguments?.getString("Convenience_charges").toString()
        binding.actionButton.setOnClickListener(this)
        dialog?.setCanceledOnTouchOutside(false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is called in onCreate
        // and not in onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, StyleRes.bottomSheetStyle)
    }

    override fun onClick(v: View?) {
        // Only a click from the view whose id is dismissButton closes the sheet.
        if (v?.id == ViewIds.dismissButton) {
            dialog?.dismiss()
        }
    }
}
