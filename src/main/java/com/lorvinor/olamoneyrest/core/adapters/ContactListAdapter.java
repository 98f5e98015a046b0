/*
 * Shows contacts as a flat list in which each group is preceded by a header entry whose type field
 * is 1 and whose name is the group title. setContacts and setContactsWithSelf rebuild the shared
 * contacts list in place and notify the view. getItemViewType maps header entries to view type 0
 * and everything else to 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it, using bindContact for contact rows. A click on a contact row reads the same list by
 * adapter position and passes the entry's fields to the optional ContactSelectionListener.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.BeneficiaryContactDetail;
import com.lorvinor.olamoneyrest.models.ContactDetails;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that lists contacts under header rows.
 */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ContactSelectionListener {
        /**
         * isTimedContact is true only for TimedContactDetails rows, which also pass their
         * mOperatorId. Other rows pass an empty operator id. beneficiaryId is the entry's
         * mBeneficiaryId for BeneficiaryContactDetail and 0 otherwise.
         */
        void onContactSelected(String thumbnailUri, String name, String number, boolean isTimedContact, @NonNull String operatorId, long beneficiaryId);
    }

    /**
     * Holds header entries and contact entries mixed together. It is final and refilled in place,
     * so getItemCount, binding and click handling all read the current data.
     */
    private final List contacts;

    private final Context context;
    private LayoutInflater inflater;
    private ContactSelectionListener listener;
    /**
     * Pixel sizes for initial-letter drawables and thumbnails, taken from screen density. For
     * example, density 2.0 gives an iconSize of 80 and an iconPadding of 40.
     */
    private float iconSize;
    private float iconPadding;
    /**
     * Title of the header placed before the list in setContacts, and before the second group in
     * setContactsWithSelf.
     */
    private final String selfName;

    public ContactListAdapter(Context context, List list, Class type, String selfName, ContactSelectionListener listener) {
        if (list == null) {
            list = new ArrayList();
        }
        this.contacts = new ArrayList<>();
        this.context = context;
        this.selfName = selfName;
        // The list is filled before context and selfName are checked, so notifyDataSetChanged runs
        // first, but a null in either still ends in IllegalArgumentException.
        setContacts(list,type);
        if (context == null || selfName == null) {
            throw new IllegalArgumentException("Other than listener, none other parameters can be null");
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        final float scale = context.getResources().getDisplayMetrics().density;
        iconSize = 40.0F * scale;
        this.iconPadding = 20.0F * scale;
    }

    /**
     * The thumbnailUri value picks the image source. Null hides the image. A value starting with
     * "http" is loaded by Glide with the default icon as placeholder. "1" draws the name's first
     * letter, "2" shows the default icon, and any other value is loaded with
     * Utils.loadContactThumbnail, falling back to the initial and then to the default icon.
     * Because rows are recycled, every branch sets visibility itself.
     */
    private void bindContact(String thumbnailUri, CharSequence name, CharSequence number, String time, int defaultImageResId, ContactViewHolder vh) {
        if (thumbnailUri == null) {
            // INVISIBLE keeps the image's space in the row, so text stays aligned with rows that
            // show an icon.
            vh.thumbnailView.setVisibility(View.INVISIBLE);
        } else if (thumbnailUri.startsWith("http")) {
            vh.thumbnailView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(thumbnailUri)
                    .apply(RequestOptions.placeholderOf(defaultImageResId))
                    .into(vh.thumbnailView);
        } else if("1".equals(thumbnailUri)) {
            vh.thumbnailView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                vh.thumbnailView.setImageDrawable(Utils.createInitialDrawable(context, name.charAt(0), iconSize, iconPadding));
            } else {
                showDefaultIcon(vh,defaultImageResId);
            }
        } else if ("2".equals(thumbnailUri)) {
            showDefaultIcon(vh,defaultImageResId);
        } else {
            vh.thumbnailView.setVisibility(View.VISIBLE);
            Bitmap thumbnailBitmap = Utils.loadContactThumbnail(context, thumbnailUri, iconSize);
            if (thumbnailBitmap != null) {
                vh.thumbnailView.setImageBitmap(thumbnailBitmap);
            } else if (!TextUtils.isEmpty(name)) {
                vh.thumbnailView.setImageDrawable(Utils.createInitialDrawable(context, name.charAt(0), iconSize, iconPadding));
            } else {
                showDefaultIcon(vh,defaultImageResId);
            }
        }


        // With no name, the number moves into the name view and the number view is hidden. With
        // neither a name nor a number, the contactNameMissing string is shown. With a name, the
        // number view appears only if the number is non-empty.
        if (TextUtils.isEmpty(name)) {
            //Show number only, like mobile number not in contacts
            vh.numberView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(number)) {
                vh.nameView.setText(StringIds.contactNameMissing);
            } else {
                vh.nameView.setText(number);
            }
        } else {
            vh.nameView.setText(name);
            //Name shown , number would be shown optionally
            if (TextUtils.isEmpty(number)) {
                vh.numberView.setVisibility(View.GONE);
            } else {
                vh.numberView.setVisibility(View.VISIBLE);
                vh.numberView.setText(number);
            }
        }

        // Only TimedContactDetails rows pass a time. ContactDetails rows pass null, so their time
        // view is hidden.
        if (time != null) {
            vh.timeView.setText(time);
            vh.timeView.setVisibility(View.VISIBLE);
        } else {
            vh.timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to ResourceIdTable.defaultContactIcon when the given id fails
     * Utils.isValidResource, for example when a TimedContactDetails has no usable
     * mThumbnailImageResId.
     */
    private void showDefaultIcon(ContactViewHolder vh, int defaultImageResId) {
        vh.thumbnailView.setVisibility(View.VISIBLE);
        if(Utils.isValidResource(defaultImageResId)){
            vh.thumbnailView.setImageDrawable(ContextCompat.getDrawable(context,defaultImageResId));
        }else {
            vh.thumbnailView.setImageResource(ResourceIdTable.defaultContactIcon);
        }
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries whose type is 1 become header rows (view type 0). Every other entry, including
        // null or an object of another class, becomes a contact row (view type 1).
        Object object = contacts.get(position);
        if (object instanceof TimedContactDetails) {
            int type = ((TimedContactDetails) object).type;
            return (type != 1 ? 1 : 0);
        }else if(object instanceof ContactDetails){
            int type = ((ContactDetails) object).type;
            return (type != 1 ? 1 : 0);
        }
        return 1;
    }

    /**
     * Builds two groups. The self group comes first, under an mContactName header, and the other
     * contacts follow under a selfName header. For example, one self entry and three contacts give
     * six rows: header, 1 entry, header, 3 entries. An empty group adds neither a header nor
     * entries. A class other than the two known ones adds its entries without a header. In this
     * method, contacts means the parameter; the adapter's list is this.contacts.
     */
    public void setContactsWithSelf(String mContactName, @NonNull List contactListOfSelf, Class clazzOfSelf, @NonNull List contacts, Class clazz) {
        this.contacts.clear();

        // Add SELF Header
        if (!contactListOfSelf.isEmpty()) {
            if (clazzOfSelf  == TimedContactDetails.class) {
                TimedContactDetails td = new TimedContactDetails();
                td.mContactName = mContactName;
                td.type = 1;
                this.contacts.add(td);
            }else if(clazzOfSelf == ContactDetails.class){
                // The header entry carries the title that onBindViewHolder reads from
                // mContactName.
                ContactDetails td = ContactDetails.newInstance(0,null,mContactName,null,null);
                td.type = 1;
                this.contacts.add(td);
            }
            this.contacts.addAll(contactListOfSelf);
        }

        if (!contacts.isEmpty()) {
            if (clazz  == TimedContactDetails.class) {
                TimedContactDetails td = new TimedContactDetails();
                td.mContactName = selfName;
                td.type = 1;
                this.contacts.add(td);
            }else if(clazz == ContactDetails.class){
                ContactDetails td = ContactDetails.newInstance(0,null,selfName,null,null);
                td.type = 1;
                this.contacts.add(td);
            }
            this.contacts.addAll(contacts);
        }

        // The whole list was replaced, so a full refresh is needed rather than item-level
        // notifications.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder type was chosen by getItemViewType for this same position, so a header entry
        // always arrives here with a HeaderViewHolder. Null entries are left unbound.
        Object object = contacts.get(position);
        if(object == null){
            return;
        }
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            final TextView textView = vh.titleView;
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            if(object instanceof ContactDetails){
                textView.setText(((ContactDetails)object).mContactName.toString());
            }else if(object instanceof TimedContactDetails){
                textView.setText(((TimedContactDetails)object).mContactName);
            }
        } else if (viewHolder instanceof ContactViewHolder) {
            ContactViewHolder vh = (ContactViewHolder) viewHolder;
            if(object instanceof ContactDetails) {
                ContactDetails contacts = (ContactDetails) object;
                // ContactDetails rows have no time and always use the fixed default icon.
                // TimedContactDetails rows pass their own time string and icon id.
                bindContact(contacts.mThumbnailUri, contacts.mContactName, contacts.mContactNumber, null, ResourceIdTable.defaultContactIcon, vh);
            }else if(object instanceof TimedContactDetails){
                TimedContactDetails timedContactDetails = (TimedContactDetails) object;
                bindContact(timedContactDetails.mThumbnailUri, timedContactDetails.mContactName, timedContactDetails.mContactNumber, timedContactDetails.mTimeString,timedContactDetails.mThumbnailImageResId, vh);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so the exception is reached only if that mapping
        // changes without this method changing too.
        if (viewType == 0) {
            View v = inflater.inflate(LayoutIds.contactHeaderItem, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(LayoutIds.contactItem, parent, false);
            return new ContactViewHolder(v);
        }
        throw new RuntimeException("there is no matching view type: " + viewType);
    }

    /**
     * Header rows have no click listener, so headers never reach ContactSelectionListener.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.labelText);
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView nameView;
        private final TextView numberView;
        private final TextView timeView;
        private final ImageView thumbnailView;

        private ContactViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(ViewIds.contactThumbnail);
            nameView = (TextView) itemView.findViewById(ViewIds.contactName);
            numberView = (TextView) itemView.findViewById(ViewIds.contactNumber);
            // In the contact item layout, the time text uses the same labelText id as the header
            // title.
            timeView = (TextView) itemView.findViewById(ViewIds.labelText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The event is tagged on every click, before the position and listener checks.
            OMSessionInfo.getInstance().tagEvent("contact click event");
            int pos = getAdapterPosition();
            // getAdapterPosition returns -1 while the adapter is changing, and the list may have
            // been rebuilt since this row was bound. Both cases are dropped.
            if (pos < 0 || pos >= contacts.size() || contacts.get(pos) == null) {
                return;
            }
            // The listener is optional
            if (listener == null) {
                return;
            }
            // BeneficiaryContactDetail is tested before ContactDetails, so an entry matching both
            // takes this branch and passes its beneficiary id.
            if(contacts.get(pos) instanceof BeneficiaryContactDetail){
                BeneficiaryContactDetail contact = (BeneficiaryContactDetail)contacts.get(pos);
                // Empty names and numbers reach the listener as null rather than as empty strings.
                listener.onContactSelected(contact.mThumbnailUri, TextUtils.isEmpty(contact.mContactName) ? null : contact.mContactName.toString(),
                        TextUtils.isEmpty(contact.mContactNumber) ? null : contact.mContactNumber.toString(), false, "",contact.mBeneficiaryId);
            }else if(contacts.get(pos) instanceof ContactDetails){
                ContactDetails contact = (ContactDetails)contacts.get(pos);
                listener.onContactSelected(contact.mThumbnailUri, TextUtils.isEmpty(contact.mContactName) ? null : contact.mContactName.toString(),
                        TextUtils.isEmpty(contact.mContactNumber) ? null : contact.mContactNumber.toString(), false, "",0);
            } else if (contacts.get(pos) instanceof TimedContactDetails) {
                TimedContactDetails contact = (TimedContactDetails) contacts.get(pos);
                if (contact != null) {
                    listener.onContactSelected(contact.mThumbnailUri, contact.mContactName, contact.mContactNumber, true, contact.mOperatorId, 0);
                }
            }
        }
    }

    /**
     * Puts the whole list under one selfName header, so two entries give three rows. An empty list
     * leaves the adapter empty with no header. The list must not be null; the constructor replaces
     * a null list before calling this method.
     */
    public void setContacts(List list, Class type) {
        this.contacts.clear();

        // Add SELF Header
        if (!list.isEmpty()) {
            if (type  == TimedContactDetails.class) {
                TimedContactDetails td = new TimedContactDetails();
                td.mContactName = selfName;
                td.type = 1;
                this.contacts.add(td);
            }else if(type == ContactDetails.class){
                ContactDetails td = ContactDetails.newInstance(0,null,selfName,null,null);
                td.type = 1;
                this.contacts.add(td);
            }
            this.contacts.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes the view. The next setContacts or setContactsWithSelf call
     * refills it.
     */
    public void clear(){
        this.contacts.clear();
        notifyDataSetChanged();
    }
}
