/*
 * Lists payment offers in a dialog fragment whose toolbar navigation button dismisses it.
 * onViewCreated wires a vertical list to an OfferAdapter, then fills it from the customer
 * session's payment details, falling back to the latest payment result held by BookingRepository.
 * Tapping an offer's CTA opens its URL in a web view with the header "Know More".
 */
package com.lorvinor.customer.payments.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.ui.utils.OlaWebView;

import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;

public class PaymentOffersFragment extends DialogFragment {


    RecyclerView offersList;
    OfferAdapter adapter;

    public static PaymentOffersFragment newInstance() {
        return new PaymentOffersFragment();
    }

    private void openOfferUrl(String url) {
        OlaWebView.openWithHeader(getContext(),
                url, null, "Know More");
    }

    private void onNavigationClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppCompatTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_offers_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offersList = view.findViewById(R.id.payment_offers_list);
        offersList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter's callback is this fragment's openOfferUrl, so every CTA tap routes back
        // here.
        adapter = new OfferAdapter(this::openOfferUrl);
        offersList.setAdapter(adapter);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        CustomerSession session = CustomerSession.getInstance(getContext());
        // Session offers take priority; the repository is consulted only when the session has no
        // payment details or those details carry no offers.
        if (session.getPaymentDetails() != null && session.getPaymentDetails().offers != null) {
            adapter.setOffers(session.getPaymentDetails().offers);
        } else {
            PaymentResponse payments = BookingRepository.getInstance().getPaymentResultLive().getValue();
            // When neither source has data, setOffers is never called and the adapter shows an
            // empty list; a result with null offers gives the same empty list.
            if (payments != null) {
                adapter.setOffers(payments.offers);
            }
        }
    }
}
