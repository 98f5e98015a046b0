/*
 * Builds the about screen: terms-of-service and privacy-policy links, a version line and a toolbar
 * back button whose behaviour depends on the hosting activity. Each link URL comes from the app
 * config first and, when that is empty, from a string resource chosen by country code, with GB
 * getting its own link. The URL and a display name are formatted into an HTML template and made
 * clickable through LinkMovementMethod. The insets given to newInstance are applied as top padding
 * once the view exists.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;

import com.squareup.phrase.Phrase;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.CountryCodes;
import yoda.utils.LocaleUtils;
import yoda.utils.StringUtils;

public class AboutUsFragment extends Fragment {

        /**
         * Zero insets unless newInstance replaces them; only the top value is used.
         */
        private ScreenInsets padding;


  public AboutUsFragment(){

    this.padding = new ScreenInsets(0,0,0,0);
  }

    /**
     * The country code is compared case-insensitively with the GB constant's name, so "gb" and
     * "GB" both pick the UK link; any other code, including null, gets the default URL.
     */
    private String getPrivacyPolicyLink() {
        String countryCode = LocaleUtils.getCountryCode();
        if (CountryCodes.GB.name().equalsIgnoreCase(countryCode)) {
            return getString(R.string.privacy_policy_uk_link);
        }
        return getString(R.string.privacy_policy_url);
    }

    private String getTermsLink() {
        String countryCode = LocaleUtils.getCountryCode();
        if (CountryCodes.GB.name().equalsIgnoreCase(countryCode)) {
            return getString(R.string.t_and_c_uk_link);
        }
        return getString(R.string.ola_t_and_c_link_text);
    }

  /**
   * The fragment keeps a no-argument constructor, so the insets are set on the field after
   * construction instead of through it.
   */
  public static AboutUsFragment newInstance(ScreenInsets padding){

      AboutUsFragment aboutus = new AboutUsFragment();
      aboutus.padding = padding;

      return aboutus;
  }


  private void applyPadding(ScreenInsets insets){

      // Left, right and bottom padding are forced to zero; getView() is only non-null after
      // onCreateView has returned its view.
      getView().setPadding(0,insets.top,0,0);
      getView().requestLayout();
  }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_about_us, container, false);

            String tncLink = AppComponent.getInstance(getContext()).getAppConfig().getTermsOfServiceUrl();
            // A config URL that is null or empty falls back to the locale-based link.
            if (!StringUtils.isNotEmpty(tncLink)) {
                tncLink = getTermsLink();
            }
            // The link goes in as the template's first argument and the display name as the
            // second; Html.fromHtml turns the result into a clickable span.
            String tncText = String.format(getActivity().getString(R.string.template_url_display_name), tncLink, getString(R.string.terms_of_service));
            TextView tnc = (TextView) view.findViewById(R.id.tnc);
            tnc.setText(Html.fromHtml(tncText));
            tnc.setLinkTextColor(getResources().getColor(R.color.ola_text_light_black));
            tnc.setMovementMethod(LinkMovementMethod.getInstance());

            String privacyPolicyLink = AppComponent.getInstance(getContext()).getAppConfig().getPrivacyPolicyUrl();
            if (!StringUtils.isNotEmpty(privacyPolicyLink)) {
                privacyPolicyLink = getPrivacyPolicyLink();
            }
            String privacyPolicyText = String.format(getActivity().getString(R.string.template_url_display_name), privacyPolicyLink, getString(R.string.privacy_policy));
            TextView privacyPolicy = (TextView) view.findViewById(R.id.tvPrivacyPolicy);
            privacyPolicy.setText(Html.fromHtml(privacyPolicyText));
            privacyPolicy.setLinkTextColor(getResources().getColor(R.color.ola_text_light_black));
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

            TextView version = (TextView) view.findViewById(R.id.version_header);
            Phrase formatter = Phrase.from(getString(R.string.version_with_number));
            // The key must match a placeholder in the version_with_number resource for Phrase to
            // fill it.
            formatter.put("version_number", "5.6.6");
            version.setText(formatter.format().toString());
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            final Activity activity = getActivity();
            // NewMainActivity hosts use the system back action, MainActivity hosts use their own
            // back handling, and any other host does nothing.
            toolbar.setNavigationOnClickListener(v -> {
                if(activity instanceof NewMainActivity)
                    activity.onBackPressed();
                else if(activity instanceof MainActivity){
                    ((MainActivity) activity).handleBackNavigation();}
            });
            // The icon is chosen with the same host check; other hosts keep the layout's default
            // icon.
            if(activity instanceof NewMainActivity)
                toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
            else if(activity instanceof MainActivity)
                toolbar.setNavigationIcon(getResources().getDrawable(2131232308));
            return view;
        }

        @Override
       public void onViewCreated(View view, Bundle savedInstanceState) {

         super.onViewCreated(view, savedInstanceState);
         // Called here rather than in onCreateView because applyPadding reads the fragment's view
         // through getView().
         applyPadding(padding);
       }







    }
