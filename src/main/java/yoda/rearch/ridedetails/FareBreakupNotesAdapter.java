/*
 * Lists fare breakup notes, one text row per note, in a RecyclerView. The first note can carry an
 * appended bold "Know More" link to the URL given at construction. Taps on any link inside that
 * note go to NoteClickListener instead of opening the link directly. Link styling comes from a
 * nested URLSpan subclass that removes the underline and sets a fixed colour. A separator is drawn
 * under the first row only when more rows follow it.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.utils.StringUtils;

public class FareBreakupNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Link target for the "Know More" suffix; when it is empty, the first note is shown as plain
     * text.
     */
    private String knowMoreUrl;

    public interface NoteClickListener {
        void onUrlClick(String url);
    }

    private List<String> notes;
    private NoteClickListener listener;

    /**
     * The notes list is held by reference, not copied, so changes to it show up only after the
     * caller notifies the adapter.
     */
    public FareBreakupNotesAdapter(List<String> notes,String url, NoteClickListener listener) {
        this.notes = notes;
        this.listener = listener;
        this.knowMoreUrl = url;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fare_breakup_notes_item, parent, false);
        return new NotesViewHolder(view);
    }

    /**
     * Binds by the holder's adapter position, which bind() then uses both to read the note and to
     * decide the first-row link and separator.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NotesViewHolder) holder).bind(holder.getAdapterPosition());
    }

    private class NotesViewHolder extends RecyclerView.ViewHolder {

        private TextView noteText;
        private View separatorView;

        public NotesViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.fare_note_tv);
            separatorView = itemView.findViewById(R.id.separator_view);
        }

        /**
         * Non-empty notes may get the link and separator; empty ones are set as-is with the
         * separator hidden.
         */
        public void bind(int position) {
            String note = notes.get(position);
            if (StringUtils.isNotEmpty(note)) {
                if (position == 0 && StringUtils.isNotEmpty(knowMoreUrl)) {
                    // The note is parsed as HTML together with the link, so any markup in the note
                    // is rendered too, and any links in it are rerouted below as well.
                    Spanned sp = Html.fromHtml(note + "<b><a href=\"" + knowMoreUrl + "\"> Know More</a></b>");
                    // Copied into a mutable builder so that spans can be swapped out in place.
                    SpannableStringBuilder builder = new SpannableStringBuilder(sp);
                    // Every URLSpan in the parsed text, not only the appended one, is rerouted to
                    // the listener.
                    URLSpan[] spans = builder.getSpans(0, sp.length(), URLSpan.class);
                    for (final URLSpan span : spans) {
                        makeLinkClickable(builder, span);
                    }
                    noteText.setText(builder);
                    // LinkMovementMethod is required for the ClickableSpan to receive taps at all.
                    noteText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    noteText.setText(note);
                }
                // Separator shows only under row 0, and only when more notes exist. With 3 notes,
                // row 0 shows it and rows 1–2 hide it. With 1 note, it stays hidden.
                separatorView.setVisibility(position == 0 && notes.size() > 1 ? View.VISIBLE : View.GONE);
            } else {
                noteText.setText(note);
                separatorView.setVisibility(View.GONE);
            }
        }

        // Routes link clicks to the listener and replaces the span with an underline-free one
        private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            // Reads the original span's range and flags before removing it, so the replacements
            // cover exactly the same characters.
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    listener.onUrlClick(span.getURL());
                }
            };
            // The click handler keeps the original flags, so the span behaves the same when the
            // text is edited.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
            // A styling span is re-added over the same range, so the link still looks like a link
            // after the original URLSpan is removed.
            strBuilder.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }

        /**
         * Draws the link without an underline, using the colour resource dk_1665c0 from the row's
         * context.
         */
        private class URLSpanNoUnderline extends URLSpan {

            URLSpanNoUnderline(String url) {
                super(url);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                // The parent call runs first, so the underline and colour set after it override
                // the default link look.
                super.updateDrawState(tp);
                tp.setUnderlineText(false);
                tp.setColor(ContextCompat.getColor(noteText.getContext(), R.color.dk_1665c0));
            }
        }
    }
}
