/*
 * Abstract base fragment that lists bill operators for one utility service and lets the user pick
 * one. Subclasses supply the title, header, icon, whether the find-on-bill link shows, how
 * operators are loaded and the listener for a selected operator. onCreateView binds every view
 * field and takes the activity-scoped BBPSViewModel, so it must run before onViewCreated and
 * onResume, which use those fields. Each resume shows a progress dialog and calls loadOperators.
 * The observer registered in onViewCreated then turns the view model's operator event into the
 * list, an error sheet with the empty state, or continued progress.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelection;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Utility Operator List
 */

public abstract class UtilityBBPSFragmet extends Fragment implements View.OnClickListener {

    /**
     * The single progress dialog. showProgress creates or reuses it, the success and error paths
     * dismiss it, and onDestroyView dismisses it and drops it.
     */
    private AlertDialog progressDialog;
    /**
     * The error sheet currently on screen. At most one is kept, because showErrorDialog dismisses
     * the previous one before building another.
     */
    private BottomSheetDialog bottomSheetDialog;

    private View rootView;
    public AppCompatTextView header;
    public AppCompatImageView icon;
    public AppCompatTextView title;
    public Toolbar toolbar;
    /**
     * Replaced in onCreateView by the activity-scoped instance, so a value passed to setViewModel
     * before that point does not survive.
     */
    public BBPSViewModel viewModel;
    public AppCompatImageView bbpsLogo;
    public RecyclerView operatorRecyclerView;
    public AppCompatEditText searchOperator;

    public AppCompatTextView findFastTag;

    /**
     * The empty-state view. It stays null until onCreateView binds it, and showProgress and the
     * operator handler use it without a null check.
     */
    public View nothingToShowLayout;

    public abstract String getTitleText();
    public abstract String getHeaderText();
    public abstract int getIconResId();

