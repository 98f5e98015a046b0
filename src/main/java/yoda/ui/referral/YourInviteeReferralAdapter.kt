/*
 * Lists a user's referees in a RecyclerView, with an optional trailing loading row. A loading row
 * is an ordinary RefereeDetails flagged as progress, and getItemViewType turns that flag into a
 * ReferralPageState ordinal. Callers fill items directly and use addProgressItem and
 * removeProgressItem around paged loads.
 */
package yoda.ui.referral

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ReferralBinding
import yoda.ui.referral.model.RefereeDetails

class YourInviteeReferralAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(){
    val items : MutableList<RefereeDetails> = mutableListOf()
    inner class ProgressViewHolder(private val view: View) : RecyclerView.ViewHolder(view)

    inner class InviteeViewHolder(private val binding: ReferralBinding):androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root){
        fun bind(position: Int){
            binding.setReferral(items[position])
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The view type is the enum ordinal, which onCreateViewHolder compares against
        // CONTENT.ordinal.
        return if (items[position].isProgress()) ReferralPageState.PROGRESS.ordinal else ReferralPageState.CONTENT.ordinal
    }

    fun addProgressItem() {
        val lastItem = items.getOrNull(items.size - 1)
        // This is true only when the list has a last item that is not already a progress row: an
        // empty list gives null and no spinner, and a trailing spinner is never doubled.
        val isTrue = lastItem?.isProgress() == false
        if (isTrue) {
            items.add(items.size, RefereeDetails(null, null, null, true))

            // The new row's index is the new size minus one, e.g. 5 referees become 6 items and
            // position 5 is announced.
            notifyItemInserted(items.size - 1);
        }
    }

    fun removeProgressItem() {
        var lastItem = items.getOrNull(items.size - 1)
        // A progress row is removed only from the end; a progress row anywhere else stays.
        if (lastItem?.isProgress() == true) {
            val lastIndex = items.size - 1
            items.removeAt(lastIndex);
            notifyItemRemoved(lastIndex);
        }

    }
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Progress rows have nothing to bind, so they are skipped.
        if(holder is InviteeViewHolder)
            holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Any view type other than CONTENT, including PROGRESS, gets the pagination spinner
        // layout.
        return if (viewType == ReferralPageState.CONTENT.ordinal) {
            val binding = DataBindingUtil.inflate<ReferralBinding>(LayoutInflater.from(parent.context), R.layout.invitee_item, parent, false)
            InviteeViewHolder(binding)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.pagination_progress, parent, false)
            ProgressViewHolder(view)
        }
    }
}
