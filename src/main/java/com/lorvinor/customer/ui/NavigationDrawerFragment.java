/*
 * Runs a side navigation drawer whose entries are read from a bundled JSON asset and whose header
 * shows the user's name and phone number. onCreate loads the menu and restores the selected key,
 * defaulting to "BMR". onCreateView builds the list with a header and footer. The host must then
 * call setUp to attach the DrawerLayout and toggle before toggleDrawer, closeDrawerDelayed or
 * setDrawerEnabled can be used. Every selection goes through selectItem, which checks the row
 * unless the key is non-selectable and forwards the key to the host through
 * NavigationDrawerCallbacks. Header text is refreshed when the profile store has data, on resume,
 * and each time the drawer opens. The adapter decides per row whether an entry is shown, collapsed
 * or badged as new, using the customer profile's side-panel items.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.ObservableData;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.NavigationMenuModel;
import com.lorvinor.customer.model.SidePanelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import androidx.legacy.app.ActionBarDrawerToggle;
import yoda.utils.StringUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Rows with these keys are collapsed only when the profile supplies no side-panel list; when
     * it does, that list decides visibility instead.
     */
    public static final List<String> hiddenItemKeys = Arrays.asList("JOS", "ROS", "OSP", "PM", "OM", "OFR", "OC", "OP", "OS", "EC");
    /**
     * Choosing one of these keys still notifies the host, but selectedKey is left unchanged, so
     * the checked row stays on the previous entry.
     */
    public static final List<String> nonSelectableKeys = Arrays.asList("SS", "ROS", "JOS", "KYC", "OS", "OM");

    /**
     * Mirrors the stored preference; it is set once, on the first manual open, and then persisted.
     */
    private boolean drawerLearned;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;

    private ListView listView;

    /**
     * Key of the checked row, saved across recreation in onSaveInstanceState.
     */
    private String selectedKey;

    private View headerView;

    private View drawerView;

    private List<NavigationMenuModel> menuItems;

    private LayoutInflater inflater;

    private NavigationAdapter adapter;

    private TextView nameView;

    private TextView numberView;

    /**
     * Host activity from onAttach, used as the Context for preferences and the user profile.
     */
    private MainActivity activity;

    /**
     * Last key forwarded to the host, whether or not it became selectedKey; restoreSelection
     * compares it with selectedKey.
     */
    private String pendingKey = "";

    /**
     * Runs on every change to the store but acts only once profile_data exists and the fragment is
     * still added; it then unregisters itself, so each registration refreshes the header at most
     * once.
     */
    private Observer profileObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            ObservableData userProfileStore = ConfigFetcher.getInstance(getActivity().getApplicationContext()).getObservableData();
            if (userProfileStore.get("profile_data") != null && isAdded()) {
                updateProfileViews();
                notifyAdapterChanged();
                userProfileStore.deleteObserver(profileObserver);
            }
        }
    };

    /**
     * Refreshes at once when profile data is already present, otherwise waits through the
     * observer; onPause removes the observer, so a wait started in onResume does not outlive the
     * pause.
     */
    private void loadProfileWhenReady() {
        ObservableData userProfileStore = ConfigFetcher.getInstance(getActivity().getApplicationContext()).getObservableData();
        if (userProfileStore.get("profile_data") != null) {
            updateProfileViews();
            notifyAdapterChanged();
        } else {
            userProfileStore.addObserver(profileObserver);
        }
    }

    /**
     * Linear search for the first entry with the key. An unknown key or a null list yields 0, so
     * callers checking or naming an unknown key get the first entry. Every entry must have a
     * non-null key.
     */
    public int indexOfKey(String key) {
        if (menuItems != null) {
            for (NavigationMenuModel item : menuItems) {
                if (item.getKey().equals(key)) {
                    return menuItems.indexOf(item);
                }
            }
        }
        return 0;
    }

    public void selectKey(String key) {
        selectItem(key, false);
    }

    /**
     * Because of indexOfKey's fallback, an unknown key returns the first entry's name; null comes
     * back only when the menu failed to load.
     */
    public String nameForKey(String key) {
        if (menuItems != null) {
            return menuItems.get(indexOfKey(key)).getName();
        }
        return null;
    }

    public NavigationDrawerFragment() {
    }

    /**
     * The open state is checked now, and the close happens 20 ms later. The new Handler binds to
     * the calling thread's Looper, so this is meant for the main thread.
     */
    public void closeDrawerDelayed() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(drawerView);
                }
            }, 20);

        }

    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has supplied the DrawerLayout instead of dereferencing null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void restoreSelection() {
        // Re-selects selectedKey, which also notifies the host again with fromUser false, unless
        // the last forwarded key is non-empty and already equals it. Example: after "SS" is
        // chosen, pendingKey is "SS" while selectedKey stays "BMR", so "BMR" is selected again.
        if (!StringUtils.isNotEmpty(pendingKey) || (StringUtils.isNotEmpty(pendingKey) && !pendingKey.equals(selectedKey))) {
            selectKey(selectedKey);
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setProfileTitle() {
        // Overwrites the name line; updateProfileViews calls it after setting the name, so this
        // title wins whenever setup is still needed.
        nameView.setText(R.string.my_profile);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            drawerLayout.openDrawer(drawerView);
        }
    }

    /**
     * Builds the header from shared preferences. The dialing code is prefixed to the stored
     * number: "+91" and "9876543210" give "+919876543210" before formatting. On API 21 and above,
     * the signed-up country is passed as the formatting region. formatNumber can return null when
     * it cannot format, which the null checks on the setText calls cover.
     */
    public void updateProfileViews() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String userName = "";
        if (prefs.contains("name_entered")) {
            userName = prefs.getString("name_entered", "");
        }
        String userNumber = "";
        if (prefs.contains("number_entered")) {
            userNumber = prefs.getString("number_entered", "");
        }

        if (prefs.contains("dialing_code")) {
            userNumber = prefs.getString("dialing_code", "") + userNumber;
        }

        String signedInCountry = "";
        if (UserProfile.getInstance(activity) != null) {
            signedInCountry = UserProfile.getInstance(activity).getSignedUpCountry();
        }

        if (StringUtils.isNotEmpty(userNumber) && StringUtils.isNotEmpty(signedInCountry)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                userNumber = PhoneNumberUtils.formatNumber(userNumber, signedInCountry);
            } else {
                userNumber = PhoneNumberUtils.formatNumber(userNumber);
            }
        }

        numberView.setText(userNumber != null ? userNumber : "");
        nameView.setText(userName != null ? userName : "");

        boolean isMobileNumberVerified = prefs.getBoolean("is verified", false);
        boolean isEmailVerified = prefs.getBoolean("email verified", false);
        boolean isPwdSetupNeeded = prefs.getBoolean("pwd_setup_needed", false);

        // When setup is needed, only the name line is replaced; the number stays visible.
        if (needsProfileSetup(userName, userNumber, isMobileNumberVerified, isEmailVerified, isPwdSetupNeeded)) {
            setProfileTitle();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Uses the activity stored in onAttach, which runs before onCreate. The result is null
        // when the asset cannot be read, and every later use of menuItems checks for that.
        menuItems = loadMenuItems(activity);
        selectedKey = "BMR";
        if (savedInstanceState != null) {
            selectedKey = savedInstanceState.getString("selected_navigation_drawer_key");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            onMenuPrepared();

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the adapter's getView can inflate rows with it.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        headerView = inflater.inflate(R.layout.view_header_navigation_drawer, null, false);

        View footerView = inflater.inflate(R.layout.footer_view, null, false);

        listView = (ListView) view.findViewById(R.id.listView);
        // The header takes list position 0, so list positions run one ahead of adapter rows. This
        // matches the +1 in getView, so list position p shows menuItems[p].
        listView.addHeaderView(headerView);
        // The footer is added as non-selectable, so taps on it never reach the item listener.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (menuItems != null) {
                    // Thanks to the header offset, position indexes menuItems directly; a tap on
                    // the header (position 0) therefore picks menuItems[0], the entry that has no
                    // row of its own.
                    String key = menuItems.get(position).getKey();
                    // Tapping the already selected entry just closes the drawer without notifying
                    // the host.
                    if (key.equals(selectedKey)) {
                        if (drawerLayout != null) {
                            drawerLayout.closeDrawer(drawerView);
                        }
                        return;
                    }
                    selectItem(menuItems.get(position).getKey(), true);
                }
            }
        });
        new OlaMoneyBalanceLoader(getActivity()).fetchBalance(null);
        adapter = new NavigationAdapter(getActivity());
        listView.setAdapter(adapter);
        // indexOfKey is a menuItems index, which equals the list position of that entry's row
        // because of the header.
        listView.setItemChecked(indexOfKey(selectedKey), true);

        String appVersion = getString(R.string.version_left_drawer_text) + " 5.6.6";
        ((TextView) footerView.findViewById(R.id.version)).setText(appVersion);

        nameView = (TextView) headerView.findViewById(R.id.item_name);
        numberView = (TextView) headerView.findViewById(R.id.item_mobile_number);
        // Needs nameView and numberView, which are assigned just above.
        updateProfileViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, selectItem still updates the checked row but neither forwards the key nor
        // changes pendingKey.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with loadProfileWhenReady in onResume so the observer is registered only while
        // resumed.
        ConfigFetcher.getInstance(getActivity().getApplicationContext()).getObservableData().deleteObserver(profileObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProfileWhenReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_navigation_drawer_key", selectedKey);
    }

    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            // Requires setUp first. LOCK_MODE_LOCKED_CLOSED also stops the user from swiping the
            // drawer open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Example: selectItem("SS", true) keeps selectedKey at its previous value, re-checks that
     * key's row, sets pendingKey to "SS" and still passes "SS" to the host.
     */
    public void selectItem(String key, boolean fromUser) {
        if (!nonSelectableKeys.contains(key)) {
            selectedKey = key;
        }
        if (listView != null) {
            listView.setItemChecked(indexOfKey(selectedKey), true);
        }
        if (callbacks != null) {
            pendingKey = key;
            callbacks.onItemSelected(key, fromUser);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *  @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The fragment's container in the activity layout; every open, close and isDrawerOpen call
        // targets this view.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The drawer toggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_hamburger_menu,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */

        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    // The user manually opened the drawer; store this flag.
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // apply() writes to disk asynchronously, while the in-memory flag above is
                    // already set.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                updateProfileViews();
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Routes drawer open and close events to the toggle overrides above, which also animate
        // the indicator.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private void onMenuPrepared() {

    }

    /**
     * Sizes the buffer from available() and fills it with one read(), then decodes it as UTF-8 and
     * parses it as a JSON array of NavigationMenuModel. On IOException it returns null.
     */
    public List<NavigationMenuModel> loadMenuItems(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("navimenu.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        Gson parser = new Gson();
        return parser.fromJson(json, new TypeToken<List<NavigationMenuModel>>() {
        }.getType());
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param key desired item selected
         */
        void onItemSelected(String key, boolean fromUserSelection);

    }


    /**
     * Returns true if any check fails: mobile not verified, email not verified, password setup
     * pending, or empty number or name. For example, verified flags with an empty name still
     * return true. isVerified is unboxed, so it must not be null.
     */
    private boolean needsProfileSetup(String name, String number, Boolean isVerified, boolean emailVerified, boolean pwdSetupNeeded) {
        if (!isVerified || !emailVerified || pwdSetupNeeded || TextUtils.isEmpty(number) || TextUtils.isEmpty(name)) {
            return true;
        }
        return false;
    }

    /**
     * Clicks are resolved against menuItems in the fragment, so getItem and getItemId return
     * placeholders. isEmpty is always false, so the list never switches to an empty view.
     */
    private class NavigationAdapter extends BaseAdapter {
        public NavigationAdapter(Context context) {
        }

        /**
         * Set while binding any row whose profile has a side-panel list, and kept for later rows;
         * it decides which of OSP, JOS and ROS get a thick divider.
         */
        private boolean ospVisible = false;

        // The first menu entry is not listed; rows map to entries from index 1.
        @Override
        public int getCount() {
            return menuItems != null ? menuItems.size() - 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            position = position + 1;
            // On first inflation, the layout's original container padding is stored in the view
            // tag, because binding may collapse a row's padding; recycled views restore it from
            // the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_navigation_drawer, parent, false);
                View inflatedContainer = view.findViewById(R.id.navi_container);
                view.setTag(R.id.navi_container, new int[]{inflatedContainer.getPaddingLeft(), inflatedContainer.getPaddingTop(),
                        inflatedContainer.getPaddingRight(), inflatedContainer.getPaddingBottom()});
            }
            TextView name = (TextView) view.findViewById(R.id.item_name);
            ImageView image = (ImageView) view.findViewById(R.id.item_image);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            ImageView alert = (ImageView) view.findViewById(R.id.item_alert);
            View divider = (View) view.findViewById(R.id.list_seperator);
            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.navi_container);
            int[] containerPadding = (int[]) view.getTag(R.id.navi_container);
            if (menuItems != null) {
                name.setText(menuItems.get(position).getName());
                // The icon is looked up by the entry's drawable name; getIdentifier returns 0 when
                // no drawable has that name.
                int imageId = getContext().getResources().getIdentifier(menuItems.get(position).getDrawables(), "drawable", getContext().getPackageName());
                image.setImageResource(imageId);
                UserProfile customerProfile = ((OlaApp) getActivity().getApplication()).getComponent().getCustomerProfile();
                value.setVisibility(View.GONE);
                String key = menuItems.get(position).getKey();
                // With a side-panel list, a row is shown only if its key is listed, and it gets
                // the badge when that key's attributes mark it new. Unlisted rows collapse to a
                // small top padding with every child hidden.
                if (customerProfile.getSidePanelItems() != null) {
                    ospVisible = customerProfile.getSidePanelItems().contains("OSP");
                    if (customerProfile.getSidePanelItems().contains(key)) {
                        container.setPadding(containerPadding[0], containerPadding[1], containerPadding[2], containerPadding[3]);
                        name.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                        value.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.GONE);
                        HashMap<String, SidePanelItem> sidePanelItemAttrs = customerProfile.getSidePanelItemAttrs();
                        if (sidePanelItemAttrs != null && sidePanelItemAttrs.containsKey(key) && sidePanelItemAttrs.get(key).isNew) {
                            alert.setImageResource(R.drawable.notification);
                            alert.setVisibility(View.VISIBLE);
                        }
                    } else {
                        container.setPadding(0, (int) getResources().getDimension(R.dimen.margin_tiny), 0, 0);
                        name.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        value.setVisibility(View.GONE);
                        alert.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                } else {//If sidepanelitems is null
                    // Without a side-panel list, the fixed hiddenItemKeys decide; hidden rows
                    // collapse to zero padding.
                    if (hiddenItemKeys.contains(key)) {
                        container.setPadding(0, 0, 0, 0);
                        name.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        value.setVisibility(View.GONE);
                        alert.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    } else {
                        container.setPadding(containerPadding[0], containerPadding[1], containerPadding[2], containerPadding[3]);
                        name.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                        value.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                }

                // Listed keys get a divider margin_tiny high, and all others get height 0. OSP
                // gets one only when the profile lists OSP, and JOS and ROS only when it does not.
                // Example: with "OSP" listed, the OSP row shows a divider and the JOS row does
                // not.
                if (key.equals("FP_SS") || key.equals("RC") || key.equals("OFR") || key.equals("SS") || key.equals("EC")
                        || (ospVisible && key.equals("OSP")) || (!ospVisible && (key.equals("JOS") || key.equals("ROS")))) {
                    RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    dividerParams.height = (int) getResources().getDimension(R.dimen.margin_tiny);
                    divider.setLayoutParams(dividerParams);
                } else {
                    RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    dividerParams.height = 0;
                    divider.setLayoutParams(dividerParams);
                }
            }
            return view;
        }
    }
}
