/*
 * Adds a profile row, made of a label and an avatar text view, plus a divider to the tall CTA
 * layout inherited from TallScreenCta; the amount sections extend it. initView binds the views
 * only when isBook() is true and must run before setProfile or setProfileClickListener. setProfile
 * maps the incoming profile string to a display label and an avatar, and clicks are routed through
 * the Callback2 interface.
 */
package daltetia.confirmation

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.lorvinor.customer.daltetia.DalteTiaStrings
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.ViewIds

open class ProfileSection(context: Context, ctaType: CtaType) : TallScreenCta(context, ctaType) {

    private lateinit var profileTextView: AppCompatTextView
    private lateinit var profileImage: AppCompatTextView
    private lateinit var dividerView2: View

    /**
     * setProfile compares personalText and corporateText case-insensitively; personalText,
     * businessText and myselfText are also shown as labels.
     */
    private val personalText = "Personal"
    private val corporateText = "corporate"
    private val businessText = "Business"
    private val myselfText = "Myself"

    init {
        tallLayout = true
    }

    fun interface Callback2 {
        fun onProfileClick()
    }

    private fun invokeClickListener(listener: Callback2?, view: View) {
        listener?.onProfileClick()
    }

    fun setProfileClickListener(profileClickListener: Callback2?) {
        // A null listener still installs a click handler, which then does nothing when tapped.
        profileTextView.setOnClickListener { invokeClickListener(profileClickListener, it) }
    }


    /**
     * profile text can be Personal, corporate or name of corp profile
     */
    fun setProfile(profileText: String, isCorpUser: Boolean, isCorpRide: Boolean) {
        // Example: "PERSONAL" matches here; a non-corporate user sees "Myself" and a corporate
        // user sees "Personal", both with the myself avatar and no initial.
        if (personalText.equals(profileText, true)) {
            if (!isCorpUser) {
                profileTextView.text = myselfText
                profileImage.text = ""
                profileImage.background = context.resources.getDrawable(DrawableRes.avatarMyself)
            } else {
                profileTextView.text = personalText
                profileImage.text = ""
                profileImage.background = context.resources.getDrawable(DrawableRes.avatarMyself)
            }
        } else if (corporateText.equals(profileText, true)) {
            profileTextView.text = businessText
            profileImage.text = ""
            profileImage.background = context.resources.getDrawable(DrawableRes.avatarBusiness)
        } else {
            // Any other text is treated as a named profile: a corporate ride gets the business
            // avatar, otherwise the uppercased first letter is drawn over the person avatar, and
            // empty text gives no letter.
            if (isCorpRide) {
                profileImage.text = ""
                profileImage.background = context.resources.getDrawable(DrawableRes.avatarBusiness)
            } else {
                val imageText = if(profileText.isNotEmpty()) profileText[0].uppercaseChar().toString() else ""
                profileImage.text = imageText
                profileImage.background = context.resources.getDrawable(DrawableRes.avatarPerson)
            }

            // Labels longer than 10 characters are cut, so "Engineering Team" becomes "Engineerin"
            // followed by the ellipsis string.
            if (profileText.length > 10) {
                profileTextView.text = profileText.substring(0, 10) + context.getString(DalteTiaStrings.ellipsis)
            } else {
                profileTextView.text = profileText
            }
        }

    }

    override fun initView() {
        if(isBook()) {
            super.initView()
            dividerView2 = parentView.findViewById(ViewIds.divider2)
            dividerView2.visibility = View.VISIBLE

            val profileContainer = parentView.findViewById<LinearLayout>(ViewIds.profile_container)
            profileContainer.visibility = View.VISIBLE
            profileTextView = parentView.findViewById(ViewIds.profile)
            profileImage = parentView.findViewById(ViewIds.profileImage)
        }
    }
}
