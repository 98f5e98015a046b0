/*
 * Shows saved favourite places in a RecyclerView, one row per Favourite, and reports taps on a
 * row's info button to a FavouriteClickListener. setFavourites replaces the backing list and
 * redraws every row. onCreateViewHolder inflates a row, and onBindViewHolder hands it to bindItem,
 * which fills in the name, the address, an optional entity name and phone, a type icon and a
 * divider. A tap travels through onItemClicked and dispatchClick to the listener, carrying the
 * Favourite at the bound position. removeSelectedItem drops the row at selectedPosition when that
 * index is non-negative.
 */
package yoda.rearch.core.rideservice.favourite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.models.Favourite;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The constructor and setFavourites keep this one list instance, so getItemCount and
     * dispatchClick always read what setFavourites last copied in.
     */
    private List<Favourite> favourites = new ArrayList<>();
    private FavouriteClickListener listener = null;
    /**
     * A value of -1 means no row is selected; setFavourites and removeSelectedItem put it back to
     * -1.
     */
    private int selectedPosition = -1;
    private CustomerSession store;

    /**
     * The list starts empty, so getItemCount is 0 until setFavourites runs. The listener may be
     * null, in which case dispatchClick drops taps.
     */
    public FavouriteAdapter(Context context, FavouriteClickListener listener) {
        this.context = context;
        this.favourites = new ArrayList<>();
        this.listener = listener;
        this.store = CustomerSession.getInstance(context);
    }


    /**
     * Only the position reaches dispatchClick.
     */
    private void onItemClicked(int position, View view) {
        dispatchClick(position);
    }

    private void bindItem(FavouriteViewHolder holder, int position) {
        holder.nameView.setText(favourites.get(position).getName());
        holder.addressView.setText(favourites.get(position).getAddress());
        // The entity name shows only when it is non-empty and is not the literal text "null",
        // which keeps a stringified null off the screen. Otherwise the view is GONE, so it takes
        // no space in the row.
        if (ObjectsUtils.isNotEmpty(favourites.get(position).getEntityName()) && !favourites.get(position).getEntityName().equals("null")) {
            holder.entityNameView.setVisibility(View.VISIBLE);
            holder.entityNameView.setText(favourites.get(position).getEntityName());
        } else {
            holder.entityNameView.setVisibility(View.GONE);
        }

        // The phone follows the same rule. When shown it is wrapped in brackets with a leading
        // space, so 12345 displays as " (12345)" after the entity name.
        if (ObjectsUtils.isNotEmpty(favourites.get(position).getEntityPhoneNumber()) &&
                !favourites.get(position).getEntityPhoneNumber().equals("null")) {
            holder.entityPhoneView.setVisibility(View.VISIBLE);
            holder.entityPhoneView.setText(" (" + favourites.get(position).getEntityPhoneNumber() + ")");
        } else {
            holder.entityPhoneView.setVisibility(View.GONE);
        }

        // The icon is chosen by a case-insensitive type match, so "home" and "HOME" both get the
        // home icon. Any other type falls through to the generic icon. getType() must not return
        // null here, or equalsIgnoreCase throws.
        if (favourites.get(position).getType().equalsIgnoreCase("HOME")) {
            holder.iconView.setImageResource(R.drawable.icr_fav_home);
        } else if (favourites.get(position).getType().equalsIgnoreCase("WORK")) {
            holder.iconView.setImageResource(R.drawable.icr_fav_office);
        } else if (favourites.get(position).getType().equalsIgnoreCase("EDUCATION")) {
            holder.iconView.setImageResource(R.drawable.icr_fav_education);
        } else if (favourites.get(position).getType().equalsIgnoreCase("RESTAURANT")) {
            holder.iconView.setImageResource(R.drawable.ic_restaurant);
        } else if (favourites.get(position).getType().equalsIgnoreCase("HOSPITAL")) {
            holder.iconView.setImageResource(R.drawable.icr_hospital);
        } else if (favourites.get(position).getType().equalsIgnoreCase("SHOPPING")) {
            holder.iconView.setImageResource(R.drawable.ic_shopping);
        } else {
            holder.iconView.setImageResource(R.drawable.icr_fav_selected);
        }
        // Only the last row hides its divider. With 3 favourites, positions 0 and 1 show it and
        // position 2 does not.
        if (position == favourites.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Taps are taken on infoButton, not on the whole row. The lambda captures the position
        // from this bind.
        holder.infoButton.setOnClickListener((DebounceClickListener) view -> onItemClicked(position, view));
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing if favourites is null.
        return favourites != null ? favourites.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so one layout serves all rows and onCreateViewHolder
        // ignores viewType.
        return 2;
    }

    public void removeSelectedItem() {
        if (selectedPosition >= 0) {
            favourites.remove(selectedPosition);
            // After the removal animation, all remaining rows are rebound. This keeps each row's
            // captured click position and the last-row divider in step with the shifted list.
            notifyItemRemoved(selectedPosition);
            notifyItemRangeChanged(0, getItemCount());
            selectedPosition = -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FavouriteViewHolder.
        bindItem((FavouriteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.new_favourite_list_item, parent, false);
        return new FavouriteViewHolder(view);
    }

    /**
     * position must lie inside the current list, or get throws.
     */
    void dispatchClick(int position) {
        if (listener != null) {
            listener.onFavouriteClicked(favourites.get(position));
        }
    }

    /**
     * Copies the items into the existing list, so later changes to the caller's list do not reach
     * the adapter. Clearing the selection first stops a stale index from removing the wrong row.
     * newFavourites must not be null, since addAll would throw.
     */
    public void setFavourites(List<Favourite> newFavourites) {
        selectedPosition = -1;
        favourites.clear();
        favourites.addAll(newFavourites);
        notifyDataSetChanged();
    }

    /**
     * Receives the Favourite behind a tapped info button.
     */
    public interface FavouriteClickListener {
        void onFavouriteClicked(Favourite favourite);
    }

    /**
     * Looks up each child view once per inflated row, so bindItem never searches the view tree on
     * rebinds.
     */
    public class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView iconView, infoButton;
        AppCompatTextView nameView, addressView, entityNameView, entityPhoneView;
        View dividerView;

        public FavouriteViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.fav_img);
            nameView = itemView.findViewById(R.id.fav_name_text);
            addressView = itemView.findViewById(R.id.fav_address_text);
            entityNameView = itemView.findViewById(R.id.fav_entityName_text);
            entityPhoneView = itemView.findViewById(R.id.fav_entitymobile_text);
            dividerView = itemView.findViewById(R.id.view_line);
            infoButton = itemView.findViewById(R.id.fav_info);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
