package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;

/**
 * The operator picker shown in a bottom sheet during bill payment: the operators of the adapter
 * in a list. A tap reaches the adapter's OperatorSelectListener.
 */
public class BBPSFlowWidget extends FrameLayout {

    /**
     * Told which operator was picked.
     */
    public interface OperatorSelectListener {
        void onOperatorSelected(Operator operator);
    }

    private final RecyclerView list;
    private final RechargeTypeEnum rechargeType;

    public BBPSFlowWidget(Context context, RechargeTypeEnum rechargeType, OperatorAdapter adapter) {
        super(context);
        this.rechargeType = rechargeType;
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RechargeTypeEnum getRechargeType() {
        return rechargeType;
    }

    public void scrollToPosition(int position) {
        list.scrollToPosition(position);
    }
}
