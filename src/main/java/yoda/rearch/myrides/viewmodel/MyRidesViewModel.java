/*
 * Holds the state of the rides screen as LiveData and pages rides in from MyRidesRepository. The
 * constructor observes the page key and page number LiveData, with the view model itself as
 * lifecycle owner, and copies their values into plain fields that fetchRides reads when it asks
 * for the next page. Repository results return through the observed rides-list LiveData into
 * handleResult. It sets the loading flag, publishes errors, and adds each successful page to the
 * list already emitted, so the screen sees one growing list in a fresh Event. updateCancelEnabled
 * and shouldPassKrn answer questions about one ride by its position in the last emitted list.
 */
package yoda.rearch.myrides.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;

import java.util.LinkedHashSet;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.MyRidesListModel;
import yoda.rearch.models.myrides.RideDetailsModel;
import yoda.rearch.myrides.MyRidesRepository;
import yoda.utils.ObjectsUtils;

public class MyRidesViewModel extends OlaViewModel {
  private MyRidesRepository repository;
  private MutableLiveData<Boolean> loading;
  private MutableLiveData<HttpsErrorCodes> error;
  private MutableLiveData<Event<MyRidesListModel>> rides;
  private MutableLiveData<String> pageKeyLiveData;
  private MutableLiveData<Integer> pageNumberLiveData;
  private MutableLiveData<Boolean> canCancel;
  private MutableLiveData<Boolean> emptyState;
  /**
   * Plain copies of the paging LiveData. pageNumber stays 0 until a value arrives, and while it is
   * 0 or below, fetchRides sends no request.
   */
  private String pageKey;
  private int pageNumber;

  public MyRidesViewModel(MyRidesRepository repository) {
    this.repository = repository;
    observeSources();
  }

  private void observeSources() {
    getPageKeyLiveData().observe(this, new Observer<String>() {
      @Override public void onChanged(String pageKey) {
        // A null key is copied as it comes, unlike a null page number, which is ignored below and
        // keeps the old number.
        setPageKey(pageKey);
      }
    });

    getPageNumberLiveData().observe(this, new Observer<Integer>() {
      @Override public void onChanged(Integer pageNumber) {
        if (ObjectsUtils.isNonNull(pageNumber)) {
          setPageNumber(pageNumber);
        }
      }
    });

    repository.getRidesListLiveData().observe(this, new Observer<Resource<MyRidesListModel, HttpsErrorCodes>>() {
      @Override public void onChanged(Resource<MyRidesListModel, HttpsErrorCodes> resource) {
        if (ObjectsUtils.isNonNull(resource)) {
          onResultUpdated(resource);
        }
      }
    });
  }

  private void setPageKey(String pageKeyStr) {
    pageKey = pageKeyStr;
  }

  private void setPageNumber(int pageNo) {
    pageNumber = pageNo;
  }

  private void onResultUpdated(Resource<MyRidesListModel, HttpsErrorCodes> result) {
    handleResult(result);
  }

  private void handleResult(Resource<MyRidesListModel, HttpsErrorCodes> result) {
    // A resource with null data is dropped before its state is read, so this applies to FAILURE
    // and LOADING as well as SUCCESS.
    if (ObjectsUtils.isNonNull(result) && ObjectsUtils.isNonNull(result.getData())) {
      MyRidesListModel merged = null;
      MyRidesListModel resultModel = null;
      switch (result.state) {
        case "SUCCESS":
          getLoading().setValue(false);
          resultModel = result.getData();
          // Successful pages move pageKey forward, so the next fetchRides asks for the page after
          // this one.
          pageKey = result.getData().getPageKey();
          if (ObjectsUtils.isNonNull(getRides().getValue()))
            merged = (getRides().getValue().peekContent());
          // The lists are merged only when both the old and the new lists are non-empty. An empty
          // new result keeps the non-empty old list, with the new result's paging; otherwise the
          // new result is emitted as it arrived.
          if (ObjectsUtils.isNonNull(merged) && ObjectsUtils.isNonNull(merged.getRides()) &&
              ObjectsUtils.isNotEmptyList(merged.getRides().getAllRides()) &&
              ObjectsUtils.isNonNull(resultModel) && ObjectsUtils.isNonNull(resultModel.getRides()) &&
              ObjectsUtils.isNotEmptyList(resultModel.getRides().getAllRides())) {
            //merge list
            merged.getRides().getAllRides().addAll(resultModel.getRides().getAllRides());
            // Adding first and then passing through a LinkedHashSet removes duplicates, as
            // AllRidesModel's equals and hashCode judge them, and keeps first-seen order. For
            // example, old [A,B] plus new [B,C] gives [A,B,B,C], which becomes [A,B,C].
            LinkedHashSet<AllRidesModel> uniqueRidesSet = new LinkedHashSet<>(merged.getRides().getAllRides());
            merged.getRides().getAllRides().clear();
            merged.getRides().getAllRides().addAll(uniqueRidesSet);
            // The old model is changed in place but wrapped in a new Event, so observers get
            // content they have not consumed yet.
            getRides().setValue(new Event<>(merged));
          } else if (ObjectsUtils.isNonNull(merged) && ObjectsUtils.isNonNull(merged.getRides()) &&
              ObjectsUtils.isNotEmptyList(merged.getRides().getAllRides())) {
            getRides().setValue(new Event<>(new MyRidesListModel(resultModel.getStatus(), resultModel.getRequestType(),
                resultModel.getNextPageAvailable(), merged.getRides(), resultModel.getPageKey(), resultModel.getRidesMissingText())));
          } else {
            getRides().setValue(new Event<>(resultModel));
          }
          break;
        // Loading is cleared before the error is published, so an error observer never sees
        // loading still true.
        case "FAILURE":
          getLoading().setValue(false);
          getError().setValue(result.getError());
          break;
        case "LOADING":
          getLoading().setValue(true);
          break;
        default:
          break;
      }
    }
  }

