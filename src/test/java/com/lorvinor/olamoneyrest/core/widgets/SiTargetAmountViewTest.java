/*
 * Checks the auto-recharge target view. After three preset amounts are set, tapping the second
 * selects it, sets the amount and reports it. Setting a stored amount in paise then shows rupees
 * and clears the preset selection.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.lorvinor.olamoneyrest.ViewIds;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Wallet auto-recharge: a preset fills the target amount; a stored target (in paise) shows in rupees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiTargetAmountViewTest {

    @Test
    public void presetSetsTargetAndStoredTargetShowsInRupees() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SiTargetAmountView target = new SiTargetAmountView(host, null);
        List<Integer> reported = new ArrayList<>();
        // As AutoRechargeSetupFragment sets it up.
        target.updatePresetAmount(1, 599);
        target.updatePresetAmount(2, 999);
        target.updatePresetAmount(3, 1999);
        // The listener is set after the presets, so only later taps and text changes are recorded.
        target.setAmountChangeListener(reported::add);

        target.findViewById(ViewIds.secondPresetButton).performClick();
        assertEquals(999, target.getAmount());
        // Reads the last reported value, since a tap may report more than once.
        assertEquals(Integer.valueOf(999), reported.get(reported.size() - 1));
        assertTrue(target.findViewById(ViewIds.secondPresetButton).isSelected());
        assertFalse(target.findViewById(ViewIds.firstPresetButton).isSelected());

        // 150000 paise is 1500 rupees, which matches no preset, so the second button loses its
        // selection.
        target.setTextAmount(150000);
        assertEquals(1500, target.getAmount());
        assertFalse(target.findViewById(ViewIds.secondPresetButton).isSelected());
    }
}