    public final void setViewModel(BBPSViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which matches neither branch, so the click does nothing.
        int vId = v == null ? 0:v.getId();
        if (vId == R.id.utility_bbps_search ) {
            viewModel.navigate(R.id.action_search_bar_clicked);
        } else if (vId == R.id.find_operator_bbps) {

            // A new sheet is built on every click. Because it is not cancelable, only its proceed
            // button closes it.
            final BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.OMBottomSheetDialog);
            View sheetView = getLayoutInflater().inflate(R.layout.find_on_bill_dialog, null);
            ProgressButton proceedPayButton = sheetView.findViewById(R.id.proceed_pay_button);

            proceedPayButton.setOnClickListener(
                    (View v1) -> dismissDialog(dialog,v1));
            dialog.setCancelable(false);

            dialog.setContentView(sheetView);
            dialog.show();
        }
    }


    /**
     * An empty or null header falls back to a default title. If the sheet view cannot be built,
     * the method returns early, and the earlier sheet stays dismissed with nothing shown in its
     * place.
     */
    private void showErrorDialog(String header,  String message) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing() == true) {
            bottomSheetDialog.dismiss();
        }
        View v = CommonUtils.createBottomSheetView(requireContext(), new BottomSheetViewBuilder()
                .setImageResource(R.drawable.om_error)
                .setHeader(TextUtils.isEmpty(header) ? "Error Occured" : header)
                .setMessage(message)
                .setButton(getString(R.string.got_it), true));
        if (v == null) {
            return;
        }

        View button = v.findViewById(R.id.cta_btn_green);
        // The green button is the only way out of the sheet: both flags below block the back press
        // and outside taps.
        bottomSheetDialog = CommonUtils.createDialogWithClick(requireContext(), v, button,
                (View v1) -> dismissErrorDialog(v1), null);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.setCancelable(false);
        }

        if (bottomSheetDialog != null) {
            bottomSheetDialog.setCanceledOnTouchOutside(false);
        }

    }


    private void dismissErrorDialog(View v) {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    protected void showProgress(String message) {
        // This runs before the isAdded check, so it needs onCreateView to have bound the
        // empty-state view even when the fragment is detached.
        getNothingToShowLayout().setVisibility(View.GONE);
        if(!isAdded())
            return ;
        // A dialog that is already showing is thrown away so the new message is used. A dialog
        // that exists but is hidden is shown again with its old message. For example, after
        // showOperators dismisses it, showProgress("X") would still display the earlier text.
        if (progressDialog != null && progressDialog.isShowing())  {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (progressDialog == null) {
            final Context context = requireContext();
            String mssg = TextUtils.isEmpty(message) ? getString(R.string.please_wait) : message;
            progressDialog = DialogUtils.createProgressDialog(context, mssg);
        }
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public final View getNothingToShowLayout() {
        return nothingToShowLayout;
    }

    public final void setNothingToShowLayout(View nothingToShowLayout) {
        this.nothingToShowLayout = nothingToShowLayout;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_utility_bbps, container, false);
        // Scoping the view model to the activity lets this fragment and other fragments in the
        // same activity share the selected operator and the operator stream.
        viewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);
        setSessionInfo(OMSessionInfo.getInstance());
        if (rootView != null) {
            header = rootView.findViewById(R.id.utility_bbps_header);
            title = rootView.findViewById(R.id.utility_bbps_title);
            icon = rootView.findViewById(R.id.utility_bbps_icon);
            searchOperator = rootView.findViewById(R.id.utility_bbps_search);
            operatorRecyclerView = rootView.findViewById(R.id.utility_bbps_merch_list);
            toolbar = rootView.findViewById(R.id.utility_bbps_toolbar);
            bbpsLogo = rootView.findViewById(R.id.bbps_image);
            nothingToShowLayout = rootView.findViewById(R.id.nothing_to_show_layout);
            findFastTag = rootView.findViewById(R.id.find_operator_bbps);
        }
        toolbar.setNavigationOnClickListener(this);
        searchOperator.setOnClickListener(this);

        // This replaces the navigation listener set just above, so the toolbar's navigation icon
        // triggers the activity's back press instead of reaching onClick.
        toolbar.setNavigationOnClickListener(
                (View v) -> navigateBack(this,v));

        if (getContext() != null) {
            // The BBPS logo is loaded from the session's image path through the session image
            // loader. The postpaid drawable is shown until the image arrives.
            OMSessionInfo.getInstance().getImageLoader().load(Utils.getImageUrl(getContext(), OMSessionInfo.getInstance().getBBPSImagePath())).apply(
                    RequestOptions.placeholderOf(ContextCompat.getDrawable(getContext(), R.drawable.ic_postpaid_wrapped))
                    ).into(bbpsLogo);
        }

        findFastTag.setVisibility(View.GONE);

        // This is the same decision as updateFindFastTagVisibility, applied once while the view is
        // built.
        if (shouldShowFindFastTag()) {
            findFastTag.setVisibility(View.VISIBLE);
        } else {
            findFastTag.setVisibility(View.GONE);
        }

        findFastTag.setOnClickListener(this);
        header.setText(getHeaderText());
        title.setText(getTitleText());
        // getIconResId must return a valid drawable id, or the icon comes out empty.
        icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), getIconResId()));

        // The returned database instance is not stored.
        OMSessionInfo.getInstance().getDatabaseInstance();
        return rootView;
    }

    public abstract boolean shouldShowFindFastTag();

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideKeyboard(getActivity());
        // Every resume reloads the operators behind a progress dialog. The search field then shows
        // the view model's selected operator name, or is cleared when no operator is selected.
        showProgress(null);
        loadOperators();
        Operator operator = viewModel.getSelectedOperator();
        searchOperator.setText(operator != null ? operator.operatorName : null);
    }

    public abstract void loadOperators();

    @Override
    public void onDestroyView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    public abstract OperatorSelection.Listener getOperatorListener();

    @SuppressLint("FragmentLiveDataObserve")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself is the lifecycle owner, not its view lifecycle, which is why the
        // lint check is suppressed. The same observer instance is passed each time the view is
        // created.
        viewModel.getOperatorsLiveData().observe(this, observer);
    }

    /**
     * The observer is kept in a field so every registration reuses one instance, which delegates
     * to the static handler.
     */
    private final Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> observer = (OneTimeEvent<NetworkStatus<List<Operator>>>
                                                                   event) ->
        handleOperatorsEvent(this,event);

    /**
     * Calls back on the activity, which pops this fragment or closes the screen.
     */
    private static void navigateBack(UtilityBBPSFragmet utilityBBPSFragmet, View v) {
        (utilityBBPSFragmet.requireActivity()).onBackPressed();
    }

    private static void handleOperatorsEvent(UtilityBBPSFragmet utilityBBPSFragmet, OneTimeEvent<NetworkStatus<List<Operator>>> event) {
        // An event that has already been consumed gives no content. That null value is neither
        // Success nor Error, so it falls to the last branch and shows progress again.
        final NetworkStatus<List<Operator>> networkStatus = event.getContentIfNotHandled();
        if (networkStatus instanceof NetworkStatus.Success) {
            utilityBBPSFragmet.getOperatorRecyclerView().setVisibility(View.VISIBLE);
            utilityBBPSFragmet.showOperators(networkStatus.getBody());
        }else  if (networkStatus instanceof NetworkStatus.Error) {
            // On error the list visibility is left as it was. Only the sheet, the dismissed
            // progress dialog and the empty state change.
            utilityBBPSFragmet.showErrorDialog("Some Error Occured", "We cant Load Operators at this moment");
            if (utilityBBPSFragmet.progressDialog != null) {
                utilityBBPSFragmet.progressDialog.dismiss();
            }
            utilityBBPSFragmet.getNothingToShowLayout().setVisibility(View.VISIBLE);
        } else {
            // Any other status, such as loading or an already-handled event, hides both the list
            // and the empty state while the progress dialog is shown.
            utilityBBPSFragmet.showProgress(null);
            utilityBBPSFragmet.getOperatorRecyclerView().setVisibility(View.GONE);
            utilityBBPSFragmet.getNothingToShowLayout().setVisibility(View.GONE);
        }
    }

    private static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A null list or a detached activity skips every view update but still dismisses the progress
     * dialog. A non-empty list gets a new vertical layout manager and adapter on each call. The
     * adapter's icon comes from the view model's service type, and the subclass listener is
     * wrapped in a WeakReference.
     */
    public final void showOperators(List<? extends Operator> operatorList) {

        FragmentActivity activity = getActivity();

        if (activity != null && operatorList != null) {

            // An empty list shows the empty state and clears the previous adapter.
            if (operatorList.size() > 0) {
                getNothingToShowLayout().setVisibility(View.GONE);
                getOperatorRecyclerView().setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                getOperatorRecyclerView().setAdapter(new OperatorAdapter(activity, (List<Operator>) operatorList, RechargeTypeEnum.getIconForService(viewModel.getServiceType()), new WeakReference<>(getOperatorListener())));
            } else {
                getOperatorRecyclerView().setAdapter(null);
                getNothingToShowLayout().setVisibility(View.VISIBLE);
            }
        }
        // The dialog is dismissed but the field is kept, so the next showProgress reuses this
        // instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    public final RecyclerView getOperatorRecyclerView() {
        return operatorRecyclerView;
    }

    public final void setOperatorRecyclerView(RecyclerView operatorRecyclerView) {
        this.operatorRecyclerView = operatorRecyclerView;
    }

    public final void setFindFastTag(AppCompatTextView findFastTag) {
        this.findFastTag = findFastTag;
    }

    public final AppCompatTextView getFindFastTag() {
        return findFastTag;
    }

    public final AppCompatTextView getHeader() {
        return header;
    }

    public final void setHeader(AppCompatTextView header) {
        this.header = header;
    }

    public final AppCompatImageView getIcon() {
        return icon;
    }

    public final void setIcon(AppCompatImageView icon) {
        this.icon = icon;
    }

    public final AppCompatTextView getTitle() {
        return title;
    }

    public final void setTitle(AppCompatTextView title) {
        this.title = title;
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final BBPSViewModel getViewModel() {
        return viewModel;
    }

    public final AppCompatImageView getBbpsLogo() {
        return bbpsLogo;
    }

    public final void setBbpsLogo(AppCompatImageView bbpsLogo) {
        this.bbpsLogo = bbpsLogo;
    }

    public final AppCompatEditText getSearchOperator() {
        return searchOperator;
    }

    public final void setSearchOperator(AppCompatEditText searchOperator) {
        this.searchOperator = searchOperator;
    }

    public final void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public final void setSessionInfo(OMSessionInfo sessionInfo) {
        // The session info is not retained; OMSessionInfo.getInstance() is used where needed.
    }

    /**
     * This lets subclasses apply the visibility again when their own state changes. It requires
     * onCreateView to have bound the link view first.
     */
    public final void updateFindFastTagVisibility() {
        if (shouldShowFindFastTag()) {
            getFindFastTag().setVisibility(View.VISIBLE);
        } else {
            getFindFastTag().setVisibility(View.GONE);
        }
    }

}
