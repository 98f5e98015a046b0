/*
 * Feeds a RecyclerView with pass type rows taken from a private list that setItems refills. Each
 * bind writes the type's title and subtitle into the views the holder looked up once. The row's
 * click handler asks the holder for its position at tap time, so the listener gets the row's
 * current index and not the index it was bound at.
 */
package com.lorvinor.customer.olapass.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.olapass.PassTypesInfo;

import java.util.ArrayList;
import java.util.List;

/** The pass types to build a pass of, one row each; a tap reports the row's position. */
public class PassTypesAdapter extends RecyclerView.Adapter<PassTypesAdapter.TypeHolder> {

    public interface Listener {
        void onPassTypeClicked(int position);
    }

    private final Listener listener;
    /**
     * Owned by the adapter: setItems copies the given elements in, so later changes to the
     * caller's list do not show until setItems is called again.
     */
    private final List<PassTypesInfo.PassType> items = new ArrayList<>();

    public PassTypesAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<PassTypesInfo.PassType> types) {
        items.clear();
        items.addAll(types);
        // No diff is worked out, so every row is rebound after each refill.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ola_pass_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        PassTypesInfo.PassType type = items.get(position);
        holder.title.setText(type.title);
        holder.subTitle.setText(type.subTitle);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time. It is NO_POSITION while the row is being removed
            // or a layout is pending, and such taps are dropped so the listener never receives -1.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onPassTypeClicked(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;

        TypeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pass_type_title);
            subTitle = itemView.findViewById(R.id.pass_type_sub_title);
        }
    }
}
