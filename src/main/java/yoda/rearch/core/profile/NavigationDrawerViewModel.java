/*
 * Builds the navigation drawer's menu from a bundled JSON asset, filters it by the user's side
 * panel items and publishes it through menuItems. observeProfileData builds the menu at once when
 * the profile store already holds profile data. Otherwise it registers profileObserver, which
 * builds the menu once data arrives and then unregisters itself; onCleared also unregisters it.
 * The rest of the class maps menu keys to view ids and back, and assembles the drawer header's
 * name and phone from shared preferences.
 */
package yoda.rearch.core.profile;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.StoreProvider;
import com.lorvinor.customer.app.ProfileStore;
import com.lorvinor.customer.model.MenuItem;
import com.lorvinor.customer.model.SidePanelItemAttributes;
import com.lorvinor.customer.model.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import yoda.rearch.core.OlaAndroidViewModel;
import yoda.utils.ObjectUtils;

public class NavigationDrawerViewModel extends OlaAndroidViewModel {

    public static final List<String> primaryMenuKeys = Arrays.asList(
            new String[]{"OSP", "PM", "OM", "OFR", "OC", "EC"});

    public static final List<String> secondaryMenuKeys = Arrays.asList(
            new String[]{"SS", "ROS", "JOS", "KYC", "OS"});

    private MutableLiveData<List<MenuItem>> menuItems;

    /**
     * Holds the current menu list, which is replaced on each build and each asset load and is read
     * by hasMenuKey. It stays empty until the first build.
     */
    private List<MenuItem> menu;

    {
        // The instance initializer runs before the constructor body, so both fields are set before
        // any method can run.
        menuItems = new MutableLiveData();
        menu = new ArrayList();
    }

    private Application application;

