package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.core.fragments.MobileFragment;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * The operator screen of the recharge flow for one number: the wallet's recharge form
 * (MobileFragment) for the number, under a panel that back closes first while it is open.
 */
public class OperatorFragment extends Fragment {

    public static final String OPERATOR_FRAGMENT_TAG = "OperatorFragment";

    private static final String ARG_NAME = "name";
    private static final String ARG_NUMBER = "number";
    private static final String ARG_IS_MOBILE_RECHARGE = "is_mobile_recharge";
    private static final String ARG_TYPE = "type";

    public final Panel panel = new Panel();

    public static OperatorFragment newInstance(String name, String number, boolean isMobileRecharge,
                                               RechargeTypeEnum rechargeType) {
        OperatorFragment fragment = new OperatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_NUMBER, number);
        args.putBoolean(ARG_IS_MOBILE_RECHARGE, isMobileRecharge);
        args.putSerializable(ARG_TYPE, rechargeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.fragmentContainer);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getArguments() != null) {
            Bundle args = getArguments();
            RechargeTypeEnum rechargeType = (RechargeTypeEnum) args.getSerializable(ARG_TYPE);
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), MobileFragment.newInstance(null, args.getString(ARG_NUMBER),
                            null, null, rechargeType), MobileFragment.TAG)
                    .commit();
        }
    }

    /**
     * The panel that slides over the form (operator and circle lists). The wallet's form keeps its
     * own pickers, so this panel stays closed and back goes straight to the previous screen.
     */
    public static class Panel {
        private boolean open;

        public boolean isOpen() {
            return open;
        }

        public void close() {
            open = false;
        }
    }
}
