package com.lorvinor.customer.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.SearchResultResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The result list of the search screen: the places of every section of the last search answer, one
 * row each (name and address). A tap on a row goes to the listener.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.PlaceHolder> {

    /** What the search screen does with the rows. */
    public interface ItemListener {
        void onItemAction(int position, int viewId, int favouriteId, String locationName);

        void onFavouriteClicked(PlaceSuggestion place);

        void onItemClicked(PlaceSuggestion place);

        String getSearchQuery();
    }

    private final Context context;
    private final String callerTag;
    private final List<PlaceSuggestion> places = new ArrayList<>();
    private ItemListener listener;

    public SearchResultsAdapter(Context context, String callerTag) {
        this.context = context;
        this.callerTag = callerTag;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /** Shows the places of the answer's sections in order; null clears the list. */
    public void setResults(SearchResultResponse results) {
        places.clear();
        if (results != null && results.results != null) {
            for (SearchResult section : results.results) {
                if (section != null && section.getPlaces() != null) {
                    places.addAll(section.getPlaces());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** The row of a place, or -1 when it is not in the list. */
    public int getItemPosition(PlaceSuggestion place) {
        return places.indexOf(place);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @NonNull
    @Override
    public PlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceHolder holder, int position) {
        final PlaceSuggestion place = places.get(position);
        holder.sectionText.setVisibility(View.GONE);
        holder.nameText.setText(place.getName());
        holder.addressText.setText(place.getAddress());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(place);
            }
        });
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView sectionText;
        final TextView nameText;
        final TextView addressText;

        PlaceHolder(View view) {
            super(view);
            sectionText = view.findViewById(R.id.sectionText);
            nameText = view.findViewById(R.id.itemText);
            addressText = view.findViewById(R.id.itemAddressText);
        }
    }
}