    /**
     * Reads the application field only when notified, by which time the constructor has set it. It
     * builds once profile_data is present and then removes itself, so later store changes do not
     * rebuild the menu.
     */
    private Observer profileObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            ProfileStore store = StoreProvider.getInstance(application).getProfileStore();
            Object data = store.get("profile_data");
            if (data != null) {
                buildMenu();
                store.deleteObserver(profileObserver);
            }
        }
    };

    public NavigationDrawerViewModel(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<List<MenuItem>> getMenuItems() {
        return menuItems;
    }

    public void observeProfileData() {
        ProfileStore store = StoreProvider.getInstance(application).getProfileStore();
        Object data = store.get("profile_data");
        if (data != null) {
            buildMenu();
        } else {
            store.addObserver(profileObserver);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes the observer in case profile data never arrived; deleting an observer that is
        // not registered has no effect on a java.util.Observable.
        StoreProvider.getInstance(application).getProfileStore().deleteObserver(profileObserver);
    }

    /**
     * When ObjectUtils.isNotEmpty rejects the side panel item list, nothing is removed and no item
     * is flagged new, because both steps sit inside that one check.
     */
    public void buildMenu() {
        List<MenuItem> toRemove = new ArrayList<>();

        menu = loadMenuFromAssets(application);

        // Casts the application to OlaApp, so this view model must be created with that
        // Application type.
        UserProfile profile = ((OlaApp) application).getAppComponent().getUserProfile();
        HashMap<String, SidePanelItemAttributes> attributes = profile.getSidePanelItemAttrs();
        List<String> valid = profile.getSidePanelItems();

        if (ObjectUtils.isNotEmpty(valid)) {
            for (MenuItem item : menu) {

                // Items are collected first and removed after the loop, because removing from the
                // list while iterating over it would throw ConcurrentModificationException.
                if (!valid.contains(item.getKey())) {
                    toRemove.add(item);
                }

                // An item is flagged new only when its key has an attributes entry with isNew set.
                if (attributes != null
                        && attributes.containsKey(item.getKey())
                        && attributes.get(item.getKey()).isNew) {
                    item.setNew(true);
                }
            }
        }

        removeFromMenu(toRemove);

        // Unlike setValue, postValue may be called from any thread, so this works whether it is
        // reached from observeProfileData or from the store's notification.
        menuItems.postValue(menu);
    }

    private void removeFromMenu(List<MenuItem> toRemove) {
        for (MenuItem item : toRemove) {
            menu.remove(item);
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and parses it with Gson. On
     * IOException it returns the existing menu unchanged. It also assigns the field, so the caller
     * and the field hold the same list.
     */
    private List<MenuItem> loadMenuFromAssets(Context application) {
        String json = "";
        try {
            InputStream is = application.getAssets().open("rearch_navimenu.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return menu;
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<MenuItem> element type, which erasure
        // would otherwise drop, so Gson builds MenuItem objects.
        Type type = new TypeToken<List<MenuItem>>() {
        }.getType();
        menu = gson.fromJson(json, type);
        return menu;
    }


    /**
     * Returns a pair of display name and formatted phone. Each preference falls back to an empty
     * string, so a missing dialing code leaves just the number.
     */
    public String[] getProfileHeader() {
        String[] profile = new String[2];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);

        String userName = prefs.contains("name_entered") ?
                prefs.getString("name_entered", "") : "";

        String phoneNumber = prefs.contains("number_entered") ?
                prefs.getString("number_entered", "") : "";

        String dialingCode = prefs.contains("dialing_code") ?
                prefs.getString("dialing_code", "") : "";

        // For example, dialing code "+1" and number "5550100" give "+15550100" before formatting.
        phoneNumber = dialingCode + phoneNumber;
        String country = (UserProfile.getInstance(application) != null) ?
                UserProfile.getInstance(application).getSignedUpCountry() : "";

        // The two-argument formatNumber, which takes the signed-up country, exists only from
        // Lollipop on; older devices use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.LOLLIPOP) {
            phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, country);
        } else {
            phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        }

        // When the profile counts as incomplete, the header shows the my_profile string in place
        // of the name.
        String displayName = isProfileIncomplete(userName, phoneNumber,
                prefs.getBoolean("is verified", false),
                prefs.getBoolean("email verified", false),
                prefs.getBoolean("pwd_setup_needed", false)) ?
                application.getString(R.string.my_profile) : userName;

        profile[0] = displayName;
        profile[1] = phoneNumber;

        return profile;
    }

    /**
     * True when any one check fails: phone not verified, email not verified, password setup still
     * needed, or an empty phone or name.
     */
    private boolean isProfileIncomplete(String userName, String phoneNumber, Boolean verified,
                                        boolean email, boolean password) {
        return !verified || !email || password
                || TextUtils.isEmpty(phoneNumber)
                || TextUtils.isEmpty(userName);
    }

    /**
     * Compares without regard to case against the last built menu; before any build the menu is
     * empty, so this returns false.
     */
    public boolean hasMenuKey(String key) {
        if (key == null) {
            return false;
        }

        for (MenuItem item : menu) {
            if (key.equalsIgnoreCase(item.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches exactly, with case; a key that has no case here, such as OM, returns -1. A null key
     * throws NullPointerException, because a switch on a String calls hashCode.
     */
    public int getMenuIdForKey(String key) {
        int id = -1;

        switch (key) {
            case "BMR":
                id = R.id.nav_book_another_ride;
                break;
            case "MR":
                id = R.id.nav_your_rides;
                break;
            case "PM":
                id = R.id.nav_payments;
                break;
            case "OP":
                id = R.id.nav_ola_pass;
                break;
            case "ROS":
                id = R.id.nav_renew_ola_select;
                break;
            case "JOS":
                id = R.id.nav_join_ola_select;
                break;
            case "OS":
                id = R.id.nav_ola_select;
                break;
            case "OFR":
                id = R.id.nav_refer_earn;
                break;
            case "SS":
                id = R.id.nav_support;
                break;
            case "ABOUT":
                id = R.id.nav_about;
                break;
            case "OSP":
                id = R.id.nav_share_pass;
                break;
        }

        return id;
    }

    /**
     * Inverse of getMenuIdForKey for the same eleven keys; an unknown id returns an empty string.
     */
    public String getKeyForMenuId(int id) {
        String key = "";

        switch (id) {
            case R.id.nav_book_another_ride:
                key = "BMR";
                break;
            case R.id.nav_your_rides:
                key = "MR";
                break;
            case R.id.nav_payments:
                key = "PM";
                break;
            case R.id.nav_ola_pass:
                key = "OP";
                break;
            case R.id.nav_renew_ola_select:
                key = "ROS";
                break;
            case R.id.nav_join_ola_select:
                key = "JOS";
                break;
            case R.id.nav_ola_select:
                key = "OS";
                break;
            case R.id.nav_refer_earn:
                key = "OFR";
                break;
            case R.id.nav_support:
                key = "SS";
                break;
            case R.id.nav_about:
                key = "ABOUT";
                break;
            case R.id.nav_share_pass:
                key = "OSP";
                break;
        }
        return key;
    }
}
