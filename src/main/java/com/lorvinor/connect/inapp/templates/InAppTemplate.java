/*
 * Base for in-app campaign templates. It holds the campaign detail, network service and listener,
 * and gives subclasses shared steps for loading an image, building a view, opening a CTA and
 * saving to the inbox. Subclasses set displayType in their constructors and implement show().
 * Image-based ones call loadImage, and the result returns through a callback held here into
 * onImageSuccess or onImageFailure. createView gets a LayoutInflater from the dialog's context and
 * delegates to inflateView, which subclasses override.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.inapp.interfaces.ActionHandler;
import com.lorvinor.connect.inapp.interfaces.InAppMarker;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inbox.InboxEntity;
import com.lorvinor.connect.inbox.InboxManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.networkinterface.NetworkService;

import java.lang.ref.WeakReference;

public abstract class InAppTemplate implements InAppMarker {

    public enum DisplayType {
        DIALOG, SILENT, SNACK_BAR
    }

    protected final TemplateListener listener;
    /**
     * Left null here; each subclass constructor assigns it.
     */
    protected DisplayType displayType;

    public final CampaignDetail detail;
    private NetworkService networkClient;

    InAppTemplate(CampaignDetail campaignDetail, NetworkService retrofit, TemplateListener listener) {
        this.detail = campaignDetail;
        this.networkClient = retrofit;
        this.listener = listener;
    }

    /**
     * Kept as a field because loadImage passes only a WeakReference to it; the field keeps the
     * callback reachable as long as the template is.
     */
    private NetworkResultCallback responseCallback = new NetworkResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            onImageFailure(throwable);
        }

        @Override
        public void onSuccess(Object o) {
            // The cast assumes the network service returns InAppImageContent for image requests.
            onImageSuccess((InAppImageContent) o);
        }
    };

    public abstract void show();

    protected final void saveToInbox() {
        // Saves only when cacheInbox equals "true" ignoring case and channel is empty. validFrom
        // and validTo must be numeric strings, or Long.parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(detail.cacheInbox) && "true".equalsIgnoreCase(detail.cacheInbox) && TextUtils.isEmpty(detail.channel)) {
            InboxEntity entity = new InboxEntity();
            entity.type = "campaign";
            entity.entityId = detail.getCampaignId();
            entity.validFrom = Long.parseLong(detail.validFrom);
            entity.validTo = Long.parseLong(detail.validTo);
            // The whole detail is serialized with Gson, so the inbox row keeps the full campaign
            // as JSON.
            entity.details = new Gson().toJson(detail);
            InboxManager.getInstance().save(entity);
        }
    }

    protected void loadImage(String url, String cacheKey) {
        networkClient.getInAppImage(new WeakReference<>(responseCallback), 0, 0, url, cacheKey);
    }

    protected void onImageSuccess(InAppImageContent inAppImageContent) {

    }

    public View createView(Dialog dialog) {
        LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflateView(inflater, dialog);
    }

    /**
     * Default for templates that build no view here, such as SilentTemplate and SnackBarTemplate,
     * where createView returns null.
     */
    protected View inflateView(LayoutInflater inflater, Dialog dialog) {
        return null;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    protected void openUrl(Context context, String ctaUrl) {
        // With no action handler registered, the URL is dropped; callers still track the click and
        // dismiss the dialog.
        ActionHandler handler = ConnectInAppSdk.getInstance().getListener();
        if (handler != null) {
            handler.handleAction(context, ctaUrl);
        }
    }

    protected void onImageFailure(Throwable throwable) {
        OLog.b("Connect Inapp IMAGE onFailure", throwable.toString());
    }
}
