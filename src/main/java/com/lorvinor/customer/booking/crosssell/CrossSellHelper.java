package com.lorvinor.customer.booking.crosssell;

import com.lorvinor.customer.confirmation.model.CrossSellRule;

import java.util.List;
import java.util.Map;

/**
 * Decides whether a category may be cross-sold. The rules are a list of rule sets: the category is
 * eligible when every condition of at least one set holds. A condition stands under "eta" (the
 * category's ETA in minutes) or "eta_diff" (its ETA less the default category's).
 */
public class CrossSellHelper {

    public boolean isEligible(List<Map<String, CrossSellRule>> rules, String categoryEta, String defaultEta) {
        if (rules == null || rules.isEmpty()) {
            return false;
        }
        Integer catEta = minutes(categoryEta);
        Integer defEta = minutes(defaultEta);
        for (Map<String, CrossSellRule> ruleSet : rules) {
            if (ruleSet != null && !ruleSet.isEmpty() && holds(ruleSet, catEta, defEta)) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(Map<String, CrossSellRule> ruleSet, Integer catEta, Integer defEta) {
        for (Map.Entry<String, CrossSellRule> entry : ruleSet.entrySet()) {
            Integer actual = null;
            if ("eta".equals(entry.getKey())) {
                actual = catEta;
            } else if ("eta_diff".equals(entry.getKey()) && catEta != null && defEta != null) {
                actual = catEta - defEta;
            }
            if (actual == null || !compare(actual, entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private boolean compare(int actual, CrossSellRule rule) {
        Integer expected = rule == null ? null : minutes(rule.value);
        if (expected == null || rule.operator == null) {
            return false;
        }
        switch (rule.operator) {
            case "lt":
                return actual < expected;
            case "lte":
                return actual <= expected;
            case "gt":
                return actual > expected;
            case "gte":
                return actual >= expected;
            case "eq":
                return actual == expected;
            default:
                return false;
        }
    }

    /**
     * The leading number of a text such as "4 min", or null when it has none.
     */
    private static Integer minutes(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.trim().replaceAll("^(-?\\d+).*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
