/*
 * Renders a chat strip from a ChatStripViews bundle: render reads its DataModel, sets visibility
 * and click listeners, picks which smart-reply views show for the current SmartReplyState, and
 * calls animateIn or animateOut when the new-message container should appear or disappear.
 * exitAnimators is shared by all calls through the companion object and records each running exit,
 * so a later render that shows a message can cancel it first. DataModel is mutable and read fresh
 * on every render, so its fields must be set before render is called.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import daltetia.loaders.NoCabsLoader
import yoda.extensions.isGone
import yoda.extensions.isVisible
import yoda.extensions.setDebounceClickListener
import yoda.extensions.setGone
import yoda.extensions.setInvisible
import yoda.extensions.setVisible
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo
import java.util.WeakHashMap

class ChatStripUiRenderer {
    companion object ChatStripRenderer{
        // Running exit animation for each message container, if any.
        private val exitAnimators = WeakHashMap<View, Animator>()
        /**
         * Fades the container and arrow from alpha 0 to 1 while sliding them from -40 to 0 on the
         * Y axis over 300 ms. With the accelerate-decelerate curve, at 150 ms both are halfway:
         * alpha 0.5 and translationY -20.
         */
        private fun animateIn(newMessageContainer: View, arrow: View?) {
            newMessageContainer.setVisible()
            arrow?.setVisible()

            val set = AnimatorSet()


            // Set before the animator's first update so that the newly visible container starts
            // transparent rather than at whatever alpha it last had.
            newMessageContainer.alpha = 0f

            val alphaValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            alphaValueAnimator.addUpdateListener {
                arrow?.alpha = it.animatedValue as Float
                newMessageContainer.alpha = it.animatedValue as Float
            }

            val translationYValueAnimator = ValueAnimator.ofFloat(-40f, 0f)
            translationYValueAnimator.addUpdateListener {
                arrow?.translationY = it.animatedValue as Float
                newMessageContainer.translationY = it.animatedValue as Float
            }

            set
                .apply {
                    duration = 300L
                    interpolator = AccelerateDecelerateInterpolator()
                    playTogether(alphaValueAnimator, translationYValueAnimator)
                }
                .start()

        }

        /**
         * Mirrors animateIn, taking alpha from 1 to 0 and translationY from 0 to -40, starting
         * from those values whatever the views currently show. The set is stored in exitAnimators
         * before it starts so that render can find and cancel it.
         */
        private fun animateOut(newMessageContainer: View, arrow: View?) {
            val set = AnimatorSet()
            val alphaValueAnimator = ValueAnimator.ofFloat(1f, 0f)
            alphaValueAnimator.addUpdateListener {
                arrow?.alpha = it.animatedValue as Float
                newMessageContainer.alpha = it.animatedValue as Float
            }

            val translationYValueAnimator = ValueAnimator.ofFloat(0f, -40f)
            translationYValueAnimator.addUpdateListener {
                arrow?.translationY = it.animatedValue as Float
                newMessageContainer.translationY = it.animatedValue as Float
            }

            set
                .apply {
                    duration = 300L
                    interpolator = AccelerateDecelerateInterpolator()
                    playTogether(alphaValueAnimator, translationYValueAnimator)
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Remove the entry only if it is still this animation. A newer exit
                            // for the same container may have replaced it, and an unconditional
                            // remove would drop that one.
                            if (exitAnimators[newMessageContainer] === animation) {
                                exitAnimators.remove(newMessageContainer)
                            }
                            arrow?.setInvisible()
                            newMessageContainer.setGone()
                        }

                        // On cancel, Android also calls onAnimationEnd afterwards, so both
                        // callbacks hide the views and only the end callback touches the map.
                        override fun onAnimationCancel(animation: Animator) {
                            arrow?.setInvisible()
                            newMessageContainer.setGone()
                        }

                        override fun onAnimationStart(animation: Animator) {

                        }

                    })
                }
            exitAnimators[newMessageContainer] = set
            set.start()
        }

        fun render(model: ChatStripViews) {
            model.dataModel?.let { dataModel ->
                with(model.chatView) {
                    if (dataModel.visible) {
                        visibility = View.VISIBLE
                        setDebounceClickListener { dataModel.chatClickListener?.onChatClick() }

                        val smartReplyModel = dataModel.smartReply
                        val message = smartReplyModel?.message
                        // A message is shown only when smartReply exists and its message has
                        // non-blank text. An empty or whitespace message takes the else branch and
                        // animates the container out.
                        if (smartReplyModel != null && !message.isNullOrBlank()) {
                            // Cancelling a running exit fires its cancel callback, which sets the
                            // container gone. The isGone check below then animates it back in
                            // instead of letting the old exit hide it afterwards.
                            exitAnimators.remove(model.newMessageContainer)?.cancel()
                            if (model.newMessageContainer.isGone()) {
                                animateIn(model.newMessageContainer, model.arrow)
                            }

                            model.newMessageContainer.setVisible()
                            model.arrow?.setVisible()

                            model.txtNewMessage.text = message
                            if (smartReplyModel.showSuggestion) {
                                model.smartReplyContainer.setVisible()
                                OLog.e("Chat : Smart Reply state " + dataModel.smartReplyState.name)
                                // Each state sets its own subset of views: DEFAULT shows the
                                // suggestion, SENDING the loader and SENT the sent label. FAILURE
                                // only hides the loader and leaves the suggestion and sent views
                                // as the previous render left them.
                                when (dataModel.smartReplyState) {
                                    SmartReplyState.DEFAULT -> {
                                        // With no suggestionText, the suggestion view keeps its
                                        // previous text and visibility and the chevron is not
                                        // added, yet the click listener below is still set.
                                        smartReplyModel.suggestionText?.let {
                                            model.smartReplyTextView.apply {
                                                text = smartReplyModel.suggestionText
                                                setVisible()
                                            }
                                            // When a suggestion is present, the message text gets
                                            // a trailing chevron with dk_margin_5 padding in place
                                            // of rightArrowView.
                                            model.txtNewMessage.compoundDrawablePadding =
                                                resources.getDimension(R.dimen.dk_margin_5).toInt()
                                            model.txtNewMessage.setCompoundDrawablesWithIntrinsicBounds(
                                                0,
                                                0,
                                                R.drawable.icr_white_chevron,
                                                0
                                            )
                                            model.rightArrowView.setGone()
                                        }
                                        model.smartReplyTextView.setDebounceClickListener {
                                            // onSmartReplyClick returns Unit, so the let block
                                            // runs whenever a listener is set. It shows the loader
                                            // and hides the suggestion at once, before any later
                                            // render moves the state to SENDING.
                                            dataModel.smartReplyClickListener?.onSmartReplyClick()
                                                ?.let {
                                                    model.loader.show()
                                                    model.smartReplyTextView.setGone()
                                                }
                                        }
                                        model.loader.setGone()
                                        model.smartReplySentView.setGone()
                                    }
                                    SmartReplyState.SENDING -> {
                                        model.smartReplyTextView.setGone()
                                        model.loader.show()
                                        model.smartReplySentView.setGone()
                                    }
                                    SmartReplyState.SENT -> {
                                        model.smartReplyTextView.setGone()
                                        model.loader.setGone()
                                        model.smartReplySentView.setVisible()
                                    }
                                    SmartReplyState.FAILURE -> {
                                        model.loader.setGone()
                                    }
                                }
                            } else {
                                model.smartReplyContainer.setGone()
                                model.smartReplyTextView.apply {
                                    setGone()
                                    setOnClickListener(null)
                                }
                                model.loader.hide()
                                model.loader.setGone()
                                model.smartReplySentView.setGone()
                                model.txtNewMessage.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0
                                )
                                model.rightArrowView.setVisible()
                            }
                        } else {
                            // Only a visible container is animated out, so repeated renders
                            // without a message do not restart an exit that has already finished.
                            if (model.newMessageContainer.isVisible()) {
                                animateOut(model.newMessageContainer, model.arrow)
                            }
                            model.smartReplyTextView.setGone()
                        }
                        // isToEnableContact is nullable, and null counts as disabled, the same as
                        // false.
                        if (model.isToEnableContact == true) {
                            model.contact.apply {
                                setVisibility(View.VISIBLE)
                                setDebounceClickListener {
                                    dataModel.contactClickListener?.onContactClick()
                                }
                            }
                        } else {
                            model.contact.setVisibility(View.GONE)
                        }
                    } else {
                        // Hiding the whole strip sets the container GONE directly without
                        // animating, and clears the chat click listener so that the hidden strip
                        // no longer reacts to clicks.
                        visibility = View.GONE
                        setOnClickListener(null)
                        model.newMessageContainer.visibility = View.GONE
                        model.contact.setVisibility(View.GONE)
                    }
                }
            }
        }
    }
    /**
     * Holds the views render writes to plus the DataModel to apply. arrow may be null and every
     * use of it is null-safe. A null dataModel makes render do nothing.
     */
    class ChatStripViews(val chatView: View, val newMessageContainer: View,
                         val txtNewMessage: AppCompatTextView,
                         val contact: AppCompatImageView,
                         val arrow: View?, val dataModel: DataModel?,
                         val smartReplyTextView: AppCompatTextView, val smartReplySentView: AppCompatTextView,
                         val smartReplyContainer: FrameLayout, val rightArrowView: AppCompatImageView,
                         val loader: NoCabsLoader,
                         val isToEnableContact: Boolean? = false)

    /**
     * Callers change these fields and call render again. smartReplyState only matters when
     * smartReply has a non-blank message and showSuggestion is true.
     */
    class DataModel {
        var visible: Boolean = false
        var chatClickListener: ChatClickListener? = null
        var contactClickListener: ContactClickListener? = null
        var smartReplyClickListener: SmartReplyClickListener? = null
        var smartReply: NewMessageInfo? = null
        var smartReplyState: SmartReplyState = SmartReplyState.DEFAULT
    }

    enum class SmartReplyState {
        DEFAULT,
        SENDING,
        SENT,
        FAILURE
    }

    interface ChatClickListener {
        fun onChatClick()
    }


    interface SmartReplyClickListener {
        fun onSmartReplyClick()
    }

    interface ContactClickListener {
        fun onContactClick()
    }
}

// The strip's root and arrow as the driver cards name them.
internal val com.lorvinor.customer.databinding.NewMessageBinding.main: View get() = rootLayout
internal val com.lorvinor.customer.databinding.NewMessageBinding.arrowView: View get() = imgArrow
