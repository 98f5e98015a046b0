/*
 * Collects the inputs for the selected operator, validates them, and then fetches a bill, starts a
 * recharge, or routes the payment along a path chosen from the session's wallet preference and
 * balances. State is shared with other screens through a BillPaymentViewModel scoped to the
 * activity. onCreateView builds the views and input fields, onViewCreated subscribes to the
 * bill-detail and charges LiveData, and clicks on the proceed and confirm ids drive the view
 * model's fetch, charge and payment calls. A text watcher mirrors every typed field into
 * SharedPreferences, and those values are written back into the fields when the view is rebuilt
 * after a successful validation.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.DimenRes
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StyleRes
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.AmountInputFilter
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController
import java.util.regex.Pattern

/**
 * A single onClick handles both the proceed button and the confirm_pay_button id. The provider
 * contract is met by parentActivity, which returns mActivity.
 */
class OperatorInputFragment : Fragment(), View.OnClickListener,
  UtilityPaymentController.ParentActivityProvider {

  /**
   * Assigned in onCreateView only when activity is non-null. Because it is lateinit, reading
   * parentActivity before that assignment throws UninitializedPropertyAccessException.
   */
  lateinit var mActivity: FragmentActivity
  /**
   * Obtained from requireActivity(), so the same instance is shared with other fragments of the
   * activity and outlives this fragment's view.
   */
  lateinit var mViewModel: BillPaymentViewModel

  lateinit var mView: View
  lateinit var mInputLinearLayout: LinearLayout
  lateinit var mProgressButton: ProgressButton
  lateinit var icon: ImageView
  /**
   * Filled by billChargeObserver on success. The non-editable confirm path pays its totalAmount,
   * or 0.0 while it is still null.
   */
  private var billChargeResponse: BillChargeResponse? = null
  lateinit var bbpsImage: AppCompatImageView
  lateinit var mLogo: AppCompatImageView
  lateinit var mTitle: AppCompatTextView
  lateinit var mFooterTextView: AppCompatTextView
  lateinit var mAmountToPayEditLayout: TextInputLayout
  lateinit var mAmountToPay: TextInputEditText
  lateinit var mToolbar: Toolbar
  /**
   * Set only by validateInputs, and only while the amount field is visible. It feeds the balance
   * comparisons in onClick, the charges fetch in onBillDetailLoaded and the truncated amount in
   * buildRechargeRequest.
   */
  private var amountToPay: Double = 0.0
  /**
   * Decides which confirm path onClick takes. Example: an operator that supports fetch bill but is
   * not BBPS gets a visible amount field, yet this stays false, so confirm pays
   * billChargeResponse's total.
   */
  private var amountEditable = false
  /**
   * Set by a successful validation in onFetchBillClicked. When this instance later rebuilds its
   * view, onCreateView refills the fields from SharedPreferences.
   */
  private var hasRestoredInputs = false
  /**
   * Gate checked by amountWatcher. It is cleared during the restore loop so that setText does not
   * rewrite the stored values.
   */
  private var shouldSaveInputs = true
  /**
   * Set just before navigating to the payment specify screen. onResume then recreates the activity
   * when the user comes back to this fragment.
   */
  private var recreateOnResume = false
  /**
   * Captured when the fragment is constructed. The payment branches read balances both through
   * this field and through fresh getInstance() calls.
   */
  private var sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

  @SuppressLint("FragmentLiveDataObserve")
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val layout: Int = LayoutIds.fragment_operator_input
    mView = inflater.inflate(layout, container, false)
    // Must come before the subscriptionDetails reset below and before any observer or click can
    // reach the view model.
    mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
    initViews(mView)
    // Starts each view creation with an empty list. validateInputs clears it and refills it again
    // on every fetch click.
    mViewModel.subscriptionDetails = ArrayList()
    mProgressButton.setOnClickListener(this)
    mAmountToPay.filters = arrayOf<InputFilter>(AmountInputFilter(4, true))
    // The same watcher object is also handed to renderInputFields, so an edit in the amount field
    // or in any rendered field clears errors and saves all inputs.
    mAmountToPay.addTextChangedListener(amountWatcher)
    mToolbar.setNavigationOnClickListener(View.OnClickListener {
      EventTagger.trackBbpsServiceEvent(
        "bbps_enter_detail_screen_back_click",
        mViewModel.rechargeType,
        context,
        OlaMoneyActivity.TAG
      )
      popBackOrFinish()
    })
    // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. It is
    // enabled from the start, so system back goes through popBackOrFinish exactly as the toolbar
    // arrow does.
    this.requireActivity().onBackPressedDispatcher
      .addCallback(this.viewLifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          popBackOrFinish()
        }
      })
    // Image loading is skipped when the fragment has no context. With no selected operator, the
    // URL passed to load is null.
    val fragmentContext = context
    if (fragmentContext != null) {
      val imageLoader: RequestManager = OMSessionInfo.getInstance()!!.getImageLoader()
      val selectedOperator = mViewModel.selectedOperator
      val drawableUrl = selectedOperator?.getImageUrl(fragmentContext)
      val requestBuilder = imageLoader.load(drawableUrl)
      val rechargeType = mViewModel.rechargeType
      // The placeholder drawable is the recharge type's illustration, or the default illustration
      // when rechargeType is null.
      var defaultImageId =
        if ((rechargeType == null)) ResourceIdTable.default_illustration else rechargeType.mIllustrationIconId
      requestBuilder.apply(
        RequestOptions.placeholderOf(
          ContextCompat.getDrawable(
            fragmentContext,
            defaultImageId
          )
        )
      ).into(mLogo)
    }
    // This is the only assignment of mActivity, and parentActivity depends on it.
    if (activity != null) {
      mActivity = activity!!
    }
    val operator = mViewModel.selectedOperator
    if (operator != null) {
      mTitle.setText(String.format(resources.getString(StringIds.for_operator), operator.operatorName))
      // Only an operator that both fetches bills and is BBPS hides the amount field and labels the
      // button fetch bill. Every other operator shows the amount field with the proceed to pay
      // label.
      if (operator.supportsFetchBill() && operator.isBBPSTransaction) {
        mAmountToPay.setVisibility(View.GONE)
        mProgressButton.setText(getString(StringIds.fetch_bill))
      } else {
        amountEditable =
          !operator.supportsFetchBill() // this will be alway true for operator does not support the charge fetch
        mAmountToPay.setVisibility(View.VISIBLE)
        mProgressButton.setText(getString(StringIds.proceed_to_pay))
      }
      val rechargeType = mViewModel.rechargeType
      // The non-empty check guards the [0] index. The FASTag description is changed on the
      // operator's own field object before rendering, so the rendered field shows the new text.
      if (rechargeType != null && operator.inputFields != null && !operator.inputFields
          .isEmpty()
      ) {
        if (rechargeType === RechargeTypeEnum.TYPE_FASTAG) {
          operator.inputFields[0].description = getString(StringIds.fastag_input_description)
        } else if (rechargeType === RechargeTypeEnum.TYPE_LPG) {
          mFooterTextView.setVisibility(View.VISIBLE)
          mFooterTextView.setText(getString(StringIds.lpg_footer_text))
        }
      }
      // Each rendered child is then treated as a ConstraintLayout whose first child is a
      // TextInputLayout. The restore loop, the watcher, setInputsEnabled and validateInputs all
      // read the children in that shape.
      BBPSUtils.Companion.renderInputFields(
        requireContext(),
        inflater,
        mInputLinearLayout,
        operator.inputFields,
        resources.getDimension(DimenRes.input_field_margin)
          .toInt(),
        true,
        !operator.supportsFetchBill(),
        amountWatcher
      )

      // Values are restored by child position, with "" for a key that was never saved. The keys
      // carry no operator, so a saved value lands in whatever field now sits at that position.
      if (hasRestoredInputs) {
        val count = mInputLinearLayout.getChildCount()

        for (i in 0 until count) {
          val constraintLayout = mInputLinearLayout.getChildAt(i) as ConstraintLayout
          val textInputLayout = constraintLayout.getChildAt(0) as TextInputLayout
          val editText = textInputLayout.getEditText()

          // SharedPreferences se value nikalein
          val key = "input_$i"
          // The file name and the input_i keys must match the ones amountWatcher writes.
          val savedValue = requireContext().getSharedPreferences(
            "MyPreferences",
            Context.MODE_PRIVATE
          ).getString(key, "")
          // Cleared before setText so the watcher does not write the restored values back. It is
          // set true again after the loop, so later edits in this instance are persisted.
          shouldSaveInputs = false
          // Value ko set karein
          editText?.setText(savedValue)
        }
        shouldSaveInputs = true
      }
    }
    EventTagger.trackBbpsServiceEvent(
      "bbps_enter_detail_screen_launch",
      mViewModel.rechargeType,
      context,
      OlaMoneyActivity.TAG
    )
    return mView
  }

  /**
   * recreateOnResume is true only after openPaymentSpecifyFragment has run. Returning from that
   * screen therefore rebuilds the whole activity instead of just resuming this fragment.
   */
  override fun onResume() {
    super.onResume()
    if (recreateOnResume) {
      requireActivity().recreate()
    }
  }

  /**
   * Delivers the fetch-bill result. On success it hands control to onBillDetailLoaded. On error it
   * ends the loading state that onFetchBillClicked started.
   */
  private val utilityBillObserver =
    Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> { event ->
      if (mViewModel.isPaymentInProgress) {
        return@Observer
      }
      // Can be null when the event was already read. Neither is-check matches null, so nothing
      // happens in that case.
      val status = event.contentIfNotHandled
      if (status is NetworkStatus.Success) {
        // Stored before onBillDetailLoaded runs so that the next step can read it from the view
        // model.
        mViewModel.billDetail = status.body
        this@OperatorInputFragment.onBillDetailLoaded()
      } else if (status is NetworkStatus.Error) {
        mProgressButton.stopLoading()
        // The error sheet is shown only for session versions below 3. Inputs are re-enabled and
        // the error event is tracked for every version.
        setInputsEnabled(true)
        if (OlaClient.getSessionVersion() < 3) {
          BBPSUtils.Companion.showErrorBottomSheet(
            context,
            "Error Occured",
            status.error?.message ?: "We are unable to fetch bill at this moment"
          )
        }

        EventTagger.trackBbpsServiceEvent(
          "bbps_enter_detail_screen_error",
          mViewModel.rechargeType,
          context,
          OlaMoneyActivity.TAG
        )
      }
    }


  private val billChargeObserver =
    Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> { event ->

      val networkStatus = event.contentIfNotHandled
      // Loading stops and inputs are re-enabled on every delivery, including one whose content was
      // already read, before the status is checked.
      mProgressButton.stopLoading()
      setInputsEnabled(true)
      if (networkStatus is NetworkStatus.Success) {
        billChargeResponse = networkStatus.body
        // The confirmation sheet is passed this fragment as its last argument, and the success
        // body is kept for the confirm click's totalAmount.
        BBPSUtils.showBottomSheetDialog(
          context,
          billChargeResponse,
          "Confirm Details",
          "",
          "Confirm",
          "Cancel",
          this
        )
      } else if ((networkStatus is NetworkStatus.Error) && OlaClient.getSessionVersion() < 3) {
        BBPSUtils.Companion.showErrorBottomSheet(
          context,
          "Error Occured",
          networkStatus.error?.message ?: "We are unable to fetch bill at this moment"
        )
      }
    }


  /**
   * Observers are registered with the fragment, not viewLifecycleOwner, as owner. Both observers
   * are fields, so a registration after a view rebuild passes the same owner and observer pair.
   */
  @SuppressLint("FragmentLiveDataObserve")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mViewModel.billDetailLiveData.observe(this, utilityBillObserver)
    mViewModel.chargesLiveData.observe(this, billChargeObserver)
  }

  /**
   * The proceed id starts validation and the fetch. The confirm id chooses a payment path. The
   * confirm event is tracked after either confirm branch, including when no preference is set.
   */
  override fun onClick(view: View?) {
    when (view?.id) {
      ViewIds.proceed_pay_button -> {
        onFetchBillClicked()
        return
      }

      ViewIds.confirm_pay_button -> {
        // This editable-amount path branches on the wallet preference string. A preference that
        // matches none of the five handled values makes no payment call.
        if (amountEditable) {
          OMSessionInfo.getInstance()!!.setAmount(mAmountToPay.text.toString().toDouble())
          // The session amount is taken from the raw field text, while the balance comparisons
          // below use amountToPay, which validateInputs parsed.
          if (OMSessionInfo.getInstance()!!.getWalletPrefernce() != null) {
            if (OMSessionInfo.getInstance()!!.getWalletPrefernce()
                .equals("walletAndPPP")
            ) {
              // Example: with the amount at 300 and a wallet of 500, the payment specify screen
              // opens. With a wallet of 100, a PPP user and 1000 usable, the specify screen opens
              // because the wallet is above 0. With a wallet of 0, startBillPayment runs directly.
              // With too little usable balance, the OTP flow starts.
              if (OMSessionInfo.getInstance()!!.getWalletBalance() >= amountToPay) {
                openPaymentSpecifyFragment(mAmountToPay.text.toString().toInt())
              } else if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser()) {
                if (sessionInfo.serviceUsableBalance >= mAmountToPay.text.toString()
                    .toInt()
                ) {
                  if (OMSessionInfo.getInstance()!!.getWalletBalance() <= 0) {
                    mViewModel.startBillPayment(this, amountToPay)
                  } else {
                    openPaymentSpecifyFragment(mAmountToPay.text.toString().toInt())
                  }
                } else {
                  startOtpFlow(mAmountToPay.text.toString().toInt())
                }
              } else {
                startOtpFlow(mAmountToPay.text.toString().toInt())
              }
            } else if (OMSessionInfo.getInstance()!!.getWalletPrefernce()
                .equals("walletAndPP")
            ) {
              // This preference compares against the sessionInfo field's walletBalance, and the
              // postpaid branch admits only non-PPP postpaid users. Everyone else goes to
              // startOtpFlow.
              if (sessionInfo.walletBalance >= amountToPay) {
                openPaymentSpecifyFragment(mAmountToPay.text.toString().toInt())
              } else if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser() == false
                && OMSessionInfo.getInstance()!!.isPostPaidUser()
              ) {
                if (sessionInfo.serviceUsableBalance >= mAmountToPay.text.toString()
                    .toInt()
                ) {
                  if (OMSessionInfo.getInstance()!!.getWalletBalance() <= 0) {
                    mViewModel.startBillPayment(this, amountToPay)
                  } else {
                    openPaymentSpecifyFragment(mAmountToPay.text.toString().toInt())
                  }
                } else {
                  // Both arms call startOtpFlow with the same amount, so PPP status makes no
                  // difference here.
                  if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser()) {
                    //ppp flow
                    startOtpFlow(mAmountToPay.text.toString().toInt())
                  } else {
                    startOtpFlow(mAmountToPay.text.toString().toInt())
                  }
                }
              } else {
                startOtpFlow(mAmountToPay.text.toString().toInt())
              }
            } else if (OMSessionInfo.getInstance()!!.getWalletPrefernce()
                .equals("walletOnly")
            ) {
              if (OMSessionInfo.getInstance()!!.getWalletBalance() >= amountToPay) {
                openPaymentSpecifyFragment(mAmountToPay.text.toString().toInt())
              } else {
                // The toast appears unless the user is both PPP and postpaid. Either way,
                // startOtpFlow runs right after.
                if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser() == false ||
                  OMSessionInfo.getInstance()!!.isPostPaidUser() == false
                ) {
                  Toast.makeText(
                    context,
                    requireActivity().resources
                      .getString(StringIds.insufficient_wallet_balance),
                    Toast.LENGTH_SHORT
                  )
                    .show()
                }
                startOtpFlow(mAmountToPay.text.toString().toInt())
              }
            } else if (OMSessionInfo.getInstance()!!.getWalletPrefernce()
                .equals("ppOnly")
            ) {
              // Only a postpaid, non-PPP user can pay, and only when usable balance covers
              // amountToPay. PPP users and users with neither plan both get the
              // postpaid_not_enabled toast.
              if (OMSessionInfo.getInstance()!!
                  .isPostPaidPlusUser() == false && OMSessionInfo.getInstance()!!
                  .isPostPaidUser()
              ) {
                if (sessionInfo.serviceUsableBalance >= amountToPay) {
                  mViewModel.startBillPayment(this, amountToPay)
                } else {
                  Toast.makeText(
                    context,
                    requireActivity().resources
                      .getString(StringIds.insufficient_postpaid_balance),
                    Toast.LENGTH_SHORT
                  )
                    .show()
                }
              } else if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser() == false) {
                Toast.makeText(
                  context, requireActivity().resources
                    .getString(StringIds.postpaid_not_enabled), Toast.LENGTH_SHORT
                )
                  .show()
              } else if (OMSessionInfo.getInstance()!!
                  .isPostPaidPlusUser()
              ) {

                Toast.makeText(
                  context, requireActivity().resources
                    .getString(StringIds.postpaid_not_enabled), Toast.LENGTH_SHORT
                )
                  .show()
              }
            } else if (OMSessionInfo.getInstance()!!
                .getWalletPrefernce() == "pppOnly"
            ) {
              // Only PPP users with enough usable balance reach startBillPayment. Other users see
              // an insufficient-balance toast or the not-enabled toast.
              if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser()) {
                if (sessionInfo.serviceUsableBalance >= amountToPay) {
                  mViewModel.startBillPayment(this, amountToPay)
                } else {
                  Toast.makeText(
                    context, requireActivity().resources
                      .getString(StringIds.insufficient_postpaid_balance), Toast.LENGTH_SHORT
                  )
                    .show()
                }
              } else {
                Toast.makeText(
                  context, requireActivity().resources
                    .getString(StringIds.postpaid_plus_not_enabled), Toast.LENGTH_SHORT
                )
                  .show()
              }
            }
          } else {
            // Shown when the session has no wallet preference, and no payment starts.
            Toast.makeText(
              requireActivity(),
              "You don't have any payment preferance. Try again later",
              Toast.LENGTH_SHORT
            )
              .show()
          }
        } else {
          // Pays the fetched charge total, or 0.0 when no charge response has arrived, and then
          // refreshes BBPSUtils' input caches.
          mViewModel.startPayment(this, billChargeResponse?.totalAmount ?: 0.0)
          BBPSUtils.refreshInputCaches()
        }
        EventTagger.trackBbpsServiceEvent(
          "bbps_pay_now_screen_confirm_pay_clicked",
          mViewModel.rechargeType,
          context,
          OlaMoneyActivity.TAG
        )
      }

      else -> {}
    }
  }

  /**
   * Must run before any view field is read. onCreateView calls it straight after obtaining the
   * view model.
   */
  private fun initViews(rootView: View) {
    mToolbar = rootView.findViewById(ViewIds.operator_detail_bbps_toolbar)
    mTitle = rootView.findViewById(
      ViewIds.operator_bbps_title
    )
    mInputLinearLayout = rootView.findViewById(
      ViewIds.operator_input_layout
    )
    mProgressButton = rootView.findViewById(
      ViewIds.proceed_pay_button
    )
    icon = rootView.findViewById(
      ViewIds.operator_bbps_icon
    )
    mAmountToPayEditLayout = rootView.findViewById(
      ViewIds.il_enter_amount
    )
    mAmountToPay = rootView.findViewById(
      ViewIds.et_enter_amount
    )
    bbpsImage = rootView.findViewById(
      ViewIds.bbps_image
    )
    // This uses the same id as icon, so icon and mLogo refer to one view.
    mLogo = rootView.findViewById(ViewIds.operator_bbps_icon)
    mFooterTextView = rootView.findViewById(
      ViewIds.tv_utility_bbps_footer_text
    )
  }

  /**
   * Pops this fragment's parent back stack when it has entries, and otherwise finishes the hosting
   * activity.
   */
  private fun popBackOrFinish() {
    if (parentFragmentManager.backStackEntryCount > 0) {
      parentFragmentManager.popBackStack()
    } else {
      requireActivity().finish()
    }
  }

  /**
   * The flag is set before navigating, so the activity is recreated on the next onResume. The
   * amount travels as an Int under the "amount" key.
   */
  private fun openPaymentSpecifyFragment(amount: Int) {
    recreateOnResume = true
    val bundle = Bundle()
    bundle.putInt("amount", amount)
    findNavController()
      .navigate(ViewIds.payment_specify_fragment, bundle)
  }

  // Clears input errors and stores the typed inputs so they can be restored after a bill fetch
  private var amountWatcher: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    // Every change to any watched field rewrites all fields, input_0 through input_(n-1). Example:
    // typing "12" into the first field stores "1" and then "12", and also re-stores the other
    // fields. apply() writes asynchronously.
    override fun afterTextChanged(s: Editable) {
      mAmountToPayEditLayout.setError(null)
      // setText during the restore loop also fires this method, so the flag keeps restored values
      // from being written back.
      if (shouldSaveInputs) {
        val count = mInputLinearLayout.getChildCount()
        for (i in 0 until count) {
          val constraintLayout = mInputLinearLayout.getChildAt(i) as ConstraintLayout
          val textInputLayout = constraintLayout.getChildAt(0) as TextInputLayout
          textInputLayout.setError(null)
          val editText = textInputLayout.getEditText()
          if (editText != null) {
            val key = "input_$i"
            val value = editText.text.toString()
            val sharedPreferences = requireContext().getSharedPreferences(
              "MyPreferences",
              Context.MODE_PRIVATE
            )
            sharedPreferences.edit().putString(key, value).apply()
          }
        }
      }
    }
  }

  /**
   * The click event is tracked before validation, so failed attempts are counted as well.
   */
  private fun onFetchBillClicked() {
    EventTagger.trackBbpsServiceEvent(
      "bbps_enter_detail_screen_get_bill_details_clicked",
      mViewModel.rechargeType,
      context,
      OlaMoneyActivity.TAG
    )
    // A successful validation marks the inputs for restoring on the next view creation and stops
    // subscription building. It also refreshes the input caches before any request goes out.
    if (validateInputs()) {
      hasRestoredInputs = true
      mViewModel.shouldBuildSubscriptions = false
      BBPSUtils.refreshInputCaches()
      val operator = mViewModel.selectedOperator
      // BBPS operators show loading and lock the inputs until an observer or onBillDetailLoaded
      // unlocks them. Other operators start a recharge at once, using the details validateInputs
      // just collected.
      if (operator != null && operator.isBBPSTransaction) {
        mProgressButton.startLoading()
        setInputsEnabled(false)
        mViewModel.startFetchingBill(
          mViewModel.createFetchBillRequestForOperator(
            mAmountToPay.text.toString()
          )
        )
      } else {
        //Start Recharges
        mViewModel.startRecharge(this, buildRechargeRequest())
      }
    }
  }

  /**
   * Children whose first view is not a TextInputLayout are skipped. Each child is still cast to
   * ConstraintLayout first.
   */
  private fun setInputsEnabled(enabled: Boolean) {
    for (view in mInputLinearLayout.children) {
      val constraintLayout = view as ConstraintLayout
      val child = constraintLayout.getChildAt(0)
      if (child is TextInputLayout) {
        val editText = child.getEditText()
        if (editText != null) {
          editText.setFocusable(enabled)
          editText.setEnabled(enabled)
          editText.setFocusableInTouchMode(enabled) // Recommended for text inputs
        }
      }
    }
    mAmountToPay.setFocusable(enabled)
    mAmountToPay.setEnabled(enabled)
    mAmountToPay.setFocusableInTouchMode(enabled)
  }

  /**
   * Hands the Int amount to startPayment as a Double. The log line is the only other effect.
   */
  private fun startOtpFlow(amount: Int) {
    Log.e("amount_", "startOtpFragment")
    mViewModel.startPayment(this, amount.toDouble())
  }

  /**
   * Fetch-capable operators end loading, unlock the inputs and reset the bill-details action.
   * Other operators request charges only when amountToPay is above 0, and that result arrives in
   * billChargeObserver.
   */
  private fun onBillDetailLoaded() {
    val operator = mViewModel.selectedOperator
    if (operator != null) {
      if (operator.supportsFetchBill()) {
        mProgressButton.stopLoading()

        setInputsEnabled(true)
        mViewModel.resetAction(ViewIds.action_bill_details)
      } else if (amountToPay > 0) {
        mViewModel.startFetchingCharges(
          amountToPay,
          null,
          operator.isBBPSTransaction
        )
      }
    }
  }

  /**
   * The device number is the first collected detail's value, which follows input field order, or
   * the session phone number when nothing was collected.
   */
  private fun buildRechargeRequest(): MobileRechargeRequestBody {
    val rechargeRequestBody = MobileRechargeRequestBody()
    rechargeRequestBody.deviceNumber =
      if (mViewModel.subscriptionDetails.size > 0) mViewModel.subscriptionDetails[0].value
      else OMSessionInfo.getInstance()!!.getPhoneNumber()
    // toInt truncates, so an amountToPay of 199.75 is sent as 199.
    rechargeRequestBody.amount = amountToPay.toInt()
    rechargeRequestBody.currency = "INR"
    rechargeRequestBody.deviceType = mViewModel.planType
    rechargeRequestBody.billerId = mViewModel.selectedOperator?.operator
    rechargeRequestBody.isBBPSTransaction =
      mViewModel?.selectedOperator?.isBBPSTransaction ?: false
    return rechargeRequestBody
  }

  /**
   * Returns false on any failed check, but keeps going so every field shows its error. Fields that
   * are accepted are appended, in order, to both subscriptionDetails and triplets.
   */
  private fun validateInputs(): Boolean {
    var isDataValid = true
    // The amount is checked only while its field is visible. parseAmount's result is
    // force-unwrapped.
    if (mAmountToPay.visibility == View.VISIBLE) {
      amountToPay = BBPSUtils.Companion.parseAmount(mAmountToPay.text.toString())!!
      val operator = mViewModel.selectedOperator
      // Without a selected operator the minimum falls back to 10000.0. Example: an amount of 500
      // passes an operator minimum of 100 but fails when there is no operator.
      if (amountToPay == 0.0 || amountToPay < (operator?.minimumAmountAllowed
          ?: 10000.0)
      ) {
        mAmountToPayEditLayout.setErrorTextAppearance(StyleRes.error_text_appearance)
        mAmountToPayEditLayout.setError(
          String.format(
            getString(StringIds.min_allowed_amount),
            operator?.minimumAmountAllowed
          )
        )
        isDataValid = false
      }
    }
    // Both lists are rebuilt in parallel, with one KeyValue and one Triplet for each accepted
    // field.
    mViewModel.subscriptionDetails.clear()
    mViewModel.triplets.clear()
    val childCount = mInputLinearLayout.getChildCount()
    Log.d("validateInputs", "Total child count: $childCount")
    val selectedOperator = mViewModel.selectedOperator
    if (selectedOperator != null) {

      // Advances only for fields read from mInputLinearLayout, so the n-th such field is matched
      // to child n. The amount field of an operator without fetch support takes its value from
      // mAmountToPay and uses up no child.
      var childIndex = 0
      for (field in selectedOperator.inputFields) {

        if (field.name.equals("amount", ignoreCase = true) && !selectedOperator.supportsFetchBill()) {
          mViewModel.subscriptionDetails.add(
            KeyValue(
              field.name,
              mAmountToPay.text.toString()
            )
          )
          mViewModel.triplets.add(
            Triplet(
              field.name,
              field.label,
              mAmountToPay.text.toString()
            )
          )
        } else {
          // The inner range runs once when child fieldIndex exists and not at all otherwise.
          // Example: with 3 fields and 2 children, the third field adds nothing and does not
          // affect validity.
          val fieldIndex = childIndex++
          for (i in fieldIndex until minOf(fieldIndex + 1, childCount)) {
            val child = mInputLinearLayout.getChildAt(i)
            // An unexpected child fails validation, and the field is left out of the lists.
            if (child !is ConstraintLayout) {
              Log.e("validateInputs", "Child view at index $i is not a ConstraintLayout or is null.")
              isDataValid = false
              continue
            }

            val childLayout = child // Now it's a safe cast

            val layoutChild = childLayout.getChildAt(0)

            val inputTextLayout = layoutChild as? TextInputLayout // Safe cast to TextInputLayout

            if (inputTextLayout == null) {
              Log.e(
                "validateInputs",
                "TextInputLayout at index $i is null."
              )
              isDataValid = false
              continue
            }

            val textInputEditText = inputTextLayout.editText
            val data = textInputEditText?.text.toString().trim()
            inputTextLayout.setErrorTextAppearance(StyleRes.error_text_appearance)
            // A too-short value sets the error and fails validation, but it still reaches the
            // lists when there is no regExp or when it matches the regExp.
            if (data.length < field.options.minLength) {
              val errorMessage: CharSequence = if (!field.invalidationErrMsg.isNullOrEmpty()) {
                field.invalidationErrMsg!!
              } else {
                "Please provide correct input"
              }
              inputTextLayout.error = errorMessage
              isDataValid = false
            }

            // A field without a regExp is accepted as typed, trimmed.
            if (field.regExp == null || field.regExp.isEmpty()) {
              mViewModel.subscriptionDetails.add(KeyValue(field.name, data))
              mViewModel.triplets.add(Triplet(field.name, field.label, data))
              continue
            }
            // matches() requires the whole trimmed value to fit the pattern. Pattern.compile
            // throws PatternSyntaxException for an invalid regExp.
            val pattern = Pattern.compile(field.regExp)
            val matcher = pattern.matcher(data)

            if (matcher.matches()) {
              mViewModel!!.subscriptionDetails.add(KeyValue(field.name, data))
              mViewModel.triplets.add(Triplet(field.name, field.label, data))
            } else {
              val errorMessage: CharSequence = if (!field.invalidationErrMsg.isNullOrEmpty()) {
                field.invalidationErrMsg!!
              } else {
                "Please provide correct input"
              }
              inputTextLayout.setError(errorMessage)
              isDataValid = false
            }
          }
        }
      }
    }
    return isDataValid
  }

  /**
   * Returns mActivity, so this is usable only after onCreateView has assigned it.
   */
  override val parentActivity: FragmentActivity get() {
    return mActivity
  }

}
