/*
 * Shows trip types as a horizontal row of equal-width cells and keeps the chosen type as a string
 * in selectedType. The constructor takes a given type or works out a default, and bind marks the
 * cell whose type matches it, ignoring case. Tapping an available type stores it, reports its
 * position to the listener and marks that cell. Tapping an unavailable type shows its alert texts
 * in an OK dialog instead. A tap never clears the other cells, so callers use deselectView on the
 * cell that was marked before.
 */
package yoda.rearch.category.outstation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.outstation.category.TripTypes;
import yoda.rearch.DialogHelper;
import yoda.utils.ObjectsUtils;

public class TripTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnTripTypeSelectedListener listener;
    private List<TripTypes> tripTypes;
    /**
     * Set by the constructor to the given type or to a default, then replaced on each tap on an
     * available type.
     */
    private String selectedType;

    public TripTypesAdapter(List<TripTypes> tripTypes, OnTripTypeSelectedListener listener, String selectedType) {
        this.tripTypes = tripTypes;
        this.listener = listener;
        // A null or empty type falls through to the one_way/two_way default below.
        if (ObjectsUtils.isNotEmpty(selectedType)) {
            this.selectedType = selectedType;
        } else {
            resolveSelectedType(tripTypes);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no cells.
        return ObjectsUtils.hasItems(tripTypes) ? tripTypes.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripTypeViewHolder viewHolder = (TripTypeViewHolder) holder;
        // The click handler calls getAdapterPosition again when tapped, so it acts on the item at
        // that position at tap time rather than at bind time.
        viewHolder.bind(holder.getAdapterPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectsUtils.hasItems(tripTypes)) {
                    TripTypes types = tripTypes.get(holder.getAdapterPosition());
                    // Only available types change the selection; others leave selectedType and the
                    // cells as they are.
                    if (types.isAvailable) {
                        selectedType = types.type;
                        if (ObjectsUtils.isNotNull(listener)) {
                            listener.onTripTypeSelected(holder.getAdapterPosition());
                        }
                        // Only the tapped cell is marked here; the previous cell keeps its check
                        // mark until it is rebound or passed to deselectView.
                        viewHolder.itemView.setSelected(true);
                        viewHolder.checkedImage.setVisibility(View.VISIBLE);
                    } else {
                        new DialogHelper(viewHolder.itemView.getContext()).showOkMessage(types.alertText, types.alertSubText);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trip_types, parent, false);
        // Items share the parent's width equally
        int width = (parent.getMeasuredWidth() - (int) (parent.getContext().getResources().getDimension(R.dimen.margin_8))) / (ObjectsUtils.hasItems(tripTypes) ? tripTypes.size() : 1);
        // Every cell has the same fixed height, margin_56.
        int height = (int) (parent.getContext().getResources().getDimension(R.dimen.margin_56));
        v.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new TripTypeViewHolder(v);
    }

    private class TripTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view as the one given to super, kept as a public field so the adapter can mark
         * or clear it.
         */
        public View itemView;
        private AppCompatTextView headerView;
        public AppCompatImageView checkedImage;
        private AppCompatTextView descriptionView;

        public TripTypeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headerView = (AppCompatTextView) itemView.findViewById(R.id.header);
            checkedImage = (AppCompatImageView) itemView.findViewById(R.id.trip_checked_img);
            descriptionView = (AppCompatTextView) itemView.findViewById(R.id.description);
        }

        public void bind(int pos) {
            if (ObjectsUtils.hasItems(tripTypes)) {
                TripTypes types = tripTypes.get(pos);
                headerView.setText(types.headerText);
                descriptionView.setText(types.headerSubText);
                // The header and subtext are joined with no separator for the accessibility
                // description.
                itemView.setContentDescription(types.headerText + types.headerSubText);
                // The match ignores case, so a selected "ONE_WAY" marks the "one_way" cell. Every
                // other cell is explicitly cleared, so a recycled cell does not keep an old check
                // mark.
                if (selectedType.equalsIgnoreCase(types.type)) {
                    itemView.setSelected(true);
                    checkedImage.setVisibility(View.VISIBLE);
                } else {
                    itemView.setSelected(false);
                    checkedImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the selected state and check mark of any inflated trip-type cell the caller passes
     * in, without touching selectedType.
     */
    public void deselectView(View view) {
        view.setSelected(false);
        view.findViewById(R.id.trip_checked_img).setVisibility(View.GONE);
    }

    public interface OnTripTypeSelectedListener {
        void onTripTypeSelected(int position);
    }

    // Defaults to one way when it is available, otherwise to two way
    private void resolveSelectedType(List<TripTypes> tripTypes){
        boolean isOneWayAvailable = false;
        if(ObjectsUtils.hasItems(tripTypes)){
            for(TripTypes tripType : tripTypes){
                if("one_way".equalsIgnoreCase(tripType.type)){
                    // The last one_way entry decides. If there is no one_way entry, or the list is
                    // null, the flag stays false and the default becomes two_way.
                    isOneWayAvailable = tripType.isAvailable;
                }
            }
        }
        selectedType = isOneWayAvailable ? "one_way" : "two_way";
    }
}
