/*
 * Shows a bottom-sheet dialog whose whole content is the fragment_no_internet_modal layout.
 * onCreate only delegates to the superclass. The inflated view is not attached to the container,
 * because the fragment framework attaches the returned view itself.
 */
package yoda.rearch.core.rideservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvinor.customer.R;

public class NoInternetModalFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_internet_modal, container, false);
    }
}
