/*
 * Checks that fetching the medium priority event config stores a reply that has a batch size and
 * time interval but no event list.
 */
package com.lorvinor.connect.event.config;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.waitFor;

import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Medium priority event config: a config without an event list is still saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class MediumPriorityConfigManagerTest {

    @Test
    public void aConfigWithoutEventsIsSaved() throws Exception {
        // The interceptor answers every call itself without calling proceed, so no network is used
        // and the reply is always this JSON with no events field.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{\"batchSize\":4,\"timeInterval\":15}", MediaType.get("application/json")))
                .build()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://config.test/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MediumPriorityConfigManager manager = new MediumPriorityConfigManager(ApplicationProvider.getApplicationContext(), retrofit);
        manager.fetchConfig();
        // The test polls the database until the time interval reads 15, then checks the batch
        // size, 4, from the same reply.
        waitFor(() -> manager.getDatabase().getTimeInterval() == 15);
        assertEquals(4, manager.getDatabase().getBatchSize());
    }
}
