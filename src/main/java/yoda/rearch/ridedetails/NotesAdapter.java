/*
 * Shows fare notes as list rows and, on the first row, turns the note plus an appended Know More
 * link into styled, clickable text whose clicks go to a NoteClickListener. Rows are created by
 * onCreateViewHolder and filled by NoteViewHolder.bindItem, which also decides whether the row's
 * separator shows. The list, URL and listener are passed in once through the constructor and read
 * again at each bind.
 */
package yoda.rearch.ridedetails;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.utils.ObjectsUtils;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface NoteClickListener {
        void onNoteClick(String noteLink);
    }

    private NoteClickListener listener;
    private List<String> items;
    /**
     * Used only for the first row, and only when it is not null or empty.
     */
    private String knowMoreUrl;

    /**
     * The list is kept by reference, not copied, so later changes to it reach getItemCount and
     * bindItem directly.
     */
    public NotesAdapter(List<String> items, String knowMoreUrl, NoteClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.knowMoreUrl = knowMoreUrl;
    }

    /**
     * Holds one row's text and separator views, looked up once when the row is created.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder {

        private TextView noteText;
        private View separator;

        public NoteViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.fare_note_tv);
            separator = itemView.findViewById(R.id.separator_view);
        }

        /**
         * Used only for its look: link text without an underline, in the dk_1665c0 colour resolved
         * through the row's context.
         */
        private class KnowMoreSpan extends URLSpan {

            KnowMoreSpan(String url) {
                super(url);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(ContextCompat.getColor(noteText.getContext(), R.color.dk_1665c0));
            }
        }

        // Replaces linkSpan with a ClickableSpan that passes the link URL to the listener
        private void replaceUrlSpan(SpannableStringBuilder htmlContentBuilder, URLSpan linkSpan) {
            // Start, end and flags are read before the original span is removed, since they can no
            // longer be looked up afterwards.
            int currentLinkStart = htmlContentBuilder.getSpanStart(linkSpan);
            int currentLinkEnd = htmlContentBuilder.getSpanEnd(linkSpan);
            int currentLinkFlag = htmlContentBuilder.getSpanFlags(linkSpan);
            ClickableSpan clickableLinkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onNoteClick(linkSpan.getURL());
                }
            };
            htmlContentBuilder.setSpan(clickableLinkSpan, currentLinkStart, currentLinkEnd, currentLinkFlag);
            htmlContentBuilder.removeSpan(linkSpan);
            // The styling span covers the same range with flags 0. Because urlSpans was collected
            // before the loop, this new URLSpan is not itself replaced.
            htmlContentBuilder.setSpan(new KnowMoreSpan(linkSpan.getURL()), currentLinkStart, currentLinkEnd, 0);
        }

        public void bindItem(int position) {
            String item = items.get(position);
            // A null or empty note clears the text and hides the separator for this holder.
            if (ObjectsUtils.isNotEmpty(item)) {
                // Only the first row gets the link, and only if a know-more URL was given. For
                // example, with notes "A" and "B" and a URL, row 0 reads "A Know More" with a bold
                // link, while row 1 is plain "B".
                if (position == 0 && ObjectsUtils.isNotEmpty(knowMoreUrl)) {
                    // The note text is parsed as HTML along with the appended anchor, so tags or
                    // links inside the note itself are rendered too.
                    Spanned htmlFormattedString = Html.fromHtml(item + "<b><a href=\"" + knowMoreUrl + "\"> Know More</a></b>");
                    // Building a SpannableStringBuilder to
                    // capture and replace default URLSpans in htmlFormattedString
                    SpannableStringBuilder htmlFormattedBuilder = new SpannableStringBuilder(htmlFormattedString);
                    // Collects every URLSpan, both the appended Know More link and any anchors in
                    // the note text, so each one's click reaches the listener.
                    URLSpan[] urlSpans = htmlFormattedBuilder.getSpans(0, htmlFormattedString.length(), URLSpan.class);
                    for (URLSpan urlSpan : urlSpans) {
                        replaceUrlSpan(htmlFormattedBuilder, urlSpan);
                    }
                    noteText.setText(htmlFormattedBuilder);
                    // LinkMovementMethod is what lets the clickable spans receive taps. Plain rows
                    // do not set it.
                    noteText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    noteText.setText(item);
                }
                // The separator shows only under the first row and only if another row follows.
                // With 3 notes, row 0 shows it and rows 1 and 2 hide it. With 1 note, it is
                // hidden.
                separator.setVisibility((position == 0 && items.size() > 1) ? View.VISIBLE : View.GONE);
            } else {
                noteText.setText(item);
                separator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast always succeeds.
        NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
        noteViewHolder.bindItem(holder.getAdapterPosition());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        View itemView = inflater.inflate(R.layout.fare_breakup_notes_item, parent, false);
        return new NoteViewHolder(itemView);
    }
}
