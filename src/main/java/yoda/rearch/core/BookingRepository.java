/*
 * Holds booking-related state in LiveData holders (device info, customer session, user profile,
 * payment results, wallet balance, payment instruments, configuration and asset config), along
 * with a Retrofit instance and a SharedPreferences store for the active booking id. The
 * constructor builds most holders and registers itself as the static instance that getInstance
 * returns. initialize must run before the preferences, Retrofit or payment mediator are used.
 * Payment results reach observers through one MediatorLiveData fed by two sources: payment details
 * derived from each posted customer session, and values passed to setPaymentResult. Several
 * getters and setters only delegate to others under a second name.
 */
package yoda.rearch.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.LegacyDataManager;
import com.lorvinor.customer.model.AssetConfigResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.ProfileItem;

import retrofit2.Retrofit;

import yoda.payment.model.PaymentResponse;

public class BookingRepository {
    private static BookingRepository instance;
    private MutableLiveData<UserProfile> stateLive;
    private MutableLiveData<CustomerSession> detailsLive;
    private LiveData<PaymentResponse> paymentDetailsLive;
    private MutableLiveData<DeviceInfo> bookingLive;
    private MutableLiveData<PaymentResponse> paymentLive;
    private MutableLiveData<WalletBalanceResponse> resultLive;
    private MutableLiveData<InstrumentListResponse> instrumentsLive;
    private MutableLiveData<ConfigurationResponse> configurationLive;
    private MutableLiveData<AssetConfigResponse> resourceLive;
    private DataManager dataManager;
    /**
     * Set by setReady and read by isReady; nothing else here reads it.
     */
    private boolean ready;
    private Retrofit retrofit;
    private MediatorLiveData<PaymentResponse> paymentMediator;
    /**
     * These are fields so that the same Observer instances go to addSource on every initialize.
     * MediatorLiveData ignores a repeat addSource with the same source and observer, but throws
     * IllegalArgumentException when the observer differs.
     */
    private final Observer<PaymentResponse> paymentFromDetails = this::forwardPaymentFromDetails;
    private final Observer<PaymentResponse> paymentFromResult = this::forwardPaymentFromResult;
    private SharedPreferences preferences;
    private MutableLiveData<String> bookingIdLive;
    private MutableLiveData<String> contactLive;
    private boolean paymentResetPending;
    private MutableLiveData<String> paymentReferenceLive;

    public BookingRepository(DataManager dataManager) {
        stateLive = new MutableLiveData<>();
        detailsLive = new MutableLiveData<>();
        bookingLive = new MutableLiveData<>();
        paymentLive = new MutableLiveData<>();
        resultLive = new MutableLiveData<>();
        instrumentsLive = new MutableLiveData<>();
        configurationLive = new MutableLiveData<>();
        resourceLive = new MutableLiveData<>();
        paymentMediator = new MediatorLiveData<>();
        bookingIdLive = new MutableLiveData<>();
        contactLive = new MutableLiveData<>();
        // switchMap maps each session posted to detailsLive through toPaymentDetailsLive to a
        // fresh LiveData holding that session's payment details, and follows only the latest one.
        // The mapping runs only while the result has an active observer, which the mediator
        // supplies once getPaymentResultLive has run.
        paymentDetailsLive = Transformations.switchMap(this.detailsLive, BookingRepository::toPaymentDetailsLive);
        // Each construction replaces the static instance, so getInstance returns the most recently
        // built repository.
        this.instance = this;
        this.dataManager = dataManager;
    }

