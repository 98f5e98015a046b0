/*
 * Shows a searchable list for picking a bill-payment operator, city or state, depending on the
 * "list_type" fragment argument. The lists, the search hint and the recharge type come from a
 * BillPaymentViewModel shared with the hosting activity. Each edit in the search bar builds a new
 * adapter from the filtered list, and taps on items go to listeners taken from the host
 * BBPSActivity. The header text is chosen from the recharge type. EventTagger records analytics
 * events on launch, on back navigation and on taps on the search bar. onCreateView must set
 * mViewModel and listType before the first filter runs, because every filter and the title read
 * them.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.ListPicker
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference

/**
 * The fragment is its own click listener, but only the search bar is registered with it, and only
 * for analytics.
 */
class SearchOperatorFragment : Fragment(),View.OnClickListener {

    /**
     * Raw value of the "bbps" argument, or null without arguments; onClick compares it against
     * service keys to choose the event's recharge type.
     */
    private var typeServ: Any? = null
    lateinit var mView: View
    lateinit var mToolbar: Toolbar
    private lateinit var mOperatorRecyclerView: RecyclerView
    private lateinit var mSearchBar: AppCompatEditText
    private lateinit var imageView: AppCompatImageView
    private lateinit var mOperatorTitle: AppCompatTextView
    /**
     * Selects one of the three filters in filterByListType; any other value matches no branch, so
     * no adapter is ever set and the list stays empty.
     */
    private var listType: String? = null
    lateinit var mViewModel: BillPaymentViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        typeServ=arguments?.get("bbps")
        mView = inflater.inflate(LayoutIds.fragment_search_operator, container, false)
        // Scoped to requireActivity(), so this is the same instance the host activity and its
        // other fragments get, which is how the lists reach this screen.
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        // init views
        mToolbar = mView.findViewById(ViewIds.search_bbps_toolbar)
        mOperatorRecyclerView = mView.findViewById(ViewIds.bbps_merch_list)
        mSearchBar = mView.findViewById(ViewIds.bbps_merch_search)
        imageView = mView.findViewById(ViewIds.bbps_image)
        mOperatorTitle = mView.findViewById(ViewIds.bbps_operator_header)
        // The hint and the title both read the view model, so they must come after it is obtained
        // above.
        mSearchBar.setHint(mViewModel.operatorHint)
        updateTitle()
        mOperatorRecyclerView.addItemDecoration(DividerItemDecoration(mOperatorRecyclerView.context, DividerItemDecoration.VERTICAL));

