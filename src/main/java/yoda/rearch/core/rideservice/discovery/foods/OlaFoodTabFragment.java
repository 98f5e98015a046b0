/*
 * Builds the food discovery tab: it inflates a card, fills its texts and two images from the
 * cached configuration, and opens the food web page when the call-to-action is tapped.
 * onCreateView gets the activity-scoped ServicesViewModel before inflating. onViewCreated binds
 * the card first and then attaches the click handler. The handler builds its navigation arguments
 * through getParams and createParams when the tap happens. Any field the configuration leaves
 * blank keeps the layout's own text or falls back to a bundled drawable.
 */
package yoda.rearch.core.rideservice.discovery.foods;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.LocationData;

import kotlin.Unit;
import kotlin.text.StringsKt;

import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.ViewExtensionsKt;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.foods.analytics.FoodAnalytics;
import yoda.rearch.navigation.core.data.NavActions;

/**
 * Fragment that is shown when the Food tab is opened
 * The card will be shown based on configuration being received or default values being shown
 */
public final class OlaFoodTabFragment extends BaseFragment {

    /**
     * This is the only Factory instance, because the constructor is private, and createFragment
     * goes through it.
     */
    public static final Factory factory = new Factory();

    /**
     * Stays null until initViewModel runs in onCreateView; createParams then passes a null
     * location.
     */
    private ServicesViewModel viewModel;

    /**
     * Reads the current value of the combined location once, without observing it. The bundle
     * therefore carries the last posted location, or null if none was posted, along with the HOME
     * target, the context and the food_tab source tag. The fourth argument is always null.
     */
    private final Bundle createParams() {
        LiveData<LocationData> liveData;
        FoodParameterProvider foodParameterProvider = FoodParameterProvider.INSTANCE;
        FoodParameterProvider.Target target = FoodParameterProvider.Target.HOME;
        Context context = getContext();
        ServicesViewModel servicesViewModel = this.viewModel;
        return FoodParameterProvider.createBundle(target, context, (servicesViewModel == null || (liveData = servicesViewModel.getCombinedLocation()) == null) ? null : liveData.getValue(), null, "food_tab");
    }

    /**
     * Scoped to the host activity, so this fragment shares one ServicesViewModel with the rest of
     * that activity. requireActivity throws if the fragment is not attached.
     */
    private final void initViewModel() {
        this.viewModel = ViewModelProviders.of(requireActivity()).get(ServicesViewModel.class);
    }

    /**
     * Static bridge that lets the click lambda in onViewCreated reach the private createParams.
     */
    public static final Bundle getParams(OlaFoodTabFragment fragment) {
        return fragment.createParams();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Returns a new fragment for the Food tab
         * @return fragment for the Food tab
         */
        public final Fragment create() {
            return new OlaFoodTabFragment();
        }
    }

    /**
     * @return returns a new fragment for the Food tab
     */
    public static final Fragment createFragment() {
        return factory.create();
    }

    /**
     * Takes one snapshot of the configuration LiveData instead of observing it, so a configuration
     * that arrives later does not rebind the card. With no configuration, nothing changes and no
     * card-shown event is sent. With a configuration but no food card info, the event is still
     * sent and the layout keeps its defaults.
     */
    private final void bindCard(View view) {
        ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configurationResponse != null) {
            ConfigurationResponse configData = configurationResponse;
            FoodAnalytics.INSTANCE.trackCardShown();
            ConfigurationResponse.FoodTabCardInfo foodTabCardInfo = configData.foodTabCard;
            if (foodTabCardInfo != null) {
                ConfigurationResponse.FoodTabCardInfo foodTabInfo = foodTabCardInfo;
                String header = foodTabInfo.foodTabCardHeader;
                // A null or blank header leaves the layout's heading text in place.
                if (!(header == null || StringsKt.isBlank((CharSequence) header))) {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.foods_heading))).setText(foodTabInfo.foodTabCardHeader);
                }
                // One flag serves both images. It is cleared when the right image URL is blank and
                // reset to true before the bottom URL is checked.
                boolean hasImageUrl = true;
                String body = foodTabInfo.foodTabCardBody;
                if (!(body == null || StringsKt.isBlank((CharSequence) body))) {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.foods_body))).setText(foodTabInfo.foodTabCardBody);
                }
                String cta = foodTabInfo.foodTabCardCta;
                if (!(cta == null || StringsKt.isBlank((CharSequence) cta))) {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.foods_cta))).setText(foodTabInfo.foodTabCardCta);
                } else {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.foods_cta))).setText(getContext() == null ? null : getContext().getString(R.string.ola_food_tab_card_cta));
                }
                String rightImageUrl = foodTabInfo.foodTabCardImgRightUrl;
                if (rightImageUrl == null || StringsKt.isBlank((CharSequence) rightImageUrl)) {
                    hasImageUrl = false;
                }
                // A blank URL shows the bundled drawable. Otherwise the URL is loaded, with the
                // transparent drawable passed as the third argument.
                if (!hasImageUrl) {
                    ((AppCompatImageView) view.findViewById(R.id.foods_main_image)).setImageResource(R.drawable.ola_foods_discovery_body_1);
                } else {
                    AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.foods_main_image);
                    ImageViewExtensionsKt.loadImage(imageView, foodTabInfo.foodTabCardImgRightUrl, R.drawable.drawable_transparent_image);
                }
                hasImageUrl = true;
                String bottomImageUrl = foodTabInfo.foodTabCardImgBottomUrl;
                if (bottomImageUrl == null || StringsKt.isBlank((CharSequence) bottomImageUrl)) {
                    hasImageUrl = false;
                }
                if (!hasImageUrl) {
                    ((AppCompatImageView) view.findViewById(R.id.foods_secondary_image)).setImageResource(R.drawable.ola_foods_discovery_body_2);
                    return;
                }
                AppCompatImageView imageView2 = (AppCompatImageView) view.findViewById(R.id.foods_secondary_image);
                ImageViewExtensionsKt.loadImage(imageView2, foodTabInfo.foodTabCardImgBottomUrl, R.drawable.drawable_transparent_image);
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OlaFoodTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Runs before inflation so the view model exists when the click handler later calls
        // createParams.
        initViewModel();
        return layoutInflater.inflate(R.layout.fragment_ola_food, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCard(view);
        View rootView = this.getView();
        View foodsCta = rootView == null ? null : rootView.findViewById(R.id.foods_cta);

        // Each click handled through the debounce helper records the CTA event and then navigates.
        // The parameters are built at that moment, so the location sent is the one current at the
        // tap. Returning Unit satisfies the Kotlin function type the helper takes.
        ViewExtensionsKt.setDebounceClickListenerWithView(foodsCta, it -> {
            FoodAnalytics.INSTANCE.trackCtaClicked();
            getNavigator().navigate(NavActions.FOOD_PWA_FROM_DISCOVERY_TAB, OlaFoodTabFragment.getParams(OlaFoodTabFragment.this));
            return Unit.INSTANCE;
        });
    }
}
