/*
 * Builds one Epoxy model per ride card that passes a validity check and hands each model the
 * container's card listener. The lifecycle callbacks and the action-listener setter are empty, so
 * getModels is the only working path.
 */
package yoda.rearch.core.discovery;

import cards.RideCardData;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.garvoro.contracts.Container;

import feed.FeedActionListener;

import util.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class RideCardContainer extends Container {
    private List<RideCardData> cards;
    /**
     * The same list instance is refilled on every getModels call, so a list returned earlier
     * changes when getModels runs again.
     */
    private List<EpoxyModel<?>> models = new ArrayList<>();
    private CardListener listener;

    protected RideCardContainer() {
        super(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // Clearing first stops models from an earlier call from piling up.
        models.clear();
        if (CheckUtils.isNonEmpty(cards)) {
            // Only valid cards advance this counter, so skipped cards leave no gaps: cards [valid,
            // invalid, valid] get positions 1 and 2.
            int postion = 0;
            for (RideCardData card : cards) {
                if (CheckUtils.isValid(card)) {
                    // Id is the card type followed by the 1-based position among valid cards
                    models.add(new RideCardModel()
                            .cardId(card.getCardType() + (++postion))
                            .listener(listener)
                            .card(card));
                }
            }
        }

        return models;
    }

    @Override
    public void setActionListener(FeedActionListener actionListener) {

    }

    public interface CardListener {
        void onSelect(String s);
    }
}
