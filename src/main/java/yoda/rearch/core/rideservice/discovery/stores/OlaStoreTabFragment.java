/*
 * Shows a promotional store card on a discovery tab whose texts and image come from the
 * configuration. A call-to-action button navigates to the store web page. onCreateView first
 * obtains the activity-scoped MainActivityViewModel and a ServicesViewModel built with its map
 * padding. onViewCreated then fills the card and attaches a debounced click handler. That handler
 * records an event and navigates with arguments built from the current combined location.
 * Instances come from newInstance through the static factory.
 */
package yoda.rearch.core.rideservice.discovery.stores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.LocationData;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;


import yoda.rearch.core.BookingRepository;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.ViewExtensionsKt;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.ServicesViewModelFactory;
import yoda.rearch.core.rideservice.discovery.stores.analytics.OlaStoreEvents;
import yoda.rearch.navigation.core.data.NavActions;

public final class OlaStoreTabFragment extends BaseFragment {
    /**
     * Built through the constructor that takes a marker; passing null simply delegates to the
     * private constructor.
     */
    public static final StoreTabFactory factory = new StoreTabFactory(null);
    private ServicesViewModel servicesViewModel;
    private MainActivityViewModel parentViewModel;

    /**
     * The location stays null when the view model or its LiveData is missing; the bundle is still
     * built, with a null fourth argument and a fixed card tag.
     */
    private final Bundle createStoresArgs() {
        OlaStoreParameterProvider provider = OlaStoreParameterProvider.INSTANCE;
        OlaStoreParameterProvider.Target target = OlaStoreParameterProvider.Target.HOME;
        Context context = getContext();
        ServicesViewModel servicesViewModel = this.servicesViewModel;
        LocationData data = null;
        if (servicesViewModel != null) {
            LiveData<LocationData> combinedLocation = servicesViewModel.getCombinedLocation();
            if (combinedLocation != null) {
                data = combinedLocation.getValue();
            }
        }
        return OlaStoreParameterProvider.createBundle(target, context, data, null, "OlaStoresTabCard");
    }

    /**
     * The parent view model is fetched first because its mapPadding goes into
     * ServicesViewModelFactory, with null padding when the parent is null. A ViewModelProvider
     * hands back an existing instance, so the factory takes effect only when the activity has no
     * ServicesViewModel yet.
     */
    private final void initViewModels() {
        this.parentViewModel = (MainActivityViewModel) new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        MainActivityViewModel homeViewModel = this.parentViewModel;
        this.servicesViewModel = (ServicesViewModel) new ViewModelProvider(requireActivity(), new ServicesViewModelFactory(requireActivity(), homeViewModel == null ? null : homeViewModel.mapPadding)).get(ServicesViewModel.class);
    }

    /**
     * A static entry point to createStoresArgs, used by the click lambda.
     */
    public static final Bundle buildArguments(OlaStoreTabFragment olaStoreTabFragment) {
        return olaStoreTabFragment.createStoresArgs();
    }

    /**
     * The shown event fires whenever a configuration exists, even when it has no card. Because
     * this runs from onViewCreated, getView() returns the same view passed in here.
     */
    private final void bindStoresCard(View view) {
        ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configurationResponse != null) {
            OlaStoreEvents.INSTANCE.trackCardShown();
            ConfigurationResponse.StoresTabCard storesTabCard = configurationResponse.olaStoresTabCard;
            if (storesTabCard != null) {
                String header = storesTabCard.olaStoresTabCardHeader;
                // Starts true and turns false when the CTA text is null or blank; a blank CTA
                // falls back to a string resource.
                boolean hasCta = true;
                if (!(header == null || StringsKt.isBlank((CharSequence) header))) {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.stores_heading))).setText(storesTabCard.olaStoresTabCardHeader);
                }
                String body = storesTabCard.olaStoresTabCardBody;
                if (!(body == null || StringsKt.isBlank((CharSequence) body))) {
                    View rootView = this.getView();
                    ((AppCompatTextView) (rootView == null ? null : rootView.findViewById(R.id.stores_body))).setText(storesTabCard.olaStoresTabCardBody);
                }
                String cta = storesTabCard.olaStoresTabCardCta;
                if (cta == null || StringsKt.isBlank((CharSequence) cta)) {
                    hasCta = false;
                }
                if (hasCta) {
                    View rootView = this.getView();
                    ((AppCompatButton) (rootView == null ? null : rootView.findViewById(R.id.stores_cta))).setText(storesTabCard.olaStoresTabCardCta);
                } else {
                    View rootView = this.getView();
                    Button button = (AppCompatButton) (rootView == null ? null : rootView.findViewById(R.id.stores_cta));
                    Context context = this.getContext();
                    button.setText(context == null ? null : context.getString(R.string.try_ola_stores_now));
                }
                AppCompatImageView mainImage = (AppCompatImageView) view.findViewById(R.id.stores_main_image);
                // Only a null or empty URL skips loading; drawable_transparent_image is passed
                // along with the URL.
                if (!(storesTabCard.olaStoresTabCardImgRightUrl == null || storesTabCard.olaStoresTabCardImgRightUrl.length() == 0)) {
                    ImageViewExtensionsKt.loadImage(mainImage, storesTabCard.olaStoresTabCardImgRightUrl, R.drawable.drawable_transparent_image);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view models are created before inflating, so they already exist when onViewCreated
        // wires the click handler.
        initViewModels();
        return layoutInflater.inflate(R.layout.fragment_ola_stores, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindStoresCard(view);
        View rootView = this.getView();
        View ctaView = rootView == null ? null : rootView.findViewById(R.id.stores_cta);
        // Debounced so rapid taps do not navigate repeatedly; the lambda returns Unit to satisfy
        // the Kotlin function type.
        ViewExtensionsKt.setDebounceClickListenerWithView(ctaView, clickedView -> {
            OlaStoreEvents.INSTANCE.trackCtaClicked();
            OlaStoreTabFragment.this.getNavigator()
                    .navigate(NavActions.STORE_PWA_FROM_DISCOVERY_TAB, OlaStoreTabFragment.buildArguments(OlaStoreTabFragment.this));
            return Unit.INSTANCE;
        });
    }

    public static final Fragment newInstance() {
        return factory.createFragment();
    }

    /**
     * The private constructor keeps creation inside the class, and createFragment returns a new
     * fragment on every call.
     */
    public static final class StoreTabFactory {
        private StoreTabFactory() {
        }

        public final Fragment createFragment() {
            return new OlaStoreTabFragment();
        }

        public StoreTabFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
