/*
 * Holds the state for the referral screens. Each action method packs its arguments into a small
 * params object and sets it on a private MutableLiveData. A matching result LiveData, built in
 * init with switchMap, then calls the repository for that request, so a newer request replaces the
 * older stream. It also keeps the shared template model, a loading flag and a campaign feed. That
 * feed is filled by a campaign provider whose query carries the city and country from the booking
 * session or the user profile.
 */
package yoda.ui.referral

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import com.google.gson.annotations.SerializedName
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.GenericResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.communication_hub.Campaign
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.discovery.CampaignFeedModel
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider
import yoda.rearch.utils.InboxUtils
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel
import yoda.ui.referral.model.ContactItemModel
import yoda.ui.referral.model.StatusResponse
import yoda.utils.ObjectsUtils
import java.util.HashMap

class ReferralViewModel(referralRepository: ReferralRepository) : ViewModel() {

    private val repository: ReferralRepository
    /**
     * shareReferral sets this to true, and no code in this class sets it to false.
     */
    var loading: MutableLiveData<Boolean> = MutableLiveData()
        private set
    /**
     * Holds the latest share request. It drives shareResult and is read again by pageResult, so
     * paging reuses the code and tenants of the last shareReferral call.
     */
    private val shareParams = MutableLiveData<ShareReferralParams>()
    private val sessionInfo: LiveData<CustomerSession>
    private val userInfo: LiveData<UserProfile>
    /**
     * Holds the 1-based start index that loadPage computes, not the page number itself.
     */
    private val pageStartIndex = MutableLiveData<Int>()
    private val contactStatusParams = MutableLiveData<ContactStatusParams>()
    val contactStatusResult: LiveData<Resource<StatusResponse, HttpsErrorCodes>>
    private val sendReferralParams = MutableLiveData<SendReferralParams>()
    val sendReferralResult: LiveData<Resource<GenericResponse, HttpsErrorCodes>>
    private val applyCodeParams = MutableLiveData<ApplyReferralCodeParams>()
    private val templateModel = MutableLiveData<ApplyReferralCodeTemplateModel>()
    /**
     * A read-only view of templateModel, exposed through template.
     */
    private val templateLiveData: LiveData<ApplyReferralCodeTemplateModel> = templateModel

    val campaignFeed = MutableLiveData<CampaignFeedModel>()

    /**
     * Shuffles the offers in place, then buckets them. When bucketing gives an empty list, the
     * shuffled unbucketed offers become the cards, and isBucketed is false either way. An empty
     * bonusOffers skips both steps, so the feed gets an empty card list.
     */
    private val campaignCallback = object : ConnectCampaignDataProvider.ResultCallback {
        override fun onCampaignsLoaded(bonusOffers: ArrayList<ParsedCampaign<Campaign>>) {
            var filteredList: ArrayList<ParsedCampaign<Campaign>> = ArrayList()
            if (ObjectsUtils.isNotEmptyList(bonusOffers)) {
                bonusOffers.shuffle()
                filteredList = InboxUtils.toBucketCampaigns(bonusOffers)
            }
            val campaignFeedModel = CampaignFeedModel()
            campaignFeedModel.isBucketed = false
            if (ObjectsUtils.isNotEmptyList(filteredList)) {
                campaignFeedModel.cards = filteredList
            } else {
                campaignFeedModel.cards = bonusOffers
            }
            campaignFeed.value = campaignFeedModel
        }
    }

    /**
     * Created at the end of init, once campaignCallback exists. It is nullable, so fetchCampaigns
     * and stopCampaigns use safe calls.
     */
    private var campaignProvider: ConnectCampaignDataProvider? = null

    /**
     * The city is upper-cased, and city and country are added only when non-empty; app_version is
     * always present. A session city of pune with country IN gives city=PUNE, country_code=IN and
     * app_version.
     */
    private fun buildQueryParams(): Map<String, String> {
        val queryParams: MutableMap<String, String> = HashMap()
        val city: String? = this.city
        val countryCode: String? = this.countryCode
        if (city != null && !city.isEmpty()) {
            queryParams["city"] = city.uppercase()
        }
        if (countryCode != null && !countryCode.isEmpty()) {
            queryParams["country_code"] = countryCode
        }
        queryParams["app_version"] = "7.3.4"
        return queryParams
    }

    /**
     * Uses the session's current city when it is non-empty, and otherwise the profile city, even
     * if that is empty. It is null when neither LiveData holds a value.
     */
    private val city: String?
        get() = if (sessionInfo.value != null && ObjectsUtils.isNotEmpty(sessionInfo.value?.currentCity)) sessionInfo.value?.currentCity else if (userInfo.value != null) userInfo.value?.city else null

    /**
     * Follows the same fallback as city: the session country code first, then the profile's
     * country field.
     */
    private val countryCode: String?
        get() = if (sessionInfo.value != null && ObjectsUtils.isNotEmpty(sessionInfo.value?.countryCode)) sessionInfo.value?.countryCode else if (userInfo.value != null) userInfo.value?.country else null

    /**
     * Each switches to a new repository LiveData whenever its params change, so observers get only
     * the latest request's result.
     */
    val shareResult: LiveData<Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>>
    val applyCodeResult: LiveData<Resource<GenericResponse, HttpsErrorCodes>>

