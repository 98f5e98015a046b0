/*
 * Shows a bottom-sheet dialog listing the vouchers from a VouchersModel, with a title, a button
 * and a confetti animation. The constructor inflates the layout and wires the views once. show
 * plays the confetti after showing the dialog, and dismiss closes it. Each row is a
 * ScaleAnimatedCardView styled by its voucher's status, and unlocked rows pulse shortly after
 * binding. Tapping a row that is not unlocked reports it to the VoucherClickListener and closes
 * the sheet, while the button only closes it.
 */
package yoda.rearch.marketingconsent;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.Voucher;

import java.util.List;

import yoda.rearch.models.marketingconsent.model.VouchersModel;

public class VouchersBottomSheet {

    private final BottomSheetDialog dialog;
    private final VoucherClickListener listener;
    private LottieAnimationView confettiView;

    public VouchersBottomSheet(Context context, final VoucherClickListener listener, VouchersModel vouchersModel) {
        this.listener = listener;

        LayoutInflater inflater  = LayoutInflater.from(context);
        // Inflated with no parent; the dialog supplies one when the view becomes its content.
        View view = inflater.inflate(getLayoutId(), null, false);
        dialog  = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        initView(context, view, vouchersModel);
    }

    private int getLayoutId() {
        return R.layout.bottom_sheet_vouchers_dialog;
    }

    private void initView(Context context, @NonNull View container, VouchersModel vouchersModel) {
        // Content must be set first, because the BottomSheetBehavior below is read from the
        // container's parent, which exists only after setContentView.
        this.dialog.setContentView(container);
        this.dialog.setCanceledOnTouchOutside(true);
        this.confettiView = container.findViewById(R.id.vouchersDialog_viewConfetti);
        final TextView dialogTitleTV = container.findViewById(R.id.vouchersDialog_dialogTitleTV);
        final Button bookTripBtn = container.findViewById(R.id.vouchersDialog_bookRideBtn);

        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) container.getParent());
        // The sheet opens fully expanded and cannot be swiped away, but a tap outside still
        // cancels it.
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialogTitleTV.setText(vouchersModel.getHeader());
        bookTripBtn.setText(vouchersModel.getBtnText());
        bookTripBtn.setOnClickListener(this::onBookRideClicked);

        RecyclerView vouchersListRV = container.findViewById(R.id.vouchersDialog_vouchersListRV);
        vouchersListRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        vouchersListRV.setLayoutManager(layoutManager);
        List<Voucher> vouchers = vouchersModel.getVouchers();
        // The adapter keeps the model's list by reference, and the RecyclerView is marked
        // fixed-size, so its own size does not change when the adapter's content does.
        VouchersAdapter vouchersAdapter = new VouchersAdapter(vouchers);
        vouchersListRV.setAdapter(vouchersAdapter);
    }

    private void onBookRideClicked(View view) {
        dismiss();
    }

    public void dismiss() {
        if (this.dialog == null) {
            throw new IllegalStateException("Opps, " + VouchersBottomSheet.class.getSimpleName() + " exist without " +
                    "initializing internal dialog.");
        }

        this.dialog.dismiss();
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show() {
        if (this.dialog == null) {
            throw new IllegalStateException("Opps, " + VouchersBottomSheet.class.getSimpleName() + " exist without " +
                    "initializing internal dialog.");
        }

        // The confetti is loaded from a raw resource and played on every show, after the dialog is
        // visible.
        this.dialog.show();

        // Play the confetti animation
        this.confettiView.setAnimation(R.raw.confetti_animation);
        this.confettiView.playAnimation();
    }

    private class VouchersAdapter extends RecyclerView.Adapter<VouchersAdapter.VoucherViewHolder> {
        private final List<Voucher> vouchers;

        VouchersAdapter(final List<Voucher> vouchers) {
            this.vouchers = vouchers;
        }

        @Override
        public int getItemCount() {
            return vouchers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VoucherViewHolder holder, int position) {
            // The arrow is hidden on every bind, before setState styles the card from the
            // voucher's status.
            holder.arrowView.setVisibility(View.GONE);
            holder.titleView.setText(vouchers.get(position).title);
            holder.subTitleView.setText(vouchers.get(position).statusText);
            // Status is matched case-insensitively, so "unlocked" and "UNLOCKED" count the same,
            // and any other value, null included, counts as locked.
            holder.cardView.setState("UNLOCKED".equalsIgnoreCase(vouchers.get(position).status));
            if ("UNLOCKED".equalsIgnoreCase(vouchers.get(position).status)) {
                // The pulse runs 500 ms later on a Handler bound to the binding thread's looper,
                // and it is posted again each time the row is rebound.
                new Handler().postDelayed(() -> playPulse(holder), 500);
            }
        }

        @NonNull
        @Override
        public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent for its layout params but not attached, as RecyclerView
            // requires.
            View view = inflater.inflate(R.layout.view_voucher_card, parent, false);
            return new VoucherViewHolder(view);
        }

        private void playPulse(VoucherViewHolder holder) {
            holder.cardView.animatePulse();
        }

        private class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ScaleAnimatedCardView cardView;
            TextView titleView, subTitleView;
            AppCompatImageView arrowView;

            VoucherViewHolder(@NonNull View view) {
                super(view);
                // The whole row is the click target.
                view.setOnClickListener(this);
                cardView = view.findViewById(R.id.voucherCard_parent);
                titleView = view.findViewById(R.id.voucherCard_titleTV);
                subTitleView = view.findViewById(R.id.voucherCard_subTitleTV);
                arrowView = view.findViewById(R.id.voucherCard_rightArrowIV);
            }

            @Override
            public void onClick(View v) {
                // Reads the row's adapter position at click time, so it maps to the voucher shown
                // there now.
                int position = this.getAdapterPosition();
                Voucher voucher = vouchers.get(position);
                // An unlocked voucher ignores taps; any other is passed to the listener, and then
                // the sheet closes.
                if (!"UNLOCKED".equalsIgnoreCase(voucher.status)) {
                    listener.onVoucherSelected(voucher);
                    dismiss();
                }
            }
        }
    }

    /**
     * Receives the tapped voucher, whose status is never unlocked.
     */
    public interface VoucherClickListener {
        void onVoucherSelected(Voucher voucher);
    }
}
