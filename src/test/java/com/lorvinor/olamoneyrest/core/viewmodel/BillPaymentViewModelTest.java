/*
 * Checks the fetch-bill request the view model builds for a biller parsed from JSON. With bill
 * fetch not supported, the request carries the plan type, operator and BBPS flag. It also carries
 * the first option of the list field and the amount passed in. After the same biller is selected
 * again with fetch mandatory, the amount is left null.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bill payments: the fetch-bill request built for the picked biller and the fields the user fills. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillPaymentViewModelTest {

    /**
     * Two input fields: a free-text account field and a zone field with the options North and
     * South; no user values are given for either.
     */
    private static final String BILLER = "{\"operator\":\"ELEC1\",\"typeOfPlan\":\"ELECTRICITY\","
            + "\"isBBPSTransaction\":true,\"fetchRequirement\":\"NOT_SUPPORTED\",\"inputFields\":["
            + "{\"name\":\"account\",\"label\":\"Account\"},"
            + "{\"name\":\"zone\",\"label\":\"Zone\",\"listOptions\":[\"North\",\"South\"]}]}";

    @Test
    public void requestCarriesBillerFirstOptionAndAmountOnlyWithoutBillFetch() {
        Application app = ApplicationProvider.getApplicationContext();
        WalletSession.start(app);

        Operator biller = new Gson().fromJson(BILLER, Operator.class);
        BillPaymentViewModel model = new BillPaymentViewModel(app);
        model.selectOperator(biller);
        // "199" is the amount passed in, and it is kept only while fetch is NOT_SUPPORTED.
        FetchBillRequest request = model.createFetchBillRequestForOperator("199");
        assertEquals("ELECTRICITY", request.deviceType);
        assertEquals("ELEC1", request.operatorId);
        assertTrue(request.isBBPSTransaction);
        // With no value filled in, deviceNumber takes the zone list's first option, "North".
        assertEquals("North", request.deviceNumber);
        // SubscriptionDetails holds one entry although the biller has two input fields.
        assertEquals(1, request.SubscriptionDetails.size());
        assertEquals("199", request.amountToBePaid);

        // The same Operator object is changed and selected again, so the model reads the new
        // requirement on reselect.
        biller.fetchRequirement = "MANDATORY";
        model.selectOperator(biller);
        assertNull(model.createFetchBillRequestForOperator("199").amountToBePaid);
    }
}
