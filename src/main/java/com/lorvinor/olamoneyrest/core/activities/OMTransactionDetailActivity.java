/*
 * Shows one transaction on its own screen. start() turns the transaction into a Gson JSON string
 * under "txn", and onCreate hands the whole extras bundle unchanged to the detail fragment inside
 * a FrameLayout built in code.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.OMTransactionDetailFragment;
import com.lorvinor.olamoneyrest.models.OMTransaction;

/**
 * Shows one transaction; the transaction travels as JSON under "txn".
 */
public class OMTransactionDetailActivity extends BaseOMActivity {

    private ViewGroup container;

    public static void start(Context context, OMTransaction transaction) {
        Intent intent = new Intent(context, OMTransactionDetailActivity.class);
        // The transaction travels as a JSON string rather than a parcel, so whoever reads it must
        // parse JSON from this same key.
        intent.putExtra("txn", new Gson().toJson(transaction));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        // Skipped on recreation, when the fragment manager restores the untagged fragment by
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, OMTransactionDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }
}