    public static BookingRepository getInstance() {
        // getInstance needs a repository to have been constructed first. With a LegacyDataManager
        // it calls waitForInitialization on it before returning.
        if (instance.dataManager instanceof LegacyDataManager) {
            ((LegacyDataManager) instance.dataManager).waitForInitialization();
        }
        return instance;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void saveActiveBooking(String bookingId) {
        // A null id is ignored, so any previously saved id stays. preferences is set only by
        // initialize, so this needs initialize first. apply updates the in-memory preferences at
        // once and writes to disk in the background.
        if (bookingId != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("active_booking", bookingId);
            editor.apply();
        }
    }

    public void setResource(AssetConfigResponse resource) {
        // postValue may be called from any thread, and the value reaches observers later on the
        // main thread. If several posts land before then, only the last is delivered.
        resourceLive.postValue(resource);
    }

    public void setConfiguration(ConfigurationResponse response) {
        configurationLive.postValue(response);
    }

    public void setInstruments(InstrumentListResponse response) {
        // Unlike the postValue setters above, setValue must be called on the main thread and
        // notifies observers right away; setPaymentResult and setResult follow the same rule.
        instrumentsLive.setValue(response);
    }

    public void setPaymentResult(PaymentResponse response) {
        paymentLive.setValue(response);
    }

    public void setResult(WalletBalanceResponse result) {
        resultLive.setValue(result);
    }

    public MutableLiveData<AssetConfigResponse> getResourceLive() {
        return resourceLive;
    }

    public MutableLiveData<String> getBookingIdLive() {
        return bookingIdLive;
    }

    public String getActiveBooking() {
        // Returns null when no booking id has been saved.
        return preferences.getString("active_booking", null);
    }

    public MutableLiveData<ConfigurationResponse> getConfigurationLive() {
        return configurationLive;
    }

    public LiveData<DeviceInfo> getBookingLive() {
        return bookingLive;
    }

    public LiveData<InstrumentListResponse> getInstrumentsLive() {
        return instrumentsLive;
    }

    public LiveData<PaymentResponse> getPaymentResultLive() {
        // MediatorLiveData listens to its sources only while active, and observeForever makes it
        // active even with no lifecycle observers. The hasObservers check keeps this to one
        // permanent observer across calls.
        if (!paymentMediator.hasObservers()) {
            paymentMediator.observeForever(BookingRepository::handlePayment);
        }

        return paymentMediator;
    }

    private static void handlePayment(PaymentResponse response) {
        // no op,so far
    }

    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    public LiveData<ProfileItem> getMappedPaymentDetails() {
        return Transformations.switchMap(detailsLive, BookingRepository::mapPaymentDetails);
    }

    private static LiveData mapPaymentDetails(CustomerSession session) {
        return new MutableLiveData();
    }

    public LiveData<CustomerSession> getDetailsLive() {
        return detailsLive;
    }

    private void forwardPaymentFromDetails(PaymentResponse response) {
        // Both forwarders run as LiveData callbacks on the main thread, which is why setValue is
        // allowed here.
        paymentMediator.setValue(response);
    }

    private void forwardPaymentFromResult(PaymentResponse response) {
        paymentMediator.setValue(response);
    }

    private static LiveData toPaymentDetailsLive(CustomerSession session) {
        // Here details can be mapped to payment details
        MutableLiveData<PaymentResponse> mutableLiveData = new MutableLiveData<>();
        // The session must be non-null, because getPaymentDetails is called on it directly.
        mutableLiveData.setValue(session.getPaymentDetails());
        return mutableLiveData;
    }

    // The names the category, outstation and allocation screens call; each is the member of the
    // same role here.

    public LiveData<PaymentResponse> getPaymentResponseLive() {
        return getPaymentResultLive();
    }

    public LiveData<PaymentResponse> getPaymentResponse() {
        return getPaymentResultLive();
    }

    public void setPaymentResponse(PaymentResponse response) {
        setPaymentResult(response);
    }

    public LiveData<UserProfile> getUserProfile() {
        return getStateLive();
    }

    public LiveData<UserProfile> getUserProfileData() {
        return getStateLive();
    }

    public LiveData<CustomerSession> getCustomerSession() {
        return getDetailsLive();
    }

    public LiveData<CustomerSession> getCustomerSessionLive() {
        return getDetailsLive();
    }

    public <T> T createApi(Class<T> clazz) {
        return createService(clazz);
    }

    /**
     * The user's city, as the current profile holds it (null without a profile).
     */
    public LiveData<String> getCity() {
        UserProfile profile = stateLive.getValue();
        // Returns a snapshot: a new LiveData built from the profile held at call time, which does
        // not follow later changes to stateLive. stateLive.getValue is null until the profile
        // posted by initialize has been delivered.
        return new MutableLiveData<>(profile != null ? profile.getCity() : null);
    }

    /**
     * The reference of the payment made for the booking, for the allocation screen.
     */
    public MutableLiveData<String> getPaymentReferenceLive() {
        // Created on the first call; later calls return the same holder.
        if (paymentReferenceLive == null) {
            paymentReferenceLive = new MutableLiveData<>();
        }
        return paymentReferenceLive;
    }

    public MutableLiveData<String> getContactLive() {
        return contactLive;
    }

    public LiveData<UserProfile> getStateLive() {
        return stateLive;
    }

    public MutableLiveData<UserProfile> getStateMutable() {
        return stateLive;
    }

    public LiveData<WalletBalanceResponse> getResultLive() {
        return resultLive;
    }

    public void initialize(DeviceInfo info, CustomerSession details, UserProfile state, Retrofit retrofit) {
        // postValue delivers these on the main thread later, so getValue called right after
        // initialize may still return the old values.
        bookingLive.postValue(info);
        detailsLive.postValue(details);
        stateLive.postValue(state);
        this.retrofit = retrofit;
        // Binds the preferences store used by saveActiveBooking and getActiveBooking; dataManager
        // must supply a context by this point.
        preferences = dataManager.getContext().getSharedPreferences("BOOKINGS", Context.MODE_PRIVATE);

        // Both sources forward into one mediator, so its value is whichever source changed last.
        // The forwarders are kept in fields, so a repeated initialize (the data manager starts
        // again) finds them already added.
        paymentMediator.addSource(paymentDetailsLive, paymentFromDetails);
        // Values from setPaymentResult reach the mediator through this source, while
        // paymentDetailsLive contributes payment details from each session.
        paymentMediator.addSource(paymentLive, paymentFromResult);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Set when the selected payment must be reset before the next booking; the ride service reads
     * and clears it.
     */
    public boolean isPaymentResetPending() {
        return paymentResetPending;
    }

    public void setPaymentResetPending(boolean pending) {
        paymentResetPending = pending;
    }
}
