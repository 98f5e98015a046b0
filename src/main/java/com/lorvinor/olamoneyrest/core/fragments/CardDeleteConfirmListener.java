/*
 * Runs when the delete dialog's positive button is pressed. If a network is available, it shows
 * progress and asks the fragment's client to delete the stored card, reporting to the fragment's
 * payment callback; otherwise it shows a long no-network toast.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.utils.Utils;

class CardDeleteConfirmListener implements DialogInterface.OnClickListener {

    final CardClickListener clickListener;

    CardDeleteConfirmListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button wired to this listener starts the delete.
        if (Utils.isNetworkAvailable(clickListener.adapter.fragment.getActivity())) {
            clickListener.adapter.fragment.showProgress();
            // The card is looked up at confirm time through the saved position, not when the
            // dialog opened.
            PayuRechargeFragment.getOlaClient(clickListener.adapter.fragment)
                    .deleteCard(clickListener.adapter.cards.get(clickListener.position),
                            PayuRechargeFragment.getPaymentCallback(clickListener.adapter.fragment));
        } else {
            Toast.makeText(PayuRechargeFragment.getActivityContext(clickListener.adapter.fragment),
                    clickListener.adapter.fragment.getResources().getString(StringIds.no_network), Toast.LENGTH_LONG).show();
        }
    }
}
