/*
 * Shows a shuttle schedule layout in which a tap on the root view opens a time-slot dialog.
 * onCreateView inflates the layout through an inflater themed with AppCompatTheme. bindViews then
 * registers this fragment as the root's click listener. onClick builds an AlertDialog that lists
 * the fixed passTime strings.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;

public class ShuttleScheduleFragment extends Fragment implements View.OnClickListener {

    public ShuttleScheduleFragment() {
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments();
        }
        AppComponent paymentManager = ((OlaApp) getActivity().getApplication()).getAppComponent();
        paymentManager.getPaymentService();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies AppCompatTheme to these views
        // only, leaving the host activity's theme unchanged.
        LayoutInflater inflaterWithThems =
                inflater.cloneInContext(
                        new ContextThemeWrapper(getActivity(), R.style.AppCompatTheme));
        View view =
                inflaterWithThems.inflate(R.layout.frag_shuttle_schedule, container, false);
        bindViews(view);
        setupPlaceholder();
        return view;
    }

    private void bindViews(View view) {
        TextView fromText = (TextView) view.findViewById(R.id.from_text);
        TextView toText = (TextView) view.findViewById(R.id.to_text);
        // The whole root is the click target, so a tap anywhere that no clickable child consumes
        // opens the picker.
        view.setOnClickListener(this);
    }

    private void setupPlaceholder() {

    }

    @Override public void onStop() {
        super.onStop();

    }

    @Override public void onClick(View v) {
        showTimePicker();
    }

    private void showTimePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent; builder.setView attaches it as the dialog's content.
        View timeSlotView = getActivity().getLayoutInflater().
                inflate(R.layout.pass_time_picker_view,null);
        ListView timeSlotList = (ListView)timeSlotView.findViewById(R.id.time_list_view);

        // Seven entries, all "10:30 PM"; each becomes one row of the platform's simple_list_item_1
        // layout, with its text in text1.
        String[] passTime = {"10:30 PM","10:30 PM","10:30 PM","10:30 PM","10:30 PM","10:30 PM",
                "10:30 PM"
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.
                simple_list_item_1,
                android.R.id.text1 , passTime);
        timeSlotList.setAdapter(arrayAdapter);
        builder.setView(timeSlotView);

        // A new dialog is built on every tap, and the dialog has no buttons of its own.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
