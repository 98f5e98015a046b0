/*
 * Maps a campaign's type code to the template subclass that handles it, passing the same detail,
 * network service and listener to each constructor. Codes "1" to "5" select image dialog, silent,
 * text dialog, dual-button dialog and snack bar. Any other code returns null, so callers need to
 * check the result.
 */
package com.lorvinor.connect.inapp.templates;

import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.networkinterface.NetworkService;

public class InAppInfoFactory {

    public static InAppTemplate create(CampaignDetail campaignDetail, NetworkService retrofit, TemplateListener templateListener) {
        String type = campaignDetail.getCampaignType();
        switch (type) {
            case "1":
                return new ImageDialogTemplate(campaignDetail, retrofit, templateListener);
            case "2":
                return new SilentTemplate(campaignDetail, retrofit, templateListener);
            case "3":
                return new TextDialogTemplate(campaignDetail, retrofit, templateListener);
            case "4":
                return new DualButtonDialogTemplate(campaignDetail, retrofit, templateListener);
            case "5":
                return new SnackBarTemplate(campaignDetail, retrofit, templateListener);
        }
        return null;
    }
}
