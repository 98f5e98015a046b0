/*
 * Shows an intro screen for pedal rides with a title, a subtitle, two body texts and a
 * call-to-action label. It takes these from the server configuration when the intro config is
 * present and uses bundled strings for any missing field. The close button finishes the activity,
 * and the call-to-action hands a fixed in-app URI to DeepLinkLauncher.
 */
package yoda.pedal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.utils.DeepLinkLauncher;

import yoda.pedal.model.PedalIntroConfig;
import yoda.utils.StringUtils;

public class PedalIntroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in bindViews, which must run before either text path sets them.
     */
    private AppCompatTextView titleText, subTitleText, subText1, subText2, ctaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedal_intro);
        bindViews();
        CustomerSession config = ((OlaApp) getApplication()).getAppComponent().getAppConfig();
        ConfigurationResponse configResponse = config.getConfigurationResponse();
        // Texts from the server config win; the bundled strings are the fallback
        if (configResponse != null && configResponse.pedalConfig != null
                && configResponse.pedalConfig.introConfig != null) {
            applyConfig(configResponse.pedalConfig.introConfig);
        } else {
            setDefaultTexts();
        }
    }

    private void bindViews() {
        ImageView closeBtn = (ImageView) findViewById(R.id.intro_close);
        ctaButton = (AppCompatTextView) findViewById(R.id.find_pedal_btn);
        titleText = (AppCompatTextView) findViewById(R.id.title);
        subTitleText = (AppCompatTextView) findViewById(R.id.sub_title);
        subText1 = (AppCompatTextView) findViewById(R.id.sub_text_1);
        subText2 = (AppCompatTextView) findViewById(R.id.sub_text_2);
        closeBtn.setOnClickListener(this);
        ctaButton.setOnClickListener(this);
    }

    /**
     * The activity is not finished here, so it stays in the back stack beneath whatever the link
     * opens.
     */
    private void openLaunchDeepLink() {
        DeepLinkLauncher.launch(this,
                Uri.parse("rideapp://app/launch?landing_page=bk&category=pedal&bk_act=rn"));
    }

    private void setDefaultTexts() {
        titleText.setText(getString(R.string.pedal_intro_title));
        subTitleText.setText(getString(R.string.pedal_intro_sub_title));
        subText1.setText(getString(R.string.pedal_intro_sub_text_1));
        subText2.setText(getString(R.string.pedal_intro_sub_text_2));
        ctaButton.setText(getString(R.string.pedal_intro_cta_text));
    }

    /**
     * Each field falls back on its own; for example, a config with only a title keeps the bundled
     * strings for the other four texts.
     */
    private void applyConfig(PedalIntroConfig cfg) {
        titleText.setText(StringUtils.isNotEmpty(cfg.title) ? cfg.title : getString(R.string.pedal_intro_title));
        subTitleText.setText(StringUtils.isNotEmpty(cfg.subTitle) ? cfg.subTitle : getString(R.string.pedal_intro_sub_title));
        subText1.setText(StringUtils.isNotEmpty(cfg.subText1) ? cfg.subText1 : getString(R.string.pedal_intro_sub_text_1));
        subText2.setText(StringUtils.isNotEmpty(cfg.subText2) ? cfg.subText2 : getString(R.string.pedal_intro_sub_text_2));
        ctaButton.setText(StringUtils.isNotEmpty(cfg.ctaText) ? cfg.ctaText : getString(R.string.pedal_intro_cta_text));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.intro_close:
                finish();
                break;
            case R.id.find_pedal_btn:
                openLaunchDeepLink();
                break;
        }
    }
}
