/*
 * Supplies three fragment tabs: QR code, payment code and transfer. Each fragment is created on
 * first request and then reused. The first tab switches between the QR fragment and a merchant
 * fragment; each switch replaces the cached fragment, sets a one-shot refresh flag and notifies
 * the pager. getItemId gives the merchant page its own id, so the pager builds it instead of
 * reusing the old page.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvinor.olamoneyrest.DriverCardContainer;
import com.lorvinor.olamoneyrest.core.fragments.MerchantIdFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;
import com.lorvinor.olamoneyrest.core.fragments.PaymentCodeFragment;
import com.lorvinor.olamoneyrest.core.fragments.QRCodeFragment;

public class TransferPagerAdapter extends FragmentPagerAdapter {

    /**
     * Order matches getItem's positions 0, 1 and 2, and getCount comes from this array's length.
     */
    private static final int[] tabTitleIds = {DriverCardContainer.qrCodeTabTitle, DriverCardContainer.paymentCodeTabTitle,
            DriverCardContainer.transferTabTitle};
    private static final int tabCount = tabTitleIds.length;

    private Context context;
    private P2PTransferFragment p2pFragment;
    private PaymentCodeFragment paymentCodeFragment;
    private Fragment qrFragment;
    /**
     * Set by the page-switch methods and cleared by the first getItemPosition call after that.
     */
    private boolean needsRefresh;
    private boolean merchantMode;

    public TransferPagerAdapter(FragmentManager fm, Context context) throws IllegalArgumentException {
        super(fm);

        this.context = context;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // An out-of-range position throws ArrayIndexOutOfBoundsException, a subclass of the
            // caught type, and gets the fallback title.
            return context.getResources().getString(tabTitleIds[position]);
        } catch (IndexOutOfBoundsException e) {
            return "Untitled";
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The flag is used up by the first object asked about, so only that one is reported as
        // POSITION_NONE; later calls get the default answer, which keeps pages in place.
        if (needsRefresh) {
            needsRefresh = false;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (qrFragment == null) {
                    qrFragment = QRCodeFragment.newInstance();
                }
                return qrFragment;

            case 1:
                if (paymentCodeFragment == null) {
                    paymentCodeFragment = PaymentCodeFragment.newInstance();
                }
                return paymentCodeFragment;

            case 2:
                if (p2pFragment == null) {
                    p2pFragment = P2PTransferFragment.newInstance();

                    // The extra arguments are added to any that newInstance already set, then
                    // stored back on the fragment.
                    Bundle args = p2pFragment.getArguments() == null ? new Bundle() : p2pFragment.getArguments();
                    args.putSerializable("p2p_type", 2);
                    args.putBoolean("show_toolbar", false);
                    p2pFragment.setArguments(args);
                }
                return p2pFragment;

            default:
                // Positions beyond 2 get an empty Fragment; getCount keeps the pager from asking
                // for them.
                return new Fragment();
        }
    }

    /**
     * The merchant page takes the QR page's place: it needs an id of its own, or the pager finds the QR page again by
     * its tag and shows it.
     */
    @Override
    public long getItemId(int position) {
        // In merchant mode position 0 gets id 3, the value of tabCount, which no other tab uses.
        return position == 0 && merchantMode ? tabCount : position;
    }

    public boolean isMerchantMode() {
        return merchantMode;
    }

    public void showMerchantPage() {
        // The cached fragment is replaced before notifying, so getItem returns the new one when
        // the pager rebuilds the page.
        qrFragment = MerchantIdFragment.newInstance();
        merchantMode = true;
        needsRefresh = true;
        notifyDataSetChanged();
    }

    public void showQrPage() {
        qrFragment = QRCodeFragment.newInstance();
        merchantMode = false;
        needsRefresh = true;
        notifyDataSetChanged();
    }
}
