/*
 * Shows the user's saved favourite places: a shimmer loader while they load, then either the list
 * or an empty state with add options. An activity-scoped FavouriteViewModel supplies results
 * through its favourites LiveData, and handleFavouritesResult decides what is visible. Tapping an
 * item opens FavouriteEditDialog, which reports a deletion back through
 * onFavouriteSelected(FROM_EDIT). That clears the adapter's selected item and calls the view model
 * again. The add-home, add-work and book actions navigate to search for a result, and any result
 * that comes back pops this screen.
 */
package yoda.rearch.core.rideservice.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BackPressListener;

import java.util.List;

import daltetia.utils.AccessibilityKt;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.models.Favourite;
import yoda.rearch.models.Insets;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.utils.ObjectsUtils;

public class FavouriteFragment extends BaseFragment implements FavouriteAdapter.FavouriteClickListener,FavouriteSelectListener,BackPressListener  {
    private AppCompatTextView addWorkText;
    private AppCompatTextView headingText2;
    private AppCompatTextView subHeadingText;
    private AppCompatTextView bookText;
    private AppCompatImageView backButton;
    private AppCompatImageView noFavImage;
    private RecyclerView favouritesList;
    private ShimmerFrameLayout shimmerLoader;
    private ConstraintLayout favouritesLayout;
    private FavouriteAdapter adapter;
    private FavouriteViewModel viewModel;
    private AppCompatTextView noSavedText;
    private AppCompatTextView addFrequentText;
    private AppCompatTextView addHomeText;
    private View addLine;
    /**
     * These two fields hold the first positive top of the heading and bottom of the back button,
     * recorded by one-shot layout listeners in bindViews.
     */
    private int headingWidth;
    private int backButtonWidth;

    /**
     * The inherited insets default to zero, so applyInsets has a value even when newInstance was
     * not used.
     */
    public FavouriteFragment() {
        insets = new Insets(0, 0, 0, 0);
    }

    public static FavouriteFragment newInstance(Insets insets){
        FavouriteFragment model = new FavouriteFragment();
        model.insets = insets;
        return model;
    }

