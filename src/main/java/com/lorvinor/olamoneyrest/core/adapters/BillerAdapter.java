/*
 * Binds a list of Operator records to rows. Each row shows a display name and, when there is an
 * image path, an icon loaded through the session's image loader. Taps go to the view holder, which
 * looks up the adapter position and passes the operator at that index to a listener held only
 * weakly.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists the billers (electricity or gas providers). A tap hands the operator to the listener,
 * which is held weakly.
 */
public class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.BillerViewHolder> {

    public interface OnProviderSelectListener {
        void onProviderSelected(Object item);
    }

    public class BillerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView iconView;

        public BillerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.operatorName);
            iconView = (ImageView) itemView.findViewById(ViewIds.operatorIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // No callback fires when the listener has been collected, or when the row has no
            // adapter position (as during a removal), which would otherwise index the list with
            // -1.
            OnProviderSelectListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onProviderSelected(operators.get(position));
            }
        }
    }

    private final List<Operator> operators;
    private final WeakReference<OnProviderSelectListener> listenerRef;
    private final LayoutInflater inflater;

    public BillerAdapter(Context context, List<Operator> operators, WeakReference<? extends OnProviderSelectListener> listenerRef) {
        this.operators = operators;
        this.inflater = LayoutInflater.from(context);
        // The caller's reference is unwrapped and wrapped again, so the adapter holds its own
        // WeakReference. A null or already-cleared reference yields a reference to null, and taps
        // then do nothing.
        OnProviderSelectListener listener = listenerRef != null ? listenerRef.get() : null;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return operators == null ? 0 : operators.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BillerViewHolder viewHolder, int i) {
        Operator operator = operators.get(i);
        // Falls back to the operator field when operatorName is null or empty.
        viewHolder.nameView.setText(!TextUtils.isEmpty(operator.operatorName) ? operator.operatorName : operator.operator);
        if (!TextUtils.isEmpty(operator.imagePath)) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            OMSessionInfo.getInstance().getImageLoader().load(operator.imagePath).into(viewHolder.iconView);
        } else {
            // The icon is hidden explicitly because rows are recycled: without this, a row reused
            // from one that had an icon would keep showing it.
            viewHolder.iconView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public BillerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(LayoutIds.operatorItem, parent, false);
        return new BillerViewHolder(v);
    }
}
