/*
 * Wraps an already inflated card view and renders, from a UiModel, a pickup row, a destination
 * list, a footer action button, a note and a row of Compose action buttons. The constructor looks
 * up the views and attaches the action-items model to the ComposeView once. Each bind call then
 * applies the model. It ends by rebuilding the action buttons through ActionButtonGenerator, whose
 * callbacks report the chosen action id to the model's ActionSelectListener.
 */
package daltetia.search.track;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.composeui.models.cancel.ActionItemSearchBar;
import com.lorvinor.composeui.models.cancel.TrackSearchBarActionItemsModel;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.loaders.NoCabsLoader;
import daltetia.search.SearchResponseModel;
import daltetia.search.adapter.DestinationListAdapter;
import daltetia.search.track.actionbuttons.ActionButtonGenerator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class TrackSearchBarCard {
    public enum RouteType {
        Pickup,
        Drop,
        PickupAndDrop,
        PickAndWayPoint
    }

    /**
     * Receives the id of the action the user picked, as reported by ActionButtonGenerator's
     * callback.
     */
    public interface ActionSelectListener {
        void onActionSelected(String id);
    }

    /**
     * Holds everything bind applies; pickup and drop may be null, in which case their part of the
     * card is left untouched.
     */
    public static class UiModel {
        public static class Info {
            public String text;
            public View.OnClickListener onEditClick;
            public boolean editable;
            public View.OnClickListener onItemClick;
            public View.OnClickListener onRetryClick;
            public boolean loading;
            public List<SearchResponseModel> results;
            public boolean visible;
            public boolean showFooter;
        }

        public Info pickup;
        public Info drop;
        public ActionButtonGenerator.CtaConfigs buttonStyle;
        public boolean enableCancel;
        public boolean showActions;
        public String note;
        /**
         * When true, only the cancel action is built instead of the full default set.
         */
        public boolean cancelOnly;
        public ActionSelectListener listener;
    }

    private final View rootView;
    private AppCompatTextView titleText;
    private AppCompatTextView pickupText;
    private AppCompatTextView editButton;
    private AppCompatTextView noteText;
    private RecyclerView itemList;
    private View statusView;
    private AppCompatTextView actionButton;
    private View actionsContainer;
    private NoCabsLoader loader;
    private DestinationListAdapter adapter;
    private ComposeView actionsView;
    private TrackSearchBarActionItemsModel actionItemsModel;
    /**
     * Action keys handed to ActionButtonGenerator in this order when cancelOnly is false;
     * cancelActionKeys is used when it is true.
     */
    private String[] defaultActionKeys = {"cancel_ride", "support", "share_details"};
    private String[] cancelActionKeys = {"cancel_ride"};

    public TrackSearchBarCard(View root) {
        this.rootView = root;
        bindViews(root);
    }

    /**
     * Builds a fresh generator and item list on each call, so the buttons reflect the current
     * enableCancel, buttonStyle and cancelOnly values. With showActions false, both action views
     * are hidden and the model's items are not changed.
     */
    private void updateActions(UiModel uiModel) {
        if (uiModel.showActions) {
            ActionButtonGenerator actionButtonGenerator = new ActionButtonGenerator();
            // The callback captures this uiModel, so action ids go to the listener of the model
            // from the most recent bind.
            actionButtonGenerator.setActionCallback(id -> notifySelected(uiModel, id));
            List<ActionButtonGenerator.ActionItem> actionItems = new ArrayList<>();
            if (uiModel.cancelOnly) {
                actionButtonGenerator.buildButtons(cancelActionKeys,
                        actionItems,
                        uiModel.enableCancel,
                        false,
                        uiModel.buttonStyle
                );
            } else {
                actionButtonGenerator.buildButtons(defaultActionKeys,
                        actionItems,
                        uiModel.enableCancel,
                        false,
                        uiModel.buttonStyle
                );
            }

            // setting actions
            List<ActionItemSearchBar> searchBars = new ArrayList<>();
            // Each generated item is wrapped for the Compose row; tapping it runs the item's own
            // action through runAction.
            for (ActionButtonGenerator.ActionItem item : actionItems) {
                searchBars.add(
                        new ActionItemSearchBar(
                                item.getActionName(), item.getActionDrawable(), () -> runAction(item)
                        )
                );
            }
            // Replacing the items on the model set up in bindViews updates the ComposeView's
            // content.
            actionItemsModel.setActionItems(searchBars);
            actionsContainer.setVisibility(View.VISIBLE);
            actionsView.setVisibility(View.VISIBLE);
        } else {
            actionsContainer.setVisibility(View.GONE);
            actionsView.setVisibility(View.GONE);
        }
    }

    private void bindViews(View root) {
        titleText = root.findViewById(ViewIds.titleText);
        pickupText = root.findViewById(ViewIds.pickupText);
        editButton = root.findViewById(ViewIds.editPickup);
        itemList = root.findViewById(ViewIds.destinationList);
        statusView = root.findViewById(ViewIds.separator);
        actionButton = root.findViewById(ViewIds.footerAction);
        actionsView = root.findViewById(ViewIds.actionsCompose);
        actionsContainer = root.findViewById(ViewIds.actionsContainer);
        loader = root.findViewById(ViewIds.noCabsLoader);
        noteText = root.findViewById(ViewIds.noteText);
        // Created once and bound to actionsView here; updateActions only swaps its items.
        actionItemsModel = new TrackSearchBarActionItemsModel();
        actionItemsModel.setContent(actionsView);
    }

    /**
     * Returns Unit.INSTANCE because the callback is a Kotlin function type that must return Unit;
     * a null listener makes the selection a no-op.
     */
    private static Unit notifySelected(UiModel uiModel, String id) {
        if (uiModel.listener != null) {
            uiModel.listener.onActionSelected(id);
        }
        return Unit.INSTANCE;
    }

    private static Unit runAction(ActionButtonGenerator.ActionItem item) {
        item.getOnAction().invoke();
        return Unit.INSTANCE;
    }

    /**
     * public ui bind method
     */
    public void bind(@NonNull RouteType routeType, @NonNull UiModel uiModel) {
        // Only PickupAndDrop has a case; any other RouteType leaves every view as it was,
        // including the note and the actions.
        switch (routeType) {
            case PickupAndDrop:
                if (uiModel.pickup != null) {
                    pickupText.setText(uiModel.pickup.text);
                    editButton.setOnClickListener(uiModel.pickup.onEditClick);

                    if (uiModel.pickup.editable) {
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setContentDescription("Edit pick up address");
                        pickupText.setTextAppearance(pickupText.getContext(), DesignStyles.highlightedText);
                    } else {
                        editButton.setVisibility(View.GONE);
                        pickupText.setTextAppearance(pickupText.getContext(), DesignStyles.defaultText);
                    }
                    // Runs after the editable branch, so visible alone decides whether the edit
                    // button shows; editable still chooses the pickup text style and, when true,
                    // sets the content description.
                    editButton.setVisibility(uiModel.pickup.visible ? View.VISIBLE : View.GONE);
                }

                if (uiModel.drop != null) {
                    List<SearchResponseModel> results = uiModel.drop.results;

                    // The status and footer logic needs at least two results. With one result or a
                    // null list, the footer button is hidden, and statusView and the loader keep
                    // their previous state.
                    if (results != null && results.size() > 1) {
                        // Only the first result's status is checked, ignoring case; for example
                        // "REACHED" hides statusView.
                        if ("reached".equalsIgnoreCase(results.get(0).status)) {
                            statusView.setVisibility(View.GONE);
                        } else {
                            statusView.setVisibility(View.VISIBLE);
                        }
                        // While loading, the loader shows and the footer is hidden whatever
                        // showFooter says; once loading is false, showFooter alone controls the
                        // footer.
                        if (uiModel.drop.loading) {
                            loader.show();
                            actionButton.setVisibility(View.GONE);
                        } else {
                            loader.hide();
                            if (uiModel.drop.showFooter) {
                                actionButton.setVisibility(View.VISIBLE);
                            } else {
                                actionButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                    // A new adapter and layout manager are created on every bind, replacing the
                    // list contents even when results is null or short.
                    adapter = new DestinationListAdapter(results, uiModel.drop.onItemClick, uiModel.drop.visible, uiModel.drop.loading);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(itemList.getContext(), RecyclerView.VERTICAL, false);
                    itemList.setLayoutManager(layoutManager);
                    itemList.setAdapter(adapter);

                    // A null retry listener keeps whatever listener an earlier bind set on the
                    // footer button.
                    if (uiModel.drop.onRetryClick != null) {
                        actionButton.setOnClickListener(uiModel.drop.onRetryClick);
                    }
                }
                // render the note var
                if (uiModel.note != null && !uiModel.note.isEmpty()) {
                    // Reached only for a non-null, non-empty note; a null or empty note hides
                    // noteText instead.
                    String message = uiModel.note;
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(message);
                } else {
                    noteText.setVisibility(View.GONE);
                }
                /* render the actions */
                updateActions(uiModel);
                break;
        }
    }
}
