/*
 * Reads the first phone number from a contact content URI, querying only the number column and
 * stripping separator characters from the result. A null URI or a null cursor gives null.
 */
@file:JvmName("ContactExtensionsKt")

package yoda.extensions

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import com.lorvinor.customer.model.ContactsDetails

fun Uri?.getContactNumber(context: Context): String? {
    return if (this != null) {
        context.contentResolver.query(this, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null).run {
            val contactsDetails = ContactsDetails()
            // No cursor means no number can be read
            this?.run {
                // With no rows, the number stays at whatever ContactsDetails holds by default.
                if (this.moveToFirst()) {
                    contactsDetails.contactNumber = PhoneNumberUtils.stripSeparators(this.getString(this.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                }
                // The cursor is closed before the number is returned, whether or not a row was
                // found.
                this.close()
                contactsDetails.contactNumber
            }
        }
    } else {
        null
    }
}
