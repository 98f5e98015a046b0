package yoda.payment.http;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;

import java.util.HashMap;
import java.util.Map;

/** Looks up the standing-instruction (autopay) details of a card by its bin. */
public final class SiCardApi {

    private SiCardApi() {
    }

    public static void getSiCardInfo(DataManager dataManager, String cardBin,
                                     ResponseCallback<SiCardInfoModel, HttpsErrorCodes> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("card_bin", cardBin);
        dataManager.getService(PaymentApi.class).getSiCardInfo(params).execute("GET_SI_CARD_INFO", callback);
    }
}
