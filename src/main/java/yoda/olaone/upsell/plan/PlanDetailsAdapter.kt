/*
 * Inflates one_upsell_plan_detail_item for each plan detail, and the holder fills its title and
 * description views from that detail. A null list gives zero items.
 */
package yoda.olaone.upsell.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import yoda.rearch.models.pricing.PlanDetails

/**
 * The plan details of an upsell sheet's plan section: one item per plan detail, showing its
 * title and description.
 */
class PlanDetailsAdapter(private val planDetails: List<PlanDetails>?) :
    RecyclerView.Adapter<PlanDetailsAdapter.PlanDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanDetailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.one_upsell_plan_detail_item, parent, false)
        return PlanDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlanDetailViewHolder, position: Int) {
        // A null detail at a position is skipped, so a recycled view keeps the texts it last
        // showed.
        planDetails?.get(position)?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int = planDetails?.size ?: 0

    class PlanDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        private val title: AppCompatTextView = view.findViewById(R.id.plan_detail_title)
        private val description: AppCompatTextView = view.findViewById(R.id.plan_detail_description)

        fun bind(planDetail: PlanDetails) {
            title.text = planDetail.title
            description.text = planDetail.description
        }
    }
}
