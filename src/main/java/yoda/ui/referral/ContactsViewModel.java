/*
 * Exposes the device contacts from ContactLoader as LiveData. Each call to getContacts reloads the
 * whole contact list and publishes it before returning the same LiveData instance.
 */
package yoda.ui.referral;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import yoda.ui.referral.model.ContactItemModel;

class ContactsViewModel extends ViewModel {
    private MutableLiveData<HashMap<String, ContactItemModel>> contacts;
    private ContactLoader contactLoader;

    /**
     * Instantiates a new Contacts view model.
     *
     * @param context the context
     */
    public ContactsViewModel(Context context) {
        contactLoader = new ContactLoader(context);
        contacts = new MutableLiveData<>();
    }

    /**
     * Gets contacts.
     *
     * @return the contacts
     */
    public MutableLiveData<HashMap<String, ContactItemModel>> getContacts() {
        // setValue must run on the main thread, so the contacts query also runs there on each
        // call.
        contacts.setValue(contactLoader.loadContacts());
        return contacts;
    }
}
