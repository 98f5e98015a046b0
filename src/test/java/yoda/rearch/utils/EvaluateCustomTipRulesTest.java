package yoda.rearch.utils;

import static org.junit.Assert.assertNull;

import com.lorvinor.composeui.models.allocation.tipping.TippingRule;
import java.util.Collections;
import org.junit.Test;

/** Custom tip rules: a rule of a range OR another value holds only when the whole range holds. */
public class EvaluateCustomTipRulesTest {

    @Test
    public void aTipAboveTheRangeMatchesNoRangeRule() {
        TippingRule rule = new TippingRule("{tip_amount} >= 10 AND {tip_amount} <= 100 OR {tip_amount} == 500", "In range", true, null);
        assertNull(new EvaluateCustomTipRules().findFirstApplicableRule(null, "200", Collections.singletonList(rule)));
    }
}
