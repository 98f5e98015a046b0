/*
 * Template with no view or image: show() reports it ready to the listener at once, and its display
 * type is SILENT.
 */
package com.lorvinor.connect.inapp.templates;

import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.networkinterface.NetworkService;

class SilentTemplate extends InAppTemplate {
    public SilentTemplate(CampaignDetail campaignDetail, NetworkService retrofit, TemplateListener listener) {
        super(campaignDetail, retrofit, listener);
        displayType = DisplayType.SILENT;
    }

    @Override
    public void show() {
        listener.onTemplateReady(this);
    }

}
