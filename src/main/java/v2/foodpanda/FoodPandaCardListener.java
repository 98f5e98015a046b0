package v2.foodpanda;

import android.view.View;

/**
 * Shows the food delivery card in the booking sheet.
 */
public interface FoodPandaCardListener {

    void showFoodPandaCard(View foodPandaView);
}
