package com.lorvinor.customer.sheet.launcher;

import android.content.Context;

import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;

/**
 * The action sheet of an add-on package (its consent and benefit details), as the upsell screen
 * opens it: the add-on's self-serve page (AddOnSelfServeHandler) for the package, with the consent
 * flag, the screen it is opened from and the car category, opened for a result under the request
 * code given. The options pick the page; the default is the insurance (consent) page.
 */
public final class ActionSheetLauncher {

    private final AddOnSelfServeHandler handler;

    private ActionSheetLauncher(AddOnSelfServeHandler handler) {
        this.handler = handler;
    }

    /** The page of the sheet. */
    public static final class Options {
        final String url;

        public Options(String url) {
            this.url = url;
        }
    }

    /** The insurance (consent) page. */
    public static Options defaultOptions() {
        return new Options(AddOnSelfServeHandler.getInsuranceUrl());
    }

    /** Opens the sheet; from an activity its result comes back under the request code. */
    public void show(int requestCode) {
        handler.open(requestCode);
    }

    public static class ActionSheetBuilder {
        private final AddOnSelfServeHandler.Builder builder = new AddOnSelfServeHandler.Builder();
        private Options options = defaultOptions();

        public ActionSheetBuilder setContext(Context context) {
            builder.setContext(context);
            return this;
        }

        public ActionSheetBuilder setPackageId(String packageId) {
            builder.setPackageId(packageId);
            return this;
        }

        /** Whether the consent may be edited on the sheet ("true"/"false"). */
        public ActionSheetBuilder setFlag(String flag) {
            builder.setShowEditableConsent(flag);
            return this;
        }

        public ActionSheetBuilder setScreenName(String screenName) {
            builder.setSource(screenName);
            return this;
        }

        public ActionSheetBuilder setCategoryId(String categoryId) {
            builder.setCarCategory(categoryId);
            return this;
        }

        public ActionSheetBuilder setOptions(Options options) {
            if (options != null) {
                this.options = options;
            }
            return this;
        }

        public ActionSheetBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public ActionSheetLauncher build() {
            builder.setUrl(options.url);
            return new ActionSheetLauncher(builder.build());
        }
    }
}
