/*
 * Supplies the side panel's data: the menu item list, the profile response and the offer strip.
 * Menu items come from a bundled JSON asset of static entries, ordered and filtered by the keys in
 * the current user profile. Server-provided attributes override names, URLs and icons, and extra
 * dynamic entries are added. Profile data is read from ConfigFetcher's observable store, and if it
 * is absent an Observer waits for it. The offer strip follows payment results and instrument lists
 * from BookingRepository, wired through a MediatorLiveData once observeLifecycle is called.
 */
package yoda.rearch.core.profile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ObservableData;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.NavigationMenuModel;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.SidePanelItem;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import yoda.payment.model.OfferStrip;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.utils.ObjectsUtils;

public class SidePanelViewModel extends LifecycleViewModel {

    private MutableLiveData<List<NavigationMenuModel>> navigationMenuLiveData;
    private MutableLiveData<ProfileDetailsResponse> profileLiveData;
    private MediatorLiveData<PaymentResponse> paymentLiveData;
    /**
     * Key of the book-another-ride entry, used to look up its server overrides in the profile's
     * side panel attributes.
     */
    private final String bookAnotherRideKey = "BAR";
    private Application application;
    private List<NavigationMenuModel> menuModels;
    public static final List<String> firstGroupCodes = Arrays.asList("PM", "OM", "OFR", "OC", "EC");
    public static final List<String> secondGroupCodes = Arrays.asList("SS", "KYC");
    private MutableLiveData<OfferStrip> offerStripLiveData;

    /**
     * A java.util.Observer on ConfigFetcher's ObservableData, not a LiveData observer;
     * startObservingProfile registers it only when profile data is not yet present.
     */
    private Observer profileObserver;

