/*
 * Shows frequent trips as RecyclerView rows that take one of three forms. Non-tappable rows show
 * only icon, title and divider. Tappable rows with subtitle "T2" and category details host a
 * Compose card from a shared booking view model. Other tappable rows build a subtitle, expand an
 * action area and loop a Lottie animation. Card clicks come back through onItemClick, which
 * reports the index of the row that last bound the card along with the card's own index. Each
 * holder owns a Handler for the animation loop, and the adapter clears it when the holder is
 * recycled.
 */
package daltetia.search.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvinor.composeui.models.CardClickListener;
import com.lorvinor.composeui.models.OneClickBookingViewModel;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.StringIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.dashboard.SearchFrequentList.FrequentInfo.FrequentItem;
import daltetia.search.dashboard.SearchFrequentList.FrequentListMarker;
import daltetia.search.dashboard.SearchFrequentList.IndexPairCallback;
import daltetia.search.dashboard.SearchFrequentList.ItemClickListener;
import daltetia.utils.Utils;

import java.util.ArrayList;

/**
 * Implements CardClickListener so that the booking view model can call back into the adapter.
 */
public class FrequentItemAdapter extends RecyclerView.Adapter<FrequentItemAdapter.ItemViewHolder> implements CardClickListener {
    private final Context context;
    private ItemClickListener itemClickListener;
    private ArrayList<FrequentItem> items;
    private IndexPairCallback actionListener;
    /**
     * Set only while a "T2" row with category details is bound, so it holds the most recently
     * bound such row, or 0 if none.
     */
    private int selectedPosition = 0;
    /**
     * A single view model serves the whole adapter, so each bound "T2" row replaces the
     * suggestions it shows.
     */
    private final OneClickBookingViewModel bookingViewModel = new OneClickBookingViewModel();

    public FrequentItemAdapter(Context context, ArrayList<FrequentItem> items, ItemClickListener itemClickListener,
                               FrequentListMarker frequentListMarker, IndexPairCallback actionListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
        bookingViewModel.setListener(this);
    }

