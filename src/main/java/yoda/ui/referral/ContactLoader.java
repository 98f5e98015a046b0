/*
 * Reads the phone rows of the device contacts provider into a map keyed by phone number with
 * spaces removed. Each entry holds the contact's display name, that number and its photo URI.
 */
package yoda.ui.referral;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

import yoda.ui.referral.model.ContactItemModel;
import yoda.ui.referral.model.OlaStatus;

class ContactLoader {
    /**
     * Used only to reach the content resolver, so the reading permission must already be granted.
     */
    private Context context;

    /**
     * Instantiates a new Contact loader.
     *
     * @param context the context
     */
    public ContactLoader(Context context) {
        this.context = context;
    }

    /**
     * Load contacts hash map.
     *
     * @return the hash map
     */
    public HashMap<String, ContactItemModel> loadContacts() {
        HashMap<String, ContactItemModel> contactMap = new HashMap<>();
        Cursor phones = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                        null);

        // A null cursor or an empty result gives an empty map.
        if ((phones != null ? phones.getCount() : 0) > 0) {
            while (phones.moveToNext()) {
                int name = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int profileImage = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                // A column the provider does not return becomes an empty string instead of
                // failing.
                String userName = name > -1 ? phones.getString(name) : "";
                String phone = phoneNumber > -1 ? phones.getString(phoneNumber) : "";
                String profileImg = profileImage > -1 ? phones.getString(profileImage) : "";
                // The length is checked before whitespace is removed. "12 34 5" has 7 characters
                // and passes, then is stored as "12345".
                if (phone != null && phone.length() > 6) {
                    phone = phone.replaceAll("\\s", "");
                    ContactItemModel contact = new ContactItemModel(userName,
                            phone, profileImg, false, false, OlaStatus.NA);
                    // The first row seen for a number wins, so a number saved under a second name
                    // keeps the first name.
                    if (!contactMap.containsKey(phone)) {
                        contactMap.put(phone, contact);
                    }
                }
            }
        }

        // Closed on every path that got a cursor, including the empty one.
        if (phones != null) {
            phones.close();
        }
        return contactMap;
    }
}
