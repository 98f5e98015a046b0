package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter class for displaying a list of operators.
 */
public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.OperatorViewHolder> {

    /**
     * ViewHolder class representing each operator item in the list.
     */
    public class OperatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView iconView;

        public OperatorViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.operatorName);
            iconView = (ImageView) itemView.findViewById(ViewIds.operatorIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Operator operator = operators.get(position);
            // The listener is held weakly. Once it is collected, a click delivers nothing.
            BBPSFlowWidget.OperatorSelectListener listener = listenerRef != null ? listenerRef.get() : null;
            RechargeTypeEnum rte = null;

            // Validate the service type using Enum
            if (viewModel.getRechargeType() != null) {
                try {
                    rte = RechargeTypeEnum.valueOf(String.valueOf(viewModel.getRechargeType()));
                } catch (IllegalArgumentException e) {
                    Log.e("OperatorAdapter", "Invalid enum value for RechargeTypeEnum: " + viewModel.getRechargeType());
                }
            }
            if (listener != null) {
                listener.onOperatorSelected(operator);
                if (rte != null) {
                    EventTagger.trackBbpsOperatorEvent("bbps_search_operator_screen_select_operator", rte, operator.operatorName, context, OlaMoneyActivity.TAG);
                } else {
                    Log.e("OperatorAdapter", "Service type is null, cannot proceed with operator selection.");
                }
            }
        }
    }

    private final List<Operator> operators; // List of operators to display.
    private final WeakReference<BBPSFlowWidget.OperatorSelectListener> listenerRef; // Listener for operator selection events.
    private final Context context;
    private final LayoutInflater inflater; // Inflater for creating views from XML.
    /**
     * Static, so it is shared by every adapter instance. Each bind overwrites it, so it holds the
     * most recently bound operator, not the clicked one.
     */
    private static Operator selectedOperator; // Last operator bound to a view.
    private com.bumptech.glide.RequestManager imageLoader;
    private int serviceCode;
    private final BillPaymentViewModel viewModel;

    /**
     * Constructor to initialize the adapter with operator data and listeners.
     *
     * @param context         Context used for inflating layouts, also used as the ViewModelStoreOwner.
     * @param operators       List of operators to display in the view.
     * @param listenerRef     Listener for operator selection events.
     */
    public OperatorAdapter(Context context, List<Operator> operators, int serviceCode, WeakReference<BBPSFlowWidget.OperatorSelectListener> listenerRef) {
        // The operators list is kept by reference and may be null, which getItemCount reports as
        // 0.
        this.operators = operators;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = listenerRef;
        this.serviceCode = serviceCode;
        this.imageLoader = OMSessionInfo.getInstance().getImageLoader();
        // The context must be a ViewModelStoreOwner, or the cast throws. The BillPaymentViewModel
        // is shared with that owner.
        this.viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(BillPaymentViewModel.class);
    }

    /**
     * For screens that give no service code.
     */
    public OperatorAdapter(Context context, List<Operator> operators, WeakReference<BBPSFlowWidget.OperatorSelectListener> listenerRef) {
        this(context, operators, 0, listenerRef);
    }

    /**
     * Returns the number of items in the list.
     *
     * @return Number of operators.
     */
    @Override
    public int getItemCount() {
        return operators == null ? 0 : operators.size();
    }

    /**
     * Returns the same ID for every item in the list.
     *
     * @param i Position of the item.
     * @return Always 0.
     */
    @Override
    public long getItemId(int position) {
        // Every item reports the same id, so ids cannot distinguish rows.
        return 0;
    }

    /**
     * Binds the operator data to the ViewHolder for display.
     *
     * @param viewHolder ViewHolder to bind data to.
     * @param i          Position of the item in the list.
     */
    @Override
    public void onBindViewHolder(OperatorViewHolder viewHolder, int i) {
        Operator operator = operators.get(i);
        selectedOperator = operator;
        viewHolder.nameView.setText(operator.operatorName);
        // The operator icon is hidden on every bind.
        viewHolder.iconView.setVisibility(View.GONE);
    }
    /**
     * Creates a new ViewHolder for operator items in the RecyclerView.
     *
     * @param parent   Parent ViewGroup into which the view will be added.
     * @param viewType View type (not used in this implementation).
     * @return         A new ViewHolder with the appropriate layout.
     */
    @NonNull
    @Override
    public OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater != null) {
            View v = inflater.inflate(LayoutIds.operatorItem, parent, false);
            return new OperatorViewHolder(v);
        }
        return new OperatorViewHolder(null);
    }
}
