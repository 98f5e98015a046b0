/*
 * Shows a one-screen introduction to a share-express zone. onCreate fills the heading from the
 * remote configuration and the subheading and message from intent extras, then logs a "zone_intro"
 * event. onResume starts the logo and button animations each time the screen comes back to the
 * foreground. Tapping the button logs "zone_intro_got_it" and closes the screen.
 */
package com.lorvinor.customer.share.ui.activities;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ShareExpressConfig;

import java.util.HashMap;

public class ShareExpressIntroductionActivity extends FragmentActivity implements View.OnClickListener {

    private View gotItButton;
    private View zonalIntroLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_express_introduction);

        String hotspotName = getIntent().getStringExtra("ZONE_NAME_KEY");
        String expressName = getIntent().getStringExtra("EXPRESS_NAME_KEY");
        String expressDescription = getIntent().getStringExtra("EXPRESS_DESC_KEY");

        gotItButton = findViewById(R.id.gotit_button);
        zonalIntroLogo = findViewById(R.id.zonal_intro_logo);
        TextView message = (TextView) findViewById(R.id.message_text);

        gotItButton.setOnClickListener(this);

        message.setText(getResources().getString(R.string.share_express_welcome_msg, hotspotName));

        ((TextView) findViewById(R.id.headingText)).setText(getExpressDisplayText());
        ((TextView) findViewById(R.id.subHeadingText)).setText(expressName);
        ((TextView) findViewById(R.id.message_text)).setText(expressDescription);

        HashMap<String, String> map = new HashMap<>();
        map.put("City", AppComponent.getInstance(this).getUserInfo().getCity());
        map.put("type", "express");
        Analytics.trackEvent("zone_intro", map);
    }

    /**
     * Starting the animations here rather than in onCreate replays them every time the activity
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Animation slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zonal_image_slidup);
        zonalIntroLogo.startAnimation(slideUpAnim);
        Animation fadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zonal_gotit_anim);
        gotItButton.startAnimation(fadeAnim);
    }

    /**
     * Only the got-it button is registered with this listener, so no view id check is needed.
     */
    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<>();
        map.put("City", AppComponent.getInstance(this).getUserInfo().getCity());
        map.put("type", "express");
        Analytics.trackEvent("zone_intro_got_it", map);
        finish();
    }

    /**
     * Looks up the "share_express" entry in the configuration map. It returns "HOTSPOT" when the
     * configuration, the map or the entry is missing. A present entry's display text is returned
     * as is, even when that text is null.
     */
    private String getExpressDisplayText(){
        ConfigurationResponse response = AppComponent.getInstance(this).getConfigProvider().getConfigurationResponse();
        if(response != null){
            HashMap<String, ShareExpressConfig.ExpressConfig> map = response.getShareExpressConfig();
            if(map != null && map.get("share_express") != null){
                return map.get("share_express").getDisplayText();
            }
        }

        return "HOTSPOT";
    }
}
