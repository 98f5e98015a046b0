/*
 * Shows a bill payment screen in a transparent window, brands it with drawables taken from the
 * calling app's resources, and hosts a BillPaymentFragment built from the "bill" extra. When the
 * fragment asks to load money, the activity opens LoadAndPayActivity for a result. It then either
 * passes result code 104 back to its own caller and closes, or hands the parsed loaded amount or a
 * failure to the fragment. The cancel button logs events and closes the screen, while the back key
 * is ignored.
 */
package com.lorvinor.olamoneyrest.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.support.v7.a.e;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.AppLogger;
import com.lorvinor.olamoneyrest.utils.EventTracker;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, BillPaymentFragment.LoadAndPayListener {

    public static final String TAG = PayActivity.class.getSimpleName();
    /**
     * Held weakly so the activity does not keep the fragment alive, so every use first checks
     * get() for null.
     */
    private WeakReference<BillPaymentFragment> billFragmentRef;
    private ImageView logoView;
    private ImageView brandView;
    private FragmentManager fragmentManager;
    /**
     * Becomes true once load-and-pay has been started; it is only read when reporting a cancel
     * event.
     */
    private boolean loadRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);
        setContentView(R.layout.activity_pay);
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoView = (ImageView) findViewById(R.id.merchant_logo);
        brandView = (ImageView) findViewById(R.id.merchant_brand);
        if (getIntent() != null) {
            String merchantLogo = getIntent().getStringExtra("logo");
            String merchantBrand = getIntent().getStringExtra("brand");
            Resources resources = null;
            // getCallingActivity() is non-null only when this screen was started for a result, so
            // branding from the caller needs that path.
            if (getCallingActivity() != null) {
                try {
                    resources = getPackageManager().getResourcesForApplication(getCallingActivity().getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (resources != null) {
                // getIdentifier returns 0 when a name is not found. For example, a logo that is
                // found and a brand that is missing fail the first two tests and reach the
                // logo-only branch. If both names are given but neither is found, no image is set
                // at all.
                int logoResourceID = 0;
                int brandResourceID = 0;
                if (merchantLogo != null)
                    logoResourceID = resources.getIdentifier(merchantLogo, "drawable", getCallingActivity().getPackageName());
                if (merchantBrand != null)
                    brandResourceID = resources.getIdentifier(merchantBrand, "drawable", getCallingActivity().getPackageName());
                if ((logoResourceID > 0) && (brandResourceID > 0)) {
                    setLogo(resources.getDrawable(logoResourceID));
                    setBrand(resources.getDrawable(brandResourceID));
                } else if ((merchantLogo == null) && (merchantBrand == null)) {
                    setLogo(getResources().getDrawable(R.drawable.logo_ola_money_black));
                } else if (logoResourceID > 0) {
                    setLogo(resources.getDrawable(logoResourceID));
                } else if (brandResourceID > 0) {
                    setBrand(resources.getDrawable(brandResourceID));
                }
            } else {
                // Without the caller's resources the built-in default logo is used, whatever names
                // were passed.
                setLogo(getResources().getDrawable(R.drawable.logo_ola_money_black));
            }
        }
        String billData = getIntent() != null ? getIntent().getStringExtra("bill") : null;
        // billData is null when there is no intent or no "bill" extra, and it is passed on to the
        // fragment as is.
        BillPaymentFragment fragment = BillPaymentFragment.newInstance(billData);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.pay_fragment_container, fragment)
                .commit();
        billFragmentRef = new WeakReference<>(fragment);
        // 104 is the default result, so finishing through the cancel button reports 104 to the
        // caller unless a later setResult replaces it.
        setResult(104);
        Map<String, String> properties = new HashMap<>();
        properties.put("android version", String.valueOf(Build.VERSION.SDK_INT));
        TelephonyManager telMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        properties.put("network type", String.valueOf(telMan.getNetworkType()));
        EventTracker.trackEvent("merchant payment initiated", properties);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    private void setLogo(Drawable drawable) {
        if (logoView != null) {
            logoView.setImageDrawable(drawable);
        }
    }

    private void setBrand(Drawable brand) {
        if (brandView != null) {
            brandView.setImageDrawable(brand);
        }
    }

    @Override
    public void startLoadAndPay(double balance, double amount, String tid) {
        // Forwards the balance, the amount, the id under the key "mid", the branding names and the
        // caller package, so the next screen can repeat the same branding.
        Intent addMoneyIntent = new Intent(getApplicationContext(), LoadAndPayActivity.class);
        addMoneyIntent.putExtra("balance", balance);
        addMoneyIntent.putExtra("amount", amount);
        addMoneyIntent.putExtra("mid", tid);
        if (getIntent() != null) {
            addMoneyIntent.putExtra("brand", getIntent().getStringExtra("brand"));
            addMoneyIntent.putExtra("logo", getIntent().getStringExtra("logo"));
            if (getCallingActivity() != null)
                addMoneyIntent.putExtra("caller", getCallingActivity().getPackageName());
        }
        loadRequired = true;
        // Request code 100 is the only one that onActivityResult handles.
        startActivityForResult(addMoneyIntent, 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void notifyPaymentResult(boolean success, double amount) {
        // A success passes the loaded amount to onMoneyLoaded. A failure builds an OlaResponse
        // with HTTP 500 and code 105.
        if (billFragmentRef.get() != null) {
            if (success) {
                billFragmentRef.get().onMoneyLoaded(true, amount);
            } else {
                billFragmentRef.get().onPaymentFailure(new OlaResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "",
                        105, true));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // 104 from the child screen is passed straight through to this activity's caller, and
            // this screen closes too.
            if (resultCode == 104) {
                setResult(resultCode);
                finish();
            } else if (resultCode == RESULT_OK) {
                String loadMoneyResponse = data.getStringExtra("result");
                double transactionAmount = 0;
                try {
                    // For example, a transactionAmount of "150.00" yields 150.0. A missing field
                    // or bad JSON leaves the amount at 0, and the outcome is still reported as
                    // success.
                    LoadMoneyResponse response = new Gson().fromJson(loadMoneyResponse, LoadMoneyResponse.class);
                    if (response != null && response.transactionAmount != null) {
                        transactionAmount = Double.parseDouble(response.transactionAmount);
                    }
                } catch (JsonSyntaxException | NumberFormatException e) {
                    AppLogger.logError(TAG, "", e);
                }
                notifyPaymentResult(true, transactionAmount);
            } else {
                // Any other result code, such as RESULT_CANCELED, is reported to the fragment as a
                // failure.
                notifyPaymentResult(false, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (billFragmentRef.get() != null) {
                Map<String, String> properties = new HashMap<>();
                // The fragment's amount and balance fields are read directly for the event
                // properties.
                properties.put("amount attribute", String.valueOf(billFragmentRef.get().amount));
                properties.put("balance attribute", String.valueOf(billFragmentRef.get().balance));
                properties.put("load required attribute", String.valueOf(loadRequired));
                // Both event names are sent with the same properties.
                EventTracker.trackEvent("payment canceled", properties);
                EventTracker.trackEvent("payment cancel", properties);
            } else {
                EventTracker.trackEvent("payment canceled");
                EventTracker.trackEvent("payment cancel");
            }
            finish();
        }
    }
}
