/*
 * Shows a fixed list of dash cam items as rows inflated from item_dashcam_feature. Each holder
 * finds its icon, text and tag views once, and each bind fills them from the item at that
 * position, with Glide loading the icon.
 */
package yoda.rearch.category.core.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvinor.customer.R
import yoda.rearch.models.CarDashcamItems

/**
 * Lists the dash cam items of a car: icon, text and an optional tag (hidden when blank).
 */
class CarItemAdapter(private val items: List<CarDashcamItems>) :
    RecyclerView.Adapter<CarItemAdapter.CarItemHolder>() {

    class CarItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: AppCompatImageView = view.findViewById(R.id.dashCamItemIcon)
        val text: AppCompatTextView = view.findViewById(R.id.dashCamItemText)
        val tag: AppCompatTextView = view.findViewById(R.id.dashCamItemTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dashcam_feature, parent, false)
        return CarItemHolder(view)
    }

    override fun onBindViewHolder(holder: CarItemHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.text
        holder.tag.text = item.tag
        // A null, empty or whitespace-only tag hides the view, and any other tag shows it again;
        // the else branch is needed because rows are reused.
        holder.tag.visibility = if (item.tag.isNullOrBlank()) View.GONE else View.VISIBLE
        // Glide ties the load to the icon's context and replaces any earlier load into the
        // recycled view.
        Glide.with(holder.icon.context).load(item.icon).into(holder.icon)
    }

    override fun getItemCount(): Int = items.size
}
