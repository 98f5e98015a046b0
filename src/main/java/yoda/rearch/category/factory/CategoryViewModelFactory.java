/*
 * Builds the view model for a ride category screen, scoped to a fragment. createViewModel first
 * gets the category's repository from BaseCategoryRepositoryFactory. It then wraps that
 * repository, together with the payment, ride service, navigation, pickup note and argument
 * collaborators, in a private ViewModelProvider.Factory. Finally it asks ViewModelProviders for
 * the class matching the category name. The factory's create method builds that class and casts
 * the shared repository to the type each view model takes, so the name-to-repository choice and
 * the name-to-view-model choice must stay in step.
 */
package yoda.rearch.category.factory;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import yoda.rearch.bikePackage.BikeCategoryViewModel;
import yoda.rearch.category.cityrides.CityRidesRepository;
import yoda.rearch.category.cityrides.viewmodel.CityRidesViewModel;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.ConsentViewModel;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.core.rideservice.RentalsRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;

public class CategoryViewModelFactory {


    public static CategoryBaseViewModel createViewModel(String categoryName,
                                                        Fragment fragment,
                                                        PaymentManager paymentManager,
                                                        RideServiceViewModel rideService,
                                                        NavigationController navigationController,
                                                        PickupDirectionNoteManager pickupDirectionNoteManager,
                                                        Bundle bundle) {
        // A repository and provider factory are built on every call. When the fragment already
        // holds the requested view model, the provider returns that instance and never calls
        // create, so the new repository is dropped.
        CategoryViewModelProviderFactory categoryViewModelProviderFactory = new CategoryViewModelProviderFactory
                (BaseCategoryRepositoryFactory.createRepository(categoryName, rideService),
                        paymentManager, rideService, navigationController, pickupDirectionNoteManager, bundle);
        // Each name here must match the branch taken in BaseCategoryRepositoryFactory, because
        // create casts the shared repository. "outstation" gets an OutstationRepository, and
        // "bike_package" and unknown names get a CityRidesRepository. "rental" requires the ride
        // service's fare repository to be a RentalsRepository.
        switch (categoryName) {
            case "outstation":
                return ViewModelProviders.of(fragment, categoryViewModelProviderFactory)
                        .get(OutstationCategoryViewModel.class);
            case "rental":
                return ViewModelProviders.of(fragment, categoryViewModelProviderFactory)
                        .get(RentalCategoryViewModel.class);
            case "bike_package":
                return ViewModelProviders.of(fragment, categoryViewModelProviderFactory)
                        .get(BikeCategoryViewModel.class);
            case "daily":
            default:
                return ViewModelProviders.of(fragment, categoryViewModelProviderFactory)
                        .get(CityRidesViewModel.class);
        }
    }

    /**
     * Holds every collaborator any category view model needs, and each view model takes only its
     * subset. For example, only CityRidesViewModel receives the arguments Bundle, and the
     * outstation view model gets no payment manager or pickup notes.
     */
    private static class CategoryViewModelProviderFactory implements ViewModelProvider.Factory {
        private ConsentViewModel categoryRepository;
        private PaymentManager paymentManager;
        private NavigationController navigator;
        private PickupDirectionNoteManager pickupDirectionNotes;
        private Bundle arguments;
        private final RideServiceViewModel rideService;

        private CategoryViewModelProviderFactory(ConsentViewModel categoryRepository,
                                                 PaymentManager paymentManager, RideServiceViewModel rideService,
                                                 NavigationController navigator, PickupDirectionNoteManager pickupDirectionNoteManager,
                                                 Bundle arguments) {
            this.categoryRepository = categoryRepository;
            this.paymentManager = paymentManager;
            this.rideService = rideService;
            this.navigator = navigator;
            this.pickupDirectionNotes = pickupDirectionNoteManager;
            this.arguments = arguments;
        }

        /**
         * Tests the requested class against the outstation, rental and bike classes in that order
         * and builds the first match. Every other class falls through to a CityRidesViewModel,
         * cast to the requested type without a check.
         */
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (modelClass.isAssignableFrom(OutstationCategoryViewModel.class)) {
                //noinspection unchecked
                return (T) new OutstationCategoryViewModel((OutstationRepository) categoryRepository, rideService,
                        navigator);
            } else if (modelClass.isAssignableFrom(RentalCategoryViewModel.class)) {
                //noinspection unchecked
                return (T) new RentalCategoryViewModel((RentalsRepository) categoryRepository, rideService,
                        paymentManager, navigator);
            } else if (modelClass.isAssignableFrom(BikeCategoryViewModel.class)) {
                //noinspection unchecked
                return (T) new BikeCategoryViewModel((CityRidesRepository) categoryRepository, paymentManager,
                        rideService, navigator, pickupDirectionNotes);
            } else {
                //noinspection unchecked
                return (T) new CityRidesViewModel(rideService, (CityRidesRepository) categoryRepository,
                        paymentManager, navigator, pickupDirectionNotes, arguments);
            }
        }
    }
}
