/*
 * Turns the most recently bound BenefitContainerData into at most one benefit card model for the
 * track-ride screen. bindContainer stores the data and getModels reads it, so nothing shows until
 * a bind has happened, and a later bind takes effect only on the next getModels call. A card is
 * added only when the bound data holds at least one benefit card, and the lifecycle callbacks do
 * no work.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.garvoro.models.ContainerData;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.core.rideservice.trackride.cardmodels.BenefitContainerData;
import yoda.rearch.core.rideservice.trackride.cards.BenefitCard;
import yoda.rearch.core.rideservice.trackride.cards.BenefitCard_;
import yoda.utils.ObjectsUtils;

public class BenefitCardContainer extends LifecycleEpoxyController {
    /**
     * Reused on every getModels call: it is cleared and refilled rather than replaced, so callers
     * get the same list instance each time.
     */
    private List<EpoxyModel<?>> cards = new ArrayList<>();
    private BenefitContainerData benefitData;


    public BenefitCardContainer(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        cards.clear();
        if (benefitData != null && ObjectsUtils.isNotEmptyList(benefitData.benefitCards)) {
            BenefitCard.UiModel uiModel = new BenefitCard.UiModel();
            uiModel.setBenefitCards(benefitData.benefitCards);
            uiModel.setListener(benefitData.benefitListener);
            BenefitCard_ benefitCard = new BenefitCard_().setText("benefits")
                    .uiModelData(uiModel);
            cards.add(benefitCard);
        }
        return cards;
    }

    @Override
    public void bindContainer(ContainerData containerData) {
        // A null or differently typed ContainerData is ignored and the previous benefitData stays
        // in place.
        if (ObjectsUtils.isNonNull(containerData) && containerData instanceof BenefitContainerData) {
            benefitData = (BenefitContainerData) containerData;
        }
    }
}
