package com.lorvinor.customer.share.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

/**
 * The sheet that asks a new share group member to invite the others of their group: Invite hands
 * the invitation to the apps that can send it, Not now closes the sheet.
 */
public class InviteMembersFragment extends Fragment {

    public static InviteMembersFragment newInstance() {
        return new InviteMembersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_members, container, false);
        view.findViewById(R.id.invite_members_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_members_message));
                startActivity(Intent.createChooser(send, getString(R.string.invite_members_title)));
            }
        });
        view.findViewById(R.id.invite_members_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
