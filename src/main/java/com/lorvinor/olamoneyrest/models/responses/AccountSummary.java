/*
 * Carries a user's account summary: balances, identity and KYC text, and nested attribute objects
 * for remittance, load-pay, soft blocks, credit and standing instructions. The helper methods turn
 * those nested objects into yes/no answers and treat a missing object as false.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import java.util.List;

public class AccountSummary {
    public Balance[] balances;
    public String userId;
    public String sptBalancePreference;
    public String kycDone;
    public RemitUserAttribute remitUserAttributes;
    public List<LoadPayAttribute> loadPayAttributes;
    public SoftBlockAttributes softBlockAttributes;
    public OMAttributes userAttributes;
    public SiUserInfoResponse siuserAttributes;
    public boolean isPPplusUser;

    public Balance[] getBalances() {
        return balances;
    }

    public boolean isCreditUser() {
        // True only when userAttributes exists and its credit string exactly equals the constant's
        // name; e.g. "accepted" passes, while "Accepted" or null fails.
        return (userAttributes != null && OMAttributes.CreditEnum.accepted.name().equals(userAttributes.credit));
    }

    public boolean isSiEnabledOrAccepted() {
        // Either of two statuses counts; a null attribute object or a null status gives false.
        return siuserAttributes != null
                && (SiStatusEnum.enabled.equals(siuserAttributes.omSiStatus) || SiStatusEnum.accepted.equals(siuserAttributes.omSiStatus));
    }

    public static class RemitUserAttribute {
        public String status;
        public String consumerType;

        public boolean isRemitEnabled() {
            // Comparing from the literal means a null status returns false instead of throwing.
            return "enabled".equals(status);
        }
    }
}