    fun applyReferralCode(referralCode: String?) {
        val data = ApplyReferralCodeParams()
        data.referralCode = referralCode
        applyCodeParams.value = data
    }

    fun checkContacts(phoneNos: List<String>?, userId: String?) {
        val params = ContactStatusParams()
        params.userId = userId
        params.phoneNos = phoneNos
        contactStatusParams.value = params
    }

    /**
     * Raises loading before posting the request. The new params start a fresh shareResult stream
     * and become what pageResult reuses.
     */
    fun shareReferral(referralCode: String?, tenant: String?, tenants: ArrayList<String>?) {
        loading.value = true
        val params = ShareReferralParams()
        params.referralCode = referralCode
        params.tenant = tenant
        params.tenants = tenants
        shareParams.value = params
    }

    /**
     * Copies only the name and number of each contact, leaving lat and lng null. An empty list
     * still posts a request with empty referral data.
     */
    fun sendReferrals(contactItems: ArrayList<ContactItemModel>, userId: String?) {
        val list: MutableList<ReferralData> = ArrayList()
        for (contactItem in contactItems) {
            val name: String? = contactItem.getContactName()
            val number: String? = contactItem.getContactNumber()
            val data = ReferralData()
            data.contactName = name
            data.number = number
            list.add(data)
        }
        val params = SendReferralParams()
        params.referralData = list
        params.userId = userId
        sendReferralParams.value = params
    }

    /**
     * Loads a further page of the last shareReferral request, starting at the index that loadPage
     * stores.
     */
    val pageResult: LiveData<Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>>
    fun loadPage(nextPageIndex: Int) {
        // Start index is 1-based, with 20 items per page
        val startIndex = nextPageIndex * 20 + 1
        pageStartIndex.value = startIndex
    }

    val template: LiveData<ApplyReferralCodeTemplateModel>
        get() = templateLiveData

    fun setTemplateModel(applyReferralCodeTemplateModel: ApplyReferralCodeTemplateModel) {
        // postValue applies the value later on the main thread, so template.value can still hold
        // the old model right after this call.
        templateModel.postValue(applyReferralCodeTemplateModel)
    }

    /**
     * A page with fewer than 20 items counts as the last: 19 gives true and 20 gives false,
     * matching the page size in loadPage.
     */
    fun isLastPage(size: Int): Boolean {
        return 20 > size
    }

    /**
     * Uses the city and country known at call time. Results come back through campaignCallback
     * into campaignFeed.
     */
    fun fetchCampaigns() {
        val queryBuilder: ConnectCampaignDataProvider.QueryBuilder =
            ConnectCampaignDataProvider.QueryBuilder()
                .pages("referral")
                .params(buildQueryParams())
        campaignProvider?.fetchCampaigns(queryBuilder)
    }

    fun stopCampaigns() {
        campaignProvider?.cancelFetch()
    }

    /**
     * Runs after the property initializers above, so campaignCallback already exists when the
     * provider is created at the end.
     */
    init {
        this.repository = referralRepository
        // The session and profile come from the BookingRepository singleton, and city and
        // countryCode read their current values.
        sessionInfo = BookingRepository.getInstance().detailsLive
        userInfo = BookingRepository.getInstance().stateLive
        contactStatusResult = switchMapOf(
            contactStatusParams
        ) { request -> this@ReferralViewModel.repository.getContactStatus(request) }
        sendReferralResult = switchMapOf(
            sendReferralParams
        ) { request ->
            this@ReferralViewModel.repository.sendReferral(
                request
            )
        }
        shareResult = switchMapOf(
            shareParams
        ) { request ->
            this@ReferralViewModel.repository.getReferralCoupon(
                request
            )
        }
        applyCodeResult = switchMapOf(
            applyCodeParams
        ) { request ->
            this@ReferralViewModel.repository.applyReferralCode(
                request
            )
        }
        // If shareReferral was never called, the transform returns null, so switchMap adds no
        // source and pageResult emits nothing for that index.
        pageResult = switchMapOf(pageStartIndex) { nextPageIndex ->
            val currentParams = shareParams.value
            currentParams?.let { repository.getReferralCoupon(it, nextPageIndex) }
        }

        campaignProvider = ConnectCampaignDataProvider(campaignCallback)
    }

    class ShareReferralParams {
        var referralCode: String? = null
        var tenant: String? = null
        var tenants: ArrayList<String>? = null
    }

    class ApplyReferralCodeParams {
        var referralCode: String? = null
    }

    class ContactStatusParams {
        var userId: String? = null
        var phoneNos: List<String>? = null
    }

    /**
     * One contact entry, serialized as number and contact_name.
     */
    class ReferralData {
        @SerializedName("number")
        var number: String? = null

        @SerializedName("contact_name")
        var contactName: String? = null
    }

    /**
     * The SerializedName annotations fix the JSON keys, so renaming these properties leaves the
     * request body unchanged.
     */
    class SendReferralParams {
        @SerializedName("user_id")
        var userId: String? = null

        @SerializedName("referral_data")
        var referralData: List<ReferralData>? = null

        @SerializedName("lat")
        var lat: String? = null

        @SerializedName("lng")
        var lng: String? = null
    }
}

/**
 * The LiveData that [transform] gives for each value of [source], as Transformations.switchMap.
 */
private fun <X, Y> switchMapOf(source: LiveData<X>, transform: (X) -> LiveData<Y>?): LiveData<Y> =
    source.switchMap(transform)
