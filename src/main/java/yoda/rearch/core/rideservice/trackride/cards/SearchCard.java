/*
 * Turns the ride's search-bar state into the model that TrackSearchBarCard renders. bind reads the
 * uiModel field and builds a pickup entry, a drop list from the waypoints and the button configs,
 * then hands them to the bar held by the ViewHolder. The holder creates that bar once from the
 * inflated view in bindView, and every later bind reuses it. Nothing is drawn while uiModel is
 * null, so callers must set it before the card binds.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import daltetia.search.SearchResponseModel;
import daltetia.search.track.TrackSearchBarCard;
import daltetia.search.track.actionbuttons.ActionButtonGenerator;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

import quanolor.clicklistener.DebounceClickListener;

public abstract class SearchCard extends EpoxyModelWithHolder<SearchCard.ViewHolder> {
    /**
     * Plain holder of public fields with no equals or hashCode of its own, so two instances
     * compare by reference.
     */
    public static class UiModel {

        public String title;
        public DebounceClickListener pickupClickListener, dropClickListener, secondaryClickListener;
        public List<WayPointsDetails> waypoints;
        public TrackSearchBarCard.ActionSelectListener searchBarListener;
        public TrackResponseModel.CtaConfigs rideDetails;
        public String statusText;
        public boolean showMap, pickupEditable, dropEditable, showStops, hasWaypoints, showActionButtons, showShareButton;
    }

    public UiModel uiModel;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        if (uiModel != null) {
            // This local shadows the field: this.uiModel is the card's input, while uiModel is the
            // TrackSearchBarCard model being built.
            TrackSearchBarCard.UiModel uiModel = new TrackSearchBarCard.UiModel();
            TrackSearchBarCard.UiModel.Info pickup = new TrackSearchBarCard.UiModel.Info();
            pickup.text = this.uiModel.title;
            // The pickup entry's visibility follows pickupEditable, not whether a title is
            // present.
            pickup.visible = this.uiModel.pickupEditable;
            pickup.onEditClick = this.uiModel.pickupClickListener;
            uiModel.pickup = pickup;

            TrackSearchBarCard.UiModel.Info drop = new TrackSearchBarCard.UiModel.Info();
            List<SearchResponseModel> addressList = new ArrayList<>();

            // With at least one waypoint, each one becomes an address row whose type is its stop
            // status; when isNotEmpty rejects the address, that row's address is left unset.
            if (ObjectsUtils.isNotEmptyList(this.uiModel.waypoints)) {
                for (WayPointsDetails point : this.uiModel.waypoints) {
                    SearchResponseModel model = new SearchResponseModel();
                    if (ObjectsUtils.isNotEmpty(point.getAddress())) {
                        model.address = point.getAddress();
                    }
                    model.type = point.getStopStatus();
                    addressList.add(model);
                }
                // Clicks split on hasWaypoints: when it is true a row tap goes to
                // dropClickListener and there is no retry; when it is false the tap is cleared and
                // retry goes to secondaryClickListener.
                drop.loading = this.uiModel.showStops;
                drop.visible = this.uiModel.hasWaypoints;
                drop.onItemClick = this.uiModel.hasWaypoints ? this.uiModel.dropClickListener : null;
                drop.onRetryClick = !this.uiModel.hasWaypoints ? this.uiModel.secondaryClickListener : null;
            } else {
                // With no waypoints, one placeholder row with fixed text and type "pending" stands
                // in, and a tap opens dropClickListener. drop.loading and drop.visible are not set
                // on this path.
                SearchResponseModel responseModel = new SearchResponseModel();
                responseModel.address = "Enter destination";
                responseModel.type = "pending";
                addressList.add(responseModel);
                drop.onItemClick = this.uiModel.dropClickListener;
                drop.onRetryClick = null;
            }
            // These two assignments apply on both branches.
            drop.showFooter = this.uiModel.dropEditable;
            drop.results = addressList;
            uiModel.drop = drop;
            uiModel.showActions = this.uiModel.showActionButtons;
            // The flags are not matched by name: cancelOnly is driven by showMap, and enableCancel
            // by showShareButton.
            uiModel.cancelOnly = this.uiModel.showMap;
            uiModel.listener = this.uiModel.searchBarListener;
            uiModel.enableCancel = this.uiModel.showShareButton;
            uiModel.note = this.uiModel.statusText;
            // This is null when the input carries no rideDetails.
            uiModel.buttonStyle = buildCtaConfigs();

            // The only render call; the bar is drawn as a pickup-and-drop route.
            holder.getSearchBar(holder).bind(TrackSearchBarCard.RouteType.PickupAndDrop, uiModel);
        }
    }

    private ActionButtonGenerator.CtaConfigs buildCtaConfigs() {
        ActionButtonGenerator.CtaConfigs ctaConfigs = null;

        // Yields null configs unless uiModel and its rideDetails are both set.
        TrackResponseModel.CtaConfigs rideDetails = uiModel != null ? uiModel.rideDetails : null;
        if (rideDetails != null) {
            // Five ConfigInfo entries in the order contact, cancel, support, share, contact
            // support. Each takes the CTA's text and a flag that is true when that CTA exists, so
            // a missing CTA gives (null, false). The arguments are positional, so their order is
            // what ties each CTA to its slot.
            ctaConfigs = new ActionButtonGenerator.CtaConfigs(new ActionButtonGenerator.ConfigInfo((rideDetails.getContact() != null) ? rideDetails.getContact().getText() : null,(rideDetails.getContact() != null)),
                    new ActionButtonGenerator.ConfigInfo((rideDetails.getCancel() != null) ? rideDetails.getCancel().getText() : null,(rideDetails.getCancel() != null)),
                    new ActionButtonGenerator.ConfigInfo((rideDetails.getSupport() != null) ? rideDetails.getSupport().getText() : null,(rideDetails.getSupport() != null)),
                    new ActionButtonGenerator.ConfigInfo((rideDetails.getShare() != null) ? rideDetails.getShare().getText() : null,(rideDetails.getShare() != null)),
                    new ActionButtonGenerator.ConfigInfo((rideDetails.getContactSupport() != null) ? rideDetails.getContactSupport().getText() : null,(rideDetails.getContactSupport() != null)));
        }

        return ctaConfigs;
    }

    @Override
    public void unbind(@NonNull ViewHolder holder) {
        super.unbind(holder);
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    /**
     * Keeps the search bar between binds, so one inflated view is wrapped only once.
     */
    public static class ViewHolder extends EpoxyHolder {
        private TrackSearchBarCard searchBar;

        /**
         * Static accessor that takes the holder as an argument; bind reaches the bar only through
         * it, and it returns null until bindView has run.
         */
        static TrackSearchBarCard getSearchBar(ViewHolder holder) {
            return holder.searchBar;
        }

        @Override
        protected void bindView(@NonNull View view) {
            // Wraps the inflated view in a new TrackSearchBarCard; bind then reuses this instance
            // on each rebind instead of rebuilding it.
            searchBar = new TrackSearchBarCard(view);
        }
    }
}
