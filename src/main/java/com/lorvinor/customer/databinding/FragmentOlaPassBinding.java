/*
 * Binds the pass page layout by hand. Calling inflate is the only way to create it: it inflates
 * the layout and looks up each view that has an id once, storing it in a final field. The view
 * model is kept so callers can store it and read it back, but nothing in the binding reacts to it.
 * setVariable, executeBindings, invalidateAll and hasPendingBindings do nothing, so the
 * data-binding framework never has pending work here.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import yoda.rearch.olapass.viewmodel.OlaPassViewModel;

/**
 * The binding of the pass page (fragment_ola_pass): its views by id and the page's view model. The layout binds no
 * expressions, so there is nothing to execute.
 */
public class FragmentOlaPassBinding extends ViewDataBinding {
    @NonNull
    public final View passLayout;
    @NonNull
    public final View shimmerLoader;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final RecyclerView passDetailsList;
    @NonNull
    public final View savingsLayouts;
    @NonNull
    public final TextView savingsText;
    @NonNull
    public final View cancelSubscriptionGroup;
    @NonNull
    public final View faqGroup;
    @NonNull
    public final View ctaGroup;
    @NonNull
    public final Button ctaButton;
    @NonNull
    public final ProgressBar progressbar;
    @Nullable
    protected OlaPassViewModel mViewModel;

    private FragmentOlaPassBinding(View root) {
        // There is no binding component and there are zero observable fields, which fits
        // onFieldChange never having a field to watch.
        super((Object) null, root, 0);
        passLayout = root.findViewById(R.id.pass_layout);
        shimmerLoader = root.findViewById(R.id.shimmer_loader);
        backButton = root.findViewById(R.id.back_button);
        passDetailsList = root.findViewById(R.id.pass_details_list);
        savingsLayouts = root.findViewById(R.id.savings_layouts);
        savingsText = root.findViewById(R.id.savings_text);
        cancelSubscriptionGroup = root.findViewById(R.id.cancel_subscription_group);
        faqGroup = root.findViewById(R.id.faq_group);
        ctaGroup = root.findViewById(R.id.cta_group);
        ctaButton = root.findViewById(R.id.cta_button);
        progressbar = root.findViewById(R.id.progressbar);
    }

    @NonNull
    public static FragmentOlaPassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The binding wraps whatever inflate returns. With attachToRoot true and a non-null
        // parent, that is the parent and not the layout's root, so the id lookups search the
        // parent's whole tree.
        return new FragmentOlaPassBinding(inflater.inflate(R.layout.fragment_ola_pass, root, attachToRoot));
    }

    public void setViewModel(@Nullable OlaPassViewModel viewModel) {
        // This only stores the model. No view is updated, because executeBindings does nothing.
        mViewModel = viewModel;
    }

    @Nullable
    public OlaPassViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This rejects every variable id, the view model included, so generic code that sets
        // variables by id cannot reach mViewModel. setViewModel is the only way to set it.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so a request to execute pending bindings finds nothing to do.
        return false;
    }
}
