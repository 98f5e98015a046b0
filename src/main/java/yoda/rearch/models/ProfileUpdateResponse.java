package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.BasicResponse;

/**
 * Reply to a profile update. A changed mobile number may need verifying first: the reply then
 * carries the verification id and asks for the verification flow.
 */
public class ProfileUpdateResponse extends BasicResponse {

    @SerializedName("verification_id")
    private String verificationId;

    @SerializedName("verification_flow")
    private boolean verificationFlow;

    public String getVerificationId() {
        return verificationId;
    }

    public boolean getVerificationFlow() {
        return verificationFlow;
    }
}
