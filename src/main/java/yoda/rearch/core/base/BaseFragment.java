/*
 * Base for screens shown as fragments. On creation it fetches the activity-scoped
 * MainActivityViewModel, takes its current map padding as insets, and reaches navigation through
 * that view model's navigation presenter. Navigation results flow two ways: completeTransaction
 * builds a NavResult from the request code and source tag in the fragment's arguments and delivers
 * it, while onStart hands a pending request's result to onNavResult when its source tag names this
 * class, then pops it. A one-shot layout listener reports the first laid-out height to
 * onLayoutWidthChanged, and subclasses override the empty hooks.
 */
package yoda.rearch.core.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultRegistry;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.lifecycle.lifecyclecomponents.fragment.LifeCycleEventFragment;

import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.wrappers.MapStateHolder;
import yoda.rearch.models.Insets;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.NavRequest;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMapPaddingState;

import quanolor.utils.Preconditions;

public abstract class BaseFragment extends LifeCycleEventFragment {

    private BaseAppcompatActivity activity2;

    private MainActivityViewModel mainViewModel;
    /**
     * Default zero insets, replaced in onCreate by the view model's map padding, which is null if
     * no padding has been set.
     */
    protected Insets insets = new Insets(0, 0, 0, 0);
    /** The same insets under the name and type some screens read them by. */
    protected ScreenInsets screenInsets;
    protected int mapPaddingTop;
    protected int mapPaddingBottom;

    /**
     * Receives bottom minus top from the first layout pass; a view laid out from top 120 to bottom
     * 1800 gets 1680.
     */
    protected void onLayoutWidthChanged(int height) {
    }

    // Removes itself after the first layout pass and reports the laid-out height
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing the listener first limits it to one call per view. onDestroyView removes it
            // again for views that never got a layout pass, and removing an absent listener does
            // nothing.
            removeLayoutListener(v, BaseFragment.this.layoutListener);
            onLayoutWidthChanged(bottom - top);
        }
    };

    private static void attachListener(View v, View.OnLayoutChangeListener listener) {
        v.addOnLayoutChangeListener(listener);
    }

    public void onPrepared() {
    }

    public void onNavResult(NavResult result) {
        //Override to prepare for results and verify with request code
    }

    public void onNavigationPrepared() {
    }

    private NavResult buildNavResult() {
        NavResult result = new NavResult();
        // getArguments must be non-null here. A missing nav_requestcode reads as 0 and a missing
        // source_tag as null.
        result.requestCode = getArguments().getInt("nav_requestcode");
        result.message = getArguments().getString("source_tag");
        return result;
    }

    public void completeTransaction(int transactionId) {
        completeTransactionWithData(transactionId, null);
    }

    public void completeTransactionWithData(int transactionId, Bundle bundle) {
        // Requires source_tag in the arguments, checked before any result is built.
        Preconditions.checkArgument(hasSourceTag(), "TransactionId is absent");
        NavResult result = buildNavResult();
        // The transaction id travels as the result code, while the request code and source tag
        // come from the arguments.
        result.resultCode = transactionId;
        result.data = bundle;
        getNavigator().deliverResult(result);
    }

    private boolean matchesTarget(@NonNull NavRequest nav) {
        if (nav.getResult() != null) {
            // Matches only when the request carries a result and its source tag equals this
            // fragment's fully qualified class name.
            return getClass().getName().equals(nav.getSourceTag());
        }
        return false;
    }

    public ActivityResultRegistry getResultRegistry() {
        return requireActivity().getActivityResultRegistry();
    }

    public NavigationController getNavigator() {
        return mainViewModel.getNavigationPresenter();
    }

    private boolean hasSourceTag() {
        return getArguments() != null && getArguments().containsKey("source_tag");
    }

    public boolean isRequestCode(int requestCode) {
        return getArguments() != null && getArguments().getInt("nav_requestcode") == requestCode;
    }

    public boolean hasRequestCode() {
        // A request code of 0 counts as none, since getInt returns 0 for a missing key.
        return getArguments() != null && getArguments().getInt("nav_requestcode") != 0;
    }

    protected void applyMapPadding(MapViewModel viewModel) {
        MapStateHolder stateHolder = viewModel.getMarkerClickFlag().getValue();
        // Without a state holder, both paddings fall back to 0.
        this.mapPaddingTop = stateHolder != null ? stateHolder.mapController.top : 0;
        this.mapPaddingBottom = stateHolder != null ? stateHolder.mapController.bottom : 0;
    }

    protected void applyOlaMapPadding(OlaMapViewModel viewOlaModel) {
        OlaMapPaddingState olaMapPaddingState = viewOlaModel.getPadding().getValue();
        this.mapPaddingTop = olaMapPaddingState != null ? olaMapPaddingState.getTop() : 0;
        this.mapPaddingBottom = olaMapPaddingState != null ? olaMapPaddingState.getBottom() : 0;
    }

    private static void removeLayoutListener(View v, View.OnLayoutChangeListener listener) {
        v.removeOnLayoutChangeListener(listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseAppcompatActivity) {
            activity2 = (BaseAppcompatActivity) context;
        }
        OLog.e(toString() + " Attached");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        // Insets and screenInsets are read once here, so later padding changes in the view model
        // are not picked up. screenInsets stays null when no padding value is set.
        insets = mainViewModel.mapPadding.getValue();
        screenInsets = insets != null ? new ScreenInsets(insets.left, insets.top, insets.right, insets.bottom) : null;
        OLog.e(toString() + " created");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forcefully remove the listener.
        removeLayoutListener(getView(), layoutListener);
    }
    @Override
    public void onDetach() {
        activity2 = null;
        super.onDetach();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Skips result handling when the view model has no navigation presenter.
        if (getNavigator() == null) {
            return;
        }
        NavRequest nav = getNavigator().peekRequest();
        if (nav != null && matchesTarget(nav)) {
            onNavResult(nav.getResult());
            // The request is popped only when it matched, and only after onNavResult has run; a
            // request for another screen stays for the next peek.
            getNavigator().popRequest();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachListener(view, layoutListener);
        // From here, onViewSetup always receives mode 0.
        onViewSetup(0);
    }

    /**
     * Called once the view is created, for screens that set themselves up from their arguments
     * then. Does nothing by default.
     */
    public void onViewSetup(int mode) {
    }
}
