/*
 * Feeds a ConsentCallback a parsed success model and then a failure, reading the LiveData it was
 * given after each call. The state must go from SUCCESS to FAILURE, with each result carrying its
 * own payload.
 */
package yoda.rearch.marketingconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import com.google.gson.Gson;
import com.lorvinor.customer.model.HttpsErrorCodes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.marketingconsent.repo.ConsentRepository;
import yoda.rearch.models.marketingconsent.model.MarketingConsentModel;

/** Marketing consent: the server's answer to the rider's choice, as the consent screen observes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentCallbackTest {

    @Test
    public void successCarriesTheNextScreenAndFailureCarriesTheError() {
        MutableLiveData<Resource<MarketingConsentModel, HttpsErrorCodes>> live = new MutableLiveData<>();
        // The callback writes its results into the LiveData passed here, which the test reads
        // directly with getValue() rather than observing it.
        ConsentRepository.ConsentCallback callback = new ConsentRepository.ConsentCallback(live);

        callback.onSuccess(new Gson().fromJson("{\"text\":\"Thanks\",\"next_screen\":\"voucher\"}", MarketingConsentModel.class));
        assertEquals("SUCCESS", live.getValue().state);
        assertEquals("voucher", live.getValue().getData().getNextScreen());

        HttpsErrorCodes error = new HttpsErrorCodes("Sorry", "Try again");
        // Only the error object is checked, and it must be the same instance that was passed in;
        // the exception itself is not asserted on.
        callback.onFailure(new RuntimeException("offline"), error);
        assertEquals("FAILURE", live.getValue().state);
        assertSame(error, live.getValue().getError());
    }
}