        // add listeners to the buttons and the editText
        mToolbar.setNavigationOnClickListener {
            // Both events fire on every navigation tap, before the back press is dispatched.
            EventTagger.trackBbpsServiceEvent(
                "bbps_selected_service_operator_screen_back_click",
                mViewModel.rechargeType,
                context,
                OlaMoneyActivity.TAG
            )
            EventTagger.trackBbpsServiceEvent(
                "bbps_search_operator_screen_close_click",
                mViewModel.rechargeType,
                context,
                OlaMoneyActivity.TAG
            )
            // Goes through the dispatcher so registered back callbacks run; if the fragment is
            // detached, activity is null and nothing happens.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        mSearchBar.addTextChangedListener(searchWatcher)
        // Only the search bar has this listener, so onClick only needs to handle its id.
        mSearchBar.setOnClickListener(this)

        mOperatorRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Falls back to "operator" when the key is absent or maps to null.
        listType = arguments?.getString("list_type", "operator")
        // An empty string is contained in every string, so the first pass shows the full list.
        filterByListType("") // initial empty filter
        EventTagger.trackBbpsServiceEvent(
            "bbps_search_operator_screen_launch",
            mViewModel.rechargeType,
            context,
            OlaMoneyActivity.TAG
        )
        return mView
    }
    /**
     * As a class property this is built during construction, so it already exists when
     * onCreateView attaches it.
     */
    private val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit and rebuilds the adapter from scratch with the current text.
            filterByListType(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    /**
     * Routes the query to the list named by listType; each branch replaces the RecyclerView
     * adapter.
     */
    private fun filterByListType(searchString: String) {
        when (listType) {
            "operator" -> filterOperators(searchString)
            "city" -> filterCities(searchString)
            "state" -> filterStates(searchString)
        }
    }

    private fun filterCities(searchString: String){
        // Case-insensitive substring match, so "del" keeps "New Delhi".
        val filteredList = mViewModel.cities.filter { it.contains(searchString,true) }
        // Skips the update while the fragment has no context; the cast below requires the host to
        // be a BBPSActivity and throws ClassCastException otherwise.
        context?.let { context ->
            mOperatorRecyclerView.adapter =
                ListPicker(context, ArrayList(filteredList), WeakReference((activity as BBPSActivity).getListListener()), "cities")
        }
    }

    private fun filterStates(searchString: String){
        // Same case-insensitive match as cities, but the adapter gets the tag "state" instead of
        // "cities".
        val filteredList = mViewModel.states.filter { it.contains(searchString,true) }
        context?.let { context ->
            mOperatorRecyclerView.adapter =
                ListPicker(context, ArrayList(filteredList), WeakReference((activity as BBPSActivity).getListListener()), "state")
        }

    }


    private fun filterOperators(searchString: String){
        val filteredList = ArrayList<Operator>()
        // A null operator list is treated as empty, which yields an adapter with no rows.
        for(operator in mViewModel.operators ?: emptyList()){
            // Logs each operator's type joined with the view model's apiService, at error level.
            Log.e("operators_1",operator.type+mViewModel.apiService)

            if(matchesOperator(operator, searchString)){
                filteredList.add(operator)
            }
        }
        // A new adapter on each call resets the scroll position. Unlike the city and state paths,
        // requireContext() throws if the fragment is detached. The row icon depends on the
        // recharge type.
        mOperatorRecyclerView.adapter = OperatorAdapter(
            requireContext(),
            filteredList,
            RechargeTypeEnum.getIconForService(mViewModel.rechargeType),
            WeakReference((activity as BBPSActivity).getOperatorListener())
        )
    }

    /**
     * Only the operator name is searched, ignoring case: "tata" matches "Tata Power", and an empty
     * input matches every operator.
     */
    private fun matchesOperator(operator : Operator, input : String) :Boolean{
        return operator.operatorName.contains(input, true)
    }

    private fun updateTitle(){
        Log.e("operator_ service",""+mViewModel.rechargeType.toString())
        // Title is the service name, two spaces, then a suffix: the biller suffix for electricity,
        // water, loan and LPG, the insurer suffix for health and life insurance, and the operator
        // suffix for the rest. Prepaid uses a single space. Any unlisted type shows the operator
        // suffix alone.
        when(mViewModel.rechargeType){

            RechargeTypeEnum.TYPE_ELECTRICITY ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_electricity)+"  "+resources.getString(StringIds.biller_suffix)
            }
            RechargeTypeEnum.TYPE_GAS ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_gas)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_BROADBAND ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_broadband)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_LANDLINE ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_landline)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_WATER ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_water)+"  "+resources.getString(StringIds.biller_suffix)
            }
            RechargeTypeEnum.TYPE_INSURANCE ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_insurance)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_DTH ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_dth)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_MOBILE_BILL ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_mobile_bill)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_CABLETV ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_cable_tv)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_EDUCATION ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_education)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_CREDIT_CARD ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_credit_card)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_FASTAG ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_fastag)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_HEALTH_INSURANCE ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_health_insurance)+"  "+resources.getString(StringIds.insurer_suffix)
            }
            RechargeTypeEnum.TYPE_LIFE_INSURANCE ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_life_insurance)+"  "+resources.getString(StringIds.insurer_suffix)
            }
            RechargeTypeEnum.TYPE_LOAN ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_loan)+"  "+resources.getString(StringIds.biller_suffix)
            }
            RechargeTypeEnum.TYPE_LPG ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_lpg)+"  "+resources.getString(StringIds.biller_suffix)
            }
            RechargeTypeEnum.TYPE_MUNICIPAL_TAX ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_municipal_tax)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_municipal_service)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_SUBSCRIPTION ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_subscription)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_HOSPITAL ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_hospital)+"  "+resources.getString(StringIds.operator_suffix)
            }
            RechargeTypeEnum.TYPE_PREPAID ->{
                mOperatorTitle.text =  resources.getString(StringIds.service_prepaid)+" "+resources.getString(StringIds.operator_suffix)
            }
            else -> {
                mOperatorTitle.text =  resources.getString(StringIds.operator_suffix)
            }
        }

    }

    /**
     * Maps the "bbps" argument string to a recharge type for the search-click event. Ten keys are
     * handled; any other value, or null, sends no event. The view model's rechargeType is not used
     * here.
     */
    override fun onClick(v: View?) {
        if (v?.id == ViewIds.bbps_merch_search) {
            var biller=typeServ
            // biller is typed Any?, so == calls equals; only a String argument with exactly this
            // text matches.
            if (biller == "electricity") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_ELECTRICITY, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "gas") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_GAS, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "dth") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_DTH, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "water") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_WATER, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "mobile_postpaid") {
                // The key "mobile_postpaid" is reported as TYPE_MOBILE_BILL.
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_MOBILE_BILL, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "lpg_gas") {
                // "lpg_gas" maps to TYPE_LPG, separate from the "gas" key above.
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_LPG, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "insurance") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_INSURANCE, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "municipal_taxes") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_MUNICIPAL_TAX, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "education_fees") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_EDUCATION, context, OlaMoneyActivity.TAG
                )
            } else if (biller == "cable_tv") {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_biller_search_option_clicked",
                    RechargeTypeEnum.TYPE_CABLETV, context, OlaMoneyActivity.TAG
                )
            }
        }
    }
}
