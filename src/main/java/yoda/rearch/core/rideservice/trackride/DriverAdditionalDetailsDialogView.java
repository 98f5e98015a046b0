/*
 * render copies a UiModel into the bound views. The model is filled through its setters
 * beforehand. Texts are set on every call. The two detail entries show only when their titles are
 * non-empty. The photos load only for non-empty URLs. Each call replaces the Done button's
 * listener.
 */
package yoda.rearch.core.rideservice.trackride;

import android.view.View;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.databinding.DriverAdditionalDetailsBinding;

import quanolor.clicklistener.DebounceClickListener;
import yoda.utils.ObjectsUtils;

/**
 * Fills the driver additional details sheet: driver photo, name and rating, the car line and
 * photo, and up to two additional detail entries. Done calls the model's dismiss listener.
 */
public class DriverAdditionalDetailsDialogView {

    private final DriverAdditionalDetailsBinding binding;

    public DriverAdditionalDetailsDialogView(DriverAdditionalDetailsBinding binding) {
        this.binding = binding;
    }

    public void render(UiModel uiModel) {
        // A null model leaves every view as it was, including the earlier Done listener.
        if (!ObjectsUtils.isNonNull(uiModel)) return;

        // Each text is set even when its value is null, which empties that TextView.
        binding.tvDriverName.setText(uiModel.driverName);
        binding.tvDriverRating.setText(uiModel.rating);
        binding.tvCarName.setText(uiModel.carDetails);
        binding.tvAdditionalDetailsTitle1.setText(uiModel.title1);
        binding.tvAdditionalDetailsDesc1.setText(uiModel.desc1);
        binding.tvAdditionalDetailsTitle2.setText(uiModel.title2);
        binding.tvAdditionalDetailsDesc2.setText(uiModel.desc2);
        // An entry without a title is hidden with its description.
        setVisible(ObjectsUtils.isNotEmpty(uiModel.title1), binding.tvAdditionalDetailsTitle1, binding.tvAdditionalDetailsDesc1);
        setVisible(ObjectsUtils.isNotEmpty(uiModel.title2), binding.tvAdditionalDetailsTitle2, binding.tvAdditionalDetailsDesc2);

        // With an empty URL the image view keeps whatever an earlier render or the layout put
        // there.
        if (ObjectsUtils.isNotEmpty(uiModel.imageUrl)) {
            // The image loader takes the context of the binding's root view.
            GlideHelper.withContext(binding.getRoot().getContext()).load(uiModel.imageUrl).into(binding.imgDriver);
        }
        if (ObjectsUtils.isNotEmpty(uiModel.carImageUrl)) {
            GlideHelper.withContext(binding.getRoot().getContext()).load(uiModel.carImageUrl).into(binding.imgCar);
        }
        // Replaces any listener from an earlier render. A null listener leaves Done with no click
        // action.
        binding.doneButton.setOnClickListener(uiModel.dismissListener);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden entry takes no space in the sheet.
     */
    private static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fields are written only through setters. render reads them directly, which Java allows for
     * the private fields of a nested class.
     */
    public static class UiModel {
        private String imageUrl;
        private String rating;
        private String driverName;
        private DebounceClickListener dismissListener;
        private String carDetails;
        private String licenseNumber;
        private String carImageUrl;
        private String categoryId;
        /**
         * title1 decides whether title1 and desc1 are shown. title2 does the same for the second
         * pair.
         */
        private String title1;
        private String desc1;
        private String title2;
        private String desc2;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public void setDismissListener(DebounceClickListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public void setCarDetails(String carDetails) {
            this.carDetails = carDetails;
        }

        public void setLicenseNumber(String licenseNumber) {
            this.licenseNumber = licenseNumber;
        }

        public void setCarImageUrl(String carImageUrl) {
            this.carImageUrl = carImageUrl;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setTitle1(String title1) {
            this.title1 = title1;
        }

        public void setDesc1(String desc1) {
            this.desc1 = desc1;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }

        public void setDesc2(String desc2) {
            this.desc2 = desc2;
        }
    }
}