  public void fetchRides() {
    String userId;
    // The user comes from the BookingRepository singleton's current state. With no profile, an
    // empty user id or a page number of 0 or below, nothing is requested and loading is left
    // unchanged.
    UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
    if (ObjectsUtils.isNonNull(userProfile)) {
      userId = userProfile.getUserId();
      if (ObjectsUtils.isNotEmpty(userId) && pageNumber > 0) {
        // Loading is set at once, before the repository reports its own LOADING state.
        getLoading().setValue(true);
        repository.loadRidesList(userId, pageNumber, pageKey);
      }
    }
  }

  /**
   * Each LiveData getter creates its holder on first call and returns that same instance
   * afterwards. The constructor's observers and outside callers therefore share one instance.
   */
  public MutableLiveData<Boolean> getCanCancel() {
    if (!ObjectsUtils.isNonNull(canCancel)) {
      canCancel = new MutableLiveData<>();
    }
    return canCancel;
  }

  public MutableLiveData<Boolean> getLoading() {
    if (!ObjectsUtils.isNonNull(loading)) {
      loading = new MutableLiveData<>();
    }
    return loading;
  }

  public MutableLiveData<Boolean> getEmptyState() {
    if (!ObjectsUtils.isNonNull(emptyState)) {
      emptyState = new MutableLiveData<>();
    }
    return emptyState;
  }

  public MutableLiveData<String> getPageKeyLiveData() {
    if (!ObjectsUtils.isNonNull(pageKeyLiveData)) {
      pageKeyLiveData = new MutableLiveData<>();
    }
    return pageKeyLiveData;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public MutableLiveData<Integer> getPageNumberLiveData() {
    if (!ObjectsUtils.isNonNull(pageNumberLiveData)) {
      pageNumberLiveData = new MutableLiveData<>();
    }
    return pageNumberLiveData;
  }

  public MutableLiveData<HttpsErrorCodes> getError() {
    if (!ObjectsUtils.isNonNull(error)) {
      error = new MutableLiveData<>();
    }
    return error;
  }

  public MutableLiveData<Event<MyRidesListModel>> getRides() {
    if (!ObjectsUtils.isNonNull(rides)) {
      rides = new MutableLiveData<>();
    }
    return rides;
  }

  /**
   * position must index the emitted list. canCancel becomes true unless the status is COMPLETED or
   * CANCELLED, in any case, and false when the status is null. With no list, or a null ride or
   * ride details, canCancel keeps its value.
   */
  public void updateCancelEnabled(int position) {
    MyRidesListModel currentModel = null;
    if (ObjectsUtils.isNonNull(getRides().getValue())) {
      currentModel = getRides().getValue().peekContent();
    }
    if (ObjectsUtils.isNonNull(currentModel) && ObjectsUtils.isNonNull(currentModel.getRides()) &&
        ObjectsUtils.isNotEmptyList(currentModel.getRides().getAllRides()) &&
        ObjectsUtils.isNonNull(currentModel.getRides().getAllRides().get(position)) &&
        ObjectsUtils.isNonNull(currentModel.getRides().getAllRides().get(position).getRideDetails())) {

      RideDetailsModel rideDetailsModel = currentModel.getRides().getAllRides().get(position).getRideDetails();
      if (ObjectsUtils.isNonNull(rideDetailsModel)) {
        String status = rideDetailsModel.getStatus();
        if (status != null) {
          getCanCancel().setValue(!status.equalsIgnoreCase("COMPLETED") && !status.equalsIgnoreCase("CANCELLED"));
          return;
        }
      }
      getCanCancel().setValue(false);
    }

  }

  /**
   * The ride's reference number (krn) goes to the details screen only when the emitted list holds
   * that ride with a non-empty one.
   */
  public boolean shouldPassKrn(int position) {
    MyRidesListModel model = ObjectsUtils.isNonNull(getRides().getValue()) ? getRides().getValue().peekContent() : null;
    // Out-of-range positions, including -1, return false instead of throwing.
    if (model == null || model.getRides() == null || model.getRides().getAllRides() == null
        || position < 0 || position >= model.getRides().getAllRides().size()) return false;
    AllRidesModel ride = model.getRides().getAllRides().get(position);
    return ride != null && ride.getBookingDetails() != null
        && ObjectsUtils.isNotEmpty(ride.getBookingDetails().getReferenceNumber());
  }
}
