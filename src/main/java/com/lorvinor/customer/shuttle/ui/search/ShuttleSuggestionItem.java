/*
 * Builds the shuttle search section for suggestions, passing the suggested stops on to Item.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.content.Context;

import com.lorvinor.customer.search.SearchRequestListener;
import com.lorvinor.customer.shuttle.model.search.StopModel;
import com.lorvinor.customer.ui.search.items.Item;

import java.util.List;

/** The section of the shuttle search that lists the suggested routes (their stops). */
public class ShuttleSuggestionItem extends Item<StopModel, Object> {

    private final SearchRequestListener searchListener;

    public ShuttleSuggestionItem(Context context, List<StopModel> rows, SearchRequestListener searchListener, int position,
            String callerTag, String header) {
        // The constructor takes callerTag before header, but Item receives header before
        // callerTag.
        super(context, rows, position, header, callerTag);
        this.searchListener = searchListener;
    }
}
