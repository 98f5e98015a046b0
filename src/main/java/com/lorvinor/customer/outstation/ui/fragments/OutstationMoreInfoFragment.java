/*
 * Shows a vertical list of SectionDetails in a RecyclerView under a toolbar whose back arrow pops
 * this screen off the fragment back stack. newInstance stores the sections, wrapped with Parceler,
 * together with an old-flow flag in the argument Bundle. onCreate unwraps both, and onViewCreated
 * hands them to MoreInfoAdapter. The fragment must therefore be created through newInstance, since
 * onCreate reads both keys from getArguments.
 */
package com.lorvinor.customer.outstation.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.outstationflow.adapters.MoreInfoAdapter;
import com.lorvinor.customer.outstation.model.SectionDetails;
import com.lorvinor.customer.ui.BackPressListener;

import org.parceler.Parcels;

import java.util.List;

/**
 * Fragment to display additional info
 */

public class OutstationMoreInfoFragment extends Fragment implements BackPressListener {

    private RecyclerView recyclerView;
    private MoreInfoAdapter adapter;
    private List<SectionDetails> sections;
    private boolean oldFlow;
    private Toolbar toolbar;

    public static OutstationMoreInfoFragment newInstance(List<SectionDetails> sections, boolean oldFlow){
        OutstationMoreInfoFragment moreInfoFragment = new OutstationMoreInfoFragment();
        Bundle args = new Bundle();
        // The list is wrapped so it can go into a Bundle. The "PARCEL" and "OLDFLOW" keys must
        // match the ones read in onCreate.
        args.putParcelable("PARCEL", Parcels.wrap(sections));
        args.putBoolean("OLDFLOW",oldFlow);
        moreInfoFragment.setArguments(args);
        return moreInfoFragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled once the back stack is popped. The
        // toolbar's navigation click reuses this method.
        getFragmentManager().popBackStack();
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fragment arguments are restored when the fragment is recreated, so the list is available
        // again without separate saved state.
        sections= (List<SectionDetails>) Parcels.unwrap(args.getParcelable("PARCEL"));
        oldFlow = args.getBoolean("OLDFLOW");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.outstation_more_info,container,false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.booking_info_recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // sections and oldFlow are already set here, because onCreate runs before onViewCreated.
        adapter=new MoreInfoAdapter(sections,oldFlow);
        recyclerView.setAdapter(adapter);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
