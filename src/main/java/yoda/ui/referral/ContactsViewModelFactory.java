/*
 * Lets ViewModelProvider build a ContactsViewModel that needs a Context, which the default factory
 * cannot supply.
 */
package yoda.ui.referral;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

class ContactsViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Kept for as long as the factory lives and passed into each view model it creates.
     */
    private Context context;

    /**
     * Instantiates a new Contacts view model factory.
     *
     * @param context the context
     */
    public ContactsViewModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // Accepts ContactsViewModel or any of its supertypes such as ViewModel; any other class
        // throws.
        if (aClass.isAssignableFrom(ContactsViewModel.class)) {
            return (T) new ContactsViewModel(context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
