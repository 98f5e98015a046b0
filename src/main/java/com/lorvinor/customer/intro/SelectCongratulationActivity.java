/*
 * Shows a congratulation screen whose header, sub-header, bottom text and button label all come
 * from string extras on the launching intent, and logs a "Select Congratulations Shown" event. The
 * button, the toolbar navigation and the back key all take the same exit: ProfileLoader.load runs,
 * SelectRidePlansActivity starts and this activity finishes. The user profile comes from the
 * application's AppComponent in onCreate and supplies the analytics attributes.
 */
package com.lorvinor.customer.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.select.ui.SelectRidePlansActivity;
import yoda.analytics.Analytics;
import java.util.HashMap;

public class SelectCongratulationActivity extends FragmentActivity {

    /**
     * Set in onCreate from the app component and read only when building the analytics attributes.
     */
    UserProfile userSession;

    private TextView headerText;
    private TextView subHeaderText;
    private TextView bottomText;
    private Button gotItButton;
    private AppComponent appComponent;
    private ProfileLoader navigator;

    /**
     * Finishing here removes this screen from the back stack, so returning from ride plans does
     * not land on it again.
     */
    private void goToRidePlans() {
        navigator.load();
        startActivity(new Intent(this, SelectRidePlansActivity.class));
        finish();
    }

    private void trackCongratulationsShown(String packageName) {
        HashMap<String, String> attrs = new HashMap<>();
        SelectData data = userSession.getSelectData();

        // Without select data, only the package attribute is sent. Otherwise the flags are written
        // as strings; for example, a subscribed, unexpired member gives is_subscribed="true" and
        // is_expired="false", plus membership_type.
        if(data != null) {
            attrs.put("is_subscribed", data.isSubscribed ? "true" : "false");
            attrs.put("is_expired", data.isExpired ? "true" : "false");
            attrs.put("membership_type", data.mMembershipType);
        }
        // Holds null when the launching intent has no sub_header extra.
        attrs.put("package", packageName);
        Analytics.trackEvent("Select Congratulations Shown", attrs);
    }

    @Override
    public void onBackPressed() {
        // Back does not just close the screen and skips the default handling; it goes to ride
        // plans, as the button does.
        goToRidePlans();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        userSession = appComponent.getCustomerProfile();
        navigator = new ProfileLoader(this);

        setContentView(R.layout.activity_select_congratulation);
        headerText = (TextView) findViewById(R.id.header);
        subHeaderText = (TextView) findViewById(R.id.sub_header);
        bottomText = (TextView) findViewById(R.id.bottom_text);
        gotItButton = (Button) findViewById(R.id.got_it);

        Intent intent = getIntent();
        // With no intent, the texts keep their layout defaults and no analytics event is sent.
        if(intent != null) {
            headerText.setText(intent.getStringExtra("header"));
            subHeaderText.setText(intent.getStringExtra("sub_header"));
            bottomText.setText(intent.getStringExtra("bottom_text"));
            gotItButton.setText(intent.getStringExtra("cta_text"));
            // The sub-header text is also used as the package name in analytics.
            trackCongratulationsShown(intent.getStringExtra("sub_header"));
        }
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRidePlans();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRidePlans();
            }
        });
    }
}
