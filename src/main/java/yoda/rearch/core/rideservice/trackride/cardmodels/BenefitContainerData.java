/*
 * Holds the benefit cards and their click listener that BenefitCardContainer renders. Instances
 * are built only through Builder, since the constructor is private.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

import com.lorvinor.garvoro.models.ContainerData;

import java.util.ArrayList;

import yoda.rearch.core.rideservice.trackride.cards.BenefitCard;
import yoda.rearch.models.track.BenefitCardsData;

public class BenefitContainerData extends ContainerData {

    public ArrayList<BenefitCardsData> benefitCards;
    public BenefitCard.BenefitCardClickListener benefitListener;

    /**
     * Setters return the builder for chaining; fields never set stay null in the built object.
     */
    public static class Builder {

        private ArrayList<BenefitCardsData> benefitCards;
        private BenefitCard.BenefitCardClickListener benefitListener;

        public Builder setBenefitCards(ArrayList<BenefitCardsData> benefitCard) {
            this.benefitCards = benefitCard;
            return this;
        }

        public Builder setBenefitListener(BenefitCard.BenefitCardClickListener clickListener) {
            this.benefitListener = clickListener;
            return this;
        }


        /**
         * The card list is stored as passed, not copied, so later changes to it appear in the
         * built data.
         */
        public BenefitContainerData build() {
            return new BenefitContainerData(benefitCards, benefitListener);
        }


    }
    private BenefitContainerData(ArrayList<BenefitCardsData> benefitCards, BenefitCard.BenefitCardClickListener benefitListener){
        this.benefitCards = benefitCards;
        this.benefitListener = benefitListener;
    }
}
