/*
 * Shows the payment offers for one category in a list and reports the screen to analytics. The
 * category comes from the fragment arguments and the offers from the customer session held by
 * BookingRepository. The RideServiceViewModel is shared at activity scope, so a back press can
 * post a PaymentOptions result event before the fragment is popped. The toolbar's navigation
 * button takes the same route as the system back press.
 */
package yoda.rearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.ui.OfferAdapter;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.utils.OlaWebView;

import java.util.ArrayList;
import java.util.List;

import yoda.extensions.StringUtils;
import yoda.payment.model.PaymentOffer;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.Insets;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentOptions;
import yoda.utils.ObjectsUtils;

public class PaymentOffersListFragment extends BaseFragment implements BackPressListener {
    RecyclerView recyclerView;
    OfferAdapter adapter;
    private String category;
    private RideServiceViewModel viewModel;

    /**
     * Collects each offer's title in list order and joins them with StringUtils.joinToString for
     * the analytics event.
     */
    private String joinOfferTitles(List<PaymentOffer> offers) {
        ArrayList<String> titles = new ArrayList<>();
        for (PaymentOffer offer : offers) {
            titles.add(offer.title);
        }
        return StringUtils.joinToString(titles);
    }

    private void openTerms(String url) {
        OlaWebView.openWithHeader(getContext(), url, null, "Know More");
    }

    private void onToolbarNavigationClick(View view) {
        onBackPressed();
    }

    private void applyInsets(View root, Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            root.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    private void trackOffers(String titles, int count) {
        PaymentAnalytics.sendOfferScreenShown(titles, count);
    }

    @Override
    public boolean onBackPressed() {
        // When the fragment is not attached, nothing is posted or popped, and false tells the
        // caller the press was not handled.
        if (isAdded()) {
            // The second PaymentOptions argument is true only when the corp-reasons live data
            // currently holds a value.
            viewModel.getPaymentResultLive().setValue(new Event<>(new PaymentOptions(true,
                    ObjectsUtils.isNonNull(viewModel.getCorpReasonsLive().getValue()))));
            // The navigator pops this fragment when one exists; otherwise the fragment manager's
            // back stack is popped.
            if (ObjectsUtils.isNonNull(getNavigator())) {
                getNavigator().popFragment(this);
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no such key, category stays null and is passed as is to
            // getFilteredPayments.
            category = bundle.getString("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken from the activity rather than the fragment, so onBackPressed writes to the view
        // model instance the activity's other screens share.
        viewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        return inflater.inflate(com.lorvinor.customer.R.layout.payment_offers_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(com.lorvinor.customer.R.id.payment_offers_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OfferAdapter(this::openTerms);
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = view.findViewById(com.razorpay.R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);

        String titles = null;
        int count = 0;

        CustomerSession session = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        if (ObjectsUtils.isNonNull(session)) {
            List<PaymentOffer> offers = session.getFilteredPayments(category);
            // A null or empty offer list leaves the adapter untouched, and the analytics event
            // then carries null titles and a count of 0.
            if (ObjectsUtils.isNotEmptyList(offers)) {
                adapter.setOffers(offers);
                titles = joinOfferTitles(offers);
                count = offers.size();
            }
        }

        // Insets from the discovery live data become the root's padding; a null value keeps the
        // layout's own padding.
        applyInsets(view, (Insets) viewModel.getDiscoveryLive().getValue());
        trackOffers(titles, count);
    }
}
