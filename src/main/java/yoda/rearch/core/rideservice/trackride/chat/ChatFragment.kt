/*
 * Shows a ride's chat as a bottom sheet with a driver header, message list, input box, smart
 * replies and a call button, all driven by ChatWindowViewModel. Params arrive as a Parcelable in
 * the arguments and are read in onCreate. onCreateView then builds the view model from the
 * activity-scoped ChatViewModel plus those params, wires the views and registers LiveData
 * observers. The host pushes booking-state changes through onArrivedStateChanged, which updates
 * the fragment's params and the view model's params and starts or stops TextFlipHandler to
 * alternate the header text. MotionLayout states move the sheet between half visible and fully
 * visible, and a hidden bottom state closes the fragment.
 */
package yoda.rearch.core.rideservice.trackride.chat

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.chatsdk.OlaChat
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.databinding.ChatBottomSheetBinding
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.ui.utils.CustomLinearLayoutManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collectLatest
import yoda.extensions.StringUtils
import yoda.extensions.hideKeyboard
import yoda.extensions.loadImageWithOptions
import yoda.extensions.setDebounceClickListener
import yoda.extensions.setGone
import yoda.extensions.setVisible
import yoda.extensions.showKeyboard
import yoda.rearch.core.base.BaseFragment

class ChatFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so view access goes through ?. and does
     * nothing in callbacks that fire after the view is gone.
     */
    private var binding: ChatBottomSheetBinding? = null
    /**
     * Assigned in initViewModel during onCreateView; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatWindowViewModel: ChatWindowViewModel
    /**
     * Kept because the permission result callback takes no number and reads it from here when
     * building the tel: URI.
     */
    private var driverNumber: String? = null
    /**
     * Assigned in onCreateView; onPause and roundedRequestOptions read it, so they rely on the
     * view having been created.
     */
    private lateinit var rootView: View
    /**
     * Set only by a tap on the input mask and consumed when the sheet reaches fully visible, so
     * only expansions the user asked for focus the input and open the keyboard.
     */
    var expandRequested: Boolean = false
    /**
     * Holds the one running flip loop; startTextFlip replaces it and stopTextFlip clears it.
     */
    private var flipHandler: TextFlipHandler? = null
    /**
     * Lazy because it needs rootView's context; its first use is in bindDriverInfo, after rootView
     * is set.
     */
    private val roundedRequestOptions by lazy {
        val cornerRadius =
            rootView.context.resources.getDimension(R.dimen.dk_margin_25).toInt()
        RequestOptions().transform(CenterCrop(), RoundedCorners(cornerRadius))
    }
    /**
     * Assigned once in onCreate and then changed in place by the booking-state handlers.
     */
    var params: Params? = null
        private set

    companion object {
        /**
         * Returns the tag of this fragment class
         *
         * @return tag
         */
        val tag: String
            get() = ChatFragment::class.java.simpleName

        /**
         * The "params" key must match the one getParamsFromArguments reads back.
         */
        fun newInstance(params: Params): ChatFragment {
            val fragment = ChatFragment()
            val bundle: Bundle = Bundle()
            bundle.putParcelable("params", params)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Starts the text switcher animation between two text values.
     */
    private fun startTextFlip(primaryText: String, secondaryText: String) {
        // Stopping first clears the old handler's pending message, so two loops never flip the
        // same switcher at once.
        stopTextFlip()
        // The weak reference keeps the switcher view from being held by queued messages after the
        // view is destroyed.
        flipHandler = TextFlipHandler(
            WeakReference(binding?.txtSwitcher),
            primaryText,
            secondaryText
        )
        // The first swap happens 2000 ms later and shows secondaryText; the handler then
        // alternates on its own.
        flipHandler?.sendEmptyMessageDelayed(TextFlipHandler.FLIP_INTERVAL_MARKER, 2000)
    }

    /**
     * Stops the text flip handler and removes callbacks.
     */
    private fun stopTextFlip() {
        // Passing null removes every pending message of this handler, which breaks its
        // self-rescheduling loop.
        flipHandler?.removeCallbacksAndMessages(null)
        flipHandler = null
    }

    private val callPermissions = PermissionController.CALL_PERMISSIONS

    /**
     * Requests phone call permissions and launches the dialer once the request completes.
     *
     * @param requestedDriverNumber the driver phone number to dial
     */
    private fun onDialRequested(requestedDriverNumber: String) {
        // Stored before the request because the result arrives asynchronously in
        // permissionLauncher's callback.
        driverNumber = requestedDriverNumber
        if (activity != null)
            // Only requested while attached to an activity; otherwise the stored number waits for
            // a later tap.
            PermissionController.requestPermissionsWithoutPrimerLaunch(callPermissions, permissionLauncher)
    }

    /**
     * Created as a property initializer, so the launcher exists from construction onward. The
     * callback ignores both of its arguments and opens the dial pad with the stored driverNumber.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        PermissionController.requestPermissionsWithoutPrimer(
            callPermissions,
            this
        ) { _, _ ->
            PermissionController.launchPhoneNumberInDialPad(
                activity,
                "tel:$driverNumber"
            )
        }

    /**
     * Handles UI updates when the client is located and booking state changes.
     *
     * @param arrivedStateParams updated state parameters
     */
    private fun handleClientLocated(arrivedStateParams: StateUpdateParams) {
        // Returns early when the state string equals the current one, so repeated CLIENT_LOCATED
        // updates do not restart the flip loop.
        if (params?.bookingState?.let {
                StringUtils.isEqual(
                    it,
                    arrivedStateParams.bookingState
                )
            } == true
        ) {
            return
        }
        // The fragment's params and the view model's params both receive the new state, keeping
        // the header and the view model consistent.
        params?.let {
            it.bookingState = arrivedStateParams.bookingState
            it.animateText = arrivedStateParams.animateText
            it.etaOrVehicleNumber = arrivedStateParams.etaOrVehicleNumber

        }
        chatWindowViewModel.params.apply {
            bookingState = arrivedStateParams.bookingState
            animateText = arrivedStateParams.animateText
            etaOrVehicleNumber = arrivedStateParams.etaOrVehicleNumber
        }
        // A flip starts only when animateText is non-null. It alternates between the ETA or
        // vehicle text and animateText, with a blank used if the ETA is missing.
        params?.animateText?.let {
            startTextFlip(
                params?.etaOrVehicleNumber ?: "",
                it
            )
        }
    }

    /**
     * Updates driver call state or ETA information in view and view model.
     *
     * @param callDriverStateParams updated state parameters
     */
    private fun handleCallDriver(callDriverStateParams: StateUpdateParams) {
        // Stops any running flip so the header settles on one static value during this state.
        stopTextFlip()
        params?.apply {
            this.bookingState = callDriverStateParams.bookingState
            this.isInTripState = callDriverStateParams.isInTripState
            // The switcher is reset only when the value actually changed, which avoids replaying
            // the slide animation for identical text.
            if ((!StringUtils.isEqual(
                    etaOrVehicleNumber,
                    callDriverStateParams.etaOrVehicleNumber
                ))
            ) {
                etaOrVehicleNumber = callDriverStateParams.etaOrVehicleNumber
                binding?.txtSwitcher?.setText(etaOrVehicleNumber)
            }
        }
        chatWindowViewModel.params.apply {
            bookingState = callDriverStateParams.bookingState
            isInTripState = callDriverStateParams.isInTripState
            // Unlike the fragment copy above, the view model always receives the value, even when
            // it is unchanged.
            etaOrVehicleNumber = callDriverStateParams.etaOrVehicleNumber
        }
        // Refreshes the in-trip label from the isInTripState just written.
        updateStatusLabel()
    }

    /**
     * Shows or hides the placeholder view based on current message count.
     */
    private fun updateEmptyState() {
        // The placeholder shows only while the adapter has zero items; one message hides it.
        binding?.messagesPlaceholderView?.visibility =
            if (chatWindowViewModel.getChatAdapter().itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Loads chat history from the chat SDK and passes it to the chat view model.
     */
    private fun loadChatHistory() {
        // Tied to the view lifecycle, so collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // collectLatest cancels handling of an emission still in progress when a newer one
            // arrives. A null flow means nothing is collected and the placeholder stays as set.
            OlaChat.loadChatHistory()?.collectLatest {
                // Each emission is mapped in full into a fresh list, and the view model receives
                // the whole list.
                val messageList = ArrayList<ChatAdapter.ChatModel>()
                it.forEach { message ->
                    val chatModel = ChatAdapter.ChatModel().apply {
                        displayName = message.id.toString()
                        sent = message.isSender
                        // History entries are built with actionable set to false.
                        actionable = false
                        text = message.message
                        timestamp = message.createdAt
                        // The attachment field is filled from the message's templateId.
                        attachmentUrl = message?.templateId
                    }
                    messageList.add(chatModel)
                }
                chatWindowViewModel?.onMessagesUpdated(messageList)
                // Runs after the view model has the new list, so the adapter count it checks is
                // current.
                updateEmptyState()

            }

        }

    }

    /**
     * Registers observers for chat-related live data.
     */
    private fun observeViewModel() {
        chatWindowViewModel.getVisibleLiveData().observe(viewLifecycleOwner) {
            updateEmptyState()
        }
        chatWindowViewModel.getSmartReplyVisible().observe(viewLifecycleOwner) {
            binding?.smartReplyView?.let { view ->
                if (it) {
                    view.setVisible()
                } else {
                    view.setGone()
                }
            }
        }
        // The value is treated as an item count and used to scroll to the last item; for example,
        // 5 scrolls to position 4.
        chatWindowViewModel.getUnreadCount().observe(viewLifecycleOwner) {
            OLog.e("Chat : Smooth scroll $it")
            binding?.recyclerView?.layoutManager?.scrollToPosition(it - 1)
        }
        // When chatAvailable turns true, the sheet slides to hidden bottom, which closes the
        // fragment.
        chatWindowViewModel.getChatViewModel().chatAvailable.observe(viewLifecycleOwner) {
            if (it) {
                binding?.chatMotionLayout?.transitionToState(R.id.state_hidden_bottom)
                // Resetting to false consumes the event, so re-observing later does not hide the
                // sheet again.
                chatWindowViewModel.getChatViewModel().chatAvailable.value = false
            }
        }

    }

    /**
     * Initializes the chat window view model with required dependencies.
     */
    private fun initViewModel() {
        // ChatViewModel is scoped to the activity and shared with it, while ChatWindowViewModel is
        // scoped to this fragment and built by ChatViewModelFactory from those params.
        val activityViewModel = ViewModelProviders.of(requireActivity())
            .get(ChatViewModel::class.java)
        chatWindowViewModel = ViewModelProviders.of(
            this,
            params?.let {
                ChatViewModelFactory(
                    activityViewModel,
                    it
                )
            }
        )
            .get(ChatWindowViewModel::class.java)
    }

    /**
     * Shows or hides the in-trip message label.
     */
    private fun updateStatusLabel() {
        // The in-trip label reuses driverPlaceHolderText and occupies no space when not in trip.
        if (params?.isInTripState == true) {
            binding?.inTripMessageView?.text = params?.driverPlaceHolderText
            binding?.inTripMessageView?.setVisible()
        } else {
            binding?.inTripMessageView?.setGone()
        }
    }

    /**
     * Binds driver details to the chat placeholder views.
     */
    private fun bindDriverInfo() {
        // Shown up front; updateEmptyState hides it once the adapter has messages.
        binding?.messagesPlaceholderView?.setVisible()
        binding?.driverImageView?.loadImageWithOptions(
            params?.driverImageUrl,
            R.drawable.icr_driver_default_image,
            roundedRequestOptions
        )
        binding?.driverDescriptionView?.text = params?.driverPlaceHolderText
    }

    /**
     * Configures text switch animations for flip updates.
     */
    private fun setupAnimations() {
        val inidn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        val outidn = AnimationUtils.loadAnimation(context, R.anim.slide_out_top)
        // Both slides take 300 ms, well within the 2000 ms gap between flips.
        inidn.duration = 300
        outidn.duration = 300
        binding?.txtSwitcher?.inAnimation = inidn
        binding?.txtSwitcher?.outAnimation = outidn
    }

    /**
     * Wires up UI components and click listeners after the layout is inflated.
     */
    private fun setupViews(view: View) {

        binding?.recyclerView?.let {
            // setStackFromEnd(false) makes the list fill from the top.
            val layoutManager = CustomLinearLayoutManager(it.context, 100f).apply {
                setStackFromEnd(false)
            }
            it.layoutManager = layoutManager
            it.adapter = chatWindowViewModel.getChatAdapter()
            // INVISIBLE rather than GONE keeps the call button's space in the header when it is
            // hidden.
            if (params?.isCallMaskingFailed == true) {
                view.findViewById<AppCompatImageView>(R.id.call).visibility =
                    View.INVISIBLE
            } else view.findViewById<AppCompatImageView>(R.id.call).visibility =
                View.VISIBLE
        }

        binding?.sendMessageButton?.setOnClickListener {
            // The text is captured before the input is cleared, because clearing empties
            // editableText.
            val input: String = binding?.editMessage?.editableText.toString()
            input.isBlank()
            binding?.smartReplyView?.setGone()
            binding?.editMessage?.editableText?.clear()
            updateEmptyState()
            chatWindowViewModel.sendOlaChatMessage(input, null)
        }
        // Starts disabled; the TextWatcher below enables it only for non-blank text, so whitespace
        // alone cannot be sent.
        binding?.sendMessageButton?.isEnabled = false
        binding?.editMessage?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                binding?.sendMessageButton?.isEnabled = !text.isBlank()
            }

            override fun afterTextChanged(text: Editable) {}
        })

        // With adjust-resize set in onViewCreated, an opening keyboard shrinks the list. Its
        // bottom then drops, the unread count is set to the item count, and the unread observer
        // scrolls to the last message.
        binding?.recyclerView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom < oldBottom) {
                chatWindowViewModel?.getUnreadCount()?.value =
                    chatWindowViewModel?.getChatAdapter()?.itemCount
            }
        }


        binding?.titleView?.text = params?.driverName
        binding?.txtSwitcher?.setText(params?.etaOrVehicleNumber);
        // Starts the same ETA and animateText alternation used by handleClientLocated when the
        // initial params already carry animateText.
        if (params?.animateText != null) {
            params?.animateText?.let {
                startTextFlip(
                    params?.etaOrVehicleNumber ?: "",
                    it
                )
            }
        }

        val callView = view.findViewById<AppCompatImageView>(R.id.call)
        // The debounced listener dials the number from params, which goes through the permission
        // request first.
        callView.setDebounceClickListener {
            params?.let { onDialRequested(it.driverNumber) }
        }
        bindDriverInfo()
        binding?.smartReplyView?.adapter = chatWindowViewModel?.getSmartReplyAdapter()
        // AnchorPosition is given the 16dp margin dimension resource.
        binding?.smartReplyView?.addItemDecoration(AnchorPosition(R.dimen.dk_margin_16))
        binding?.smartReplyView?.adapter = chatWindowViewModel.getSmartReplyAdapter()
        updateStatusLabel()
        // Called last, after the adapter is attached, so history arrives in a ready list.
        loadChatHistory()
    }

    /**
     * Handles booking state updates and updates the chat UI.
     *
     * @param arrivedStateParams new booking state payload
     */
    fun onArrivedStateChanged(arrivedStateParams: StateUpdateParams) {
        // Only CLIENT_LOCATED and CALL_DRIVER change the UI; IN_PROGRESS and every other state are
        // ignored.
        when (arrivedStateParams.bookingState) {
            "CLIENT_LOCATED" -> {
                handleClientLocated(arrivedStateParams)
            }

            "CALL_DRIVER" -> {
                handleCallDriver(arrivedStateParams)
            }

            "IN_PROGRESS" -> {
            }

            else -> {}
        }
    }

    /**
     * Retrieves chat parameters from fragment arguments.
     */
    fun getParamsFromArguments(): Params? {
        // Returns null when the "params" key is absent.
        return arguments?.getParcelable<Params?>("params")
    }

    /**
     * Parcelled by hand, so the write order in writeToParcel must match the read order in
     * createFromParcel, field for field.
     */
    @SuppressLint("ParcelCreator")
    data class Params(
        val bookingId: String?,
        val driverName: String,
        val driverNumber: String,
        val driverImageUrl: String,
        var etaOrVehicleNumber: String,
        var animateText: String?,
        val driverPlaceHolderText: String,
        var bookingState: String,
        var isInTripState: Boolean,
        val channelId: String?,
        val source: String,
        val isCallMaskingFailed: Boolean,
        val crn: String?,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(bookingId)
            parcel.writeString(driverName)
            parcel.writeString(driverNumber)
            parcel.writeString(driverImageUrl)
            parcel.writeString(etaOrVehicleNumber)
            parcel.writeString(animateText)
            parcel.writeString(driverPlaceHolderText)
            parcel.writeString(bookingState)
            // Booleans are written as 1 or 0 and read back as != 0.
            parcel.writeInt(if (isInTripState) 1 else 0)
            parcel.writeString(channelId)
            parcel.writeString(source)
            parcel.writeInt(if (isCallMaskingFailed) 1 else 0)
            parcel.writeString(crn)
        }

        /**
         * Positions read with !! belong to non-null fields, so a null written in one of them
         * throws when the object is read.
         */
        companion object CREATOR : Parcelable.Creator<Params> {
            override fun createFromParcel(parcel: Parcel): Params {
                return Params(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString(),
                )
            }

            /**
             * Returns an array of nulls of the requested size for the framework to fill.
             */
            override fun newArray(size: Int): Array<Params?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Carries one state update from the host into onArrivedStateChanged.
     */
    class StateUpdateParams(
        val animateText: String?,
        val etaOrVehicleNumber: String,
        val bookingState: String,
        val isInTripState: Boolean
    )


    /**
     * Returns a ChatWindowViewModel built from the shared ChatViewModel and the params for any
     * requested class; initViewModel asks only for that class.
     */
    class ChatViewModelFactory(
        private val chatViewModel: ChatViewModel,
        private val params: Params
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras
        ): T =
            ChatWindowViewModel(chatViewModel, params) as T
    }

    /**
     * Params are read here, before onCreateView needs them for the view-model factory and the
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            params = getParamsFromArguments()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters here. The binding comes first, the view model must exist before setupViews
        // attaches its adapter, and observers are registered once the views are bound.
        binding = ChatBottomSheetBinding.inflate(inflater, container, false)
        rootView = binding?.root!!
        initViewModel()
        chatWindowViewModel.loadChat()
        setupAnimations()
        setupViews(view = rootView)
        observeViewModel()
        chatWindowViewModel.trackScreenView()
        return rootView
    }

    /**
     * The flip loop is stopped here, so no queued message outlives the view.
     */
    override fun onDestroyView() {
        binding = null
        stopTextFlip()
        super.onDestroyView()
    }


    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the fragment pauses, such as when the dial pad opens.
        rootView.hideKeyboard()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adjust-resize makes the window shrink for the keyboard, which the list's layout-change
        // listener relies on.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setupListeners()
    }

    /**
     * Configures motion layout transition listeners and UI actions.
     */
    private fun setupListeners() {
        // The sheet opens half visible, with the input covered by editMessageMask.
        binding?.chatMotionLayout?.transitionToState(R.id.state_half_visible)
        binding?.chatMotionLayout?.setTransitionListener(object : TransitionAdapter() {
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {

                super.onTransitionCompleted(motionLayout, currentId)
                when (currentId) {
                    R.id.state_fully_visible -> {
                        Log.i("onTransition", "state_fully_visible")
                        // Removing the mask lets the input receive touches in the expanded state.
                        binding?.editMessageMask?.visibility = View.GONE
                        updateEmptyState()
                        if (expandRequested) {
                            binding?.editMessage?.requestFocus()
                            binding?.editMessage?.showKeyboard()
                            expandRequested = false
                        }
                    }

                    R.id.state_half_visible -> {
                        Log.i("onTransition", "state_half_visible")
                        // The mask returns when the sheet collapses, so the next tap on it
                        // triggers expansion instead of reaching the input.
                        binding?.editMessageMask?.visibility = View.VISIBLE
                        binding?.editMessage?.clearFocus()
                        binding?.editMessage?.hideKeyboard()
                        updateEmptyState()
                    }

                    R.id.state_hidden_bottom -> {
                        Log.i("onTransition", "state_hidden_bottom : hide fragment")
                        binding?.editMessage?.hideKeyboard()
                        binding?.editMessage?.clearFocus()
                        // Reaching hidden bottom closes the chat through the activity's back
                        // handling.
                        activity?.onBackPressed()
                    }

                }

            }

        })
        // Marks the expansion as user-requested so the completed transition opens the keyboard.
        binding?.editMessageMask?.setOnClickListener {
            expandRequested = true
            binding?.chatMotionLayout?.transitionToState(R.id.state_fully_visible)
        }

        binding?.imgCross?.setOnClickListener {
            binding?.chatMotionLayout?.transitionToState(R.id.state_hidden_bottom)
        }
    }

    /**
     * Uses the Looper of the thread that creates it, which is the one running startTextFlip. Each
     * flip message shows one text and posts the next message 2000 ms later.
     */
    class TextFlipHandler(
        private val textSwitcher: WeakReference<TextSwitcher?>,
        private val firstText: String,
        private val secondText: String
    ) : Handler() {
        /**
         * Starts at secondText. The first message shows secondText, the next shows firstText, and
         * so on, alternating until its messages are removed.
         */
        private var currentText: String = secondText
        private var showingSecond = false

        override fun handleMessage(message: Message) {
            if (message.what == FLIP_INTERVAL_MARKER) {
                val tmp = currentText
                textSwitcher.get()?.setText(tmp)
                currentText = if (showingSecond) secondText else firstText
                showingSecond = !showingSecond
                // Reschedules itself, so the loop runs until stopTextFlip removes the pending
                // message.
                sendEmptyMessageDelayed(FLIP_INTERVAL_MARKER, 2000)
            }
        }

        companion object {
            /**
             * The message code handleMessage checks; other codes are ignored.
             */
            const val FLIP_INTERVAL_MARKER = 101
        }
    }
}
