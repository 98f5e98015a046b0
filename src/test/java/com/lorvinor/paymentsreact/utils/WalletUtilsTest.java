package com.lorvinor.paymentsreact.utils;

import static org.junit.Assert.assertTrue;

import java.util.Locale;
import org.junit.Test;

/** A card instrument type sent in capitals is supported whatever the phone's language. */
public class WalletUtilsTest {

    @Test
    public void capitalCardTypeIsSupportedOnTurkishPhone() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(WalletUtils.isSupportedInstrument("CREDIT_CARD"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
