/*
 * Subclasses GzipRequest with a class whose only job is to set the inherited payload field. The
 * test calls getBody, gunzips the bytes and checks they decode back to the same JSON string.
 */
package com.lorvinor.customer.volley;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A gzip request sends the payload its subclass gives it, compressed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GzipRequestTest {

    private static class PayloadRequest extends GzipRequest<Object> {
        PayloadRequest(String body) {
            // payload is a field inherited from GzipRequest; setting it in the constructor is all
            // a subclass does to choose what getBody compresses.
            payload = body;
        }
    }

    @Test
    public void theBodyIsTheSubclassPayloadGzipped() throws Exception {
        byte[] body = new PayloadRequest("{\"events\":[1,2]}").getBody();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GZIPInputStream throws when the body is not gzip data, which fails the test before any
        // comparison is made.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            byte[] buffer = new byte[256];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive; the 16-character JSON fits in one 256-byte read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The bytes are decoded as UTF-8 and compared with the original payload string.
        assertEquals("{\"events\":[1,2]}", out.toString("UTF-8"));
    }
}
