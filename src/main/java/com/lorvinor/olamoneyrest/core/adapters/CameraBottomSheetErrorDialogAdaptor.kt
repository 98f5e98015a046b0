/*
 * Shows camera error messages as one text row per string. The list must be supplied through
 * setErrorList before the view asks for the item count, and each call redraws all rows.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.AbstractPlImageTextBinding

class CameraBottomSheetErrorDialogAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reading this before setErrorList has run throws UninitializedPropertyAccessException, which
     * is why the adapter must be filled before it is attached.
     */
    private lateinit var cameraErrorList: List<String>

    override fun getItemCount(): Int {
        return cameraErrorList.size
    }

    fun setErrorList(
        cameraErrorList: List<String>
    ) {
        // The list is stored as given. notifyDataSetChanged redraws every row, for example when
        // going from two errors to three.
        this.cameraErrorList = cameraErrorList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CameraErrorViewHolder) {
            holder.bindError(cameraErrorList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CameraErrorViewHolder(
            AbstractPlImageTextBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    class CameraErrorViewHolder(private val binding: AbstractPlImageTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindError(plErrorData: String) {
            binding.text.text = plErrorData
        }
    }
}
