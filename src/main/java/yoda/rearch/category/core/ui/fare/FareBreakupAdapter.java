/*
 * Renders a flat list of fare rows in three shapes: section headers, priced line items and
 * separators. getItemViewType picks the shape from each row's type and validity,
 * onCreateViewHolder inflates the layout that matches that value, and onBindViewHolder fills it
 * in. The row list is shared with the inner holders, which read it by position. Taps on a row's
 * info icon go to the owning FareDetailsCard together with the row.
 */
package yoda.rearch.category.core.ui.fare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.font.StrikeTextView;

import daltetia.cabcategory.SectionType;

import java.util.ArrayList;

import yoda.rearch.models.pricing.ItemsItem;
import yoda.utils.ObjectsUtils;

public class FareBreakupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ItemsItem> items;
    /**
     * Receives every info-icon tap through onFareItemClick.
     */
    FareDetailsCard owner;
    /**
     * Only compared against ALLOCATION, where rows with a "link" action hide their info icon.
     */
    SectionType cabCategory;

    public FareBreakupAdapter(ArrayList<ItemsItem> items, FareDetailsCard owner, SectionType cabCategory) {
        this.items = items;
        this.owner = owner;
        this.cabCategory = cabCategory;
    }

    public interface FareItemClickListener {
        void onFareItemClick(int pos, ItemsItem item);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter; the other methods assume a non-null list once rows
        // are requested.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so a header row is never classified by its validity; the
        // match ignores case.
        if ("header".equalsIgnoreCase(items.get(position).getType())) {
            return 3;
        }

        // Any other row that fails isValid is drawn as a separator.
        if (!items.get(position).isValid()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // The position is read from the holder rather than the pos argument, and it is reused both
        // for the view type and for each holder's list lookups.
        int position = holder.getAdapterPosition();
        switch (getItemViewType(position)) {
            case 1:
                View view = ((View) holder.itemView.findViewById(com.razorpay.R.id.main_layout));
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Margins start at zero and become margin_8 above and below only for a separator
                // that is not the last row; the last one is collapsed with GONE instead.
                int topMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.dk_margin_0);
                int bottomMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.dk_margin_0);
                // The trailing separator is hidden
                if (items.size() - 1 == position) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    topMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.margin_8);
                    bottomMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.margin_8);
                    holder.itemView.setVisibility(View.VISIBLE);

                }
                // The left and right margins are kept and only the vertical ones change; they are
                // set on every bind because RecyclerView reuses holders across positions.
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, topMargin, marginLayoutParams.rightMargin, bottomMargin);
                view.setLayoutParams(marginLayoutParams);

                break;
            case 2:
                ((ItemViewHolder) holder).bindItem(position);
                break;
            case 3:
                ((HeaderViewHolder) holder).bindHeader(position);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup ViewGroup, int pos) {

        // Switches on the view type value produced by getItemViewType; any unknown value falls
        // back to the line-item layout.
        switch (pos) {
            case 1:
                View view = LayoutInflater.from(ViewGroup.getContext()).inflate(R.layout.seperator_item, ViewGroup, false);
                return new SeparatorViewHolder(view);
            case 2:
                view = LayoutInflater.from(ViewGroup.getContext()).inflate(R.layout.fare_breakup_list_item_new, ViewGroup, false);
                return new ItemViewHolder(view);
            case 3:
                view = LayoutInflater.from(ViewGroup.getContext()).inflate(R.layout.fare_item_header, ViewGroup, false);
                return new HeaderViewHolder(view);
            default:
                view = LayoutInflater.from(ViewGroup.getContext()).inflate(R.layout.fare_breakup_list_item_new, ViewGroup, false);
                return new ItemViewHolder(view);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        TextView headerAmount;
        TextView headerSubText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
            headerAmount = itemView.findViewById(R.id.header_amount);
            headerSubText = itemView.findViewById(R.id.header_sub_text);

        }

        /**
         * The amount and sub text are shown only alongside a non-empty title; an empty title hides
         * all three views, whatever the other fields hold.
         */
        public void bindHeader(int pos) {
            if (ObjectsUtils.isNotEmpty(items.get(pos).getText())) {
                headerText.setText(items.get(pos).getText());
                headerText.setVisibility(View.VISIBLE);
                if (ObjectsUtils.isNotEmpty(items.get(pos).getValue())) {
                    headerAmount.setText(items.get(pos).getValue());
                    headerAmount.setVisibility(View.VISIBLE);
                } else {
                    headerAmount.setVisibility(View.GONE);
                }
                if (ObjectsUtils.isNotEmpty(items.get(pos).getSubText())) {
                    headerSubText.setText(items.get(pos).getSubText());
                    headerSubText.setVisibility(View.VISIBLE);
                } else {
                    headerSubText.setVisibility(View.GONE);
                }
            } else {
                headerText.setVisibility(View.GONE);
                headerAmount.setVisibility(View.GONE);
                headerSubText.setVisibility(View.GONE);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        StrikeTextView fareDisplayText;
        TextView fareAmount;
        TextView fareSubText;
        AppCompatImageView infoIcon;

        public ItemViewHolder(View view) {
            super(view);
            fareDisplayText = view.findViewById(R.id.fare_display_text);
            fareAmount = view.findViewById(R.id.fare_amount);
            fareSubText = view.findViewById(R.id.fare_sub_text);
            infoIcon = view.findViewById(R.id.info_icon);
        }

        /**
         * The text and value are set without checks; only the info icon and the sub text change
         * visibility.
         */
        public void bindItem(int pos) {
            fareDisplayText.setText(items.get(pos).getText());
            fareAmount.setText(items.get(pos).getValue());
            // The icon appears for any non-empty action except "link" rows in the ALLOCATION
            // category. Example: action "rate_card" shows it, "link" under ALLOCATION hides it,
            // and "link" under PRICING shows it.
            if (ObjectsUtils.isNotEmpty(items.get(pos).getAction())) {
                if (SectionType.ALLOCATION.equals(cabCategory) && "link".equalsIgnoreCase(items.get(pos).getAction())){
                    infoIcon.setVisibility(View.GONE);
                } else {
                    infoIcon.setVisibility(View.VISIBLE);
                }
            } else {
                infoIcon.setVisibility(View.GONE);
            }
            // The listener is attached whatever the icon's visibility and captures this bind's
            // position, so each rebind replaces it with the current row.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onFareItemClick(pos, items.get(pos));
                }
            });
            if (ObjectsUtils.isNotEmpty(items.get(pos).getSubText())) {
                fareSubText.setVisibility(View.VISIBLE);
                fareSubText.setText(items.get(pos).getSubText());
            } else {
                fareSubText.setVisibility(View.GONE);
            }
        }
    }
}
