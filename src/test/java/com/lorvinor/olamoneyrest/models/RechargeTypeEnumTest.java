/*
 * Checks one round trip between plan types and recharge types: the string mobile_postpaid maps to
 * TYPE_MOBILE_BILL, and that recharge type maps back to TypeOfPlan.mobile_postpaid.
 */
package com.lorvinor.olamoneyrest.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.lorvinor.olamoneyrest.models.enums.TypeOfPlan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An operator's plan type gives the recharge type that maps back to the same plan type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeTypeEnumTest {

    @Test
    public void postpaidPlanIsTheMobileBill() {
        // The lookup takes the plan type as a string that matches the name of the TypeOfPlan
        // constant checked on the next assertion.
        assertEquals(RechargeTypeEnum.TYPE_MOBILE_BILL, RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan("mobile_postpaid"));
        assertEquals(TypeOfPlan.mobile_postpaid,
                RechargeTypeEnum.getTypeOfPlanForRechargeTypeEnum(RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan("mobile_postpaid")));
    }
}
