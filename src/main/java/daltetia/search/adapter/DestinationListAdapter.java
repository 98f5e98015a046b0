/*
 * Renders a list of search address models as destination rows in a RecyclerView. The adapter holds
 * the list and two flags fixed at construction, and each row's holder reads them during bind.
 * Binding chooses the text style from the model's type and address, and shows the edit button or
 * loader from the flags. It also shows a reached marker on the last of each run of reached rows.
 * An edit click listener is shared by the edit button and by rows whose address reads "Enter
 * destination".
 */
package daltetia.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.DalteTiaStrings;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.loaders.NoCabsLoader;
import daltetia.search.SearchResponseModel;

import java.util.List;

public class DestinationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchResponseModel> addresses;
    private View.OnClickListener editClickListener;
    private boolean showEdit, showLoader;

    public DestinationListAdapter(List<SearchResponseModel> addresses, View.OnClickListener editClickListener, boolean showEdit, boolean showLoader) {
        this.addresses = addresses;
        this.editClickListener = editClickListener;
        this.showEdit = showEdit;
        this.showLoader = showLoader;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((DestinationViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.destinationListItem, parent, false);
        return new DestinationViewHolder(view);
    }

    private class DestinationViewHolder extends RecyclerView.ViewHolder {

        private TextView primaryText;
        private TextView editButton;
        private View separator, spacer;
        private NoCabsLoader loader;
        private View reachedIndicator;

        public void bind(int position) {
            // Only a row whose address equals "Enter destination", ignoring case, gets the edit
            // listener. Every other row has its listener cleared, so a recycled view never keeps a
            // stale one.
            primaryText.setOnClickListener("Enter destination".equalsIgnoreCase(addresses.get(position).address)? editClickListener:null);
            primaryText.setText(addresses.get(position).address);
            // The last row hides its separator but keeps its space (INVISIBLE), so row heights
            // stay even.
            if (position == addresses.size() - 1) {
                separator.setVisibility(View.INVISIBLE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
            // Style precedence is reached type first, then a match with the highlighted-address
            // string resource, then the default style.
            if("reached".equalsIgnoreCase(addresses.get(position).type)) {
                primaryText.setTextAppearance(primaryText.getContext(), DesignStyles.reachedAddressText);
            }
            else if(primaryText.getContext().getString(DalteTiaStrings.highlightedAddress).equalsIgnoreCase(addresses.get(position).address)){
                primaryText.setTextAppearance(primaryText.getContext(), DesignStyles.highlightedAddressText);
            }
            else {
                primaryText.setTextAppearance(primaryText.getContext(), DesignStyles.defaultAddressText);

            }
            if (showEdit) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setContentDescription("Edit Drop up address");
                editButton.setOnClickListener(editClickListener);
            } else {
                editButton.setVisibility(View.GONE);
                editButton.setOnClickListener(null);
            }
            // This runs after the showEdit block, so when showLoader is true it overrides it: the
            // edit button is hidden and loses its listener even if showEdit is true.
            if (showLoader) {
                editButton.setVisibility(View.INVISIBLE);
                editButton.setOnClickListener(null);
                loader.show();
            } else {
                loader.hide();
            }
            // The marker goes on the last reached row of each run. For types [reached, reached,
            // pending], only index 1 shows it. The short-circuit on the last position keeps
            // position + 1 from reading past the end.
            if ("reached".equalsIgnoreCase(addresses.get(position).type) &&
                    (position == (addresses.size() - 1) ||
                            !"reached".equalsIgnoreCase(addresses.get(position + 1).type))) {
                reachedIndicator.setVisibility(View.VISIBLE);
            } else {
                reachedIndicator.setVisibility(View.GONE);
            }
        }


        public DestinationViewHolder(View itemView) {
            super(itemView);

            primaryText = itemView.findViewById(ViewIds.destinationAddress);
            editButton = itemView.findViewById(ViewIds.destinationEdit);
            separator = itemView.findViewById(ViewIds.addressSeparator);
            // The spacer field holds the view with the leading-icon id.
            spacer = itemView.findViewById(ViewIds.addressLeadingIcon);
            reachedIndicator = itemView.findViewById(ViewIds.reachedIndicator);

            loader = itemView.findViewById(ViewIds.noCabsLoader);
        }
    }
}
