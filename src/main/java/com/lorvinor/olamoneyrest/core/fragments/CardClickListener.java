/*
 * Handles a tap on a saved card at one adapter position by opening a delete confirmation dialog.
 * When the card number matches the user's masked card, ignoring case, it uses the linked-card
 * wording; otherwise it uses the plain delete wording. Both dialogs share one
 * CardDeleteConfirmListener built from this object, and the dialog is stored on the owning
 * fragment.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.view.View;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;

class CardClickListener implements View.OnClickListener {

    /**
     * CardDeleteConfirmListener reads adapter and position later, when the dialog is confirmed, so
     * position must still index the same card in adapter.cards at that time.
     */
    final PayuRechargeFragment.SavedCardPagerAdapter adapter;
    final int position;

    CardClickListener(PayuRechargeFragment.SavedCardPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CardDeleteConfirmListener listener = new CardDeleteConfirmListener(this);
        if (PayuRechargeFragment.getUserInfo(adapter.fragment) != null && adapter.cards.get(position).cardNo.equalsIgnoreCase(PayuRechargeFragment.getUserInfo(adapter.fragment).maskCard)) {
            // Only the positive button gets the confirm listener; the negative button is passed a
            // null listener in both branches.
            PayuRechargeFragment.setAlertDialog(adapter.fragment, LollipopAlertDialog.showDialog(adapter.fragment.getContext(), adapter.fragment.getString(StringIds.delete_linked_card_title), adapter.fragment.getString(StringIds.delete_linked_card_message), adapter.fragment.getString(StringIds.delete_linked_card_positive),
                    listener, adapter.fragment.getString(StringIds.delete_linked_card_negative), null));
        } else {
            PayuRechargeFragment.setAlertDialog(adapter.fragment, LollipopAlertDialog.showDialog(adapter.fragment.getContext(), adapter.fragment.getString(StringIds.delete_card_title), adapter.fragment.getString(StringIds.delete_card_message), adapter.fragment.getString(StringIds.delete_card_positive),
                    listener, adapter.fragment.getString(StringIds.delete_card_negative), null));
        }
    }
}
