/*
 * Lists recent contacts beneath a fixed header row, so adapter position 0 is the header and
 * position n shows item n-1. Binding picks the thumbnail by the contact's thumbnail uri: a null
 * uri hides the image, one starting with "http" loads it with Glide, "1" draws a letter avatar
 * from the name's first character via Utils.R, and "2" shows a drawable resource. Tapping a
 * contact row maps the position back to the item, tags a "number entered" event and hands the
 * contact's details to the optional selection listener. Items are held in a raw List and cast to
 * TimedContactDetails when bound or clicked.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recycler view adapter for a list of contacts
 */

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Listener interface to receive selection events
     */
    public interface ContactSelectionListener {

        /**
         * Called when the currently selected contact changes
         * @param uri The uri of the thumbnail image for the contact
         * @param name The name of the contact, or empty
         * @param number The contact number's
         * @param operatorId The operator Id of the contact's mobile number
         */
        void onContactSelected(String uri, String name, String number, String operatorId);
    }

    /**
     * Creates an instance of this class
     * @param context Context to create more views
     * @param items List of data items to load into the adapter
     * @param header The header to display in the first position
     * @param listener A listener to receive selection events
     */
    public ContactsAdapter(Context context, List items, String header, ContactSelectionListener listener) {
        // Fields are set before the null check, but a null items, context or header still aborts
        // construction with IllegalArgumentException; only the listener may be null.
        this.items = items;
        this.context = context;
        this.headerText = header;
        if (items == null || context == null || header == null) {
            throw new IllegalArgumentException("Other than listener, none other parameters can be null");
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // Padding and avatar size are converted from dp to pixels; for example a density of 2.0
        // gives leftPadding 80 and avatarSize 40 pixels.
        float density = this.context.getResources().getDisplayMetrics().density;
        leftPadding = density * 40;
        avatarSize = density * 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and only occurs at position 0; every other position is type 1, a
        // contact row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; for example three contacts give a count of 4.
        return items != null ? items.size() + 1 : 0;
    }

    /**
     * Replaces the contents of the existing list in place, so the list passed to the constructor
     * is changed too. Observers are not notified here, so callers must call a notify method
     * afterwards; a null newItems makes addAll throw.
     */
    public void setItems(List newItems) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            TextView header = headerHolder.headerView;
            header.setTypeface(header.getTypeface(), Typeface.BOLD);
            header.setText(headerText);
        } else if (getItemViewType(position) == 1) {
            // Subtracts one to skip the header; for example position 1 binds items.get(0).
            Object object = items.get(position - 1);
            if (object == null) {
                return;
            }
            TimedContactDetails contact = (TimedContactDetails) object;
            String uri = contact.mThumbnailUri;
            ContactViewHolder cvh = (ContactViewHolder) holder;
            String name = contact.mContactName;
            String number = contact.mContactNumber;
            int imageId = contact.mThumbnailImageResId;
            String time = contact.mTimeString;
            if (uri == null) {
                cvh.thumbnailView.setVisibility(View.INVISIBLE);
            } else if (uri.startsWith("http")) {
                cvh.thumbnailView.setVisibility(View.VISIBLE);
                Glide.with(cvh.thumbnailView).load(uri)
                        .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(context,
                                imageId > 0 ? imageId : R.drawable.ic_contact_placeholder)))
                        .into(cvh.thumbnailView);
            } else if ("1".equals(uri)) {
                cvh.thumbnailView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(name)) {
                    // The first character of the name and the two pixel sizes from the constructor
                    // are passed to Utils.R, whose bitmap becomes the thumbnail.
                    BitmapDrawable d = Utils.R(context, name.charAt(0), leftPadding, avatarSize);
                    cvh.thumbnailView.setImageBitmap(d.getBitmap());
                } else {
                    cvh.thumbnailView.setVisibility(View.VISIBLE);
                    cvh.thumbnailView.setImageResource(imageId > 0 ? imageId : R.drawable.ic_contact_placeholder);
                }
            } else if ("2".equals(uri)) {
                cvh.thumbnailView.setVisibility(View.VISIBLE);
                cvh.thumbnailView.setImageResource(imageId > 0 ? imageId : R.drawable.ic_contact_placeholder);
            } else {
                cvh.thumbnailView.setVisibility(View.VISIBLE);
            }
            // Now set the name and number
            if (TextUtils.isEmpty(name)) {
                cvh.numberView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(number)) {
                    cvh.nameView.setText(R.string.no_contact_details);
                } else {
                    cvh.nameView.setText(number);
                }
            } else {
                cvh.nameView.setText(name);
                if (TextUtils.isEmpty(number)) {
                    cvh.numberView.setVisibility(View.GONE);
                } else {
                    cvh.numberView.setVisibility(View.VISIBLE);
                    cvh.numberView.setText(number);
                }
            }
            // Set time
            if (time != null) {
                cvh.timeView.setText(time);
                cvh.timeView.setVisibility(View.VISIBLE);
            } else {
                cvh.timeView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            return new HeaderViewHolder(null);
        }
        // View types match getItemViewType: 0 inflates the header layout and 1 the contact row;
        // any other type throws.
        if (viewType == 0) {
            View header = inflater.inflate(R.layout.icom_om_request_contact_header_item, parent, false);
            return new HeaderViewHolder(header);
        } else if (viewType == 1) {
            View vv = inflater.inflate(R.layout.icom_om_contact_item, parent, false);
            return new ContactViewHolder(vv);
        } else {
            throw new RuntimeException("there is no matching view type: " + viewType);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.iom_tv_contact_header);
        }
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ContactViewHolder(View vv) {
            super(vv);
            thumbnailView = (ImageView) vv.findViewById(R.id.iom_iv_contact_image);
            nameView = (TextView) vv.findViewById(R.id.iom_tv_contact_name);
            numberView = (TextView) vv.findViewById(R.id.iom_tv_contact_number);
            timeView = (TextView) vv.findViewById(R.id.iom_tv_contact_header);
            vv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Converts the adapter position back to an item index by removing the header; the
            // bounds check also rejects NO_POSITION, which becomes -2.
            int pos = getAdapterPosition() - 1;
            if (pos >= 0 && pos < items.size()) {
                Object object = items.get(pos);
                if (object == null) {
                    return;
                }
                TimedContactDetails contact = (TimedContactDetails) items.get(pos);
                if (contact != null) {
                    Map<String, String> tagMap = new HashMap<>();
                    tagMap.put("source", "selected from recents");
                    // The event is tagged on every contact tap, before and regardless of whether a
                    // listener is set.
                    OMSessionInfo.getInstance().tagEvent("number entered", tagMap);
                    if (listener != null) {
                        listener.onContactSelected(contact.mThumbnailUri,
                                contact.mContactName, contact.mContactNumber, contact.mOperatorId);
                    }
                }
            }
        }

        ImageView thumbnailView;
        TextView nameView, numberView, timeView;
    }

    /**
     * Pixel sizes computed once in the constructor from the screen density and passed to Utils.R
     * for letter avatars.
     */
    private float leftPadding, avatarSize;
    private Context context;
    private LayoutInflater inflater;
    private List items;
    private String headerText;
    private ContactSelectionListener listener;
}
