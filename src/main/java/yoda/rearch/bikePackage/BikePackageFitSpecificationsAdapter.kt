/*
 * Shows a list of HTML-formatted strings in a RecyclerView, one row per string. setItems replaces
 * the backing list and asks for a full rebind. onCreateViewHolder inflates a row binding, and
 * onBindViewHolder hands the string at that position to the holder, which renders it as styled
 * text.
 */
package yoda.rearch.bikePackage

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.customer.databinding.BikePackageFitSpecItemBinding

class BikePackageFitSpecificationsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	private var items: List<String>? = ArrayList()
	
	override fun getItemCount() = items?.size ?: 0
	
	fun setItems(recyclerDataList: List<String>?) {
		// A null list keeps the current items but still triggers the full refresh.
		if (recyclerDataList != null) {
			items = recyclerDataList
		}
		notifyDataSetChanged()
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is SpecificationViewHolder) {
			items?.let {
				holder.bind(it[position])
			}
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val binding = BikePackageFitSpecItemBinding.inflate(
			LayoutInflater.from(parent.context),
			parent,
			false
		)
		return SpecificationViewHolder(binding)
	}
	
	class SpecificationViewHolder(private val binding: BikePackageFitSpecItemBinding) : RecyclerView.ViewHolder(binding.root) {
		
		fun bind(htmlString: String?) {
			if (htmlString != null) {
				// A null string leaves whatever text the recycled row already showed.
				binding.title.setText(
					HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_COMPACT),
					TextView.BufferType.SPANNABLE
				)
			}
		}
	}
}
