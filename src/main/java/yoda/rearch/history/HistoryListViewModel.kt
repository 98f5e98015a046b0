/*
 * Drives a paged ride-history list and the details of a single ride. fetchPage and
 * fetchRideDetails ask MyRidesRepository to load, and the repository's live data is routed to
 * handlePageResponse and handleDetailsResponse. Each successful page is merged into the list
 * already held in pageResult, with repeated rides dropped, and its page key and next-page flag are
 * published. pageNumber and pageKey are private state fed by pageNumberLive and pageKeyLive, so a
 * caller moves to another page by posting to pageNumberLive before calling fetchPage.
 */
package yoda.rearch.history

import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.myrides.HistoryDetailsModel
import yoda.rearch.models.myrides.MyRidesListModel
import yoda.rearch.models.myrides.AllRidesModel
import yoda.rearch.myrides.MyRidesApi
import yoda.rearch.myrides.MyRidesRepository
import yoda.utils.ObjectsUtils
import java.util.LinkedHashSet

class HistoryListViewModel : OlaViewModel() {
    /**
     * Holds the merged list of every page loaded so far; handlePageResponse reads it back with
     * peekContent as the base for appending the next page.
     */
    val pageResult: MutableLiveData<Event<MyRidesListModel>> by lazy { MutableLiveData<Event<MyRidesListModel>>() }
    val loading: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val nextPageAvailable: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val cancelEnabled: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val error: MutableLiveData<HttpsErrorCodes> by lazy { MutableLiveData<HttpsErrorCodes>() }
    val pageNumberLive: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    val pageKeyLive: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val detailsLive: MutableLiveData<HistoryDetailsModel> by lazy { MutableLiveData<HistoryDetailsModel>() }

    /**
     * Starts at 1; fetchPage sends nothing while it is 0 or below, and showLoadingIfFirstPage
     * raises loading only while it is 1.
     */
    var pageNumber: Int = 1
        private set
    private var pageKey: String? = null
    var fragPosition: String? = null

    private var repository: MyRidesRepository = MyRidesRepository(BookingRepository.getInstance().createService(MyRidesApi::class.java))

    /**
     * Wires the repository streams, plus pageNumberLive and pageKeyLive, into this view model's
     * state as soon as it is created.
     */
    init {
        observeSources()
    }

    /**
     * A LOADING response passes the guard but matches no branch, so for details the spinner is
     * raised only by fetchRideDetails.
     */
    private fun handleDetailsResponse(response: Resource<HistoryDetailsModel, HttpsErrorCodes>?) {
        if (ObjectsUtils.isNonNull(response) && (ObjectsUtils.isNonNull(response!!.data) || response.state != "SUCCESS")) {
            when (response.state) {
                "SUCCESS" -> {
                    loading.value = false
                    detailsLive.value = response.data
                }
                "FAILURE" -> loading.value = false
            }
        }
    }

