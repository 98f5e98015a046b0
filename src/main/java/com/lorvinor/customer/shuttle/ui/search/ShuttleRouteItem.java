/*
 * Builds the shuttle search section that lists routes, passing the routes and labels on to Item.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.content.Context;

import com.lorvinor.customer.search.SearchRequestListener;
import com.lorvinor.customer.shuttle.model.search.RouteModel;
import com.lorvinor.customer.ui.search.items.Item;

import java.util.List;

/** The section of the shuttle search that lists the shuttle routes. */
public class ShuttleRouteItem extends Item<RouteModel, Object> {

    private final SearchRequestListener searchListener;

    public ShuttleRouteItem(Context context, List<RouteModel> rows, SearchRequestListener searchListener, int position,
            String callerTag, String header) {
        // The constructor takes callerTag before header, but Item receives header before
        // callerTag.
        super(context, rows, position, header, callerTag);
        this.searchListener = searchListener;
    }
}
