/*
 * Runs the profile-related network calls and publishes each outcome through its own lazily created
 * MutableLiveData of Resource, which moves from loading to success or failure. Each action method
 * sets loading with setValue, starts a ProfileApi call with a string tag, and lets its callback
 * write the final state, so these methods and callbacks are expected on the main thread. Profile
 * details are the one cache-aware path. fetchProfile reads the cache on a pool thread and falls
 * back to refreshProfileDetails, which can show a cached copy while its network call runs, with
 * profileFetchSettled deciding whether that copy may still be shown. Consent metadata is requested
 * through the auth service and reaches its LiveData via BookingBlockerCallback.
 */
package yoda.rearch.core.profile;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.OrigParamsTrackable;
import com.lorvinor.customer.model.ProfileDetailsResponse;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

import yoda.auth.AuthValidityFilterService;
import yoda.livelocation.LiveLocationAnalytics;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.discovery.FeedbackTrackers;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.ProfileUpdateResponse;
import yoda.rearch.models.Referral2WRequest;
import yoda.rearch.models.Referral2WResponse;
import quanolor.utils.ThreadPools;

public class ProfileRepository {

    /**
     * Carries LOADING, CACHED, SUCCESS and FAILURE states; it is written with setValue on the main
     * thread and with postValue from the PROFILE_DETAILS pool.
     */
    private MutableLiveData<Resource<ProfileDetailsResponse, HttpsErrorCodes>> profileDetails;

    private MutableLiveData<Resource<ProfileUpdateResponse, HttpsErrorCodes>> profileUpdate;

    /**
     * Shared by setProfilePassword and changeProfilePassword, so an observer sees the outcome of
     * whichever of the two ran last.
     */
    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> passwordChange;

    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> passwordVerify;

    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> forgotPassword;

    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> verifyLink;

    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> disableTwoFa;

    /**
     * Written by BookingBlockerCallback rather than by an inline callback in this class.
     */
    private MutableLiveData<Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes>> consentsMetadata;

    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> consentUpdate;

    private MutableLiveData<Resource<LiveLocationResponse, HttpsErrorCodes>> credentials;

    private MutableLiveData<Resource<Referral2WResponse, HttpsErrorCodes>> referralMapping;

    // Main thread only: true once the network result of refreshProfileDetails has been set.
    private boolean profileFetchSettled;

    private final ProfileApi profileService;

    private final AppContext appContext;

    private final CacheManager cache;

    public ProfileRepository(AppContext appContext, CacheManager cacheManager) {
        this.appContext = appContext;
        this.cache = cacheManager;
        // The API proxy comes from the BookingRepository singleton, so every call below goes
        // through whatever service setup that repository provides.
        this.profileService = BookingRepository.getInstance().createService(ProfileApi.class);
    }

    /**
     * Reads the cache first. On a miss, or an entry rejected by isValid(params), the network
     * refresh runs on the main thread and settles the loading state that fetchProfile set.
     */
    private void loadCachedProfile(Map params) {
        // Check the cache
        OrigParamsTrackable profileDetail = cache.readFromCache(
                "v3/user/getProfile", ProfileDetailsResponse.class, params);

        // The cached entry carries the params and time stamped in refreshProfileDetails'
        // onSuccess, and isValid compares them with the params of this request.
        if (profileDetail != null && profileDetail.isValid(params)) {
            // postValue, not setValue, because this runs on the pool thread; the LiveData already
            // exists because fetchProfile created it on the main thread before posting.
            getProfileDetails().postValue(Resource.cached((ProfileDetailsResponse) profileDetail));
        } else {
            // Hops back to the main looper because refreshProfileDetails calls setValue and writes
            // the main-thread-only flag; it sets loading again, which repeats the state
            // fetchProfile already published.
            new Handler(Looper.getMainLooper()).post(() -> refreshProfileDetails(params));
        }
    }

