/*
 * Shows an about screen: a subtitle fed by the shared view model, a footer with the app version,
 * and a terms link. onCreateView inflates the binding, gets the activity-scoped OLAMoneyVM, and
 * wires both toolbar navigation and system back to pop the parent back stack. It then builds the
 * link text, logs a page-visit event and starts observing the about text. The view model must be
 * set before observeAboutText runs, because that method reads it.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.databinding.OlaMoneyToolbarBinding;
import com.lorvinor.olamoneyrest.models.OLAMoneyVM;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class AboutFragment extends Fragment {

    private OlaMoneyToolbarBinding binding;
    /**
     * Scoped to the host activity, so this fragment sees the same about text as other fragments of
     * that activity.
     */
    OLAMoneyVM viewModel;

    /**
     * Each method reference is held in a field, so one observer instance and one listener instance
     * are reused.
     */
    private final Observer<String> aboutTextObserver = this::setAboutText;
    private final View.OnClickListener backClickListener = this::onBackClicked;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setAboutText(String aboutText) {
        // The pattern is a regex whose dot matches any one character, so every "--?--" run becomes
        // a line break; for example, "a--x--b" becomes "a\nb".
        binding.subtitle.setText(aboutText.replaceAll("--.--", "\n"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OlaMoneyToolbarBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(this);
        binding.executePendingBindings();
        // Obtained before observeAboutText at the end of this method, which needs it.
        viewModel = new ViewModelProvider(requireActivity()).get(OLAMoneyVM.class);
        binding.toolbar.setNavigationOnClickListener(backClickListener);

        binding.footerText.setText(getResources().getString(StringIds.A8,
                OMSessionInfo.getInstance().getAppVersionName()));

        String action_text = "<a href=\"https://wallet.example/images/pdf/Customer_terms_conditions_wallet.pdf\">Terms &amp; Conditions</a>";
        // The cast relies on fromHtml returning a mutable spannable, which setSpan below needs;
        // fromHtml also turns the anchor into a URLSpan and &amp; into &.
        Spannable spannable = (Spannable) Html.fromHtml(action_text);
        // Each URLSpan gets an UnderlineSpan over the same range, whose updateDrawState sets
        // underlining off; flags 0 use the default span behaviour.
        for (URLSpan e : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(e);
            int end = spannable.getSpanEnd(e);
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, start, end, 0);
        }

        OnBackPressedCallback callback=new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().popBackStack();
            }
        };

        // Registering with the view lifecycle owner removes the callback when this fragment's view
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        binding.actionText.setText(spannable);
        // A plain TextView does not pass taps to its URLSpans unless a movement method is set.
        binding.actionText.setMovementMethod(CustomMovementMethod.getInstance());

        OMSessionInfo.getInstance().tagFirebaseEvent("platform_about_olamoney_page_visited", null);

        observeAboutText();

        return binding.getRoot();
    }

    private void onBackClicked(View view) {
        // Guards against a click that arrives after the fragment has been detached.
        if(getActivity() != null) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void observeAboutText(){
        // Tied to the view lifecycle, so setAboutText runs only while the binding's views exist.
        viewModel.getAboutTextLiveData().observe(getViewLifecycleOwner(), aboutTextObserver);
    }
}
