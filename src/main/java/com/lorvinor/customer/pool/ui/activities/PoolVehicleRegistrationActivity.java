/*
 * Collects a car's registration number, make and model for pool and sends them, with the
 * coordinates passed in, to the pool repository. onCreate requires intent extras with a serialized
 * VehiclesResponse under "VEHICLES" plus latitude and longitude. The makes fill the first spinner,
 * and choosing a make refills the model spinner from a make-to-models map. Confirm validates the
 * form and shows the loader. registerCallback then handles the answer: on success it records
 * "is_vehicle_registered" in default shared preferences and closes, optionally after a message
 * dialog.
 */
package com.lorvinor.customer.pool.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.VehicleModel;
import com.lorvinor.customer.pool.model.VehicleRegistrationResponse;
import com.lorvinor.customer.pool.model.VehiclesResponse;
import com.lorvinor.customer.share.ui.ShareLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PoolVehicleRegistrationActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = PoolVehicleRegistrationActivity.class.getSimpleName();
    private TextView termsText;
    private Spinner carMakeSpinner, carModelSpinner;
    private ArrayAdapter<String> makeAdapter, modelAdapter;
    private String registrationNumber, selectedMake, selectedModel;
    /**
     * Insertion order follows the server list and sets the make spinner's order; the field stays
     * null when the response has no vehicle models.
     */
    private LinkedHashMap<String, List<String>> makeModelMap;
    private double latitude, longitude;
    private PoolRepository poolService;
    private ShareLoader loader;
    /**
     * Kept so that showDialog reuses a dialog that is already on screen instead of stacking a
     * second one.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pool_vehicle_registration);

        poolService = ((OlaApp)getApplicationContext()).getDataManager().getPoolRepository();
        loader = new ShareLoader(this);
        termsText = (TextView) findViewById(R.id.text_user_agreement);

        termsText.setText(Html.fromHtml(getString(R.string.t_and_c_pool)));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        carMakeSpinner = (Spinner) findViewById(R.id.car_make_spinner);
        carModelSpinner = (Spinner) findViewById(R.id.car_model_spinner);

        Bundle extras = getIntent().getExtras();
        // The extras must be non-null and must contain "VEHICLES"; a missing coordinate reads as
        // 0.0.
        VehiclesResponse vehiclesResponse = (VehiclesResponse) extras.getSerializable("VEHICLES");
        populateMakes(vehiclesResponse);

        latitude = extras.getDouble("ARG_LATITUDE");
        longitude = extras.getDouble("ARG_LONGITUDE");

        carMakeSpinner.setOnItemSelectedListener(this);
        carModelSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.image_view_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    private void populateMakes(VehiclesResponse vehiclesResponse) {

        List<VehicleModel> vehicleModels = vehiclesResponse.getVehicleModels();

        if (vehicleModels != null) {
            makeModelMap = new LinkedHashMap<>();
            for (VehicleModel vehModel : vehicleModels) {
                // For a duplicated make, the later model list replaces the earlier one, but the
                // make keeps its first position in the map.
                makeModelMap.put(vehModel.getCarMake(), vehModel.getCarModels());
            }

            makeAdapter = new ArrayAdapter<>(this, R.layout.pool_spinner_item, new ArrayList<>(makeModelMap.keySet()));
            makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carMakeSpinner.setAdapter(makeAdapter);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.image_view_close:
                Analytics.trackEvent("Carpool Car Detail closed",null);
                onBackPressed();
                break;

            case R.id.btn_cancel:
                Analytics.trackEvent("Carpool Car Detail Cancel",null);
                onBackPressed();
                break;

            case R.id.btn_confirm:
                // An invalid form does nothing here: no request is sent and no message is shown.
                if (isFormValid()){
                    Analytics.trackEvent("Carpool Car Detail Confirm",null);
                    loader.show();
                    // registrationNumber was filled by isFormValid just before, so validation must
                    // run first.
                    poolService.registerVehicle(new WeakReference<ResultCallback>(registerCallback), registrationNumber, selectedMake, selectedModel, latitude, longitude, TAG);
                }
                break;
        }

    }

    private boolean isFormValid() {
        EditText regNumber = (EditText) findViewById(R.id.registration_number);
        // As a side effect, the trimmed number is stored for the registration request.
        registrationNumber = regNumber.getText().toString().trim();

        if (selectedMake == null || selectedModel == null || !StringUtils.isValidVehicleNumber(registrationNumber))
            return false;

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.car_make_spinner:
                // The model adapter is created on the first make with models and then reused:
                // cleared and refilled for each later make.
                selectedMake = makeAdapter.getItem(position);
                if (makeModelMap.get(selectedMake) != null) {
                    if (modelAdapter == null) {
                        modelAdapter = new ArrayAdapter<>(this, R.layout.pool_spinner_item, new ArrayList<>(makeModelMap.get(selectedMake)));
                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    } else {
                        modelAdapter.clear();
                        modelAdapter.addAll(makeModelMap.get(selectedMake));
                    }
                    carModelSpinner.setAdapter(modelAdapter);
                }else{
                    // A make with no model list clears selectedModel, so confirm fails until a
                    // model is picked again; the model spinner keeps its previous adapter.
                    selectedModel = null;
                }
                break;
            case R.id.car_model_spinner:
                // Reads from the shared adapter, which always holds the current make's models.
                selectedModel = modelAdapter.getItem(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private ResultCallback registerCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object serverResponse) {
            if (!isFinishing()) {
                loader.dismiss();

                VehicleRegistrationResponse registrationResponse = (VehicleRegistrationResponse) serverResponse;
                OLog.debug("Pool : vehilce registration response" + new Gson().toJsonTree(serverResponse).toString());

                // A response whose status is not SUCCESS only logs; the loader is already
                // dismissed and the screen stays open with no dialog.
                if (registrationResponse != null) {
                    if ("SUCCESS".equalsIgnoreCase(registrationResponse.getStatus())) {
                        OLog.debug("Pool : vehicle Registered");
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_vehicle_registered", true).apply();
                        // The success dialog appears only when both its header and body are
                        // non-empty; its OK closes the activity. Otherwise the activity finishes
                        // at once.
                        if (registrationResponse.getMessage() != null && !TextUtils.isEmpty(registrationResponse.getMessage().getHeader()) && !TextUtils.isEmpty(registrationResponse.getMessage().getBody())) {
                            showDialog(registrationResponse.getMessage().getHeader(), registrationResponse.getMessage().getBody(), true);
                        } else {
                            finish();
                        }
                        overridePendingTransition(R.anim.hold, R.anim.slidedown);
                    } else {
                        OLog.debug("Pool : Vehicle Not Registered");
                    }
                } else {
                    // A null response shows the generic failure dialog, which leaves the form open
                    // for another try.
                    showDialog(getString(R.string.failure_header_uh_oh), getString(R.string.generic_failure_desc),false);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isFinishing()) {
                loader.dismiss();
                OLog.debug("Pool : booking failed");
                showDialog(getString(R.string.failure_header_uh_oh), getString(R.string.generic_failure_desc), false);
            }
        }
    };

    /**
     * Not cancelable; when shouldFinish is true, OK also closes the activity.
     */
    public void showDialog(String header, String message, final boolean shouldFinish) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);

        TextView txtHeader = (TextView)layout.findViewById(R.id.item_header);
        TextView txtMessage = (TextView)layout.findViewById(R.id.item_message);
        txtHeader.setText(header);
        txtMessage.setText(message);

        // A dialog that is not on screen is rebuilt so it shows the new layout
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(this).setView(layout).create();
        }

        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shouldFinish) {
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-down exit transition to every back navigation, including the close and
        // cancel buttons.
        overridePendingTransition(R.anim.hold, R.anim.slidedown);
    }
}
