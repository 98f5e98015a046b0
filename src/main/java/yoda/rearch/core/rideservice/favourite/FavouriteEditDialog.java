/*
 * A bottom sheet that shows one saved favourite's name and address and lets the user delete it
 * after a yes/no confirmation. FavouriteFragment opens it with the favourite's details in the
 * arguments and registers itself as listener. Tapping yes shows a loader and calls the
 * dialog-scoped FavouriteViewModel with the current user id and the favourite id. The reply comes
 * back through the view model's delete LiveData, which observeViewModel wires to
 * handleDeleteResult. That method shows a positioned toast, tells the listener and closes the
 * sheet, or keeps it open on failure.
 */
package yoda.rearch.core.rideservice.favourite;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.FavouriteDeleteResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;

import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

public class FavouriteEditDialog  extends BottomSheetDialogFragment implements View.OnClickListener {

    AppCompatTextView favNameText;
    AppCompatTextView favAddressText;
    AppCompatTextView editText;
    AppCompatTextView deleteText;
    AppCompatButton closeButton;
    AppCompatButton yesButton;
    AppCompatButton noButton;
    private ConstraintLayout loaderLayout;
    private ConstraintLayout editLayout;
    private ConstraintLayout confirmationLayout;
    private ProgressBar progressBar;
    /**
     * Taken from the "fav_id" argument. It stays 0 when the dialog is shown without arguments.
     */
    int favId;
    FavouriteViewModel viewModel;
    /**
     * Set by the fragment that opens the dialog. It is told only after a confirmed successful
     * delete, and when it is null that success gives no toast and no callback.
     */
    FavouriteSelectListener listener;
    private MainActivityViewModel mainViewModel;

