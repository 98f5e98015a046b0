package yoda.payment.http;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.DeleteCardResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Removes a linked instrument ("user_id", "instrument_id" and, when known, the pickup "lat"/"lng").
 */
public interface CardService {

    @POST("v3/payment/remove_card")
    NetworkRequest<DeleteCardResponse, HttpsErrorCodes> request(@Body Map<String, String> params);
}
