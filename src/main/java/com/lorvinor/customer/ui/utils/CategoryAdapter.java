/*
 * Binds the booking screen's category list to a RecyclerView of TextViews built in code. Each row
 * shows a category's display name with its ETA on a second line, and the row at selectedPosition
 * is bold. Clicks and long presses go to a CategoryListener held only through a weak reference.
 * After release, or once the listener has been collected, taps do nothing. SpacingDecoration adds
 * equal side padding to every row.
 */
package com.lorvinor.customer.ui.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.booking.category.CategoryItem;
import com.lorvinor.customer.booking.category.CategoryListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The booking screen's strip of categories: one row a category panel with its name and ETA, the
 * selected one in bold. Taps and long presses go to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private final Context context;
    /**
     * The reference itself is set to null by release, and getListener returns null both then and
     * when the listener was collected.
     */
    private WeakReference<CategoryListener> listener;
    private List<CategoryItem> categories = new ArrayList<>();
    /**
     * Defaults to 0, so the first row is bold until setSelectedPosition is called.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context, WeakReference<CategoryListener> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCategories(List<CategoryItem> categories) {
        // The given list is kept, not copied, so later changes to it show only after another
        // notify; null becomes an empty list.
        this.categories = categories != null ? categories : new ArrayList<CategoryItem>();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound, the old one losing its bold and the new one gaining it. Setting
        // the same position rebinds that row twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /** Drops the listener; the strip's fragment is going away. */
    public void release() {
        listener = null;
    }

    private CategoryListener getListener() {
        return listener != null ? listener.get() : null;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The width wraps the text and the height fills the strip.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoryItem item = categories.get(position);
        String eta = item.getEta();
        // For "Mini" with an ETA of "3 min", the row shows "Mini" above "3 min"; a null or empty
        // ETA shows the name alone.
        holder.nameView.setText(eta != null && !eta.isEmpty() ? item.getDisplayName() + "\n" + eta : item.getDisplayName());
        holder.nameView.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        final TextView nameView;

        CategoryHolder(TextView view) {
            super(view);
            nameView = view;
            view.setOnClickListener(v -> {
                CategoryListener l = getListener();
                // The position is NO_POSITION while the row is being removed or the data is
                // changing, and such taps are dropped.
                int position = getAdapterPosition();
                if (l != null && position != RecyclerView.NO_POSITION) {
                    l.onCategoryClicked(position, v);
                }
            });
            view.setOnLongClickListener(v -> {
                CategoryListener l = getListener();
                int position = getAdapterPosition();
                if (l != null && position != RecyclerView.NO_POSITION) {
                    l.onLongPress(position);
                    return true;
                }
                // Not consumed when there is no listener or no position, so the long press is left
                // to the platform.
                return false;
            });
        }
    }

    /** Side padding of each category, so that the strip spreads its categories over the screen. */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int padding;

        public SpacingDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every row gets the same padding on both sides, so neighbouring rows sit twice the
            // padding apart.
            outRect.left = padding;
            outRect.right = padding;
        }
    }
}
