/*
 * Shows a list of invitee strings, one text cell per entry, in a RecyclerView. setInvitees
 * replaces the list and redraws every row.
 */
package yoda.ui.referral;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

import yoda.utils.ObjectsUtils;

public class InviteReferralAdapter extends RecyclerView.Adapter<InviteReferralAdapter.ViewHolder> {

    private ArrayList<String> contacts;

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return ObjectsUtils.isNotEmptyList(contacts) ? contacts.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        if (ObjectsUtils.isNotEmptyList(contacts)) {
            // The emptiness check guards the get call if the list was changed to empty without a
            // notify.
            viewHolder.descText.setText(contacts.get(i));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_referral_invite, viewGroup, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the row's text view so that binding does not search the view tree each time.
         */
        public AppCompatTextView descText;

        public ViewHolder(@NonNull final View view) {
            super(view);
            descText = view.findViewById(R.id.desc);
        }
    }

    /**
     * Stores the list as given, without copying. Later changes to it appear only after another
     * setInvitees or notify call.
     */
    public void setInvitees(ArrayList<String> invitees){
        contacts = invitees;
        notifyDataSetChanged();
    }
}
