/*
 * Shows note strings in a RecyclerView. onCreateViewHolder inflates a row binding, and
 * onBindViewHolder fills it with the string at that position plus one shared background drawable.
 */
package yoda.rearch.components.notes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.LayoutNotesItemBinding

class NotesAdapter(
    private val context: Context,
    private val notesList: List<String>,
    private val noteDrawable: Int
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {
    /**
     * An empty list shows no rows.
     */
    override fun getItemCount() = notesList.size

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notesList[position]

        holder.binding.apply {
            noteItem.text = note
            // Set again on every bind, so recycled rows all show the same resource.
            noteImage.setBackgroundResource(noteDrawable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // The parent only supplies layout params; the RecyclerView attaches the row itself, hence
        // false.
        return NoteViewHolder(
            LayoutNotesItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    class NoteViewHolder(val binding: LayoutNotesItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
