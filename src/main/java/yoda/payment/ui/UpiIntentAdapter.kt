/*
 * Shows UPI apps in a RecyclerView, one row each, with the app name, its icon bitmap and a default
 * badge. The badge follows each AppDetails' own isDefault flag. A tap on a row passes that app to
 * the listener.
 */
package yoda.payment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import yoda.payment.model.AppDetails

class UpiIntentAdapter(
    private val appList: List<AppDetails>,
    private val listener: ResultCallback<AppDetails>
) : RecyclerView.Adapter<UpiIntentAdapter.UpiIntentViewHolder>() {

    /**
     * return number of items
     */
    override fun getItemCount(): Int = appList.size

    /**
     * on bind view holder pass args
     */
    override fun onBindViewHolder(holder: UpiIntentViewHolder, position: Int) {
        holder.bind(appList[position])
    }

    /**
     * on create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiIntentViewHolder {
        // The row is inflated from item_upi_intent with attachToRoot false, since RecyclerView
        // adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upi_intent, parent, false)
        return UpiIntentViewHolder(view)
    }

    inner class UpiIntentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(app: AppDetails) {
            // The holder keeps no view references, so every bind looks each child up again by id.
            itemView.findViewById<TextView>(R.id.app_name).text = app.name
            itemView.findViewById<ImageView>(R.id.app_logo).setImageBitmap(app.iconImage)
            // Visibility is set in both branches so a recycled row never keeps the badge of a
            // previous app.
            if(app.isDefault){
                itemView.findViewById<TextView>(R.id.default_flag).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.default_flag).visibility = View.GONE
            }
            // Setting the listener on each bind replaces the old one, so a tap reports the app
            // currently bound to this row.
            itemView.setOnClickListener {
                listener.onResult(app)
            }
        }

    }


}
