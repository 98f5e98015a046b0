/*
 * Shows a list of note strings in a RecyclerView, with one layout_notes_item row per string.
 * onCreateViewHolder inflates the row, and NotesViewHolder looks up its text and bullet image
 * once. onBindViewHolder then hands the string at that position to bind, which sets the text and
 * restyles the bullet.
 */
package yoda.rearch.category.outstation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R

class OutstationNotesAdapter(private val listItems: List<String>) : RecyclerView.Adapter<OutstationNotesAdapter.NotesViewHolder>() {

    override fun getItemCount() = listItems.size

    override fun onBindViewHolder(holder: NotesViewHolder, position: Int) {
        val item: String = listItems[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_notes_item, parent, false)
        return NotesViewHolder(view)
    }

    class NotesViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
        /**
         * findViewById gives null when the layout lacks the id, which is why these fields are
         * nullable and bind uses safe calls.
         */
        private val noteText: TextView? = itemView.findViewById(R.id.note_item)
        private val noteImage: AppCompatImageView? = itemView.findViewById(R.id.note_img)

        fun bind(note: String) {
            noteText?.text = note
            // A fresh params object is built on every bind and replaces the image's existing
            // params. The bullet's size and margins therefore come only from these dimension
            // resources.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            noteImage?.apply {
                setImageResource(R.drawable.bullet_black_56)
                layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dk_margin_4)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dk_margin_4)
                // Only the top margin is non-zero; left, right and bottom stay 0.
                layoutParams.setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dk_margin_8), 0, 0)
                this.layoutParams = layoutParams
            }
        }
    }
}
