package v2.foodpanda.view.card;

import com.lorvinor.customer.model.LocationData;

/**
 * The food delivery card of the booking sheet: opening the food flow, following the pickup, and
 * whether the card is collapsed.
 */
public interface FoodPandaController {

    /** Opens the food flow; the source names what opened it (category tap, intro, order CTA). */
    void launch(String source);

    boolean isCollapsed();

    void onLocationChanged(LocationData location, boolean isSelected, boolean isRefresh);

    void release();
}
