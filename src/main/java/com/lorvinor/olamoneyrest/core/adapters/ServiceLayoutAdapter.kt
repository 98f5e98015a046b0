/*
 * Supplies tiles to an AdapterView, one for each enabled service key that has a registered layout.
 * The constructor builds a map from service key to a factory lambda. Each lambda inflates that
 * service's layout and sets the blocker as the click listener on the layout's first child. The
 * constructor then fills activeList from the enabled keys in their given order. getCount, getItem
 * and getView all read activeList, and getView reuses a recycled tile only when its tag names the
 * same service key.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker

class ServiceLayoutAdapter : BaseAdapter {
    /**
     * The factory lambdas capture the constructor parameters of the same name, not these
     * properties.
     */
    val inflater: LayoutInflater
    /**
     * Read only by the constructor's populateActiveList call; later calls pass their own list.
     */
    private val enabledServices: List<String>
    /**
     * Ordered (key, factory) pairs; the index in this list is the adapter position.
     */
    private val activeList: MutableList<Pair<String, (ViewGroup?) -> View>> = ArrayList()
    /**
     * Fixed at construction, so a key missing here can never become a tile.
     */
    private val viewFactories: Map<String, (ViewGroup?) -> View>
    /**
     * Used as a View.OnClickListener by every factory, so one instance is shared by all tiles.
     */
    val blocker: AbstractActionBlocker

    constructor(
        enabledServices: List<String>,
        inflater: LayoutInflater,
        blocker: AbstractActionBlocker
    ) {
        this.enabledServices = enabledServices
        this.inflater = inflater
        this.blocker = blocker
        // Each factory inflates with attachToRoot false, so the AdapterView adds the view itself
        // while the parent's layout params still apply. Each layout's root must be a ViewGroup
        // with at least one child, since the cast and getChildAt(0) fail otherwise. The first
        // child, not the root, gets the blocker.
        viewFactories = mapOf(
            "spBBPSPostpaid" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_postpaid,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSElectricity" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_electricity,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSDTH" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_dth,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSGas" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_gas,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSBroadband" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_broadband,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSLandline" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_landline,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSWater" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_water,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSCableTV" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_cable_tv,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSCreditCard" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_credit_card,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSEducation" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_education,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSFasTag" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_fastag,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSHealth" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_health,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSLifeInsurance" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_life_insurance,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSLoan" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_loan,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSLpg" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_lpg,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSMunicipalTax" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_municipal_tax,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSMunicipalService" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_municipal_service,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSSubscription" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_subscription,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSInsurance" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_insurance,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSHospital" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_hospital,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            },
            "spBBPSMobilePrepaid" to { parent: ViewGroup? ->
                (inflater.inflate(
                    LayoutIds.bbps_service_mobile_prepaid,
                    parent,
                    false
                ) as ViewGroup).also { it.getChildAt(0).setOnClickListener(blocker) }
            }
        )
        // Must stay after the map assignment, because populateActiveList reads viewFactories.
        populateActiveList(enabledServices)
    }

    // Appends every enabled service that has a known layout factory
    fun populateActiveList(enabledServices: List<String>) {
        // Keys keep their given order, and a repeated key yields a repeated tile; ["spBBPSGas",
        // "unknown", "spBBPSGas"] gives two gas tiles and a count of 2. The list is appended to
        // and never cleared, and no change notification is sent here.
        for (service in enabledServices) {
            viewFactories.get(service)?.let { activeList.add(Pair(service, it)) }
        }
    }

    override fun getCount(): Int {
        return activeList.size
    }

    /**
     * Returns the (key, factory) pair, not a view.
     */
    override fun getItem(position: Int): Any {
        return activeList[position]
    }

    /**
     * Ids are plain positions, so they shift whenever activeList changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A non-null convertView is returned unchanged only when it was built for this position's
     * service (its tag is the service key); otherwise the service's factory builds a new tile.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return if (convertView != null && convertView.tag == activeList[position].first) {
            // Returned without rebinding, since the adapter sets nothing on a tile beyond its
            // listener and key tag.
            convertView
        } else {
            // Tagging with the key is what lets the check above accept this view when it is
            // recycled. A gas tile offered back for a position whose key is spBBPSDTH fails the
            // check, and a DTH tile is inflated instead.
            activeList[position].second(parent).also { it.tag = activeList[position].first }
        }
    }
}
