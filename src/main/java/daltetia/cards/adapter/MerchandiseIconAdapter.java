/*
 * Fills item views with a title and an icon for each FeaturesModel entry, loading the icon through
 * Glide. setData replaces the base path, the items and the fixedWidth flag together, then notifies
 * the adapter so every row is rebound. In fixed-width mode, bind sizes each row from the display
 * width so that up to three items share the screen. Otherwise rows keep the width given by their
 * layout.
 */
package daltetia.cards.adapter;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.model.FeaturesModel;
import daltetia.utils.Utils;

import java.util.ArrayList;

public class MerchandiseIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FeaturesModel> items;
    private String basePath;
    private boolean fixedWidth;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.merchandiseIconItem, parent, false);
        return new ItemViewHolder(view);
    }


    public void setData(String basePath, ArrayList<FeaturesModel> items, boolean fixedWidth) {
        this.items = items;
        this.basePath = basePath;
        this.fixedWidth = fixedWidth;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        AppCompatImageView iconView;
        AppCompatTextView titleView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(ViewIds.merchandiseIcon);
            titleView = itemView.findViewById(ViewIds.merchandiseTitle);
        }

        public void bind(int position) {
            // This is the whole system display width in pixels, not the RecyclerView's own width.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;

            // Nothing is bound unless this check on items passes. The division by items.size()
            // below also relies on it.
            if (Utils.isNonEmptyList(items)) {
                if (fixedWidth) {
                    int parentWidth = width - Utils.dpToPx(titleView
                            .getContext(), 40);

                    // Example: with 960 px left after the 40 dp subtraction, four or more items
                    // each get 320 px minus 20 dp, so the row scrolls. Two items each get 480 px
                    // and fill the width exactly.
                    parentWidth = items.size() > 3 ?
                            ((parentWidth / 3) -
                                    Utils.dpToPx(titleView.getContext(), 20))
                            : (parentWidth / items.size());

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = parentWidth;
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    rootView.setLayoutParams(layoutParams);

                }
                titleView.setText(items.get(position).title);

                // In fixed-width mode the icon is used as is, otherwise it is resolved against the base path.
                final String path = (fixedWidth && Utils.isNonEmptyString(items.get(position).iconUrl)) ? items.get(position).iconUrl :
                        (Utils.isNonEmptyString(basePath) && Utils.isNonEmptyString(items.get(position).iconUrl)) ? basePath + "/" + items.get(position).iconUrl : null;


                // The placeholder and the error drawable are the same image, so a null path or a
                // failed load shows the same image as a load still in progress.
                RequestOptions requestOptions = new RequestOptions().
                        placeholder(DrawableRes.placeholderImage).error(DrawableRes.placeholderImage);

                Glide.with(iconView).load(path)
                        .apply(requestOptions)
                        .into(iconView);
            }
        }
    }
}
