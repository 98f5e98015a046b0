/*
 * Hosts a vertical list of mobile circles in a frame and remembers which recharge type it serves.
 * The adapter passed to the constructor supplies the rows and reacts to taps; the sheet only owns
 * the list and lets callers scroll it.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.core.adapters.MobileCircleAdapter;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * The telecom circle picker shown in a bottom sheet during mobile recharge. A tap reaches the
 * adapter's CircleSelectListener.
 */
public class CircleSheet extends FrameLayout {

    /**
     * Told which circle was picked.
     */
    public interface CircleSelectListener {
        void onCircleSelected(MobileCircle circle);
    }

    private final RecyclerView list;
    /**
     * Kept only to be read back through getRechargeType; nothing inside the sheet uses it.
     */
    private final RechargeTypeEnum rechargeType;

    public CircleSheet(Context context, RechargeTypeEnum rechargeType, MobileCircleAdapter adapter) {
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

    /**
     * Position is an adapter index handed straight to the RecyclerView, which jumps there without
     * animation.
     */
    public void scrollToPosition(int position) {
        list.scrollToPosition(position);
    }
}
