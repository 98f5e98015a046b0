/*
 * Shows a soft-allocation title and OTP text. The holder looks up both text views once from the
 * inflated view, and bind copies the two strings from uiModel into them. While uiModel is null,
 * bind leaves the views as they were.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.customer.R;

public abstract class SoftAllocationCard extends EpoxyModelWithHolder<SoftAllocationCard.ViewHolder> {

    /**
     * Declares no equals or hashCode, so cards holding it compare it by reference.
     */
    public static class UiModel {
        public String titleText, otpText;
    }

    public UiModel uiModel;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        // When uiModel is null, nothing is reset, so a reused view keeps the text from its
        // previous bind.
        if (uiModel != null) {
            holder.getTitleView(holder).setText(uiModel.titleText);
            holder.getOtpView(holder).setText(uiModel.otpText);
        }
    }

    public static class ViewHolder extends EpoxyHolder {
        private AppCompatTextView titleView, otpView;

        static AppCompatTextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        static AppCompatTextView getOtpView(ViewHolder holder) {
            return holder.otpView;
        }

        @Override
        protected void bindView(@NonNull View view) {
            // Both views are found by id, so the layout must contain otp and soft_allocation_title
            // or bind's setText calls have no view.
            otpView = view.findViewById(R.id.otp);
            titleView = view.findViewById(R.id.soft_allocation_title);
        }
    }
}
