/*
 * Shows an editable list of stops in a RecyclerView, where items flagged isPlaceholder stand for
 * an empty slot. The constructor keeps the caller's ArrayList itself, so swaps and removals made
 * here change the caller's list, and the listener is called around each change. A move records
 * moveFrom and moveTo before a full rebind, and bind uses them to animate the action icon on the
 * swapped rows only. The number of real stops, the placeholders and each row's position decide
 * which icon, arrows, connector lines and divider a row shows.
 */
package daltetia.search.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.DalteTiaStrings;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.SearchResponseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, edited in place by moves and removals.
     */
    private ArrayList<SearchResponseModel> items;

    private SearchAdapterListener listener;

    /**
     * Positions of the last swap, or -1 when none is recorded. They stay set after a move until a
     * removal or a name tap clears them, so rebinds in between still see them.
     */
    private int moveFrom = -1;

    private int moveTo = -1;

    public SearchAdapter(ArrayList<SearchResponseModel> items, SearchAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Rebinds every row; the caller uses it after changing the list itself.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SearchViewHolder instances.
        SearchViewHolder searchHolder = (SearchViewHolder) holder;
        searchHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.searchItem, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * Callbacks made when a row is clicked. For deletes and moves, the positions are those the
     * clicked row had when it was tapped.
     */
    public interface SearchAdapterListener {
        void onItemDeleted(int position);

        void onAddStopClicked(int position);

        void onMoveStart(int from, int to);

        void onMoveEnd(int from, int to);
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout itemLayout;
        private TextView nameText;
        private ImageView lineAbove;
        private ImageView lineBelow;
        private ImageView actionIcon;
        private AppCompatImageView connectorTop, connectorBottom;

        private View bottomDivider;

        public SearchViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(ViewIds.itemLayout);
            bottomDivider = itemView.findViewById(ViewIds.bottomDivider);
            // The row, its text, both arrows and the icon all share this holder as their click
            // listener, and onClick tells them apart by view id.
            itemLayout.setOnClickListener(this);

            nameText = itemView.findViewById(ViewIds.nameText);
            nameText.setOnClickListener(this);

            lineBelow = itemView.findViewById(ViewIds.moveDown);
            lineBelow.setOnClickListener(this);

            lineAbove = itemView.findViewById(ViewIds.moveUp);
            lineAbove.setOnClickListener(this);

            actionIcon = itemView.findViewById(ViewIds.actionIcon);
            actionIcon.setOnClickListener(this);

            connectorTop = itemView.findViewById(ViewIds.connectorTop);
            connectorBottom = itemView.findViewById(ViewIds.connectorBottom);
        }

        /**
         * bind uses a count of 1 to make the last real stop's icon inactive, so that stop cannot
         * be removed.
         */
        private int countNonPlaceholders()      //to check whether only one stop(non Placeholder present)
        {
            int count = 0;
            for (SearchResponseModel model : items) {
                if (!model.isPlaceholder) {
                    count++;
                }
            }
            return count;
        }

        private boolean hasPlaceholder() {
            for (SearchResponseModel model : items) {
                if (model.isPlaceholder) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for the first two rows when both are placeholders; bind then hides both arrows on
         * those rows.
         */
        private boolean areLeadingPlaceholders(int position) {
            return (position == 0 || position == 1) &&
                    items.get(0).isPlaceholder && items.get(1).isPlaceholder;
        }

        /**
         * True when any row before position is a placeholder.
         */
        private boolean hasPlaceholderBefore(int position) {
            for (int i = 0; i < items.size(); i++) {
                if (i != items.size() - 1 && items.get(i).isPlaceholder && i < position) {
                    return true;
                }
            }
            return false;
        }

        private void clearMoveState() {
            moveFrom = -1;
            moveTo = -1;
        }

        private void swapItems(int fromPosition, int toPosition) {
            Collections.swap(items, fromPosition, toPosition);
        }

        /**
         * Records the pair, calls the listener before and after swapping the two entries, then
         * rebinds all rows so bind can animate the icons of the swapped pair. Example: tapping
         * down on row 1 swaps rows 1 and 2.
         */
        private void moveItem(int fromPosition, int toPosition) {
            moveFrom = fromPosition;

            moveTo = toPosition;


            listener.onMoveStart(fromPosition, toPosition); //user instructed to swap

            swapItems(fromPosition, toPosition);

            listener.onMoveEnd(fromPosition, toPosition);   //swap operation done - values updated in list from adapter

            notifyDataSetChanged();    //update all the views
        }

        /**
         * Text choice: the name alone when nameOnly is set and a name exists; the address alone
         * when the name is empty; otherwise "name, address".
         */
        public void bind(int position) {
            SearchResponseModel model = items.get(position);

            if (model.nameOnly && !TextUtils.isEmpty(model.name))
                nameText.setText(model.name);
            else if (TextUtils.isEmpty(model.name))
                nameText.setText(model.address);
            else {
                String nameText = model.name + ", " + model.address;
                this.nameText.setText(nameText);
            }

            // A recycled holder may still carry the scale animation from an earlier bind. The tag
            // is cleared first, so that animation's end listener sees a different tag and skips
            // setting its image; end() then jumps it to its final state.
            Object runningIconAnim = actionIcon.getTag(ViewIds.actionIcon);
            actionIcon.setTag(ViewIds.actionIcon, null);
            if (runningIconAnim instanceof Animator) {
                ((Animator) runningIconAnim).end();
            }

            // Placeholders never accept icon clicks and use the placeholder text color. If a
            // placeholder was part of the recorded swap, its icon shrinks first and then switches
            // to the inactive image.
            if (model.isPlaceholder) {
                if (moveFrom != -1 && moveTo != -1 && (position == moveFrom || position == moveTo)) {
                    animateIconChange(actionIcon, DrawableRes.iconInactive, false);
                    actionIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    actionIcon.setImageResource(DrawableRes.iconInactive);
                    actionIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                actionIcon.setOnClickListener(null);
                nameText.setTextColor(nameText.getContext().getResources().getColor(ColorRes.placeholderText));
            } else {
                // With only one real stop left, its icon is inactive and cannot be clicked, so
                // that stop cannot be deleted.
                if (countNonPlaceholders() == 1) {
                    actionIcon.setImageResource(DrawableRes.iconInactive);
                    actionIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    actionIcon.setOnClickListener(null);
                } else {
                    if (moveFrom != -1 && moveTo != -1 && (position == moveFrom || position == moveTo)) {
                        // A swap that involves a placeholder turns this row from a placeholder
                        // into a stop, so only then does the icon grow from 0.2 scale and become
                        // the remove image when the animation ends; a swap between two stops sets
                        // the image directly.
                        if (items.get(moveTo).isPlaceholder || items.get(moveFrom).isPlaceholder) {
                            animateIconChange(actionIcon, DrawableRes.iconRemove, true);
                            actionIcon.setContentDescription(actionIcon.getContext().getString(DalteTiaStrings.removeStop));
                        } else {
                            actionIcon.setImageResource(DrawableRes.iconRemove);
                            actionIcon.setContentDescription(actionIcon.getContext().getString(DalteTiaStrings.removeStop));
                        }
                    } else {
                        actionIcon.setImageResource(DrawableRes.iconRemove);
                        actionIcon.setContentDescription(actionIcon.getContext().getString(DalteTiaStrings.removeStop));
                    }
                    // The listener is set again here because an earlier bind of this recycled
                    // holder, as a placeholder or the only stop, may have cleared it.
                    actionIcon.setOnClickListener(this);
                }
                nameText.setTextColor(nameText.getContext().getResources().getColor(ColorRes.stopText));

            }

            // The up arrow is hidden on the first row and the down arrow on the last, since there
            // is no row to swap with; both are hidden when the first two rows are placeholders.
            if (position == 0 || areLeadingPlaceholders(position)) {
                lineAbove.setVisibility(View.GONE);
            } else {
                lineAbove.setVisibility(View.VISIBLE);
            }

            if (position == (items.size() - 1) || areLeadingPlaceholders(position)) {
                lineBelow.setVisibility(View.GONE);
            } else {
                lineBelow.setVisibility(View.VISIBLE);
            }

            // Example with [A, B, placeholder]: A shows both connectors, B shows only the top one,
            // and the placeholder shows none.
            if (model.isPlaceholder || hasPlaceholderBefore(position)) {
                connectorTop.setVisibility(View.INVISIBLE);   //no connectors for placeholders and stops after a placeholder
                connectorBottom.setVisibility(View.INVISIBLE);
            } else if (position == items.size() - 1 && !model.isPlaceholder || (position != items.size() - 1) && items.get(position + 1).isPlaceholder) {
                connectorTop.setVisibility(View.VISIBLE);   //last stop or stop followed by a placeholder (top visible only)
                connectorBottom.setVisibility(View.INVISIBLE);
            } else {
                connectorTop.setVisibility(View.VISIBLE);   //otherwise top and bottom visible
                connectorBottom.setVisibility(View.VISIBLE);
            }

            // The divider is hidden under the last row only.
            bottomDivider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            int viewId = view.getId();

            if (viewId == ViewIds.moveDown) {
                moveItem(position, position + 1);
            } else if (viewId == ViewIds.moveUp) {
                // Both arrows pass the lower index first, so up on row 3 and down on row 2 make
                // the same swap.
                moveItem(position - 1, position);
            } else if (viewId == ViewIds.actionIcon) {   // if the cross icon(remove) pressed
                // A removal discards the recorded swap, so the next bind does not animate any
                // icon.
                clearMoveState();

                items.remove(position);
                // A placeholder is appended unless at least two items remain and one of them is a
                // placeholder. Example: removing B from [A, B, placeholder] leaves [A,
                // placeholder] and adds nothing, while removing B from [A, B, C] leaves [A, C] and
                // appends a placeholder.
                if (!(items.size() >= 2 && hasPlaceholder())) {
                    items.add(createAddStopItem());
                }

                notifyDataSetChanged();

                // The listener gets the removed position after the list has changed and a rebind
                // has been requested.
                listener.onItemDeleted(position);
            } else if (viewId == ViewIds.nameText) {
                // Tapping the text clears the recorded swap and passes this row's position to
                // onAddStopClicked.
                clearMoveState();
                listener.onAddStopClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Builds a placeholder row that sets only the address and the isPlaceholder flag, so bind
     * shows the address in the placeholder color.
     */
    private SearchResponseModel createAddStopItem() {
        SearchResponseModel model = new SearchResponseModel();
        model.address = "Add a stop";
        model.isPlaceholder = true;
        return model;
    }

    /**
     * Scales the icon about its center over 150 ms, from 1 down to 0.2 when appear is false or
     * from 0.2 up to 1 when it is true. The AnimatorSet is stored in the view's tag so a later
     * bind can end it. When the set ends, the listener restores scale 1, re-enables the view that
     * was disabled during the run, and sets resId only if the tag still points to this set.
     */
    private void animateIconChange(final ImageView imageView, final int resId, final boolean appear) {
        List<Animator> animators = new ArrayList<>();
        final AnimatorSet animatorSet = new AnimatorSet();

        animators.clear();

        imageView.setPivotY(imageView.getHeight() / 2);
        imageView.setPivotX(imageView.getWidth() / 2);
        if (appear) {
            animators.add(createScaleAnimator(imageView, "scaleX", 0.2f, 1f, 0, 150));
            animators.add(createScaleAnimator(imageView, "scaleY", 0.2f, 1f, 0, 150));
        } else {
            animators.add(createScaleAnimator(imageView, "scaleX", 1f, 0.2f, 0, 150));
            animators.add(createScaleAnimator(imageView, "scaleY", 1f, 0.2f, 0, 150));
        }

        animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
                imageView.setEnabled(true);
                if (imageView.getTag(ViewIds.actionIcon) == animatorSet) {
                    imageView.setImageResource(resId);
                }
                animatorSet.removeAllListeners();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animatorSet.removeAllListeners();
            }
        });
        imageView.setTag(ViewIds.actionIcon, animatorSet);
        animatorSet.start();
    }

    /**
     * Builds a two-keyframe ObjectAnimator on the named float property, scaleX or scaleY here,
     * with the given start delay and duration.
     */
    protected ObjectAnimator createScaleAnimator(View iv, String doorAnim, float inputParameters,
                                                 float outputParameter, long startOffSet, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(iv, doorAnim, new float[]{inputParameters,
                outputParameter});
        anim.setDuration(duration);
        anim.setStartDelay(startOffSet);
        return anim;
    }
}