    /**
     * Companion to refreshProfileDetails: on a miss or an invalid entry it does nothing, since the
     * network call is already running and will publish the result.
     */
    private void loadCachedProfileAsync(Map params) {
        OrigParamsTrackable profileDetail = cache.readFromCache(
                "v3/user/getProfile", ProfileDetailsResponse.class, params);

        if (profileDetail != null && profileDetail.isValid(params)) {
            final ProfileDetailsResponse cachedProfile = (ProfileDetailsResponse) profileDetail;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Skips the cached copy when the network result has already been set, so an older
                // cached profile never replaces a fresh success or a failure on screen.
                if (!profileFetchSettled) {
                    getProfileDetails().setValue(Resource.cached(cachedProfile));
                }
            });
        }
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the Kotlin function passed to
     * executeWhenAuthRefreshes.
     */
    private Unit fetchConsentMetadata(Map params) {
        profileService.getConsentsMetadata(params)
                .execute("USER_CONSENT_METADATA", new BookingBlockerCallback(this));

        return Unit.INSTANCE;
    }

    /**
     * Same shape as the other action methods: loading first, then the call, then success or
     * failure from the callback into one LiveData.
     */
    public void setProfilePassword(Map<String, String> params) {
        getPasswordChange().setValue(Resource.loading());
        profileService.setPassword(params).execute("SET_PROFILE_PASSWORD", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getPasswordChange().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getPasswordChange().setValue(Resource.success(basicResponse2));
            }
        });
    }

    public void updateReferralMapping(Referral2WRequest referral2WRequest, String source) {
        getReferralMapping().setValue(Resource.loading());
        profileService.updateReferralMapping(referral2WRequest, source).execute("UPDATE_REFERRAL_MAPPING", new ResponseCallback<Referral2WResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getReferralMapping().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(Referral2WResponse referral2WResponse) {
                getReferralMapping().setValue(Resource.success(referral2WResponse));
            }

        });
    }

    /**
     * Publishes to no LiveData; the outcome is only reported to FeedbackTrackers.
     */
    public void submitCustomerFeedback(Map<String, String> params) {
        profileService.updateFeedback(params).execute("UPDATE_CUSTOMER_FEEDBACK", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                // errorData may be null, in which case the reason is passed as null.
                FeedbackTrackers.trackFeedbackUpdateState("failure", (errorData != null) ? errorData.reason : null);
            }

            @Override
            public void onSuccess(BasicResponse2 response) {
                FeedbackTrackers.trackFeedbackUpdateState("success", null);
            }
        });
    }

    public void updateProfileDetails(Map<String, String> params) {
        getProfileUpdate().setValue(Resource.loading());
        profileService.updateProfile(params).execute("UPDATE_PROFILE_DETAILS", new ResponseCallback<ProfileUpdateResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getProfileUpdate().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(ProfileUpdateResponse profileUpdateResponse) {
                getProfileUpdate().setValue(Resource.success(profileUpdateResponse));
            }
        });
    }

    public void updateUserConsent(Map<String, Object> params) {
        getConsentUpdate().setValue(Resource.loading());
        profileService.updateConsents(params).execute("UPDATE_USER_CONSENT", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getConsentUpdate().setValue(Resource.failure(errorData));
                // The LiveData is updated first and the analytics event second, in both branches.
                LiveLocationAnalytics.trackUpdateConsentState("failure",
                        (errorData != null) ? errorData.reason : null);
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getConsentUpdate().setValue(Resource.success(basicResponse2));
                LiveLocationAnalytics.trackUpdateConsentState("success", null);

            }
        });
    }

    /**
     * Each getter creates its LiveData on first use without locking, which holds because callers
     * use them from the main thread.
     */
    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getConsentUpdate() {
        if (consentUpdate == null) {
            consentUpdate = new MutableLiveData<>();
        }
        return consentUpdate;
    }

    public void verifyProfilePassword(Map<String, String> params) {
        getPasswordVerify().setValue(Resource.loading());
        profileService.verifyPassword(params).execute("VERIFY_PROFILE_PASSWORD", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getPasswordVerify().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getPasswordVerify().setValue(Resource.success(basicResponse2));
            }
        });
    }

    public void changeProfilePassword(Map<String, String> params) {
        getPasswordChange().setValue(Resource.loading());
        profileService.changePassword(params).execute("CHANGE_PROFILE_PASSWORD", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getPasswordChange().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getPasswordChange().setValue(Resource.success(basicResponse2));
            }
        });
    }

    /**
     * Sends the given params to updateMultiFactorAuth; the result goes to disableTwoFa.
     */
    public void disableTwoFa(Map<String, String> params) {
        getDisableTwoFa().setValue(Resource.loading());
        profileService.updateMultiFactorAuth(params).execute("DISABLE_2FA", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getDisableTwoFa().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getDisableTwoFa().setValue(Resource.success(basicResponse2));
            }
        });

    }

    public void forgotProfilePassword(Map<String, String> params) {
        getForgotPassword().setValue(Resource.loading());
        profileService.resetPassword(params).execute("FORGOT_PROFILE_PASSWORD", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getForgotPassword().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getForgotPassword().setValue(Resource.success(basicResponse2));
            }
        });
    }

    /**
     * Cache-first path: loading is set, then the cached lookup runs on the PROFILE_DETAILS pool.
     * Only a miss or a stale entry goes on to profileService.
     */
    public void fetchProfile(Map<String, String> params) {
        // Loading is set on the caller's thread before the cache lookup is queued, so observers
        // see loading even when the cache answers at once.
        getProfileDetails().setValue(Resource.loading());
        ThreadPools.INSTANCE.post("PROFILE_DETAILS", () -> loadCachedProfile(params));
    }

    public MutableLiveData<Resource<LiveLocationResponse, HttpsErrorCodes>> getCredentials() {
        if (credentials == null) {
            credentials = new MutableLiveData<>();
        }
        return credentials;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getDisableTwoFa() {
        if (disableTwoFa == null) {
            disableTwoFa = new MutableLiveData<>();
        }
        return disableTwoFa;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getForgotPassword() {
        if (forgotPassword == null) {
            forgotPassword = new MutableLiveData<>();
        }
        return forgotPassword;
    }

    /**
     * Network-first path that still lets a valid cached copy appear while the request is pending;
     * on success it also refreshes the cache and AppContext.
     */
    public void refreshProfileDetails(final Map<String, String> params) {
        getProfileDetails().setValue(Resource.loading());
        // Reset before the cache read and the request start, so this round's cached runnable is
        // judged only by this round's network result.
        profileFetchSettled = false;
        // The cache read runs on the pool in parallel with the network call; whichever finishes
        // first, the guarded setValue in loadCachedProfileAsync keeps the network result from
        // being overwritten.
        ThreadPools.INSTANCE.post("PROFILE_DETAILS", () -> loadCachedProfileAsync(params));
        profileService.getProfile(params).execute("PROFILE_DETAILS", new ResponseCallback<ProfileDetailsResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                profileFetchSettled = true;
                getProfileDetails().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(ProfileDetailsResponse profileDetailsResponse) {
                // Stamping time and params before caching lets the next loadCachedProfile call
                // decide validity through isValid(params).
                profileDetailsResponse.setOrigTimeStamp(System.currentTimeMillis());
                profileDetailsResponse.setOrigParams(params);
                // Cached under the same key that both cache readers use.
                cache.addToCache("v3/user/getProfile", profileDetailsResponse);
                appContext.setProfileDetails(profileDetailsResponse);
                // Set before publishing, so any cached runnable still queued on the main looper
                // sees true and skips.
                profileFetchSettled = true;
                getProfileDetails().setValue(Resource.success(profileDetailsResponse));
            }
        });
    }

    public MutableLiveData<Resource<Referral2WResponse, HttpsErrorCodes>> getReferralMapping() {
        if (referralMapping == null) {
            referralMapping = new MutableLiveData<>();
        }
        return referralMapping;
    }

    public MutableLiveData<Resource<ProfileDetailsResponse, HttpsErrorCodes>> getProfileDetails() {
        if (profileDetails == null) {
            profileDetails = new MutableLiveData<>();
        }
        return profileDetails;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getVerifyLink() {
        if (verifyLink == null) {
            verifyLink = new MutableLiveData<>();
        }
        return verifyLink;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getPasswordChange() {
        if (passwordChange == null) {
            passwordChange = new MutableLiveData<>();
        }
        return passwordChange;
    }

    public MutableLiveData<Resource<ProfileUpdateResponse, HttpsErrorCodes>> getProfileUpdate() {
        if (profileUpdate == null) {
            profileUpdate = new MutableLiveData<>();
        }
        return profileUpdate;
    }

    /**
     * Loading is published at once, but the request itself is deferred to
     * AuthValidityFilterService, keyed by the endpoint path; loading stays until
     * BookingBlockerCallback writes the result.
     */
    public void fetchConsentsMetadata(Map<String, String> params) {
        getConsentsMetadata().setValue(Resource.loading());
        AuthValidityFilterService.Companion.getInstance()
                .executeWhenAuthRefreshes("v4/user/get_consents_metadata", () -> fetchConsentMetadata(params));
    }

    public MutableLiveData<Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes>> getConsentsMetadata() {
        if (consentsMetadata == null) {
            consentsMetadata = new MutableLiveData<>();
        }
        return consentsMetadata;
    }

    /**
     * Unlike most calls here, both branches also report the outcome to LiveLocationAnalytics after
     * updating the LiveData.
     */
    public void fetchCredentials(Map<String, Object> params, String source) {
        getCredentials().setValue(Resource.loading());
        profileService.getCredentials(params, source).execute("GET_CREDENTIALS", new ResponseCallback<LiveLocationResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getCredentials().setValue(Resource.failure(errorData));
                LiveLocationAnalytics.trackGetCredentialsState("failure",
                        (errorData != null) ? errorData.reason : null);
            }

            @Override
            public void onSuccess(LiveLocationResponse response) {
                getCredentials().setValue(Resource.success(response));
                LiveLocationAnalytics.trackGetCredentialsState("success", null);
            }
        });
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getPasswordVerify() {
        if (passwordVerify == null) {
            passwordVerify = new MutableLiveData<>();
        }
        return passwordVerify;
    }

    /**
     * The result goes to verifyLink; no other method writes it.
     */
    public void sendVerifyLink(Map<String, String> params) {
        getVerifyLink().setValue(Resource.loading());
        profileService.getEmailVerificationLink(params).execute("SEND_VERIFY_LINK", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
                getVerifyLink().setValue(Resource.failure(errorData));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse2) {
                getVerifyLink().setValue(Resource.success(basicResponse2));
            }
        });

    }
}
