@file:JvmName("ReferralUtils")

package yoda.ui.referral

import android.graphics.Color
import android.view.View
import kotlin.random.Random
import yoda.extensions.isEqual
import yoda.ui.referral.model.ContactSyncModel

private val avatarColors: Array<String> =
        arrayOf("#5E35B1", "#F44236", "#617D8B", "#E81E63", "#FE9900")

fun contactSyncVisibility(contactSyncModel: ContactSyncModel?) =
        if (contactSyncModel != null) View.VISIBLE else View.GONE

fun randomAvatarColor(): Int {
    // Takes nextInt(100) modulo 5 to pick a color. For example, 37 % 5 = 2 gives "#617D8B".
    return Color.parseColor(avatarColors[(Random.nextInt(100))
            % avatarColors.size])
}

fun initialAt(input: String?, index: Int): String {
    // Returns "NA" for null or blank input or an index past the end. A negative index throws.
    return if (input.isNullOrBlank() || index >= input.length) "NA"
    else input[index].toString()
}

fun isCompleted(status: String?) = (status != null) && status.isEqual("completed")

// strips every non-digit and checks whether the remaining number is positive
fun hasNonZeroDigits(input: String?) = (input?.replace("[^0-9]".toRegex(), "")?.trimStart('0')?.length
        ?: 0) > 0


/**
 * A null string counts as blank.
 */
fun isBlank(any: String?) = any?.isBlank() ?: true

/**
 * The tint behind an invitee's initials: one of the avatar colors.
 */
fun getInitialTintColor(): Int = randomAvatarColor()
