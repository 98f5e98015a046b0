package com.lorvinor.customer.intercity.listeners;

import com.lorvinor.customer.outstation.model.CabItem;

/** Told which cab row of the outstation cab picker was tapped. */
public interface CabCategoryListener {
    void onCategorySelected(CabItem cabItem);
}
