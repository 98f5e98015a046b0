/*
 * Rows are built in code: each holder is a LinearLayout with two TextViews, side by side for the
 * personal/corporate row and stacked for the others. The setters only store state, and binding
 * reads it. Taps go out through send, which reaches the listener only while the weak reference
 * still holds it. Tapping a contact moves the selection itself and rebinds the old and new rows
 * before reporting, so the highlight updates without help from the caller.
 */
package yoda.bfse;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.ProfileItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import yoda.bfse.model.BFSEPanelTexts;

/**
 * The rows of the book-for-someone-else sheet: first the personal/corporate choice (with the
 * corporate ride reason once one is given), then the contacts the ride can be booked for, and, for
 * a category that offers booking for someone else, a last row to pick another contact. Adapter
 * position p of a contact is list index p - 1; the selected position is an adapter position, -1
 * for none. Taps go to the ProfileActionListener: type 0 with the corporate choice (Boolean), type 1
 * with the list index of the contact (Integer), type 2 to pick a contact (Boolean: the user already
 * has contacts in the list).
 */
public class BfseProfileAdapter extends RecyclerView.Adapter<BfseProfileAdapter.RowHolder> {

    public interface ProfileActionListener {
        void onProfileAction(int type, Object object);

        void onCorpReasonsSelected(String reason, String comment, String expenseCode);
    }

    private static final int TYPE_PROFILE = 0;
    private static final int TYPE_CONTACT = 1;
    private static final int TYPE_PICK_CONTACT = 2;

    private final Activity activity;
    private final boolean bfseValidCategory;
    private final WeakReference<ProfileActionListener> listenerRef;
    private final List<ProfileItem> profiles = new ArrayList<>();
    private boolean corporateSelected;
    private String corpReason;
    private String corpComment;
    private boolean fromConfirm;
    private BFSEPanelTexts panelTexts;
    /**
     * An adapter position, not a list index; -1 leaves every contact unselected.
     */
    private int selectedPosition = -1;

    public BfseProfileAdapter(Activity activity, boolean bfseValidCategory,
                              WeakReference<ProfileActionListener> listenerRef) {
        this.activity = activity;
        this.bfseValidCategory = bfseValidCategory;
        this.listenerRef = listenerRef;
    }

    /**
     * None of these setters notifies the RecyclerView, so a change shows only after the affected
     * rows are rebound, for instance by notifyDataSetChanged.
     */
    public void setCorporateSelected(boolean corporateSelected) {
        this.corporateSelected = corporateSelected;
    }

    public void setCorpReasons(String reason, String comment) {
        this.corpReason = reason;
        this.corpComment = comment;
    }

    public void setFromConfirm(boolean fromConfirm) {
        this.fromConfirm = fromConfirm;
    }

    public void setPanelTexts(BFSEPanelTexts panelTexts) {
        this.panelTexts = panelTexts;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Copies the entries into the adapter's own list, so later additions or removals in the
     * caller's list do not change the rows; null leaves the list empty.
     */
    public void setProfiles(List<ProfileItem> list) {
        profiles.clear();
        if (list != null) {
            profiles.addAll(list);
        }
    }

    /**
     * Taps are dropped when there is no listener reference or when it has been cleared.
     */
    private void send(int type, Object object) {
        ProfileActionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onProfileAction(type, object);
        }
    }

    private boolean hasPickRow() {
        return bfseValidCategory;
    }

    @Override
    public int getItemCount() {
        // Example: with three contacts and a category that offers booking for someone else there
        // are 1 + 3 + 1 = 5 rows; without that category the pick row is dropped and there are 4.
        return 1 + profiles.size() + (hasPickRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_PROFILE;
        }
        // Positions 1 to profiles.size() are contacts and anything after is the pick row; with
        // three contacts, position 3 is a contact and position 4 the pick row.
        return position <= profiles.size() ? TYPE_CONTACT : TYPE_PICK_CONTACT;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(viewType == TYPE_PROFILE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView first = new TextView(parent.getContext());
        TextView second = new TextView(parent.getContext());
        // The profile row splits its width equally between two views of weight 1; the other rows
        // stack their two texts at full width.
        LinearLayout.LayoutParams params = viewType == TYPE_PROFILE
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(first, params);
        row.addView(second, params);
        return new RowHolder(row, first, second);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_PROFILE:
                // Personal and corporate side by side; the chosen one is shown selected.
                holder.first.setText(activity.getString(R.string.personal));
                holder.first.setSelected(!corporateSelected);
                holder.first.setOnClickListener(v -> send(0, Boolean.FALSE));
                String corporate = activity.getString(R.string.corporate);
                // The reason, followed by the comment after a dash, shows under the corporate
                // label only while corporate is chosen and a reason is set; a comment with no
                // reason is not shown. Example: reason Meeting and comment Travel give the label,
                // a line break, then Meeting - Travel.
                holder.second.setText(corporateSelected && !TextUtils.isEmpty(corpReason)
                        ? corporate + "\n" + corpReason + (TextUtils.isEmpty(corpComment) ? "" : " - " + corpComment)
                        : corporate);
                holder.second.setSelected(corporateSelected);
                holder.second.setOnClickListener(v -> send(0, Boolean.TRUE));
                break;
            case TYPE_CONTACT:
                ProfileItem profile = profiles.get(position - 1);
                holder.first.setText(profile.title);
                holder.second.setText(profile.sub_title);
                // Holders are reused among contact rows, so visibility is set on every bind, both
                // ways.
                holder.second.setVisibility(TextUtils.isEmpty(profile.sub_title) ? View.GONE : View.VISIBLE);
                holder.itemView.setSelected(position == selectedPosition);
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at tap time rather than captured at bind, because rows
                    // can move after binding; NO_POSITION means the holder is no longer laid out,
                    // so the tap is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int previous = selectedPosition;
                    selectedPosition = adapterPosition;
                    // Both rows are rebound so the old one loses its highlight and the new one
                    // gains it.
                    notifyItemChanged(previous);
                    notifyItemChanged(adapterPosition);
                    // Adapter position to list index: a tap on position 2 reports index 1.
                    send(1, adapterPosition - 1);
                });
                break;
            default:
                // The panel's own texts when the config gives them; in the confirm flow the row
                // reads as adding a contact to the list shown.
                String pickText = panelTexts != null && !TextUtils.isEmpty(panelTexts.ctaText1)
                        ? panelTexts.ctaText1 : activity.getString(R.string.bfse_send_details);
                holder.first.setText(pickText);
                holder.second.setVisibility(View.GONE);
                // The flag is computed at tap time: true when contacts are listed or the sheet
                // came from the confirm flow, false otherwise. The second text is hidden because
                // the pick row shows a single line.
                holder.itemView.setOnClickListener(v -> send(2, !profiles.isEmpty() || fromConfirm));
                break;
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView first;
        final TextView second;

        RowHolder(@NonNull View itemView, TextView first, TextView second) {
            super(itemView);
            this.first = first;
            this.second = second;
        }
    }
}
