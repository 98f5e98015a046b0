/*
 * Lists telecom circle names in a RecyclerView and, when a name is tapped, passes that
 * MobileCircle to a CircleSheet.CircleSelectListener. The listener is held through a
 * WeakReference, so the adapter does not keep it alive; clicks are dropped once it has been
 * collected or when no reference was given.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.CircleSheet;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Recycler view adapter that displays a list of telecom circle names
 * Clients can receive events when a circle name is clicked on.
 */

public class MobileCircleAdapter extends RecyclerView.Adapter<MobileCircleAdapter.CircleViewHolder>{

    public MobileCircleAdapter(Context context, List<MobileCircle> circles, WeakReference<CircleSheet.CircleSelectListener> listener) {
        this.circles = circles;
        // The context is used only to get the inflater and is not stored.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = listener;
    }

    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (inflater != null) {
            View view = inflater.inflate(R.layout.icom_om_circle_selection_item, parent, false);
            return new CircleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(CircleViewHolder holder, int position) {

        // A null circle list gives a count of 0, so this is never reached with a null list.
        MobileCircle circle = circles.get(position);
        holder.nameView.setText(circle.circleName);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return circles == null ? 0 : circles.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class CircleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.iom_tv_circle_name);
            // Receive clicks on the view
            nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The circle is looked up by the holder's position at click time rather than at bind
            // time.
            MobileCircle circle = circles.get(getAdapterPosition());
            // The listener may be null or already collected; in either case the click is ignored.
            CircleSheet.CircleSelectListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onCircleSelected(circle);
            }
        }

        TextView nameView;
    }

    private List<MobileCircle> circles;
    private LayoutInflater inflater;
    private WeakReference<CircleSheet.CircleSelectListener> listenerRef;
}
