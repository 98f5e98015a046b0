/*
 * Bottom sheet for a camera error. It always shows a title from resources. When built with an
 * UploadPLImageResponse, it also shows that response's bottom sheet name, description and value
 * list, the list in a RecyclerView. It binds the activity-scoped PLViewModel to its layout, and
 * any exception while the view is filled in is logged, not thrown.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.adapters.CameraBottomSheetErrorDialogAdaptor
import com.lorvinor.olamoneyrest.databinding.PLListBinding
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel

class BottomSheetCameraError(private val bottomSheetData: Any? = null) : BottomSheetDialogFragment() {
    private lateinit var viewModel: PLViewModel
    private lateinit var binding: PLListBinding
    private lateinit var cameraAdapter: CameraBottomSheetErrorDialogAdaptor

    @SuppressLint("StringFormatMatches")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            binding = PLListBinding.inflate(inflater, container, false)
            // Scoping to requireActivity returns the same PLViewModel instance that other
            // fragments of the host activity get.
            viewModel = ViewModelProvider(requireActivity())[PLViewModel::class.java]
            binding.setViewModel(viewModel)
            // The sheet stays open when the user taps outside it.
            dialog?.setCanceledOnTouchOutside(false)
            binding.title.text = resources.getString(StringIds.cameraErrorTitle)
            // A null argument, or one of any other type, leaves only the title filled in.
            if (bottomSheetData is UploadPLImageResponse) {
                binding.subtitle.text = bottomSheetData.bottomSheet?.name
                binding.action.text = bottomSheetData.bottomSheet?.desc
                // The layout manager and adapter are set only when the value list is non-null;
                // otherwise the RecyclerView has no adapter and shows nothing.
                bottomSheetData.bottomSheet!!.value?.let {
                    cameraAdapter = CameraBottomSheetErrorDialogAdaptor()
                    binding.list.layoutManager = LinearLayoutManager(
                        requireContext()
                    )
                    bottomSheetData.bottomSheet?.let {
                        cameraAdapter.setErrorList(bottomSheetData.bottomSheet!!.value)
                    }
                    binding.list.adapter = cameraAdapter
                }
            }
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
