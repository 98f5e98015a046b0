/*
 * Loads rental packages and cab availability for a location, and exposes each outcome through its
 * own lazily created LiveData for the UI to observe. fetchRentalAvailability copies the caller's
 * parameters, adds pickup time and mode, device location, accuracy and any applied coupon, and
 * sends them. Its response is validated before it is published, and a loading Event both drives
 * the spinner and blocks a second fetch while one is marked in flight. checkCurrentAvailability
 * sends a separate per-category availability request. lastRequestParams holds the parameters of
 * the latest accepted or sent request, and is cleared when the server answers with error cards.
 */
package yoda.rearch.core.rideservice;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.extensions.LocationExtensionsKt;
import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.core.ConsentViewModel;
import yoda.rearch.category.rental.RentalApi;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.PackageViewDetails;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.utils.ObjectsUtils;

public class RentalsRepository extends ConsentViewModel {


    /**
     * Set to false after each validated rental fetch; nothing in this class sets it to true.
     */
    public MutableLiveData<Boolean> availabilityChecked = new MutableLiveData<>();


    private RentalApi rentalRepository;
    /**
     * Each LiveData below is created on first access by its getter, so read them through the
     * getters; the fields may still be null.
     */
    private MutableLiveData<CabAvailabilityResponse> availabilityData;
    private MutableLiveData<RentalsErrorCodes> availabilityErrorData;
    private MutableLiveData<Event<Boolean>> loadingData;
    private MutableLiveData<ArrayList<PackageMetaData>> packagesData;
    private MutableLiveData<String> titleData;
    private MutableLiveData<String> messageData;
    private MutableLiveData<RentalsResponse> rentalsData;
    private MutableLiveData<ErrorCards> errorCardsData;
    private MutableLiveData<RentalsErrorCodes> rentalsErrorData;
    /**
     * Written from several paths: it holds the caller's uncloned params from the last validated
     * fetch or the last current-availability request, or null after error cards arrive.
     */
    public Map<String, Object> lastRequestParams;

    public RentalsRepository(final RentalApi rentalRepository,
                             final ConsentService consentService,
                             final String categoryId) {
        super(consentService, categoryId);
        this.rentalRepository = rentalRepository;
        observeLocation();
    }


    /**
     * Returns the same response only if it passes isValid and so does every entry in its category
     * groups, package metadata and categories data lists; one bad entry rejects the whole response
     * with null. Null or empty lists are skipped, so a valid response with no lists passes.
     */
    public RentalsResponse validateRentals(final RentalsResponse rentalsResponse) {
        if (ObjectsUtils.isNonNull(rentalsResponse) && rentalsResponse.isValid()) {

            if(ObjectsUtils.isNotEmptyList(rentalsResponse.getCatGroup())) {
                for (CategoryGroup categoryGroup : rentalsResponse.getCatGroup()) {

                    if(!categoryGroup.isValid()) {
                        return null;
                    }
                }

            }

            if (ObjectsUtils.isNotEmptyList(rentalsResponse.getPackageMetadata())) {
                for (PackageMetaData metaData: rentalsResponse.getPackageMetadata()) {

                    if(!metaData.isValid()) {
                        return null;
                    }
                }
            }
            if (ObjectsUtils.isNotEmptyList(rentalsResponse.getCategoriesData())) {
                for (CategoriesData categoriesData: rentalsResponse.getCategoriesData()) {

                    if(!categoriesData.isValid()) {
                        return null;
                    }
                }
            }
            return rentalsResponse;
        }
        return null;

    }



    /**
     * Defers to ConsentViewModel; because the constructor calls it, location observation starts as
     * soon as the repository is built.
     */
    @Override
    protected void observeLocation() {
        super.observeLocation();
    }


    public MutableLiveData<CabAvailabilityResponse> getAvailabilityData() {
        if (availabilityData == null) {
            availabilityData = new MutableLiveData<>();
        }
        return availabilityData;
    }

    @NonNull
    public MutableLiveData<ErrorCards> getErrorCardsData() {
        if (errorCardsData == null) {
            errorCardsData = new MutableLiveData<>();
        }
        return errorCardsData;
    }

    public MutableLiveData<ArrayList<PackageMetaData>> getPackagesData() {
        if (packagesData == null) {
            packagesData = new MutableLiveData<>();
        }
        return packagesData;
    }

