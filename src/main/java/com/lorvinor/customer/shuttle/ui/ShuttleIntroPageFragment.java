/*
 * Shows one page of the shuttle introduction pager. The title and message come from two string
 * arrays that are read by the same index. That index is the position stored in the arguments,
 * which are kept when the fragment is recreated.
 */
package com.lorvinor.customer.shuttle.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

/**
 * One page of the shuttle introduction: the title and text of its place in the pager.
 */
public class ShuttleIntroPageFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    public static ShuttleIntroPageFragment newInstance(int position) {
        ShuttleIntroPageFragment fragment = new ShuttleIntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuttle_intro_page, container, false);
        // Without arguments the first page is shown. The position must be a valid index into both
        // arrays, or the lookup throws ArrayIndexOutOfBoundsException.
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
        // The titles and messages arrays are parallel: entry n of each belongs to page n.
        String[] titles = getResources().getStringArray(R.array.shuttle_intro_titles);
        String[] messages = getResources().getStringArray(R.array.shuttle_intro_messages);
        ((TextView) view.findViewById(R.id.shuttle_intro_title)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.shuttle_intro_message)).setText(messages[position]);
        return view;
    }
}
