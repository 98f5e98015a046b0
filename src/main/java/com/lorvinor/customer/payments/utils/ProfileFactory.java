/*
 * Maps a profile id to the ProfileItem subtype that represents it: corporate gets a contact item,
 * personal a self item, corp_reason a someone item with an empty third value, and any other id a
 * plain ProfileItem. A null id throws NullPointerException from the string switch.
 */
package com.lorvinor.customer.payments.utils;

import com.lorvinor.customer.payments.models.ContactProfileItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.SelfProfileItem;
import com.lorvinor.customer.payments.models.SomeoneProfileItem;

public class ProfileFactory {


    public static ProfileItem createProfile(String id, String name) {
        ProfileItem item;
        switch (id) {
            case "corporate":
                item = new ContactProfileItem(id, name);
                break;
            case "personal":
                item = new SelfProfileItem(id, name);
                break;
            case "corp_reason":
                item = new SomeoneProfileItem(id, name, "");
                break;
            default:
                item = new ProfileItem(id, name);
        }
        return item;
    }

}
