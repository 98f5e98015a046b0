/*
 * Implements AddressBarDependency on top of TrackSearchBarCard. The view getter supplies the
 * layout, and bind maps the address type to a RouteType and the UI model to the card's UiModel.
 * During that mapping, pickup and drop info become SearchResponseModel results, CTA configs become
 * action buttons, and card actions go to the optional actionHandler.
 */
package yoda.rearch.core.rideservice.cancelworkflow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lorvinor.composeui.cancel.AddressBarDependency
import com.lorvinor.composeui.models.cancel.AddressBarData
import com.lorvinor.composeui.models.cancel.SearchResponseModelCom
import com.lorvinor.customer.R
import daltetia.search.SearchResponseModel
import daltetia.search.track.TrackSearchBarCard
import daltetia.search.track.actionbuttons.ActionButtonGenerator

class AddressBarComposer(
    private val context: Context,
    private val actionHandler: ((action: String) -> Unit)? = null
) : AddressBarDependency {

    /**
     * Copies each item field by field into a new SearchResponseModel and keeps the input order; a
     * null list gives an empty list, not null.
     */
    private fun toSearchResponseModels(wayPointDetails: List<SearchResponseModelCom>?): List<SearchResponseModel> {
        val list = mutableListOf<SearchResponseModel>()
        wayPointDetails?.let { outList ->
            outList.forEach { w ->
                list.add(
                    SearchResponseModel().apply {
                        name = w.subtitle
                        placeId = w.description
                        address = w.imageUrl
                        secondaryText = w.caption
                        selected = w.cancellable
                        // Every item needs non-null fare and discount, because !! throws
                        // NullPointerException and ends the whole bind.
                        latitude = w.fare!!
                        longitude = w.discount!!
                        icon = w.vehicleType
                        iconUrl = w.promoCode
                        nameOnly = w.enabled
                        isPlaceholder = w.visible
                        type = w.footer
                        subtitle = w.title
                        cancelInfo = w.driver
                    }
                )
            }
        }
        return list
    }

    /**
     * A null ctaConfigs gives null. Otherwise support and share fill the third and fourth
     * constructor slots, each only when present and each with true, and the other three slots stay
     * null.
     */
    private fun toActionButtons(ctaConfigs: AddressBarData.CtaConfigs?): ActionButtonGenerator.CtaConfigs? {
        return ctaConfigs?.let { cta ->
            // only the support and share buttons are configured here
            ActionButtonGenerator.CtaConfigs(
                null,
                null,
                cta.support?.let { support -> ActionButtonGenerator.ConfigInfo(support.text, true) },
                cta.share?.let { share -> ActionButtonGenerator.ConfigInfo(share.text, true) },
                null
            )
        }
    }

    /**
     * The when has no else branch, so a new AddressType constant stops compilation until it is
     * mapped to a RouteType here.
     */
    private fun toTrackSearchBarType(addressType: AddressBarData.AddressType): TrackSearchBarCard.RouteType {
        return when (addressType) {
            AddressBarData.AddressType.Pickup -> TrackSearchBarCard.RouteType.Pickup
            AddressBarData.AddressType.PickupAndDrop -> TrackSearchBarCard.RouteType.PickupAndDrop
            AddressBarData.AddressType.Drop -> TrackSearchBarCard.RouteType.Drop
            AddressBarData.AddressType.PickAndWayPoint -> TrackSearchBarCard.RouteType.PickAndWayPoint
        }
    }

    private fun toTrackUiModel(uiModel: AddressBarData.UiModel): TrackSearchBarCard.UiModel {
        return TrackSearchBarCard.UiModel().apply {
            pickup = uiModel.pickInfo?.let { toTrackInfo(it) }
            drop = uiModel.dropInfo?.let { toTrackInfo(it) }
            enableCancel = uiModel.canCancelRide
            showActions = uiModel.isChatEnabled
            cancelOnly = uiModel.isSoftAllocation
            buttonStyle = toActionButtons(uiModel.ctaConfigs)
            // Each action string from the card goes to actionHandler; if there is no handler, the
            // action is dropped.
            listener = TrackSearchBarCard.ActionSelectListener { action ->
                actionHandler?.invoke(action)
            }
        }
    }

    private fun toTrackInfo(info: AddressBarData.Info): TrackSearchBarCard.UiModel.Info {
        return TrackSearchBarCard.UiModel.Info().apply {
            text = info.address
            // visible and showFooter both take editEnabled, so the two are always equal.
            visible = info.editEnabled
            showFooter = info.editEnabled
            loading = info.isLoadingState
            editable = info.pickupEditable
            onItemClick = info.editClickListener
            onRetryClick = info.changeRouteListener
            onEditClick = info.editPickupClickListener
            results = toSearchResponseModels(info.wayPointsDetails)
        }
    }

    override fun bind(view: View, state: AddressBarData.AddressType, uiModel: AddressBarData.UiModel) {
        // Each call builds a new TrackSearchBarCard around the given view, so this class keeps no
        // state between binds.
        TrackSearchBarCard(view).bind(toTrackSearchBarType(state), toTrackUiModel(uiModel))
    }

    /**
     * Each read inflates a new, unattached layout, so two reads return two different View
     * instances.
     */
    override val view: View get() {
        return LayoutInflater.from(context).inflate(R.layout.track_ride_search_bar, null)
    }
}
