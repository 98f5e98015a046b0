/*
 * Builds the "show more" footer row for a section. The count and label are fixed when the adapter
 * is constructed. bindItem chooses between a fixed "show all" string and a formatted "N more"
 * string. Clicks on the label text, not the whole row, send the holder's layout position to the
 * base adapter's listener.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;
import com.squareup.phrase.Phrase;

import quanolor.clicklistener.DebounceClickListener;

public class ShowMoreFooterAdapter
    extends SearchResultAdapter {

  /**
   * The special value -1 selects the "show all" text. Any other value is substituted into the
   * formatted text.
   */
  private final int count;
  private final String label;

  public ShowMoreFooterAdapter(
      PositionBoundListener listener, Context context, int count, String label) {
    super(context, listener);
    this.count = count;
    this.label = label;
  }

  @Override
  public void bindItem(
      final RecyclerView.ViewHolder holder,
      final SearchResult result,
      int position,
      ItemState state) {

    ShowMoreFooterViewHolder header = (ShowMoreFooterViewHolder) holder;
    // For example, a count of 4 is put under the "count" key of the new_some_more pattern using
    // Phrase, which fills the {count} placeholder in that string resource.
    if (-1 == count) {
      header.getLabelView().setText(R.string.show_all);
    } else {

        String text =
                Phrase.from(header.getLabelView().getContext(), R.string.new_some_more)
                        .put("count", count)
                        .format()
                        .toString();

        header.getLabelView().setText(text);
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.new_search_item_footer, parent, false);
    return new ShowMoreFooterViewHolder(view);
  }

  public class ShowMoreFooterViewHolder extends RecyclerView.ViewHolder implements OwnedHolder {

    private final TextView labelView;

    @Override
    public SearchResultAdapter getOwner() {
      return ShowMoreFooterAdapter.this;
    }

    public ShowMoreFooterViewHolder(View view) {
      super(view);

      labelView = (TextView) view.findViewById(R.id.text);

      // Only the label view is clickable, so a tap elsewhere in the footer row does nothing here.
      labelView.setOnClickListener(
          new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
              // Clicks while the holder has no layout position are ignored, and otherwise the raw
              // layout position is passed to the listener.
              if (getLayoutPosition() != RecyclerView.NO_POSITION) {
                getOuter().listener.onPositionBound(getLayoutPosition());
              }
            }
          });
    }

    public TextView getLabelView() {
      return labelView;
    }

    final ShowMoreFooterAdapter getOuter() {
      return ShowMoreFooterAdapter.this;
    }
  }
}
