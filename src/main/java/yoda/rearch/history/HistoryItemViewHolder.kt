/*
 * Holds the date and amount text views of one history row and forwards a tap on the row to the
 * listener, along with the holder's adapter position.
 */
package yoda.rearch.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R

class HistoryItemViewHolder constructor(foodItemLayoutView: View, navigator: HistoryItemListener?):
        RecyclerView.ViewHolder(foodItemLayoutView) {


    private val dateView: TextView
    private val amountView: TextView

    init {
        dateView = foodItemLayoutView.findViewById(R.id.tv_date)
        amountView = foodItemLayoutView.findViewById(R.id.tv_amount)
        // A null listener makes taps do nothing; adapterPosition is read at click time, so it
        // reflects the row's current place in the adapter.
        foodItemLayoutView.setOnClickListener(View.OnClickListener { navigator?.onItemClick(adapterPosition) })
    }
}