    public SidePanelViewModel(@NonNull Application application) {
        super(application);
        navigationMenuLiveData = new MutableLiveData<>();
        profileLiveData = new MutableLiveData<>();
        paymentLiveData = new MediatorLiveData<>();
        menuModels = new ArrayList<>();
        offerStripLiveData = new MutableLiveData<>();
        profileObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                ConfigFetcher configFetcher = ConfigFetcher.getInstance(application);
                ObservableData observableData = configFetcher.getObservableData();
                // Each notification rereads the profile_data entry rather than using arg, and
                // nothing happens until that entry exists. The observer stays registered while the
                // response is a cached one, so a later fresh response is still delivered, and it
                // removes itself once a non-cached one arrives.
                Validatable validatable = observableData.getData("profile_data");
                if (validatable != null) {
                    ProfileDetailsResponse profileDetailsResponse = (ProfileDetailsResponse) validatable;
                    profileLiveData.setValue(profileDetailsResponse);
                    OLog.log("Profile API call from Cache:" + profileDetailsResponse.isCached);
                    buildSidePanelItems();
                    if (!profileDetailsResponse.isCached) {
                        observableData.deleteObserver(profileObserver);
                    }
                }
            }
        };
        this.application = application;
    }

    private NavigationMenuModel createBookAnotherRideModel() {
        NavigationMenuModel navigationMenuModel = new NavigationMenuModel();
        navigationMenuModel.setKey(bookAnotherRideKey);
        navigationMenuModel.setName(application.getResources().getString(R.string.book_another_ride));
        navigationMenuModel.setDrawables("icr_nav_book_another_ride");
        navigationMenuModel.setNavigationId("nav_book_another_ride");
        return navigationMenuModel;
    }

    private DataManager getDataManager() {
        OlaApp appContext = (OlaApp) this.application;
        return appContext.getDataManager2();
    }


    /**
     * Starts from the built-in name and icon. A server entry under the BAR key replaces the name
     * only when non-empty, while its icon URL is copied as is, even when null.
     */
    public NavigationMenuModel getBookAnotherRideMenuItem() {
        NavigationMenuModel navigationMenuModel = createBookAnotherRideModel();
        UserProfile userProfile = getDataManager().getCurrentRide();
        if (userProfile != null) {
            HashMap<String, SidePanelItem> sideAttrsMaps = userProfile.getSidePanelItemAttrs();
            if (sideAttrsMaps != null && sideAttrsMaps.containsKey(bookAnotherRideKey)) {
                SidePanelItem dynamicItem = sideAttrsMaps.get(bookAnotherRideKey);
                if (dynamicItem != null) {
                    if (ObjectsUtils.isNotEmpty(dynamicItem.name)) {
                        navigationMenuModel.setName(dynamicItem.name);
                    }
                    navigationMenuModel.setIconUrl(dynamicItem.iconUrl);
                }
            }
        }
        return navigationMenuModel;
    }

    /**
     * Returns a two-element array of display name and formatted phone. The phone is dialing_code
     * followed by number_entered, formatted for the signed-up country. The stored name is shown
     * only when the user is verified and email-verified, needs no password setup, and has a
     * non-empty name and phone; otherwise the my_profile string is used.
     */
    public String[] getNameAndNumber() {
        String[] obtainedDetails = new String[2];
        String nameTextToDisplay;
        String phoneNumberToDisplay;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);

        String name = preferences.contains("name_entered") ? preferences.getString("name_entered", "") : "";
        String phoneNumber = preferences.contains("number_entered") ? preferences.getString("number_entered", "") : "";
        phoneNumber = preferences.contains("dialing_code") ? preferences.getString("dialing_code", "") + phoneNumber : phoneNumber;

        String country = UserProfile.getInstance(application) != null ? UserProfile.getInstance(application).getSignedUpCountry() : "";

        phoneNumberToDisplay = PhoneNumberUtils.formatNumber(phoneNumber, country);

        boolean isVerified = preferences.getBoolean("is verified", false);
        boolean isEmailVerified = preferences.getBoolean("email verified", false);
        boolean isPwdSetupNeeded = preferences.getBoolean("pwd_setup_needed", false);

        boolean shouldSetToDefault = shouldUseDefaultName(name, phoneNumberToDisplay, isVerified, isEmailVerified, isPwdSetupNeeded);
        nameTextToDisplay = shouldSetToDefault ? application.getString(R.string.my_profile) : name;

        obtainedDetails[0] = nameTextToDisplay;
        obtainedDetails[1] = phoneNumberToDisplay;

        return obtainedDetails;
    }

    private boolean shouldUseDefaultName(String name, String phone, Boolean isVerified, boolean isEmailVerified, boolean isPasswordSetupNeeded) {
        // For example, a verified user with a verified email but pwd_setup_needed true gets the
        // default label even with a stored name.
        return !isVerified || !isEmailVerified || isPasswordSetupNeeded || TextUtils.isEmpty(phone) || TextUtils.isEmpty(name);
    }

    public MutableLiveData<List<NavigationMenuModel>> getNavigationMenuLiveData() {
        return navigationMenuLiveData;
    }

    public LiveData<OfferStrip> getOfferStripLiveData() {
        return offerStripLiveData;
    }

    public LiveData<ProfileDetailsResponse> getProfileLiveData() {
        return profileLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both repository sources are removed so the mediator stops listening to LiveData held by
        // the BookingRepository singleton, which outlives this view model.
        this.menuModels.clear();

        paymentLiveData.removeSource(BookingRepository.getInstance().getPaymentResultLive());
        paymentLiveData.removeSource(BookingRepository.getInstance().getInstrumentsLive());
    }

    public void observeLifecycle(LifecycleOwner lifecycleOwner, final androidx.lifecycle.Observer<PaymentResponse> paymentLiveDataObserver) {

        // Observing the mediator makes it active, and only then do its sources' callbacks run and
        // update the offer strip.
        paymentLiveData.observe(lifecycleOwner, paymentLiveDataObserver);

        // Sources are removed before being added again because each call passes new
        // method-reference observers, and MediatorLiveData.addSource throws
        // IllegalArgumentException when a source is already added with a different observer. This
        // lets the method be called again, for example for each new view.
        paymentLiveData.removeSource(BookingRepository.getInstance().getPaymentResultLive());
        paymentLiveData.removeSource(BookingRepository.getInstance().getInstrumentsLive());

        paymentLiveData.addSource(BookingRepository.getInstance().getPaymentResultLive(), this::updateOfferFromPayment);
        paymentLiveData.addSource(BookingRepository.getInstance().getInstrumentsLive(), this::updateOfferFromInstruments);
    }

    private void updateOfferFromPayment(PaymentResponse paymentResponse) {
        updateOfferStrip(paymentResponse, null);
    }

    private void updateOfferFromInstruments(InstrumentListResponse instrumentListResponse) {
        updateOfferStrip(null, instrumentListResponse);
    }

    /**
     * If profile data is already present, only the menu is rebuilt and profileLiveData is not set;
     * otherwise the observer waits for the data.
     */
    public void startObservingProfile() {
        ConfigFetcher configFetcher = ConfigFetcher.getInstance(application);
        ObservableData observableData = configFetcher.getObservableData();
        Validatable validatable = observableData.getData("profile_data");
        if (validatable != null) {
            buildSidePanelItems();
        } else {
            observableData.addObserver(profileObserver);
        }
    }

    public void stopObservingProfile() {
        ConfigFetcher configFetcher = ConfigFetcher.getInstance(application);
        ObservableData observableData = configFetcher.getObservableData();
        // Deleting an observer that is not registered has no effect, so this can be called whether
        // or not startObservingProfile registered it.
        observableData.deleteObserver(profileObserver);
    }

    /**
     * Requires a non-null current profile from the data manager, since it is dereferenced
     * directly, and must run on the main thread because it calls setValue.
     */
    public void buildSidePanelItems() {
        Map<String, NavigationMenuModel> navMap = loadNavigationMenu(application);
        UserProfile userProfile = getDataManager().getCurrentRide();
        HashMap<String, SidePanelItem> sideAttrsMaps = userProfile.getSidePanelItemAttrs();
        List<String> sidePanelKeys = userProfile.getSidePanelItems();
        this.menuModels.clear();
        // The profile's key list decides order and membership. A key found in the asset map gets
        // any server overrides; a key missing from it is added only when the server marks it
        // dynamic; any other key is dropped. For example, keys PM, X1, ZZ, with PM in the asset
        // and X1 marked dynamic, give PM then X1. A duplicate key adds the same model twice. With
        // no keys, every asset entry is shown in HashMap order.
        if (ObjectsUtils.isNotEmptyList(sidePanelKeys)) {
            List<NavigationMenuModel> tempList = new ArrayList<>();
            for (String group : sidePanelKeys) {
                NavigationMenuModel navMenuItem = navMap.get(group);
                // Overrides change the map's model in place, which does not carry over between
                // builds because loadNavigationMenu returns a new map on each call.
                if (navMenuItem != null && sidePanelKeys.contains(navMenuItem.getKey())) {
                    if (containsSidePanelItem(sideAttrsMaps, navMenuItem.getKey())) {
                        SidePanelItem dynamicItem = sideAttrsMaps.get(navMenuItem.getKey());
                        if (dynamicItem != null) {
                            // set the dynamic feature/ attributes to model
                            if (ObjectsUtils.isNotEmpty(dynamicItem.url)) {
                                navMenuItem.setUrl(dynamicItem.url);
                            }
                            if (ObjectsUtils.isNotEmpty(dynamicItem.name)) {
                                navMenuItem.setName(dynamicItem.name);
                            }
                            navMenuItem.setIconUrl(dynamicItem.iconUrl);
                            navMenuItem.setNew(dynamicItem.isNew);
                        }
                    }
                    tempList.add(navMenuItem);
                } else if (isDynamicItem(sideAttrsMaps, group)) {
                    // Non Static Item : Try to add it as a dynamic item.
                    NavigationMenuModel model = new NavigationMenuModel();
                    model.setKey(group);
                    model.setNavigationId(group);
                    model.setDrawables("");
                    model.setDynamic(true);
                    SidePanelItem dynamicItem = sideAttrsMaps.get(group);
                    if (dynamicItem != null) {
                        if (ObjectsUtils.isNotEmpty(dynamicItem.name)) {
                            model.setName(dynamicItem.name);
                        }
                        model.setIconUrl(dynamicItem.iconUrl);
                        model.setNew(dynamicItem.isNew);
                        tempList.add(model);
                    }
                }
            }
            menuModels.addAll(tempList);
        } else {
            // fallback option
            menuModels.addAll(navMap.values());
        }

        // Observers receive the same list object on every build, since the next build clears and
        // refills it in place.
        navigationMenuLiveData.setValue(menuModels);
    }

    private boolean isDynamicItem(final HashMap<String, SidePanelItem> sideAttrsMaps, final String priorityItem) {
        // True only when the key is present, its value is non-null and that value's isDynamic flag
        // is set.
        return containsSidePanelItem(sideAttrsMaps, priorityItem) && ObjectsUtils.isNonNull(sideAttrsMaps.get(priorityItem)) && sideAttrsMaps.get(priorityItem).isDynamic;
    }

    private boolean containsSidePanelItem(final HashMap<String, SidePanelItem> sideAttrsMaps, final String priorityItem) {
        return sideAttrsMaps != null && sideAttrsMaps.containsKey(priorityItem);
    }

    private void updateOfferStrip(PaymentResponse paymentResponse, InstrumentListResponse instrumentListResponse) {
        // A payment result takes precedence, and its offerStrip is posted even when null, which
        // clears the strip. An instrument list updates the strip only when it carries a payment
        // response.
        if (ObjectsUtils.isNonNull(paymentResponse)) {
            offerStripLiveData.setValue(paymentResponse.offerStrip);
        } else if (ObjectsUtils.isNonNull(instrumentListResponse) && ObjectsUtils.isNonNull(instrumentListResponse.paymentResponse)) {
            offerStripLiveData.setValue(instrumentListResponse.paymentResponse.offerStrip);
        }
    }

    /**
     * Reads the whole bundled asset, using available() as its size, then parses a JSON object
     * keyed by item key into models. An IOException yields an empty map, so only dynamic items can
     * then appear in the menu.
     */
    private Map<String, NavigationMenuModel> loadNavigationMenu(Context context) {
        String json = "";
        Map<String, NavigationMenuModel> navMap = new HashMap<>();
        try {
            InputStream is = context.getAssets().open("rearch_navimenu.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();

            return navMap;
        }

        Type type = new TypeToken<Map<String, NavigationMenuModel>>() {
        }.getType();
        Gson gson = new Gson();
        navMap = gson.fromJson(json, type);
        return navMap;
    }
}
