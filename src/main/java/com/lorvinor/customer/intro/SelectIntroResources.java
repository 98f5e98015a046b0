/*
 * Supplies fixed resource ids for the Select intro screen by position: four main benefits, each an
 * image, a title and a subtitle at the same index, one intro paragraph, and three other benefits.
 */
package com.lorvinor.customer.intro;

import com.lorvinor.customer.R;

/**
 * The Select intro screen's own benefit images and texts, shown where the Select config brings
 * none: four main benefits (image, title, subtitle), the intro paragraph and three other benefits.
 */
public class SelectIntroResources {

    /**
     * Indexes 0 to 3 line up with BENEFIT_TITLES and BENEFIT_SUBTITLES; index 0 and index 3 point
     * to the same image.
     */
    private static final int[] BENEFIT_IMAGES = {
            R.drawable.select_prime_mini, R.drawable.select_peak_waiver,
            R.drawable.select_no_high_fares, R.drawable.select_prime_mini};

    private static final int[] BENEFIT_TITLES = {
            R.string.select_benefit_title_one, R.string.select_benefit_title_two,
            R.string.select_benefit_title_three, R.string.select_benefit_title_four};

    private static final int[] BENEFIT_SUBTITLES = {
            R.string.select_benefit_subtitle_one, R.string.select_benefit_subtitle_two,
            R.string.select_benefit_subtitle_three, R.string.select_benefit_subtitle_four};

    private static final int[] OTHER_BENEFITS = {
            R.string.select_other_benefit_one, R.string.select_other_benefit_two,
            R.string.select_other_benefit_three};

    /**
     * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and the title and subtitle
     * getters below have the same range.
     */
    public int getBenefitImage(int index) {
        return BENEFIT_IMAGES[index];
    }

    public int getBenefitTitle(int index) {
        return BENEFIT_TITLES[index];
    }

    public int getBenefitSubtitle(int index) {
        return BENEFIT_SUBTITLES[index];
    }

    public int getIntroText() {
        return R.string.select_intro_text;
    }

    /**
     * This is the range check for getOtherBenefitText, which has none of its own: with three
     * entries, 2 gives true and 3 or -1 gives false.
     */
    public boolean hasOtherBenefit(int index) {
        return index >= 0 && index < OTHER_BENEFITS.length;
    }

    public int getOtherBenefitText(int index) {
        return OTHER_BENEFITS[index];
    }
}
