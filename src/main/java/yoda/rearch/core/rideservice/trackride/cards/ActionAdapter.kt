/*
 * Shows a list of action items as rows, each a text label with a leading icon that runs the item's
 * callback when tapped. setList replaces the whole list and redraws every row.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import daltetia.search.track.actionbuttons.ActionButtonGenerator
import yoda.extensions.setDebounceClickListener

class ActionAdapter : RecyclerView.Adapter<ActionAdapter.ActionViewHolder>() {

    private var list: ArrayList<ActionButtonGenerator.ActionItem> = ArrayList()

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_track_action, parent, false)
        return ActionViewHolder(view)
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it appear only after
     * another notify.
     */
    fun setList(value: ArrayList<ActionButtonGenerator.ActionItem>) {
        list = value
        notifyDataSetChanged()
    }

    inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view.findViewById(R.id.action_root)
        private val textView: AppCompatTextView = view.findViewById(R.id.tv_action)

        fun bind(item: ActionButtonGenerator.ActionItem) {
            // The item's onAction callback becomes the row's click handler through the project's
            // debounce click extension.
            rootView.setDebounceClickListener { item.onAction.invoke() }
            textView.text = item.actionName
            // actionDrawable is a drawable resource id placed on the left, and the zeros leave the
            // top, right and bottom empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(item.actionDrawable, 0, 0, 0)
        }
    }
}