    private fun handlePageResponse(response: Resource<MyRidesListModel, HttpsErrorCodes>?) {
        // A SUCCESS response with null data is ignored; LOADING and FAILURE are acted on even
        // when data is absent.
        if (ObjectsUtils.isNonNull(response) && (ObjectsUtils.isNonNull(response!!.data) || response.state != "SUCCESS")) {
            when (response.state) {
                "LOADING" -> loading.value = true
                "FAILURE" -> {
                    loading.value = false
                    error.value = response.error
                }
                "SUCCESS" -> {
                    loading.value = false
                    val newData = response.data
                    // The key is stored directly and also posted to pageKeyLive, whose observer
                    // writes the same value back into pageKey.
                    pageKey = response.data?.pageKey
                    val storedData = pageResult.value?.peekContent()
                    pageKeyLive.value = response.data?.pageKey
                    nextPageAvailable.value = response.data?.nextPageAvailable

                    // append the new page to the rides already loaded
                    if (storedData?.rides?.allRides != null) {
                        // When stored rides exist but the new page has no ride list, nothing is
                        // republished and pageResult stays as it was.
                        if (newData?.rides?.allRides != null) {
                            // Appends into the list object already held by pageResult, mutating it
                            // in place before it is reposted.
                            storedData.rides?.allRides?.addAll(newData.rides?.allRides!!)
                            // remove duplicates
                            val capacity = storedData.rides?.allRides?.size
                            // LinkedHashSet keeps the first occurrence of each item in order,
                            // using AllRidesModel equality: stored [A, B] plus new [B,
                            // C] gives [A, B, C].
                            val uniqueItems = LinkedHashSet<AllRidesModel>(capacity!!)
                            uniqueItems.addAll(storedData.rides?.allRides!!)
                            // Clearing and refilling keeps the same list instance rather than
                            // assigning a new one.
                            storedData.rides?.allRides?.clear()
                            storedData.rides?.allRides?.addAll(uniqueItems)

                            // A fresh Event wraps the same mutated model, so observers are
                            // notified again.
                            pageResult.value = Event(storedData)
                        }
                    } else {
                        // Covers the case where nothing is stored yet, or the stored result has no
                        // ride list: the new response replaces pageResult as is, with no
                        // deduplication.
                        pageResult.value = Event(newData)
                    }
                }
                else -> {}
            }
        }
    }

    private fun observeSources() {
        pageKeyLive.observe(this) {
            pageKey = it
        }
        // Null positions are ignored, so pageNumber keeps its last value.
        pageNumberLive.observe(this) { position ->
            if (ObjectsUtils.isNonNull(position)) {
                pageNumber = position
            }
        }
        // Null emissions are dropped here, before the handlers' own guard runs.
        repository.historyLiveData.observe(this) {
            if (ObjectsUtils.isNonNull(it)) {
                handlePageResponse(it)
            }
        }
        repository.orderInfoLiveData.observe(this) {
            if (ObjectsUtils.isNonNull(it)) {
                handleDetailsResponse(it)
            }
        }
    }

    /**
     * Later pages skip this step, though a LOADING response still sets loading to true in
     * handlePageResponse.
     */
    private fun showLoadingIfFirstPage() {
        if (pageNumber == 1) {
            loading.value = true
        }
    }

    /**
     * The spinner follows the list's rule and is raised only while pageNumber is 1. The request
     * goes out only when both ids are non-empty, and its result comes back through
     * orderInfoLiveData.
     */
    fun fetchRideDetails(bookingId: String, carCategory: String) {
        showLoadingIfFirstPage()
        if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(carCategory))
            repository.loadOrderInfo(bookingId, carCategory)
    }

    /**
     * Sends the pageKey from the last successful page together with pageNumber; pageKey starts out
     * null.
     */
    fun fetchPage(tabId: String) {
        showLoadingIfFirstPage()
        if (pageNumber > 0) {
            repository.loadHistory(tabId, pageNumber, pageKey)
        }
    }

    /**
     * Looks up the row at adapterPosition in the merged list. A COMPLETED or CANCELLED status, in
     * any letter case, disables cancel, and so does a null status; any other status enables it.
     * For example, "completed" gives false and "ONGOING" gives true. A missing or empty list, a
     * null row, or null rideDetails leaves cancelEnabled untouched.
     */
    fun updateCancelState(adapterPosition: Int) {
        val hl = pageResult.value?.peekContent()
        var status: String? = null
        if (ObjectsUtils.isNonNull(hl) && ObjectsUtils.isNonNull(hl?.rides)) {
            val allRides = hl?.rides?.allRides
            if (ObjectsUtils.isNotEmptyList(allRides)) {
                val item = allRides?.get(adapterPosition)
                if (ObjectsUtils.isNonNull(item)) {
                    val details = item?.rideDetails
                    if (ObjectsUtils.isNonNull(details)) {
                        status = hl?.rides?.allRides!![adapterPosition].rideDetails?.status
                        status?.let {
                            cancelEnabled.value = !(it.equals("COMPLETED", true) || it.equals("CANCELLED", true))
                        } ?: run {
                            cancelEnabled.value = false
                        }
                    }
                }
            }
        }
    }
}