    public MutableLiveData<Event<Boolean>> getLoadingData() {
        if (loadingData == null) {
            loadingData = new MutableLiveData<>();
        }
        return loadingData;
    }

    public MutableLiveData<RentalsErrorCodes> getAvailabilityErrorData() {
        if (availabilityErrorData == null) {
            availabilityErrorData = new MutableLiveData<>();
        }
        return availabilityErrorData;
    }

    public MutableLiveData<RentalsErrorCodes> getRentalsErrorData() {
        if (rentalsErrorData == null) {
            rentalsErrorData = new MutableLiveData<>();
        }
        return rentalsErrorData;
    }


    public MutableLiveData<RentalsResponse> getRentalsData() {
        if (rentalsData == null) {
            rentalsData = new MutableLiveData<>();
        }
        return rentalsData;
    }

    public MutableLiveData<String> getMessageData() {
        if (messageData == null) {
            messageData = new MutableLiveData<>();
        }
        return messageData;
    }

    public MutableLiveData<String> getTitleData() {
        if (titleData == null) {
            titleData = new MutableLiveData<>();
        }
        return titleData;
    }

    /**
     * LOADING and any unrecognised state change nothing, so availability has no loading indicator.
     */
    private void handleAvailabilityResult(final Resource<CabAvailabilityResponse,
            RentalsErrorCodes> result) {
        switch (result.state) {
            case "SUCCESS":
                getAvailabilityData().setValue(result.getData());
                break;
            case "FAILURE":
                getAvailabilityErrorData().setValue(result.getError());
                break;
            case "LOADING":
                break;
        }
    }

    private static void postAvailabilityResult(RentalsRepository repository,
                                               final Resource<CabAvailabilityResponse,
                                                       RentalsErrorCodes> result) {
        repository.handleAvailabilityResult(result);
    }

    /**
     * Every terminal state clears the loading Event and LOADING sets it, which is the flag
     * fetchRentalAvailability checks before sending. A success carrying error cards shows only the
     * first card and clears lastRequestParams instead of publishing the rentals. A success with
     * null data only stops loading.
     */
    private void handleRentalsResult(final Resource<RentalsResponse, RentalsErrorCodes> result) {
        switch (result.state) {
            case "SUCCESS":
                getLoadingData().setValue(new Event<>(false));
                if (ObjectsUtils.isNonNull(result.getData())) {
                    final List<ErrorCards> errorCardsList = result.getData().getErrorCards();

                    if(ObjectsUtils.isNotEmptyList(errorCardsList)) {
                        lastRequestParams = null;
                        getErrorCardsData().setValue(errorCardsList.get(0));
                    } else {
                        getRentalsData().setValue(result.getData());
                    }
                }
                break;
            case "FAILURE":
                getLoadingData().setValue(new Event<>(false));
                getRentalsErrorData().setValue(result.getError());
                break;
            case "LOADING":
                getLoadingData().setValue(new Event<>(true));
                break;
        }
    }

    private static void postRentalsResult(RentalsRepository repository,
                                          final Resource<RentalsResponse, RentalsErrorCodes> result) {
        repository.handleRentalsResult(result);
    }

