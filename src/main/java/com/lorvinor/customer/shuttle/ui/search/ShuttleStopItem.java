/*
 * Builds the shuttle search section for stops; no rows are given when it is created.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.content.Context;

import com.lorvinor.customer.search.SearchRequestListener;
import com.lorvinor.customer.shuttle.model.search.StopModel;
import com.lorvinor.customer.ui.search.items.Item;

/** The section of the shuttle search that lists the shuttle stops. */
public class ShuttleStopItem extends Item<StopModel, Object> {

    private final SearchRequestListener searchListener;

    public ShuttleStopItem(Context context, SearchRequestListener searchListener, int position, String header,
            String callerTag) {
        // Item receives null rows along with header and callerTag, in the same order as this
        // constructor's parameters.
        super(context, null, position, header, callerTag);
        this.searchListener = searchListener;
    }
}
