/*
 * Abstract base for an in-app message template built from InAppData. Subclasses implement show()
 * and may override onCreateView, which inflateView calls with the dialog's layout inflater. After
 * calling loadImage, they receive results through onImageSuccess or onImageFailure. The tracking
 * methods report shown, dismissed and clicked events for the same data. cacheCampaign can store
 * the campaign in the inbox, and handleAction forwards to the manager's action handler when one is
 * set.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.lorvinor.customer.app.OLog;
import java.lang.ref.WeakReference;

import sdk.platform.connect.inapp.ImageData;
import sdk.platform.connect.inapp.InAppManager;
import sdk.platform.connect.inapp.callbacks.ActionHandler;
import sdk.platform.connect.inapp.callbacks.EventHandler;
import sdk.platform.connect.inapp.callbacks.InAppTemplate;
import sdk.platform.connect.inapp.model.InAppData;
import sdk.platform.connect.inbox.InboxMessage;
import sdk.platform.connect.inbox.InboxStore;
import sdk.platform.media.ImageCallback;
import sdk.platform.media.ImageLoader;

/**
 * This class defines how the content of InApp is to be shown to users and tracks
 * user actions
 */
public abstract class InAppInfo implements InAppTemplate {

    public enum InAppType {
        DIALOG, SILENT, SNACK_BAR
    }

    public final InAppData inAppData;
    protected InAppType inAppType;
    protected final EventHandler eventHandler;
    private ImageLoader imageLoader;

    /**
     * Kept as a field because loadImage hands the loader only a WeakReference; this field keeps
     * the callback reachable while this object is.
     */
    private ImageCallback imageCallback = new ImageCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            InAppInfo.this.onImageFailure(throwable);
        }

        @Override
        public void onSuccess(Object imageData) {
            InAppInfo.this.onImageSuccess((ImageData) imageData);
        }
    };

    InAppInfo(InAppData inAppData, ImageLoader imageLoader, EventHandler eventHandler) {
        this.inAppData = inAppData;
        this.imageLoader = imageLoader;
        this.eventHandler = eventHandler;
    }

    protected void loadImage(String primaryImageUrl, String secondaryImageUrl) {
        this.imageLoader.getInAppImage(new WeakReference<>(this.imageCallback), 0, 0, primaryImageUrl, secondaryImageUrl);
    }

    @Override
    public void trackShown() {
        InAppManager.trackEvent(inAppData, "shown");
    }

    @Override
    public void trackDismissed() {
        InAppManager.trackEvent(inAppData, "dismissed");
    }

    @Override
    public void trackClicked() {
        InAppManager.trackEvent(inAppData, "clicked");
    }

    protected final void cacheCampaign() {
        // Stores only when cacheInbox equals "true" in any case and channel is empty; for example
        // "TRUE" with a null channel is stored, but a channel of "x" is skipped.
        if (!(TextUtils.isEmpty(this.inAppData.cacheInbox) || !"true".equalsIgnoreCase(this.inAppData.cacheInbox) || !TextUtils.isEmpty(this.inAppData.channel))) {
            InboxMessage inboxMessage = new InboxMessage();
            inboxMessage.type = "campaign";
            inboxMessage.campaignId = this.inAppData.getCampaignId();
            // Both validity fields must be decimal long strings; otherwise parseLong throws and
            // nothing is inserted.
            inboxMessage.validFrom = Long.parseLong(this.inAppData.validFrom);
            inboxMessage.validTo = Long.parseLong(this.inAppData.validTo);
            inboxMessage.payload = new Gson().toJson(this.inAppData);
            InboxStore.getInstance().insert(inboxMessage);
        }
    }

    public InAppType getInAppType() {
        return this.inAppType;
    }

    protected void onImageFailure(Throwable throwable) {
        OLog.debug("Connect Inapp IMAGE onFailure", throwable.toString());
    }

    /**
     * Does nothing by default; subclasses override it to use the loaded image.
     */
    protected void onImageSuccess(ImageData imageData) {

    }

    protected View onCreateView(LayoutInflater inflater, Dialog dialog) {
        // Default returns null, so inflateView yields null unless a subclass overrides this.
        return null;
    }

    public View inflateView(Dialog dialog) {
        return onCreateView((LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), dialog);
    }


    /**
     * The String parameter shadows the field and is passed on unchanged; nothing happens when no
     * handler is registered.
     */
    protected void handleAction(Context context, String inAppData) {
        ActionHandler actionHandler = InAppManager.getInstance().getActionHandler();
        if (actionHandler != null) {
            actionHandler.handle(context, inAppData);
        }
    }

    public abstract void show();
}