    /**
     * Sends the rental availability request unless the loading flag currently holds true; an
     * absent flag counts as idle. With skipLoading true, no loading Event is emitted, so the flag
     * stays as it was and a later call is not blocked while this one is pending.
     */
    public void                                  fetchRentalAvailability(Location location,
                                                HashMap<String, Object> requestParams,
                                                String tag,
                                                long pickUpTime,
                                                boolean pickUpNow,
                                                boolean skipLoading) {

        // Skip the request while a previous one is still loading.
        final Boolean isLoading = getLoadingData().getValue() != null ? getLoadingData().getValue().peekContent() : null;
        if(isLoading == null || !isLoading) {
            // A scheduled pickup sends whole epoch seconds as text: 90500 ms becomes "90" through
            // long division. An immediate pickup sends a null time.
            String time = pickUpNow ? null : String.valueOf((pickUpTime) / 1000);
            HashMap<String, Object> availabilityRequest;

            // HashMap.clone is shallow, so added keys stay off the caller's map, but nested maps
            // are still shared.
            availabilityRequest = (HashMap<String, Object>) requestParams.clone();

            HashMap<String, String> pickUp = (HashMap<String, String>) availabilityRequest.get("pickup");
            if(ObjectsUtils.isNotEmptyMap(pickUp)) {
                // The nested pickup map is cloned before time and mode are written, so the
                // caller's pickup entry is left as it was; an absent or empty pickup map is sent
                // without them.
                pickUp = (HashMap<String, String>) pickUp.clone();
                pickUp.put("time", time);
                pickUp.put("mode", pickUpNow ? "now" : "later");
                availabilityRequest.put("pickup", pickUp);
            }

            availabilityRequest.put("device", buildLocationParams(location));

            // coupon_amount is added only when the coupon carries an amount; the code and
            // applicable categories are sent as they are.
            CouponApplyResponse appliedCoupon = getAppliedCoupon();
            if (appliedCoupon != null) {
                availabilityRequest.put("coupon_code", appliedCoupon.getCode());
                availabilityRequest.put("coupon_applicable_categories", appliedCoupon.getApplicableCategories());
                if (ObjectsUtils.isNonNull(appliedCoupon.getCouponAmount())) {
                    availabilityRequest.put("coupon_amount", appliedCoupon.getCouponAmount());
                }
            }
            availabilityRequest.put("accuracy", LocationExtensionsKt.accuracyString(location));

            // Marks loading before the request is queued, so a second call arriving meanwhile is
            // dropped by the check above.
            if(!skipLoading) {
                handleRentalsResult(Resource.loading());
            }


            rentalRepository.fetchRentalAvailability(availabilityRequest, tag)
                    .enqueue("RentalAvailability", new ResponseCallback<RentalsResponse, RentalsErrorCodes>() {

                        @Override
                        public void onSuccess(final RentalsResponse result) {
                            // A response that fails validateRentals stops loading but posts
                            // neither data nor an error, and lastRequestParams keeps its previous
                            // value.
                            if (validateRentals(result) != null) {
                                // Stores the caller's map, not the clone, so the saved params lack
                                // the device, accuracy, coupon and updated pickup entries.
                                lastRequestParams = requestParams;
                                availabilityChecked.setValue(false);
                                postRentalsResult(RentalsRepository.this, Resource.success(result));
                            } else {
                                getLoadingData().setValue(new Event<>(false));
                            }
                        }


                        @Override
                        public void onFailure(final Throwable throwable, final RentalsErrorCodes errorCodes) {
                            postRentalsResult(RentalsRepository.this, Resource.failure(errorCodes));
                        }
                    });

        }
    }


    /**
     * Returns the view details of the first valid package whose id equals packageId ignoring case.
     * Invalid entries are passed over even when their id matches, and a null id, response or list
     * gives null.
     */
    public PackageViewDetails findPackageViewDetails(String packageId, RentalsResponse rentalsResponse) {

        if(packageId != null && rentalsResponse != null) {
            if (ObjectsUtils.isNotEmptyList(rentalsResponse.getPackageMetadata())) {
                for (PackageMetaData metaData : rentalsResponse.getPackageMetadata()) {
                    if(metaData.isValid()) {
                        if(packageId.equalsIgnoreCase(metaData.getPackageId())) {
                            return metaData.getPackageViewDetails();
                        }
                    }

                }

            }

        }
        return null;
    }

    /**
     * A null categoryId sends nothing and leaves lastRequestParams unchanged. Otherwise
     * lastRequestParams is set before the response arrives, to the params without the device
     * entry.
     */
    public void checkCurrentAvailability(final Location location,
                                         final HashMap<String, Object> params,
                                         final String categoryId) {

        if(categoryId == null) {
            return;
        }


        HashMap<String, Object> requestMap = (HashMap<String, Object>) params.clone();
        requestMap.put("device", buildLocationParams(location));
        lastRequestParams = params;
        rentalRepository.fetchCurrentAvailability(requestMap, categoryId)
                .enqueue("AVAILABILITY_CURRENT",
                        new ResponseCallback<CabAvailabilityResponse, RentalsErrorCodes>() {
                            @Override
                            public void onSuccess(final CabAvailabilityResponse result) {
                                postAvailabilityResult(RentalsRepository.this, Resource.success(result));
                            }

                            @Override
                            public void onFailure(final Throwable throwable,
                                                  final RentalsErrorCodes errorCodes) {
                                postAvailabilityResult(RentalsRepository.this, Resource.failure(errorCodes));
                            }
                        }
                );
    }


}
