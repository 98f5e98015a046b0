/*
 * Puts TimeOutInterceptor ahead of a final interceptor that captures the request and the chain's
 * timeouts, then answers 200 itself, so no socket is opened to localhost. The assertions compare
 * those captured values with the headers sent.
 */
package com.lorvinor.customer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;

/** Network: a call's timeout headers set that call's timeouts and never reach the server. */
public class TimeOutInterceptorTest {

    /**
     * Fields, because the lambda can only assign to fields, not to local variables of the method.
     */
    private Request sent;
    private int connect;
    private int read;

    @Test
    public void headerTimeoutAppliedAndStripped() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(7, TimeUnit.SECONDS)
                .addInterceptor(new TimeOutInterceptor())
                .addInterceptor(chain -> {
                    sent = chain.request();
                    connect = chain.connectTimeoutMillis();
                    read = chain.readTimeoutMillis();
                    // Returning a built response here ends the chain before any network
                    // interceptor or connection.
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create("", null)).build();
                }).build();

        client.newCall(new Request.Builder().url("http://localhost/v1/cityrides")
                .header("read_time_out", "1500").header("x-app", "1").build()).execute().close();

        // The read timeout comes from the read_time_out header, in milliseconds.
        assertEquals(1500, read);
        // With no connect header, the builder's 7 seconds stays in effect as 7000 ms.
        assertEquals(7000, connect);
        // The timeout header is removed before the call goes on, while other headers such as x-app
        // pass through unchanged.
        assertNull(sent.header("read_time_out"));
        assertEquals("1", sent.header("x-app"));
    }
}
