package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panel.view = view;
        if (savedInstanceState == null && getArguments() != null) {
            Bundle args = getArguments();
            RechargeTypeEnum rechargeType = (RechargeTypeEnum) args.getSerializable(ARG_TYPE);
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), MobileFragment.newInstance(null, args.getString(ARG_NUMBER),
                            null, null, rechargeType), MobileFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        panel.view = null;
        super.onDestroyView();
    }

    /** The sliding panel over the form; open while its view shows. */
    public static class Panel {
        private View view;
        private boolean open;

        public void open() {
            open = view != null;
        }

        public boolean isOpen() {
            return open;
        }

        public void close() {
            open = false;
        }
    }
}
