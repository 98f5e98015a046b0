/*
 * Shows a ride chat as a RecyclerView list: the messages come first, then any footerItems, and
 * getItemCount, getItemAt and getItemViewType all follow that order to map a position to a model.
 * Each message's sent and actionable flags choose one of four view types. At bind time,
 * onBindViewHolder looks at the item before and whether the position is the last one to set
 * padding and decide whether the driver's picture is shown. Both driver holders read the driver
 * image URL when they bind. updateHistory replaces the whole list and rebinds every row, which
 * recomputes these neighbour-based flags.
 */
package yoda.rearch.core.rideservice.trackride.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ItemSenderOlaChatBinding
import com.lorvinor.customer.databinding.ReceiverChatItemBinding
import com.lorvinor.customer.databinding.ReceiverTypingBinding
import java.text.SimpleDateFormat
import java.util.Date
import yoda.extensions.loadImageWithOptions
import yoda.extensions.setDebounceClickListener
import yoda.extensions.setGone
import yoda.extensions.setInvisible
import yoda.extensions.setVisible

class ChatAdapter  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val MAX_ITEMS = 8
    }

    private var driverImageUrl: String? = null
    private var driverName: String? = null
    private val cachedMessages = arrayListOf<ChatModel>()
    private val messages = arrayListOf<ChatModel>()
    private val pendingMessages = arrayListOf<ChatModel>()
    private val messagesById = linkedMapOf<String, ChatModel>()
    private val attributes = linkedMapOf<String, String>()
    /**
     * Items drawn after all messages with the typing layout (view type 3); their index is the
     * adapter position minus messages.size.
     */
    private val footerItems = ArrayList<ChatModel>(1)

    /**
     * Holder for view type 0, a sent message that is not actionable, so its error text is always
     * hidden.
     */
    inner class TextMessageViewHolder(private val binding: ItemSenderOlaChatBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(chatModel: ChatModel, firstMessage: Boolean, lastMessage: Boolean) {
            with(binding) {
                val padView = paddingView
                // Top padding shows only at the start of a run of sent messages, so consecutive
                // sent bubbles sit closer together.
                if (firstMessage) padView.setVisible() else padView.setInvisible()
                val bottomPadView = bottomPaddingView
                if (lastMessage) bottomPadView.setVisible() else bottomPadView.setInvisible()
                senderTextView.text = chatModel.text
                senderTime.text = formatTime(milliSeconds = chatModel.timestamp)
                errorTextView.setGone()

            }
        }
    }


    /**
     * Mutable row model: sent and actionable choose the view type; text and timestamp are what the
     * bubbles display.
     */
    class ChatModel {
        var sent: Boolean = false
        var text: String? = null
        var timestamp: Long = 0
        var displayName: String? = null
        var actionable: Boolean = false
        var attachmentUrl: String? = null
    }

    /**
     * Uses the default locale and time zone with a 12-hour clock, so a timestamp at 14:05 local
     * time renders as "02:05 PM"; a new formatter is built on each call.
     */
    private fun formatTime(format: String = "hh:mm a", milliSeconds: Long): String {
        val sdf = SimpleDateFormat(format)
        val date = Date(milliSeconds)
        return sdf.format(date)
    }

    // True when the previous item is not a sent message (or there is none).
    private fun isFirstOfRun(position: Int): Boolean {
        return if (position - 1 > -1) {
            val model = getItemAt(position - 1)
            // Example: for items [received, sent], position 1 sees a received item before it, so
            // it starts a run and gets top padding.
            model?.sent == false || model?.sent == null
        } else {
            true
        }
    }

    // True when the previous item is a sent message (or there is none).
    private fun isFirstOfSenderRun(position: Int): Boolean {
        return if (position - 1 > -1) {
            val model = getItemAt(position - 1)
            // Example: for items [sent, received, received], position 1 follows a sent item and
            // shows the driver image, while position 2 follows a received item and hides it.
            model?.sent == true || model?.sent == null
        } else {
            true
        }
    }

    /**
     * Example with 3 messages and 1 footer item: positions 0 to 2 come from messages, position 3
     * is footerItems[0], and position 4 returns null.
     */
    private fun getItemAt(position: Int): ChatModel? {
        return when {
            position < messages.size -> {
                messages[position]
            }
            position < messages.size + footerItems.size -> {
                footerItems[position - messages.size]
            }
            else -> {
                null
            }
        }
    }

    /**
     * Holder for view type 1, a received message, with an optional driver picture beside it.
     */
    inner class DriverImageViewHolder(private val binding: ReceiverChatItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Built once per holder, on the first image load: center crop, then rounded corners whose
         * radius is the dimension resource truncated to whole pixels.
         */
        private val requestOptionsLazy = lazy {
            RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt())
            )
        }
        private val requestOptions: RequestOptions by requestOptionsLazy

        fun bind(chatModel: ChatModel, needDriverImage: Boolean, lastMessage: Boolean) {
            with(binding) {
                val imageView = driverImageView
                // The picture appears only on the first received message after a sent one, or at
                // the top of the list.
                if (needDriverImage) {
                    imageView.setVisible()
                    imageView.loadImageWithOptions(
                        url = driverImageUrl,
                        placeHolder = R.drawable.icr_driver_default_image,
                        requestOptions = requestOptions
                    )
                } else {
                    imageView.setGone()
                }

                val bottomEmptyView = bottomEmptyView
                // The bottom spacer shows only when this row is the adapter's last position.
                if(lastMessage) bottomEmptyView.setVisible() else bottomEmptyView.setInvisible()
                receiverTextView.text = chatModel.text
                receiverTime.text = formatTime(milliSeconds = chatModel.timestamp)
            }
        }
    }

    /**
     * Holder for view type 2, a sent message flagged actionable.
     */
    inner class SenderMessageViewHolder(private val binding: ItemSenderOlaChatBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once in init rather than in bind, so every bubble this holder ever shows is
            // drawn at 60% opacity.
            binding.senderRootView.alpha = 0.6f
        }

        fun bind(chatModel: ChatModel, firstMessage: Boolean, lastMessage: Boolean) {
            with(binding) {
                senderTextView.text = chatModel.text
                senderTime.text = formatTime(milliSeconds = chatModel.timestamp)
                val padView = paddingView
                if (firstMessage) padView.setVisible() else padView.setInvisible()
                val bottomPadView = bottomPaddingView
                if (lastMessage) bottomPadView.setVisible() else bottomPadView.setInvisible()
                val errorTextView = errorTextView
                // Actionable messages show the error text and become clickable; the debounce
                // extension wraps the click handling.
                if (chatModel.actionable) {
                    errorTextView.setVisible()
                    senderRootView.setDebounceClickListener {
                        chatModel.text
                    }
                } else {
                    errorTextView.setGone()
                    // Recycled holders keep their old listener unless it is cleared here.
                    senderRootView.setOnClickListener(null)
                }
            }
        }
    }

    // 0: sent text, 1: received text, 2: sent actionable, 3: footer (typing)
    override fun getItemViewType(position: Int): Int {
        if (position < messages.size) {
            return when {
                // Order matters: sent and actionable is checked first, so a received message is
                // type 1 whatever its actionable flag.
                messages[position].sent && messages[position].actionable -> {
                    2
                }
                !messages[position].sent -> {
                    1
                }
                else -> {
                    0
                }
            }
        } else if (position < messages.size + footerItems.size) {
            return 3
        }
        // Positions past the end fall back to the plain sent type.
        return 0
    }

    /**
     * When a footer item exists, the last message is not the last position, so its bottom padding
     * stays invisible.
     */
    private fun isLastPosition(position: Int) = itemCount - 1 == position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            1 -> DriverImageViewHolder(
                ReceiverChatItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    )
                )
            )
            2 -> SenderMessageViewHolder(
                ItemSenderOlaChatBinding.inflate(
                    LayoutInflater.from(parent.context)
                )
            )
            3 -> DriverAvatarViewHolder(
                ReceiverTypingBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    )
                )
            )
            0 -> TextMessageViewHolder(
                ItemSenderOlaChatBinding.inflate(
                    LayoutInflater.from(parent.context)
                )
            )
            else -> TextMessageViewHolder(
                ItemSenderOlaChatBinding.inflate(
                    LayoutInflater.from(parent.context)
                )
            )
        }


    override fun getItemCount(): Int = messages.size + footerItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemAt returns null for positions out of range; in that case the holder is left as it
        // was.
        getItemAt(position)?.let { chatModel ->
            when (holder) {
                is DriverImageViewHolder -> holder.bind(
                    chatModel,
                    needDriverImage = isFirstOfSenderRun(position),
                    lastMessage = isLastPosition(position)
                )
                is SenderMessageViewHolder -> holder.bind(
                    chatModel,
                    isFirstOfRun(position),
                    lastMessage = isLastPosition(position)
                )
                is TextMessageViewHolder -> holder.bind(
                    chatModel,
                    isFirstOfRun(position),
                    lastMessage = isLastPosition(position)
                )
                is DriverAvatarViewHolder -> holder.bind(isFirstOfSenderRun(position))

            }
        }
    }

    /**
     * Holder for the footer row: only the driver picture, with the same crop and corner transform
     * as received messages.
     */
    inner class DriverAvatarViewHolder(private val binding: ReceiverTypingBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val requestOptionsLazy = lazy {
            RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt())
            )
        }
        private val requestOptions: RequestOptions by requestOptionsLazy

        fun bind(needDriverImage: Boolean) {
            with(binding) {
                val imageView = driverImageView
                if (needDriverImage) {
                    imageView.setVisible()
                    imageView.loadImageWithOptions(
                        url = driverImageUrl,
                        placeHolder = R.drawable.icr_driver_default_image,
                        requestOptions = requestOptions
                    )
                } else {
                    imageView.setGone()
                }
            }
        }
    }

    fun updateHistory(history: List<ChatModel>) {
        messages.clear()
        messages.addAll(history)
        // A full refresh is needed because each row's padding and picture depend on its neighbours
        // and on the item count.
        notifyDataSetChanged()
    }

    class AscendingOrder : Comparator<ChatModel> {
        override fun compare(item1: ChatModel?, item2: ChatModel?): Int {
            return if (item1 != null && item2 != null) {
                // Sorts by timestamp, oldest first; if either item is null the pair compares as
                // equal.
                item1.timestamp.compareTo(item2.timestamp)
            } else 0
        }
    }

    fun getDriverImageUrl() = driverImageUrl

    fun setDriverImageUrl(imageUrl: String?) {
        // Read only when a row binds and no notify is sent here, so rows already on screen keep
        // the old picture until they are bound again.
        driverImageUrl = imageUrl
    }

    fun setDriverName(name:String?){
        driverName = name
    }
}
