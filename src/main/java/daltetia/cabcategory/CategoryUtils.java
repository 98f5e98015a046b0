/*
 * Maps a template id string to display rows and an accent colour. buildTemplateMap returns icon
 * drawable resource ids mapped to string resource ids, with two rows for each known id and none
 * for any other id. getTemplateColor returns a colour resource, with a default for unknown ids.
 * getFeatureImage delegates to buildTemplateMap. Both switches are on a String, so a null id
 * throws NullPointerException.
 */
package daltetia.cabcategory;

import java.util.LinkedHashMap;

/**
 * Utility methods for category templates.
 */
public class CategoryUtils {

    /**
     * A new map is built on each call, so callers can change it freely. LinkedHashMap keeps
     * insertion order, so the first put is the first row shown. Keys are icon ids, so a repeated
     * icon would overwrite a row, but every case here uses two different icons.
     */
    public static LinkedHashMap<Integer, Integer> buildTemplateMap(String templateID) {
        LinkedHashMap<Integer, Integer> templateMap = new LinkedHashMap<>();
        switch (templateID) {
            // This template's second row uses the pro primary icon with the covid extra text.
            case "anz_covid_template2":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.anzCovidSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.anzCovidSecondaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.anzCovidExtraText);
                break;

            // The safety template reuses the covid primary icon for its first row.
            case "safety_template_1":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.anzCovidPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.safetyPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.safetySecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.safetySecondaryText);
                break;


            case "anz_covid_template1":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.anzCovidPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.anzCovidPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.anzCovidSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.anzCovidSecondaryText);
                break;

            case "play":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.playPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.playPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.playSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.playSecondaryText);
                break;

            // comfort_mini and comfort_sedan build identical rows, and both use the pro primary
            // text on their first row.
            case "comfort_mini":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.comfortPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.comfortSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.comfortSecondaryText);
                break;

            case "comfort_sedan":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.comfortPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.comfortSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.comfortSecondaryText);
                break;

            // Pro templates a to f mix variants. a and b use the pro primary icon and text, and c
            // and d the alternate ones; e and f use the pro primary icon with the extended primary
            // text. Within each pair the first takes the normal secondary text and the second the
            // alternate.
            case "ola_pro_template_a":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proSecondaryText);
                break;

            case "ola_pro_template_b":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proAlternateSecondaryText);
                break;

            case "ola_pro_template_c":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proAlternatePrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proAlternatePrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proSecondaryText);
                break;

            case "ola_pro_template_d":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proAlternatePrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proAlternatePrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proAlternateSecondaryText);
                break;

            case "ola_pro_template_e":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proExtendedPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proSecondaryText);
                break;

            case "ola_pro_template_f":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proExtendedPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.proSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.proAlternateSecondaryText);
                break;
            case "extended_radius_template":
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.extendedRadiusPrimaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.extendedRadiusPrimaryText);
                templateMap.put(com.lorvinor.customer.daltetia.DrawableRes.extendedRadiusSecondaryIcon, com.lorvinor.customer.daltetia.DalteTiaStrings.extendedRadiusSecondaryText);
                break;
            // Unknown ids fall through to an empty map, so the caller shows no feature rows.
            default:
                break;
        }

        return templateMap;
    }

    /**
     * Returns the color resource for the given template.
     */
    public static int getTemplateColor(String templateID) {
        // Every id that buildTemplateMap knows also has a case here. Example: "ola_pro_template_c"
        // gives templateAccent, "play" gives templatePlay, "comfort_sedan" gives templateComfort,
        // and an unknown id such as "abc" gives templateDefault.
        switch (templateID) {
            case "anz_covid_template1":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "anz_covid_template2":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "safety_template_1":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_a":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_b":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_c":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_d":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_e":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "ola_pro_template_f":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "extended_radius_template":
                return com.lorvinor.customer.daltetia.ColorRes.templateAccent;
            case "play":
                return com.lorvinor.customer.daltetia.ColorRes.templatePlay;
            case "comfort_mini":
                return com.lorvinor.customer.daltetia.ColorRes.templateComfort;
            case "comfort_sedan":
                return com.lorvinor.customer.daltetia.ColorRes.templateComfort;
            default:
                return com.lorvinor.customer.daltetia.ColorRes.templateDefault;
        }
    }

    /**
     * The icon-to-text rows of a feature template; the same as {@link #buildTemplateMap}.
     */
    public static LinkedHashMap<Integer, Integer> getFeatureImage(String templateID) {
        return buildTemplateMap(templateID);
    }
}
