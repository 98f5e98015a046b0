/*
 * Binds a list of Operator records to RecyclerView rows, each row showing the operator name, an
 * icon and an optional second line of text. onCreateViewHolder inflates a row and gives its holder
 * the shared click listener and the density-scaled sizes. onBindViewHolder passes the record at a
 * position to OperatorViewHolder.bind, which picks the texts and the icon. Clicks go back through
 * OperatorClickListener with the record at the holder's current adapter position.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.fragments.BBPSServicesFragment
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.Operator

class OperatorRecyclerAdapter(
    private val context: Context,
    private var dataSet: List<Operator>,
    private val clickListener: OperatorClickListener,
    private val iconForService: Int
) : RecyclerView.Adapter<OperatorRecyclerAdapter.OperatorViewHolder>() {

    /**
     * Pixel sizes derived once in init from the dp constants; at density 2.0, thumbSize is 40 * 2
     * = 80 and thumbTextSize is 20 * 2 = 40.
     */
    private val thumbSize: Float
    private val thumbTextSize: Float

    /**
     * Click listener
     */
    interface OperatorClickListener {
        fun onItemClick(view: View?, omTransaction: Operator?)
    }

    init {
        val scale = context.resources.displayMetrics.density
        thumbSize = THUMB_SIZE * scale
        thumbTextSize = THUMB_TEXT_SIZE * scale
    }

    override fun getItemCount(): Int {
        Log.e(BBPSServicesFragment.logTag, "getItemCount called size=" + dataSet.size)
        return dataSet.size
    }

    /**
     * Fallback icon that bind uses when the plan type's enum entry has a negative illustration id.
     */
    fun getIconResId(): Int {
        return iconForService
    }

    override fun onBindViewHolder(holder: OperatorViewHolder, position: Int) {
        Log.e(BBPSServicesFragment.logTag, "onBindViewHolder called position=$position")
        val item = dataSet[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperatorViewHolder {
        Log.e(BBPSServicesFragment.logTag, "onCreateViewHolder called")
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.operator_item, parent, false)

        return OperatorViewHolder(
            view, clickListener, thumbSize,
            thumbTextSize
        )
    }

    /**
     * Inner, so onClick can read the adapter's dataSet directly.
     */
    inner class OperatorViewHolder(
        view: View,
        private val listener: OperatorClickListener,
        private val bitmapSize: Float,
        private val thumbTextSize: Float
    ) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val rootView: View
        private val descriptionText: TextView
        private val iconView: ImageView
        private val transactionNoText: TextView
        private var operator: Operator? = null

        override fun onClick(view: View?) {
            // The position is read at click time, so the callback reports whatever record now sits
            // in that slot; NO_POSITION, as while the row is being removed, drops the click.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            listener.onItemClick(view, dataSet[position])
        }

        init {
            this.rootView = view
            this.descriptionText = view.findViewById(ViewIds.description_text)
            this.iconView = view.findViewById(ViewIds.icon)
            this.transactionNoText = view.findViewById(ViewIds.tv_transaction_no)
            view.setOnClickListener(this)
        }

        fun bind(omTransaction: Operator) {
            operator = omTransaction
            val operatorName = omTransaction.operatorName
            // The first option of the first input field is shown when present, else the operator name
            val inputValueName =
                if (omTransaction.inputFields != null && !omTransaction.inputFields.isEmpty()) {
                    val field = omTransaction.inputFields[0]
                    if (field.listOptions == null) {
                        operatorName
                    } else {
                        val options = field.listOptions
                        // A null options list and an empty one both fall back to the name; options
                        // ["A", "B"] give "A".
                        if (!options.isEmpty()) {
                            field.listOptions[0]
                        } else {
                            operatorName
                        }
                    }
                } else {
                    operatorName
                }

            // The enum lookup must find an entry for every typeOfPlan that is bound, since !!
            // throws when it returns null.
            val image =
                RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(omTransaction.typeOfPlan)!!.mIllustrationIconId

            // A negative illustration id, such as -1, selects the adapter's iconForService
            // instead.
            val imgId = if (image >= 0) image else getIconResId()

            // Because inputValueName falls back to operatorName, a non-null name shows the second
            // line, possibly repeating the name. A null name takes the else branch, with the
            // default icon and the second line removed from layout.
            if (operatorName != null && inputValueName != null) {
                descriptionText.text = operatorName
                iconView.setImageResource(imgId)
                transactionNoText.visibility = View.VISIBLE
                transactionNoText.text = inputValueName
            } else {
                descriptionText.text = operatorName
                iconView.setImageResource(ResourceIdTable.ic_operator_default)
                transactionNoText.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Sizes in dp, scaled by display density in init.
         */
        private val THUMB_SIZE = 40
        private val THUMB_TEXT_SIZE = 20
    }
}