    /**
     * The view model is scoped to the activity, so other fragments of the same activity that use
     * the same provider share it. The observer uses the view lifecycle owner, so events arrive
     * only while the view exists, and each event is handled once.
     */
    private void initViewModel(){
        ViewModelProvider viewModelProvider = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T)new FavouriteViewModel(new FavouriteRepository());
            }
        });
        viewModel = viewModelProvider.get(FavouriteViewModel.class);
        viewModel.getFavouritesLiveData().observe(getViewLifecycleOwner(), new EventObserver<>(new EventHandler() {
            @Override
            public void onEventUnhandledContent(Object data) {
                onFavouritesResult((Resource)data);
            }
        }));
    }

    /**
     * A resource with null data changes nothing, and the shimmer stays visible. With data present,
     * only a "SUCCESS" state pushes the list into the view model's list LiveData, but the layout
     * is revealed and the list updated whatever the state.
     */
    private void handleFavouritesResult(Resource<FavouritesCompact, HttpsErrorCodes> favouritesResourceModel){
        if(favouritesResourceModel.getData() != null) {
            if (favouritesResourceModel.state.equalsIgnoreCase("SUCCESS"))
                viewModel.getFavouriteListLiveData().setValue(favouritesResourceModel.getData().favList);
            shimmerLoader.setVisibility(View.GONE);
            favouritesLayout.setVisibility(View.VISIBLE);
            // For example, 3 favourites show the subheading and hide both empty-state texts. An
            // empty or null list does the reverse.
            if(ObjectsUtils.isNotEmptyList(favouritesResourceModel.getData().favList)) {
                subHeadingText.setVisibility(View.VISIBLE);
                noSavedText.setVisibility(View.GONE);
                addFrequentText.setVisibility(View.GONE);
            }else{

                subHeadingText.setVisibility(View.GONE);
                noSavedText.setVisibility(View.VISIBLE);
                addFrequentText.setVisibility(View.VISIBLE);
            }
            updateList(favouritesResourceModel.getData().favList);
        }
    }



    private void bindViews(View view) {
        headingText2 = view.findViewById(R.id.headingText);
        subHeadingText = view.findViewById(R.id.subHeadingText);
        favouritesList = view.findViewById(R.id.fav_recycle_list);
        backButton =  view.findViewById(R.id.fav_back);
        backButton.setOnClickListener(this::onBackClicked);
        noFavImage  = view.findViewById(R.id.no_fav);
        bookText = view.findViewById(R.id.btn_book);
        bookText.setOnClickListener(this::onBookClicked);
        noSavedText = view.findViewById(R.id.noSavedText);
        addFrequentText = view.findViewById(R.id.addFrequentText);
        View addLayout = view.findViewById(R.id.add_item_layout);
        addHomeText = addLayout.findViewById(R.id.add_home_text);
        addHomeText.setOnClickListener(this::onAddHomeClicked);
        addWorkText = addLayout.findViewById(R.id.add_work_text);
        addWorkText.setOnClickListener(this::onAddWorkClicked);
        addLine = addLayout.findViewById(R.id.view_line);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        favouritesList.setLayoutManager(layoutManager);
        adapter = new FavouriteAdapter(getContext(), this);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        favouritesLayout = view.findViewById(R.id.favourites_layout);
        favouritesList.setAdapter(adapter);

        //For Shimmer Loader
        favouritesLayout.setVisibility(View.GONE);
        shimmerLoader.setVisibility(View.VISIBLE);

        //For corner radius
        noFavImage.setClipToOutline(true);

        AccessibilityKt.setAppCompatTextViewHeading(headingText2);

        headingText2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Early layout passes can report zero, so the value is kept only once it is
                // positive. The listener then removes itself so it runs once.
                if(top > 0){
                    headingWidth = top;
                    headingText2.removeOnLayoutChangeListener(this);
                }
            }
        });

        backButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(bottom > 0){
                    backButtonWidth = bottom;
                    backButton.removeOnLayoutChangeListener(this);
                }
            }
        });
        // With a screen reader on, hover and focus events are posted on the heading so that
        // reading starts from it.
        if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
            headingText2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            AccessibilityUtils.postHoverEvent(headingText2);
            AccessibilityUtils.postFocusEvent(headingText2);
        }
    }

    private void onFavouritesResult(Resource favouritesResourceModel){
        handleFavouritesResult((Resource<FavouritesCompact, HttpsErrorCodes>) favouritesResourceModel);
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onBookClicked(View view) {
        openAddMore();
    }

    private void onAddHomeClicked(View view) {
        openAddFavourite(FavouriteDialogFragment.FavouriteType.HOME);
    }

    private void onAddWorkClicked(View view) {
        openAddFavourite(FavouriteDialogFragment.FavouriteType.WORK);
    }

    private void openAddFavourite(FavouriteDialogFragment.FavouriteType category){
        // Opens the search screen with the chosen category, no existing favourite (null) and
        // source FROM_NAVIGATION. The result is requested under code 1000 and keyed to this class
        // name.
        Bundle args = SearchNavigator.favouriteArgs(null, category, FavouriteSource.FROM_NAVIGATION);
        OLog.l("Add Fav click");
        getNavigator().navigateForResult(FavouriteFragment.class.getName(), NavDestination.SEARCH, 1000, args);
    }


    /**
     * On an empty or null list the adapter is not updated. It keeps its earlier items, hidden
     * behind the empty-state image.
     */
    private void updateList(List<Favourite>list){
        if(ObjectsUtils.isNotEmptyList(list)){
            favouritesList.setVisibility(View.VISIBLE);
            noFavImage.setVisibility(View.GONE);
            adapter.setFavourites(list);
        }else{
            favouritesList.setVisibility(View.GONE);
            noFavImage.setVisibility(View.VISIBLE);
        }
    }
    
    private void applyInsets(Insets insets){
        // Only the top inset is applied, as top padding on the root view, so content clears the
        // status bar area. getView is non-null here because this is called from onViewCreated.
        getView().setPadding(0, insets.top, 0, 0);
        getView().requestLayout();
    }

    @Override
    public void onNavResult(NavResult navResult) {
        super.onNavResult(navResult);
        getNavigator().popBackStack();
    }

    @Override
    public void onFavouriteClicked(Favourite favourite) {
        // The bundle keys are the ones FavouriteEditDialog.bindViews reads. The dialog is shown in
        // this fragment's child fragment manager with no tag.
        FavouriteEditDialog editDialog = new FavouriteEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fav_name",favourite.getName());
        bundle.putString("fav_address",favourite.getAddress());
        bundle.putInt("fav_id",favourite.getId());
        editDialog.setArguments(bundle);
        editDialog.setListener(this);
        editDialog.show(getChildFragmentManager(),null);
    }

    @Override
    public void onFavouriteSelected(FavouriteSource source) {
        switch (source){
            case FROM_EDIT:
                //Favourite deleted: show the loader and reload the list
                adapter.removeSelectedItem();
                shimmerLoader.setVisibility(View.VISIBLE);
                favouritesLayout.setVisibility(View.GONE);
                viewModel.removeFavourite(DataManager.getInstance(getActivity()).getCurrentRide().getUserId());
                break;
            case NONE:
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after popping this fragment's back stack. It returns false only when the
        // fragment has no fragment manager, leaving the back press to the caller.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Tells the search flow and the listener callbacks where a favourite action started. Only
     * FROM_EDIT triggers work in onFavouriteSelected.
     */
    public enum FavouriteSource {
        FROM_DISCOVERY_PICKUP, FROM_DISCOVERY_DROP, FROM_NAVIGATION, FROM_EDIT, NONE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_favourite_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.getFavouritesLiveData().removeObservers(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the screen starts and relies on viewModel, which is set earlier in
        // onViewCreated. It also needs a current ride from DataManager for the user id.
        viewModel.removeFavourite(DataManager.getInstance(getActivity()).getCurrentRide().getUserId());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. The insets need the created view, and initViewModel sets viewModel
        // before bindViews wires the views and before onStart uses it.
        applyInsets(insets);
        initViewModel();
        bindViews(view);
        OLog.l("Favourite Screen");
    }

    public void openAddMore() {
        // Like openAddFavourite, but with the OTHER category for any extra place.
        Bundle args = SearchNavigator.favouriteArgs(null, FavouriteDialogFragment.FavouriteType.OTHER, FavouriteSource.FROM_NAVIGATION);
        OLog.l("Add more click");
        getNavigator().navigateForResult(FavouriteFragment.class.getName(), NavDestination.SEARCH, 1000, args);
    }
}