    /**
     * The host activity must be a NewMainActivity, or the cast throws. The factory and `this`
     * scope the FavouriteViewModel to this dialog, so it is a different instance from the
     * activity-scoped one in FavouriteFragment. The observer is tied to the dialog's lifecycle and
     * only receives events it has not yet handled.
     */
    private void observeViewModel() {
        mainViewModel = ((NewMainActivity)getActivity()).getMainViewModel();
        final FavouriteEditDialog selfInstance = this;
        ViewModelProvider viewModelProvider = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T)new FavouriteViewModel(new FavouriteRepository());
            }
        });
        viewModel = viewModelProvider.get(FavouriteViewModel.class);
        viewModel.getDeleteLiveData().observe(this, new EventObserver<>(new EventHandler(){
            @Override
            public void onEventUnhandledContent(Object data) {
                selfInstance.onDeleteResult((Resource) data);
            }
        }));
    }
    private void handleDeleteResult(Resource<FavouriteDeleteResponse, HttpsErrorCodes> deleteResponseHttpsErrorCodesResource){
        // The toast sits above the close button: 1.5 times its measured height plus its bottom
        // padding. For example, a height of 48 px and padding of 8 px give 72 + 8 = 80 px.
        int margin =(int)(closeButton.getMeasuredHeight()*1.5f + closeButton.getPaddingBottom());
        if(ObjectsUtils.isNonNull(deleteResponseHttpsErrorCodesResource)) {
            // Only the "SUCCESS" and "FAILURE" states are handled. Any other state, or a null
            // resource, leaves the loader and dialog as they are.
            switch (deleteResponseHttpsErrorCodesResource.state) {
                case "SUCCESS":
                    // A "SUCCESS" transport state still needs the response body's own status. Only
                    // status "SUCCESS" counts as deleted, and "FAILURE" gets the generic error
                    // toast.
                    if (deleteResponseHttpsErrorCodesResource.getData() != null) {
                        if("SUCCESS".equalsIgnoreCase(deleteResponseHttpsErrorCodesResource.getData().getStatus())) {
                            if(listener != null) {
                                listener.onFavouriteSelected(FavouriteFragment.FavouriteSource.FROM_EDIT);
                                showToast("Favourite Deleted", margin);
                                // Tells the main screen's view model that the map is ready again
                                // once the favourite is gone.
                                mainViewModel.mapReady.setValue(true);
                            }
                        } else if("FAILURE".equalsIgnoreCase(deleteResponseHttpsErrorCodesResource.getData().getStatus())) {
                            showToast(getResources().getString(R.string.generic_failure_desc), margin);
                        }
                    }
                    // This runs for every "SUCCESS" state, whatever the body said, so the sheet
                    // always closes here.
                    loaderLayout.setVisibility(View.GONE);
                    this.setCancelable(true);
                    dismiss();
                    break;
                // On a transport failure the sheet stays open and shows the edit layout again, so
                // the user can retry or close it.
                case "FAILURE":
                    loaderLayout.setVisibility(View.GONE);
                    this.setCancelable(true);
                    showToast(getResources().getString(R.string.generic_failure_desc), margin);
                    break;
            }
        }
    }

    private void bindViews(View view) {
        favNameText = view.findViewById(R.id.txt_fav_name);
        favAddressText = view.findViewById(R.id.txt_fav_address);
        editText = view.findViewById(R.id.fav_edit);
        deleteText = view.findViewById(R.id.fav_delete);
        closeButton = view.findViewById(R.id.btn_close);
        loaderLayout = view.findViewById(R.id.edit_favourite_loader);
        editLayout = view.findViewById(R.id.edit_lay);
        yesButton = view.findViewById(R.id.btn_yes);
        noButton = view.findViewById(R.id.btn_no);
        confirmationLayout = view.findViewById(R.id.confirmation_lay);
        progressBar = view.findViewById(R.id.progressbar);
        // The argument keys must match those written by FavouriteFragment.onFavouriteClicked.
        Bundle bundle = getArguments();
        if(bundle != null) {
            favNameText.setText(bundle.getString("fav_name"));
            favAddressText.setText(bundle.getString("fav_address"));
            favId =  bundle.getInt("fav_id");
        }
        // The loader shows white bouncing dots, sized by the margin_3 dimension, in place of the
        // default spinner.
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(com.razorpay.R.color.white)));
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    private void onDeleteResult(Resource<FavouriteDeleteResponse, HttpsErrorCodes> deleteResponseHttpsErrorCodesResource){
        handleDeleteResult(deleteResponseHttpsErrorCodesResource);
    }

    /**
     * Builds a long toast from the custom_toast layout, stretched across the bottom of the screen
     * and raised by `margin` pixels. It uses the application context, so the activity must still
     * be attached for requireActivity to succeed.
     */
    private Toast showToast(String errorMsg, int margin)
    {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.custom_toast,null,false);
        TextView txtMsg = view.findViewById(R.id.toastText);
        txtMsg.setText(errorMsg);
        txtMsg.setGravity(Gravity.CENTER);
        Toast toast = new Toast(requireActivity().getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, margin);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        return toast;
    }

    public void setListener(FavouriteSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The sheet switches between the edit layout and the confirmation layout. Any id not
        // listed here is ignored.
        switch (v.getId()) {
            case R.id.fav_delete:
                editLayout.setVisibility(View.GONE);
                confirmationLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_yes:
                confirmationLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                // The loader covers the edit layout until handleDeleteResult hides it.
                loaderLayout.setVisibility(View.VISIBLE);
                //delete api for favourites
                viewModel.selectFavourite(DataManager.getInstance(getActivity()).getCurrentRide().getUserId(), favId);
                break;

            case R.id.btn_no:
                confirmationLayout.setVisibility(View.GONE);
                loaderLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_close:
                loaderLayout.setVisibility(View.GONE);
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment style must be chosen before the
        // dialog is created.
        setStyle(STYLE_NORMAL,R.style.bottomSheetDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_edit_favourite, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is registered before the views are bound. Results reach it only once the
        // dialog is started, after onViewCreated, so the closeButton and layouts it uses are bound
        // by then.
        observeViewModel();
        bindViews(view);
    }
}
