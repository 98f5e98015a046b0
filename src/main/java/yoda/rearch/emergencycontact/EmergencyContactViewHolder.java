/*
 * Holds the views of either a contact row or the add footer and fills them in bind. bind picks its
 * branch by whether the inflated layout contains the add_ec_contact view, so one class serves both
 * layouts. Clicks report the item and the holder's adapter position at click time to the adapter's
 * listener.
 */
package yoda.rearch.emergencycontact;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.ui.widgets.LetterTileDrawable;
import com.razorpay.R;

public class EmergencyContactViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;
    private final AppCompatTextView titleText;
    private final AppCompatTextView subtitleText;
    private final ImageView leftImage;
    private final AppCompatTextView addText;
    /**
     * Null in layouts without a separator, in which case setSeparatorVisibility does nothing.
     */
    private final View separator;

    public EmergencyContactViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // This id is looked up in the imported com.razorpay.R, while the other ids use
        // com.lorvinor.customer.R.
        this.titleText = itemView.findViewById(R.id.title);
        this.subtitleText = itemView.findViewById(com.lorvinor.customer.R.id.sub_title);
        this.leftImage = itemView.findViewById(com.lorvinor.customer.R.id.left_image);
        this.addText = itemView.findViewById(com.lorvinor.customer.R.id.add_ec_contact);
        separator = itemView.findViewById(com.lorvinor.customer.R.id.ec_separator);
    }

    private void onAddClick(EmergencyContactAdapter.ItemClickListener listener, ContactItem item, View v){
        // getAdapterPosition is read at click time, so it reflects moves since bind; it can be
        // RecyclerView.NO_POSITION while the holder is being removed.
        listener.onItemClick(item, getAdapterPosition());
    }

    private void onItemClick(EmergencyContactAdapter.ItemClickListener listener, ContactItem item, View v){
        listener.onItemClick(item, getAdapterPosition());
    }

    public void bind(ContactItem item, EmergencyContactAdapter.ItemClickListener listener, String addText) {
        // A non-null addText marks the footer layout, which ignores the item's fields and shows
        // the adapter's text.
        if(this.addText != null){
            this.addText.setText(addText);
            this.addText.setOnClickListener((View v) ->onAddClick(listener,item,v));
        }else {
            Context context = titleText.getContext();
            titleText.setText(item.name);
            // A new tile is built on each bind, lettered from the name and coloured from colorKey.
            LetterTileDrawable letterTileDrawable = new LetterTileDrawable(context.getResources());
            letterTileDrawable.setCircle(true);
            letterTileDrawable.setLetterAndColor(item.name, item.colorKey);
            leftImage.setImageDrawable(letterTileDrawable);
            // The subtitle string is chosen by the item's sharing flag.
            if (item.sharing) {
                subtitleText.setText(context.getString(com.lorvinor.customer.R.string.ec_sharing));
            } else {
                subtitleText.setText(context.getString(com.lorvinor.customer.R.string.ec_not_sharing));
            }
            itemView.setOnClickListener((View v) ->onItemClick(listener,item,v));
        }
    }

    public void setSeparatorVisibility(int visibility) {
        if(separator != null) {
            separator.setVisibility(visibility);
        }
    }

    public void setAddEnabled(boolean enabled){
        if(addText != null){
            // A disabled footer stays visible at half opacity.
            if(enabled){
                addText.setEnabled(true);
                addText.setAlpha(1f);
            }else {
                addText.setEnabled(false);
                addText.setAlpha(.5f);
            }
        }

    }
}
