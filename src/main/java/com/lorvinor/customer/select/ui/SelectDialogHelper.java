package com.lorvinor.customer.select.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorvinor.customer.R;
import com.lorvinor.customer.intro.SelectCongratulationActivity;
import com.lorvinor.customer.model.PaymentScreenData;
import com.lorvinor.customer.select.model.StartTrialDetailsResponse;
import com.lorvinor.customer.select.model.TrialResponse;

/**
 * Texts and intents of the Select congratulations screen, shown after a paid membership or a
 * started trial. Texts the server leaves empty get the app's own.
 */
public final class SelectDialogHelper {

    private SelectDialogHelper() {
    }

    /**
     * The congratulations screen with the given header, sub header, bottom text and button text.
     */
    public static Intent createCongratsIntent(Context context, String header, String subHeader, String bottomText, String ctaText) {
        Intent intent = new Intent(context, SelectCongratulationActivity.class);
        intent.putExtra("header", header);
        intent.putExtra("sub_header", subHeader);
        intent.putExtra("bottom_text", bottomText);
        intent.putExtra("cta_text", ctaText);
        return intent;
    }

    /**
     * The congratulations screen of a started trial.
     */
    public static Intent createTrialIntent(Context context, String header, String subHeader, String bottomText, String ctaText) {
        return createCongratsIntent(context, header, subHeader, bottomText, ctaText);
    }

    /**
     * The texts of a paid membership's congratulations screen.
     */
    public static void fillPaidDefaults(Resources res, PaymentScreenData data) {
        data.header = res.getString(R.string.congratulations);
        data.subHeader = res.getString(R.string.select_congrats_paid_text);
        data.bottomText = res.getString(R.string.select_congrats_paid_bottom_text);
        data.ctaText = res.getString(R.string.select_got_it);
    }

    /**
     * Gives a started trial's answer the app's texts where the server sent none.
     */
    public static void fillTrialDefaults(Resources res, TrialResponse response) {
        if (TextUtils.isEmpty(response.header)) {
            response.header = res.getString(R.string.congratulations);
        }
        if (TextUtils.isEmpty(response.subHeader)) {
            response.subHeader = res.getString(R.string.select_member_activated_text);
        }
        if (TextUtils.isEmpty(response.ctaText)) {
            response.ctaText = res.getString(R.string.select_got_it);
        }
    }

    /**
     * The same as fillTrialDefaults, under the name the subscription screen calls.
     */
    public static void applyTrialTexts(Resources res, TrialResponse response) {
        fillTrialDefaults(res, response);
    }

    /**
     * Gives the trial offer the app's header and button text where the server sent none.
     */
    public static void formatTrialDetails(Resources res, StartTrialDetailsResponse details) {
        if (TextUtils.isEmpty(details.header)) {
            details.header = res.getString(R.string.ola_select_benefits_title);
        }
        if (TextUtils.isEmpty(details.buttonText)) {
            details.buttonText = res.getString(R.string.select_try_now);
        }
    }
}
