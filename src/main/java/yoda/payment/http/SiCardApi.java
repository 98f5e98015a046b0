/*
 * Sends the card-bin lookup and the autopay consent switch through the PaymentApi service, and
 * delivers each result to the caller's ResponseCallback. getSiCardInfo runs the bin lookup from a
 * DataManager. fetchCardInfo reaches the same call through an AppComponent. toggleAutoPay builds
 * its map from the instrument and the flag.
 */
package yoda.payment.http;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.customer.app.AppComponent;
import yoda.payment.model.Instrument;
import yoda.payment.model.SiToggleResponse;

import java.util.HashMap;
import java.util.Map;

/** Looks up the standing-instruction (autopay) details of a card by its bin. */
public final class SiCardApi {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private SiCardApi() {
    }

    public static void getSiCardInfo(DataManager dataManager, String cardBin,
                                     ResponseCallback<SiCardInfoModel, HttpsErrorCodes> callback) {
        Map<String, String> params = new HashMap<>();
        // The bin is the only parameter; a null cardBin goes into the HashMap as it is.
        params.put("card_bin", cardBin);
        dataManager.getService(PaymentApi.class).getSiCardInfo(params).execute("GET_SI_CARD_INFO", callback);
    }

    /**
     * For callers holding an AppComponent: it takes the component's data manager and delegates to
     * getSiCardInfo, so both paths send the same request.
     */
    public static void fetchCardInfo(AppComponent appComponent, String cardBin,
                                     ResponseCallback<SiCardInfoModel, HttpsErrorCodes> callback) {
        getSiCardInfo(appComponent.getDataManager(), cardBin, callback);
    }

    /** Switches auto pay on or off for a saved card (its instrument id and the consent). */
    public static void toggleAutoPay(AppComponent appComponent, boolean enabled, Instrument instrument,
                                     ResponseCallback<SiToggleResponse, HttpsErrorCodes> callback) {
        Map<String, String> params = new HashMap<>();
        // The instrument must be non-null, because its instrumentId is read directly.
        params.put("instrument_id", instrument.instrumentId);
        // The consent is sent as the text "true" or "false", produced by String.valueOf.
        params.put("si_consent", String.valueOf(enabled));
        appComponent.getService(PaymentApi.class).toggleSiConsent(params).execute("v3/payment/si_consent", callback);
    }
}
