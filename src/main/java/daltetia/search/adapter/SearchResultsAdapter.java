/*
 * Binds search result models to address rows in a RecyclerView. Each row shows the address and a
 * trailing separator view. On the last row, that view is visible or kept invisible depending on a
 * flag that can change after construction.
 */
package daltetia.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.SearchResponseModel;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SearchResponseModel> results;
    private boolean showLastDivider;

    public SearchResultsAdapter(ArrayList<SearchResponseModel> results, boolean showLastDivider) {
        this.results = results;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; unlike the other adapters, there is no null check here.
        return results.size();
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
        // A full rebind is needed because the flag affects only the last row, whose position the
        // adapter does not track on its own.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SearchResultViewHolder) holder).
                bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.searchResultItem, parent, false);
        return new SearchResultViewHolder(view);
    }

    private class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private AppCompatImageView leadingIcon, trailingIcon;

        public void bind(int position) {
            addressText.setText(results.get(position).address);
            // Only the last row follows showLastDivider; hiding uses INVISIBLE, so the row keeps
            // its height either way.
            if (position == (results.size() - 1)) {
                trailingIcon.setVisibility(showLastDivider ? View.VISIBLE : View.INVISIBLE);
            } else {
                trailingIcon.setVisibility(View.VISIBLE);
            }
        }

        private SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            addressText = itemView.findViewById(ViewIds.searchResultAddress);
            // The trailingIcon field holds the address-separator view, so its visibility works as
            // the row divider.
            trailingIcon = itemView.findViewById(ViewIds.addressSeparator);
            leadingIcon = itemView.findViewById(ViewIds.addressLeadingIcon);
        }
    }
}
