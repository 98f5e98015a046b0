/*
 * Shows a details screen for one payment instrument, filled from the arguments set by newInstance.
 * onCreate copies the heading, sub-heading and image id out of the arguments into fields, and
 * onViewCreated later pushes those fields into the inflated views, so the arguments are read
 * before the view exists. The cross button and the back key both leave the screen the same way, by
 * popping the fragment back stack.
 */
package com.lorvinor.customer.payments.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.BackPressListener;

public class InstrumentDetailsFragment extends Fragment implements BackPressListener {

    /**
     * The payload should carry the INSTRUMENT_HEADING, INSTRUMENT_SUB_HEADING and INSTRUMENT_IMAGE
     * keys that onCreate reads; any key it lacks leaves the matching field at its default.
     */
    public static InstrumentDetailsFragment newInstance(Bundle payload){
        InstrumentDetailsFragment fragment = new InstrumentDetailsFragment();
        fragment.setArguments(payload);
        return fragment;
    }

    String heading;
    String subHeading;
    int imageResId;

    private void onCrossClicked(View v){
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        Bundle extras = getArguments();
        // Without arguments the two texts stay null and the image id stays 0.
        if(extras!= null){
            heading = extras.getString("INSTRUMENT_HEADING");
            subHeading = extras.getString("INSTRUMENT_SUB_HEADING");
            imageResId = extras.getInt("INSTRUMENT_IMAGE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cash_intro_layout, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.crossButton).setOnClickListener((view1)
                ->onCrossClicked(view1));

        ((AppCompatTextView)view.findViewById(R.id.heading)).setText(heading);
        ((AppCompatTextView)view.findViewById(R.id.sub_heading)).setText(subHeading);
        ((AppCompatImageView)view.findViewById(R.id.payment_image)).setImageResource(imageResId);
    }
}
