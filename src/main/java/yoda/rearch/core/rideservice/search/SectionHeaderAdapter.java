/*
 * Shows a SearchResult's section title as a header row inflated from item_search_header.
 * createViewHolder builds a holder that passes its text view to AccessibilityKt.setTextViewHeading
 * once. bindItem only sets the text and ignores the position and state.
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

import daltetia.utils.AccessibilityKt;

public class SectionHeaderAdapter
    extends SearchResultAdapter {

  public SectionHeaderAdapter(PositionBoundListener listener, Context context) {
    super(context, listener);
  }

  @Override
  public void bindItem(
      final RecyclerView.ViewHolder holder,
      final SearchResult result,
      int position,
      ItemState state) {
    SectionHeaderViewHolder header = (SectionHeaderViewHolder) holder;
    // A null result gives empty text, so a recycled header never keeps an old title.
    header.getHeaderText().setText(result != null ? result.sectionTitle : "");
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_search_header, parent, false);
    return new SectionHeaderViewHolder(view);
  }

  /**
   * The heading setup runs once per holder in the constructor, so every later rebind reuses it.
   */
  public class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements OwnedHolder{
    TextView headerText;

    @Override
    public SearchResultAdapter getOwner() {
      return SectionHeaderAdapter.this;
    }

    public SectionHeaderViewHolder(View view) {
      super(view);
      headerText = view.findViewById(R.id.header_text);
        AccessibilityKt.setTextViewHeading(headerText);
    }

    public TextView getHeaderText() {
      return headerText;
    }
  }
}
