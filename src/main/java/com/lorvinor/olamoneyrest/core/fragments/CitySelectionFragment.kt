/*
 * Shows a state and city form. The field texts come from the activity-scoped BillPaymentViewModel,
 * and taps on the form become view-model actions. onCreateView inflates the layout, binds the
 * views and attaches the listeners, and each onResume then copies the view model's values into the
 * two fields. All clicks go through the companion's handleClick, which always sends the state-list
 * action, sends the city-list action only when state text is present, and sends the continue
 * action only when both texts are present.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton

class CitySelectionFragment : Fragment() {

    companion object {
        /**
         * Dispatches by view id, and ids not listed are ignored. The fragment is passed in
         * explicitly because the companion holds no instance.
         */
        private fun handleClick(fragment: CitySelectionFragment, view: View?) {
            when (view?.id) {
                ViewIds.et_state   -> fragment.mViewModel.resetAction(ViewIds.state_list_action)
                ViewIds.et_city    -> {
                    // a null text counts as filled; only an empty one blocks
                    if (fragment.mStateText.text?.isEmpty() != true) {
                        fragment.mViewModel.resetAction(ViewIds.city_list_action)
                    }
                }
                ViewIds.continue_button -> {
                    // Both fields must pass the same null-or-non-empty test before the flow may
                    // continue. For example, a state of "KA" with an empty city sends nothing.
                    if (fragment.mStateText.text?.isEmpty() != true && fragment.mCityText.text?.isEmpty() != true) {
                        fragment.mViewModel.resetAction(ViewIds.continue_action)
                    }
                }
            }
        }

        /**
         * Defers to the activity's back handling instead of popping this fragment itself.
         */
        private fun handleBackClick(fragment: CitySelectionFragment, view: View) {
            fragment.requireActivity().onBackPressed()
        }
    }


    lateinit var mView: View
    lateinit var mViewModel: BillPaymentViewModel
    lateinit var headerText: AppCompatTextView
    lateinit var mToolbar: Toolbar
    lateinit var mStateText: AppCompatEditText
    lateinit var mCityText: AppCompatEditText
    lateinit var mProgressButton: ProgressButton

    private fun bindState() {
        with(mViewModel) {
            // The state field shows operatorCode and the city field shows selectedOperatorId,
            // taken as they stand from the view model.
            mStateText.setText(operatorCode)
            mCityText.setText(selectedOperatorId)
        }
    }

    private fun setupListeners() {
        mToolbar.setNavigationOnClickListener { handleBackClick(this, it) }
        mStateText.setOnClickListener(clickListener)
        mCityText.setOnClickListener(clickListener)
        mProgressButton.setOnClickListener(clickListener)
    }

    /**
     * Built when the fragment is constructed and shared by all three clickable views, so each of
     * them reaches handleClick.
     */
    private var clickListener = View.OnClickListener { handleClick(this, it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(LayoutIds.fragment_city_selection, container, false)
        // Scoping to the activity makes this the same view model instance that the activity's
        // other fragments see.
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)

        mView.run {
            headerText = findViewById(ViewIds.utility_bbps_header)
            mToolbar = findViewById(ViewIds.toolbar)
            mStateText = findViewById(ViewIds.et_state)
            mCityText = findViewById(ViewIds.et_city)
            mProgressButton = findViewById(ViewIds.continue_button)
        }

        setupListeners()

        return mView
    }

    /**
     * Rebinding on every resume replaces whatever the fields hold with the view model's current
     * values.
     */
    override fun onResume() {
        super.onResume()
        bindState()
    }
}
