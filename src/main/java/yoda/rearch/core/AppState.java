package yoda.rearch.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The state the booking requests are built from: the user, the device and the session that
 * {@link BookingRepository} holds, and the rider picked for a booking for someone else. The BFSE
 * profile stays null until a rider is chosen, and a null one books for the user.
 */
public class AppState {

    private static final AppState INSTANCE = new AppState();

    private final MutableLiveData<ProfileItem> bfseProfile = new MutableLiveData<>();

    public static AppState getInstance() {
        return INSTANCE;
    }

    public LiveData<UserProfile> getUserProfile() {
        return BookingRepository.getInstance().getStateLive();
    }

    public LiveData<DeviceInfo> getDeviceInfo() {
        return BookingRepository.getInstance().getBookingLive();
    }

    public LiveData<CustomerSession> getCustomerSession() {
        return BookingRepository.getInstance().getDetailsLive();
    }

    public MutableLiveData<ProfileItem> getBfseProfile() {
        return bfseProfile;
    }
}
