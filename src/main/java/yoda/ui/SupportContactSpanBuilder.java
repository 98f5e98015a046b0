/*
 * Builds the contact-support text for a country and makes the support email inside it clickable,
 * and the phone number too when one is present. buildClickableText loads the configuration, and
 * buildSupportText looks up the country by dialing code and stores its email and number in fields.
 * The span code then reads those fields to locate each in the text and to build the mail and dial
 * intents.
 */
package yoda.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountriesConfig;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.permission.PermissionController;
import com.squareup.phrase.Phrase;

import yoda.utils.ObjectsUtils;

public class SupportContactSpanBuilder {

    private ConfigurationResponse config;
    private Context context;
    /**
     * These fields stay set from the last matching country across calls. When null, the email
     * falls back to the support_email string and the number to an empty string.
     */
    private String supportEmail;
    private String supportNumber;

    public SupportContactSpanBuilder(Context context) {
        this.context = context;
    }

    private String buildMessage() {
        String text = Phrase.from(context.getString(R.string.contact_support_text))
                .put("email", getSupportEmail())
                .format()
                .toString();
        StringBuilder sb = new StringBuilder(text);
        // The number is appended only when non-empty, adding a second line that reads "or call "
        // followed by the number.
        if (ObjectsUtils.isNotEmpty(getSupportNumber())) {
            sb.append("\nor call ");
            sb.append(getSupportNumber());
        }
        return sb.toString();
    }

    private String getSupportEmail() {
        return supportEmail == null ? context.getString(R.string.support_email) : supportEmail;
    }

    @NonNull
    private Intent createEmailIntent() {
        // ACTION_SENDTO with a mailto: URI targets mail apps, and the address travels in
        // EXTRA_EMAIL. FLAG_ACTIVITY_NEW_TASK allows starting the intent from a non-activity
        // context.
        String[] emailArr = new String[]{getSupportEmail()};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailArr);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return emailIntent;
    }

    private String getSupportNumber() {
        return supportNumber == null ? "" : supportNumber;
    }

    private String buildSupportText(String countryCode) {
        // The first entry whose dialingCode equals countryCode wins. With no config, an empty list
        // or no match, the text holds only the email and no number line.
        if(config != null && config.countriesConfig != null && Utils.isListNotEmpty(config.countriesConfig.supportedCountriesList)){
            for(final CountriesConfig.CountryPhoneNumberDetail countryPhoneNumberDetail : config.countriesConfig.supportedCountriesList){
                if(countryCode.equals(countryPhoneNumberDetail.dialingCode)){
                    supportEmail = countryPhoneNumberDetail.supportEmail;
                    supportNumber = countryPhoneNumberDetail.supportNumber;
                    return buildMessage();
                }
            }
        }
        return Phrase.from(context.getString(R.string.contact_support_text))
                .put("email", getSupportEmail())
                .format()
                .toString();
    }

    public SpannableString buildClickableText(String countryCode) {
        // The configuration is reloaded on every call, so changes in the session are picked up.
        config = CustomerSession.getInstance(context).getConfigurationResponse();
        String supportText = buildSupportText(countryCode);
        SpannableString spannable = new SpannableString(supportText);
        // The span covers the first occurrence of the email. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE,
        // so text inserted at either edge isn't covered.
        if (ObjectsUtils.isNotEmpty(getSupportEmail()) && supportText.contains(getSupportEmail())) {
            spannable.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    context.startActivity(createEmailIntent());
                }

                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(ContextCompat.getColor(context, R.color.material_blue));
                }
            }, supportText.indexOf(getSupportEmail()),
                    supportText.indexOf(getSupportEmail()) + getSupportEmail().length(), 33);
        }
        if (ObjectsUtils.isNotEmpty(getSupportNumber()) && supportText.contains(getSupportNumber())) {
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The number is URI-encoded so characters such as + and spaces survive inside
                    // the tel: URI.
                    PermissionController.launchPhoneNumberInDialPad(context,
                            "tel:" + Uri.encode(getSupportNumber()));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(context, R.color.material_blue));
                }
            }, supportText.indexOf(getSupportNumber()),
                    supportText.indexOf(getSupportNumber()) + getSupportNumber().length(), 33);
        }
        return spannable;
    }

}
