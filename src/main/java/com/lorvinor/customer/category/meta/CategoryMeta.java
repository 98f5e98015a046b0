package com.lorvinor.customer.category.meta;

/**
 * What the booking screen knows of a category beside its config: the name shown, whether it is
 * booked from zones (pickup points) only, the note of its confirmation screen, and its ETA as the booking screen shows it.
 */
public class CategoryMeta {

    private String displayName;
    private boolean zoneBased;
    private EtaInfo etaInfo;
    /** The note the confirmation screen shows under the category (ride now). */
    public String confirmScreenNote;

    public String getDisplayName() {
        return displayName;
    }

    public boolean isZoneBased() {
        return zoneBased;
    }

    public EtaInfo getEtaInfo() {
        return etaInfo;
    }

    /** The category's ETA text. */
    public static class EtaInfo {

        private String eta;

        public String getEta() {
            return eta;
        }
    }
}
