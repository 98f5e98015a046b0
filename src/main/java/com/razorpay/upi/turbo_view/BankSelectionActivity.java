/*
 * Shows a searchable list of banks and a grid of popular banks, and stores the bank the user taps
 * before moving on. onCreate either asks BankListViewModel to fetch banks, for the
 * "link_vpa_and_set_upi_pin" action, or takes the list from the intent's "banks" extra. The
 * bankItem listener is shared by the view model and both adapters, so load results, errors and
 * taps all arrive there. A tap saves the bank as JSON in SecurePrefs and in bankObj. It then
 * either opens AccountFetchingAndSelectionDialogView at once or first asks for permissions and
 * continues in onRequestPermissionsResult.
 */
package com.razorpay.upi.turbo_view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.razorpay.upi.AnalyticEvent;
import com.razorpay.upi.AnalyticEventFlow;
import com.razorpay.upi.AnalyticsEventAction;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.turbo_view.adapter.BankFilter;
import com.razorpay.upi.turbo_view.adapter.BankListAdapter;
import com.razorpay.upi.turbo_view.adapter.PopularBanksAdapter;
import com.razorpay.upi.turbo_view.databinding.BankSelectionBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.model.ModelVpa;
import com.razorpay.upi.turbo_view.model.UPIPayload;
import com.razorpay.upi.turbo_view.viewmodel.BankListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankSelectionActivity extends ToolbarActivity {

  private BankListViewModel viewModel;
  private BankSelectionBinding binding;
  private PopularBanksAdapter adapterPopularBanks;
  private ArrayList<ModelBank> banks;
  private ArrayList<ModelBank> popularBanks = new ArrayList<>();
  private AnalyticEventFlow eventFlow;
  /**
   * One map is reused for every analytics event and keys are only overwritten, never removed, so a
   * "search_term" or "click_section" set earlier is still sent with later events.
   */
  private final HashMap<String, Object> properties = new HashMap<>();
  private String action;

  private ModelVpa vpa;
  static UPIPayload payload;
  /**
   * Static, so the last tapped bank stays reachable from other classes in the package after this
   * activity is gone.
   */
  static ModelBank bankObj;
  private BankListAdapter bankListAdapter;

  // handles bank selection and bank list loading events
  private BankListListener bankItem = new BankListListener() {
    @Override
    public void onBankSelected(ModelBank bank, Boolean isPopular) {
      // Both branches set the same keys and differ only in the "click_section" value.
      if (isPopular) {
        properties.put(
            "click_section", "popular_banks");
        properties.put(
            "click_specific",
            bank.getDisplayName());
      } else {
        properties.put(
            "click_section", "other_banks");
        properties.put(
            "click_specific",
            bank.getDisplayName());
      }
      eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties);

      bankObj = bank;
      String bankJson = new Gson().toJson(bank);
      SecurePrefs.putSecure(BankSelectionActivity.this, UtilConstants.SELECTED_BANK, bankJson);
      // For the link action, permissions are not requested here and the flow goes straight to
      // account fetching; every other action asks for permissions first.
      if (action != null && action.equalsIgnoreCase("link_vpa_and_set_upi_pin")) {
        startNextDialog();
      } else {
        getPermissionAndProgress();
      }
    }

    @Override
    public void onBanksLoaded(List<ModelBank> banks) {
      viewModel.isLoading.set(false);
      // The list is refilled in place rather than reassigned, so the field keeps the same object
      // that setupBankListAdapter handed to BankListAdapter.
      BankSelectionActivity.this.banks.clear();
      BankSelectionActivity.this.banks.addAll(banks);
      // Popular banks are replaced only by a non-empty list from the view model; otherwise the
      // earlier list, empty at first, is kept and the grid is rebuilt from it.
      if (viewModel.popularBanks != null && !viewModel.popularBanks.isEmpty()) {
        popularBanks = viewModel.popularBanks;
      }
      setUpPopularBanksAdapter(popularBanks);
      // This fires the data observer registered in setupBankListAdapter, which updates the "no
      // result" text.
      bankListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadStart() {
      binding.rvBanks.getRecycledViewPool().clear();
    }

    @Override
    public void onError(com.razorpay.upi.Error error) {
      // forget the selected bank
      SecurePrefs.getEditor(BankSelectionActivity.this)
          .remove(UtilConstants.SELECTED_BANK)
          .commit();

      // A missing connection only shows a snackbar. Any other error opens BankErrorDialogView in
      // BottomSheetTransparentActivity, passing the description as "error_message". The activity
      // finishes either way.
      if (error.getErrorCode().equals("NO_INTERNET_CONNECTION")) {
        UtilApp.showCustomSnackBarWithoutButton(binding.getRoot(), error.getErrorDescription());
      } else {
        Intent intent = new Intent(BankSelectionActivity.this, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", "BankErrorDialogView");
        intent.putExtra("error_message", error.getErrorDescription());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
      finish();
    }
  };

  /**
   * Runs from the adapter's data observer, so it follows every full data change, including loads
   * and search filtering.
   */
  private void checkEmptyAndShowItems() {
    if (bankListAdapter.getItemCount() > 0) {
      binding.tvNoResultFound.setVisibility(View.GONE);
    } else {
      binding.tvNoResultFound.setVisibility(View.VISIBLE);
    }
  }

  private BankListViewModel findOrCreateViewModel() {
    // A new view model is built on every call; none is looked up or reused.
    return new BankListViewModel(DependencyProvider.getDependencies(), this);
  }

  private void getPermissionAndProgress() {
    RazorpayUpi.getInstance().askPermission(new PermissionCallback(), this);
  }

  /**
   * Columns depend on the count. 1 to 3 banks use one column each. 4 banks use 4 columns. 5 to 8
   * banks use half rounded up, so 5 gives 3 and 7 gives 4. 9 banks give 3 columns, and 10 or more
   * give 4. An empty list keeps one column.
   */
  private void setUpPopularBanksAdapter(ArrayList<ModelBank> popularBanks) {
    this.popularBanks = popularBanks;
    int numberOfColumns = 1;
    if (!popularBanks.isEmpty()) {
      numberOfColumns = this.popularBanks.size();
      if (numberOfColumns > 4 && numberOfColumns < 9) {
        int remainder = (numberOfColumns) % 2;
        numberOfColumns /= 2;
        if (remainder != 0) {
          numberOfColumns++;
        }
      } else if (numberOfColumns >= 4) {
        numberOfColumns = numberOfColumns == 9 ? 3 : 4;
      }
      // The grid is made visible only when there are popular banks; this method never hides it.
      binding.rvPopularBanks.setVisibility(View.VISIBLE);
    }

    RecyclerView recyclerView = binding.rvPopularBanks;
    recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
    recyclerView.setNestedScrollingEnabled(false);
    // Taps on popular banks go to the same bankItem listener as the main list.
    adapterPopularBanks = new PopularBanksAdapter(this.popularBanks, false, bankItem);
    recyclerView.setAdapter(adapterPopularBanks);
  }

  private void setUpToolBar(String title) {
    Toolbar toolbar = findViewById(R.id.toolbar);
    ImageView buttonSearchBack = toolbar.findViewById(R.id.back);
    AppCompatTextView heading = toolbar.findViewById(R.id.heading);
    heading.setText(title);

    buttonSearchBack.setOnClickListener(v -> onBackPressed());
  }

  private void setupBankListAdapter() {
    RecyclerView recyclerView = binding.rvBanks;
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.rzp_turbo_recycler_view_divider);
    // The tint is applied only when the divider drawable resolved.
    if (dividerDrawable != null) {
      dividerDrawable.setTint(ContextCompat.getColor(this, R.color.rzp_turbo_divider_color_almost_white));
    }
    recyclerView.addItemDecoration(new DividerDecoration(dividerDrawable));
    recyclerView.setNestedScrollingEnabled(true);
    bankListAdapter = new BankListAdapter(banks, bankItem);
    bankListAdapter.registerAdapterDataObserver(
        new RecyclerView.AdapterDataObserver() {
          @Override
          public void onChanged() {
            super.onChanged();
            checkEmptyAndShowItems();
          }
        });
    recyclerView.setAdapter(bankListAdapter);
  }

  /**
   * The current action is passed on, and FLAG_ACTIVITY_FORWARD_RESULT hands any pending result
   * request to the next activity before this one finishes.
   */
  private void startNextDialog() {
    Intent nextIntent = new Intent(this, BottomSheetTransparentActivity.class);
    nextIntent.putExtra(
        "custom_view_class_name", "AccountFetchingAndSelectionDialogView");
    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    nextIntent.putExtra("action", action);
    nextIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    startActivity(nextIntent);
    finish();
  }

  @Override
  public void onBackPressed() {
    properties.put(
        "click_text", "back");
    eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties);
    // While the search view is expanded, back clears and collapses the search instead of leaving
    // the screen. Exceptions from the normal back handling are logged and swallowed.
    if (this.binding.actionBar.searchView.isIconified()) {
      try {
        super.onBackPressed();
      } catch (Exception e) {
        Log.e("BankSelectionActivity", "onBackPressed: selectedBank to null", e);
      }
    } else {
      this.binding.actionBar.searchView.setQuery("", false);
      this.binding.actionBar.searchView.clearFocus();
      this.binding.actionBar.searchView.setIconified(true);
      this.binding.actionBar.searchView.onActionViewCollapsed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.rzp_turbo_activity_bank);
    viewModel = findOrCreateViewModel();
    // The listener must be set before fetchBanks, because results and errors are delivered to
    // bankItem.
    viewModel.listener = bankItem;
    binding.setViewModel(viewModel);

    setUpToolBar(getString(R.string.rzp_turbo_choose_your_bank));
    // banks is created before the fetch so the adapter has a list to show. In the other branch it
    // is replaced by the list from the intent extra.
    banks = new ArrayList<>();
    action = getIntent().getStringExtra("action");

    eventFlow = new AnalyticEventFlow(AnalyticEvent.ONBOARDING_SELECT_BANK_SCREEN, null);
    eventFlow.logEvent(AnalyticsEventAction.VIEWED, new HashMap<>());

    if (action != null && action.equalsIgnoreCase("link_vpa_and_set_upi_pin")) {
      viewModel.fetchBanks(false);
    } else {
      banks = (ArrayList<ModelBank>) getIntent().getSerializableExtra("banks");
    }
    // The adapter is built only after banks is settled, so it gets either the empty list that
    // onBanksLoaded fills later or the list passed in.
    setupBankListAdapter();

    binding.llContainer.setOnClickListener(
        v -> {
          binding.actionBar.titleText.setVisibility(View.GONE);
          binding.actionBar.searchView.setVisibility(View.VISIBLE);
          binding.actionBar.searchView.setIconified(false);
          binding.actionBar.searchView.setQuery("", false);
          properties.put(
              "click_section", "search");
        });

    binding.actionBar.searchView.setOnCloseListener(
        () -> {
          binding.actionBar.titleText.setVisibility(View.VISIBLE);
          binding.actionBar.searchView.setVisibility(View.GONE);
          // Returning false lets the SearchView do its own default close handling.
          return false;
        });

    binding.actionBar.searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {

          @Override
          public boolean onQueryTextSubmit(String query) {
            properties.put(
                "search_term", query);
            new BankFilter(bankListAdapter).filter(query);
            // A submitted query always hides the popular grid, even an empty query.
            binding.rvPopularBanks.setVisibility(View.GONE);
            return false;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            properties.put(
                "search_term", newText);
            // The list is refiltered on every change. The popular grid comes back only for an
            // empty query when popular banks exist, and each change logs a CLICKED event with the
            // current map.
            new BankFilter(bankListAdapter).filter(newText);

            if (newText.isEmpty() && popularBanks != null && !popularBanks.isEmpty()) {
              binding.rvPopularBanks.setVisibility(View.VISIBLE);
            } else {
              binding.rvPopularBanks.setVisibility(View.GONE);
            }
            eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties);
            return false;
          }
        });

    binding.actionBar.searchView.setOnFocusChangeListener(
        (v, hasFocus) ->
            binding.actionBar.searchIcon.setImageResource(
                hasFocus
                    ? R.drawable.rzp_turbo_ic_search_active
                    : R.drawable.rzp_turbo_ic_search_inactive));

    binding.actionBar.searchView.setOnSearchClickListener(
        v -> binding.actionBar.titleText.setVisibility(View.GONE));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the references that the view model and adapter hold to this activity and its
    // listener, and resets TurboSingleton.instance; any failure is only logged.
    try {
      viewModel.listener = null;
      viewModel.activity = null;
      TurboSingleton.instance = null;
      bankListAdapter.listener = null;
    } catch (Exception e) {
      Log.e("BankSelectionActivity", "onDestroy:", e);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permissions are checked again through RazorpayUpi after the system prompt. Success continues
    // to account fetching; failure shows the description and passes the error to
    // UtilApp.handleAction.
    RazorpayUpi.getInstance().checkPermission(this, new Callback<Empty>() {
      @Override
      public void onFailure(@NonNull com.razorpay.upi.Error error) {
        UtilApp.showSnackBarMessage(binding.getRoot(), error.getErrorDescription(), -1);
        UtilApp.handleAction(BankSelectionActivity.this, error);
      }

      @Override
      public void onSuccess(@NonNull Empty response) {
        startNextDialog();
      }
    });
  }
}
