/*
 * Packs upsell data and the booking context into a Bundle and asks the navigation controller to
 * open the upsell bottom sheet. A Builder takes the category id and navigator up front, optional
 * setters fill the other values, and build() passes the Builder to a private constructor that
 * copies each one. The upsell type and service id are supplied only when openUpSellBottomSheet
 * runs, so one launcher can open the sheet many times with different values.
 */
package yoda.rearch.category.core.ui.upsell;

import android.os.Bundle;

import androidx.annotation.NonNull;

import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.data.NavDestination;

public class UpSellBottomSheetLauncher {

    private final NavigationController navigator;
    private final UpSellBottomSheetData upSellData;
    private String categoryId;
    private String source;
    /**
     * Stays -1 unless the Builder's setPriceSelectionPosition supplied another value, because the
     * constructor always overwrites this initializer with the Builder's value.
     */
    private int priceSelectionPosition = -1;

    /**
     * With a null navigator the call returns quietly and nothing opens. The string keys are what
     * the destination reads back, and fields that are null are still put under their keys.
     */
    public void openUpSellBottomSheet(String selectedUpsellType, String serviceId) {
        if (navigator != null) {
            Bundle navArgs = new Bundle();
            navArgs.putParcelable("up_sell_data", upSellData);
            navArgs.putString("category_id", categoryId);
            navArgs.putString("upsell_type", selectedUpsellType);
            navArgs.putString("service_id", serviceId);
            navArgs.putInt("price_selection_position", priceSelectionPosition);
            navArgs.putString("SOURCE", source);
            navigator.navigateWithBundle(NavDestination.UP_SELL_BOTTOM_SHEET, navArgs);
        }
    }

    private UpSellBottomSheetLauncher(@NonNull Builder builder) {
        this.categoryId = Builder.getCategoryId(builder);
        this.navigator = Builder.getNavigator(builder);
        this.upSellData = Builder.getUpSellData(builder);
        this.priceSelectionPosition = Builder.getPriceSelectionPosition(builder);
        this.source = Builder.getSource(builder);
    }

    public static class Builder {
        private final String categoryId;
        private final NavigationController navigator;
        private UpSellBottomSheetData upSellData;
        private int priceSelectionPosition = -1;
        private String source;

        /**
         * Only categoryId and navigator are required. Source starts as "upsell" and upSellData as
         * null until a setter changes them.
         */
        public Builder(String categoryId,
                       NavigationController navigator) {
            this.navigator = navigator;
            this.categoryId = categoryId;
            this.source = "upsell";
        }

        /**
         * The launcher's constructor reads these once, so setter calls made on the Builder after
         * build() don't change an already built launcher.
         */
        static String getCategoryId(Builder builder) {
            return builder.categoryId;
        }

        static NavigationController getNavigator(Builder builder) {
            return builder.navigator;
        }

        static UpSellBottomSheetData getUpSellData(Builder builder) {
            return builder.upSellData;
        }

        static int getPriceSelectionPosition(Builder builder) {
            return builder.priceSelectionPosition;
        }

        static String getSource(Builder builder) {
            return builder.source;
        }

        public UpSellBottomSheetLauncher build() {
            return new UpSellBottomSheetLauncher(this);
        }

        public Builder setUpSellData(UpSellBottomSheetData upSellData) {
            this.upSellData = upSellData;
            return this;
        }

        public Builder setPriceSelectionPosition(int priceSelectionPosition) {
            this.priceSelectionPosition = priceSelectionPosition;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
