/*
 * Binds a list of ContactItem entries to rows, inflating a separate footer layout for items whose
 * addButton flag is set. It keeps the most recently created footer holder, so
 * setSeparatorVisibility and setAddEnabled can update a footer already on screen. It also stores
 * those values so a footer created later starts with them. Clicks from every row go to the single
 * ItemClickListener given at construction.
 */
package yoda.rearch.emergencycontact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

/**
 * The footer is an ordinary item with addButton set. 490 only has to differ from the default
 * view type 0.
 */
public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactViewHolder> {
    private static final int TYPE_ADD_EC_FOOTER = 490;
    /**
     * Only the last footer holder created is tracked; earlier footer holders keep the state they
     * were given.
     */
    private EmergencyContactViewHolder footerHolder;
    private ItemClickListener listener;
    private ArrayList<ContactItem> items;
    private boolean addEnabled = true;
    private int separatorVisibility = View.VISIBLE;
    private String addText;

    public EmergencyContactAdapter(String addText,ItemClickListener listener){
        this.listener = listener;
        this.addText = addText;
    }


    public interface ItemClickListener{
        void onItemClick(ContactItem item, int position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, shows no rows.
        return items !=null? items.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        ContactItem contactItem = null;
        if(items != null) {
            contactItem = items.get(position);
        }
        // A null entry at a position also falls back to the default view type.
        return contactItem != null && contactItem.addButton ? TYPE_ADD_EC_FOOTER : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(EmergencyContactViewHolder holder, int position) {
        if(items != null){
            // Every row gets the same addText, but only footer rows use it.
            holder.bind(items.get(position),listener,addText);
        }
    }

    @Override
    public EmergencyContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(TYPE_ADD_EC_FOOTER == viewType){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ec_contact_list_item_footer, parent, false);
            footerHolder = new EmergencyContactViewHolder(v);
            footerHolder.setSeparatorVisibility(separatorVisibility);
            footerHolder.setAddEnabled(addEnabled);
            return footerHolder;
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ec_contact_list_item, parent, false);
            return new EmergencyContactViewHolder(v);
        }
    }

    public void setItems(ArrayList<ContactItem> items){
        this.items = items;
        // Redraws the whole list; the list is kept as given, so later changes to it appear only
        // after another notify.
        notifyDataSetChanged();
    }

    public void setSeparatorVisibility(int visibility){
        this.separatorVisibility = visibility;
        if(footerHolder != null){
            footerHolder.setSeparatorVisibility(separatorVisibility);
        }
    }
    public void setAddEnabled(boolean addEnabled){
        this.addEnabled = addEnabled;
        if(footerHolder != null){
            footerHolder.setAddEnabled(addEnabled);
        }
    }
}