    /**
     * Converts dp to pixels using the display density, truncating. At density 2.0, 40 dp gives 80
     * px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Animates the view's height from 0 to maxHeight dp, converted to pixels, over 300 ms. With
     * maxHeight 40 at density 3.0, the height rises from 0 to 120 px.
     */
    public static void expandView(Context context, View v, int maxHeight) {
        int[] locationDp = new int[]{0, maxHeight};

        // The height is zeroed before the view is made visible, so it does not draw at full height
        // for a frame before the animation starts.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        int[] location = new int[]{dpToPx(context, locationDp[0]), dpToPx(context, locationDp[1])};
        ValueAnimator valueAnimator = ValueAnimator.ofInt(location);

        valueAnimator.addUpdateListener(animation -> updateViewHeight(v, animation));
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    private static void updateViewHeight(View v, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        v.getLayoutParams().height = height;
        // Setting the height on the layout params alone does not resize the view; requestLayout
        // makes the new height take effect each frame.
        v.requestLayout();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops any pending replay runnables, so a recycled holder stops looping the animation
        // that belonged to its old row.
        holder.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(@NonNull int position) {
        if (actionListener != null) {
            // Reports the stored selectedPosition rather than the row being bound, paired with the
            // position the card sends.
            actionListener.onIndexPair(selectedPosition, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Returns quietly for a null or empty list, and below for a null item, leaving the
        // holder's previous contents in place.
        if (items == null || items.isEmpty()) return;
        FrequentItem item = items.get(position);
        if (item == null) return;
        holder.icon.setImageResource(item.itemId);
        holder.title.setText(item.title);
        holder.bindItemClick(itemClickListener);
        holder.bindActionClick(actionListener);
        if (item.tappable) {
            // "T2" is matched ignoring case; such a row shows the Compose card only when its
            // category details are not empty.
            if ("T2".equalsIgnoreCase(item.subtitle)) {
                if (Utils.isNotEmpty(item.categorySuggestions.getCategoryDetails())) {
                    // getAdapterPosition reads the holder's current adapter position, which is
                    // later paired with card clicks.
                    selectedPosition = holder.getAdapterPosition();
                    holder.priceLayout.setVisibility(View.GONE);
                    holder.composeContainer.setVisibility(View.VISIBLE);
                    bookingViewModel.setSuggestions(item.categorySuggestions);
                    bookingViewModel.bindComposeView(holder.composeContainer);
                } else {
                    holder.composeContainer.setVisibility(View.GONE);
                    holder.actionContainer.setVisibility(View.GONE);
                    if (position != getItemCount() - 1) {
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                    }
                }
            } else {
                // Joins iconUrl, label and tag, skipping empty parts. With iconUrl "A", label "B"
                // and an empty tag, the text is "A • B • ".
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    stringBuilder = stringBuilder.append(item.iconUrl).append(" \u2022 ");
                }
                if (!TextUtils.isEmpty(item.label)) {
                    stringBuilder = stringBuilder.append(item.label).append(" \u2022 ");
                }
                if (!TextUtils.isEmpty(item.tag)) {
                    stringBuilder = stringBuilder.append(item.tag);
                }
                holder.subtitle.setText(stringBuilder.toString());
                holder.actionContainer.setVisibility(View.VISIBLE);
                // Re-binding restarts the expansion from 0 height, so each bind replays the 40 dp
                // grow animation.
                expandView(context, holder.actionContainer, 40);
                holder.startLoadingAnimation();
                holder.divider.setVisibility(View.GONE);
                holder.composeContainer.setVisibility(View.GONE);
            }
        } else {
            holder.composeContainer.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.GONE);
            // Every row except the last shows a divider, so the list ends without a trailing line.
            if (position != getItemCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.frequentListItem, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Replaces the list and item listener but keeps the action listener. notifyDataSetChanged
     * rebinds every row, which restarts expansions and animations on tappable rows.
     */
    public void updateItems(ArrayList<FrequentItem> items, ItemClickListener itemClickListener, FrequentListMarker frequentListMarker) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        notifyDataSetChanged();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon, trailingIcon;
        public AppCompatTextView title, subtitle;
        private AppCompatImageView divider;
        private ConstraintLayout actionContainer, priceLayout;
        private ComposeView composeContainer;
        private LottieAnimationView loadingAnimation;
        private final Handler handler = new Handler();

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.frequentItemIcon);
            title = itemView.findViewById(ViewIds.frequentItemTitle);
            trailingIcon = itemView.findViewById(ViewIds.frequentItemTrailingIcon);
            actionContainer = itemView.findViewById(ViewIds.frequentItemActionContainer);
            subtitle = itemView.findViewById(ViewIds.frequentItemSubtitle);
            loadingAnimation = itemView.findViewById(ViewIds.frequentItemAnimation);
            divider = itemView.findViewById(ViewIds.frequentItemDivider);
            priceLayout = itemView.findViewById(ViewIds.frequentItemPriceLayout);
            composeContainer = itemView.findViewById(ViewIds.frequentItemComposeView);
        }

        /**
         * Reports this holder's current adapter position with 0 as the second index, so the same
         * callback can tell action clicks from card clicks.
         */
        private void onActionClick(IndexPairCallback actionCallback, View v) {
            if (actionCallback != null) {
                actionCallback.onIndexPair(getAdapterPosition(), 0);
            }
        }

        /**
         * Handler() attaches to the calling thread's looper, which is the main thread during
         * holder creation. Each replay waits the animation's duration plus 2000 ms, e.g. a 1500 ms
         * animation repeats every 3500 ms.
         */
        public void startLoadingAnimation() {
            loadingAnimation.setAnimation(StringIds.frequentActionAnimation);
            // Clears earlier loops first, so binding the same holder twice does not run two replay
            // chains at once.
            handler.removeCallbacksAndMessages(null);

            // Replays the animation, waiting two seconds after each run.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.playAnimation();
                    handler.postDelayed(this, loadingAnimation.getDuration() + 2000);
                }
            };

            // The first playback starts on the next pass of the looper; each run then schedules
            // the next one.
            handler.post(runnable);
        }

        public void bindItemClick(ItemClickListener clickListener) {
            // The position is read when the click happens, not when the row is bound, so it
            // follows moves in the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        public void bindActionClick(IndexPairCallback actionListener) {
            actionContainer.setOnClickListener(v ->
                    onActionClick(actionListener, v));
        }
    }
}
