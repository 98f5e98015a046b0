/*
 * Sends a caller-supplied byte array as a JSON request body, gzip-compressing it when the flag is
 * set. The constructor stores the raw bytes, the flag and the extra headers. Volley then calls
 * getBody and getHeaders: getBody compresses on each call, and getHeaders adds the matching
 * encoding headers plus the extra ones.
 */
package com.lorvinor.customer.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Request;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.OlaJsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class ByteArrayRequest extends OlaJsonObjectRequest implements Compressible{

    private Map<String,String> extraHeaders;
    private byte[] body;
    private boolean gzipEnabled;

    public ByteArrayRequest(OlaApp app,int method, String mUrl,
                            Request.Priority mErrorListener, byte[] body, Response.Listener<JSONObject> mListener, Response.ErrorListener errorListener, boolean gzipEnabled,HashMap<String, String> extraHeaders) {
        // The superclass gets null in its fourth argument, so the payload reaches the request only
        // through the overridden getBody.
        super(app,method, mUrl, null, mErrorListener,mListener,errorListener);
        this.body = body;
        this.gzipEnabled = gzipEnabled;
        this.extraHeaders = extraHeaders;
    }

    private static ByteArrayOutputStream gzipCompress(byte[] bytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream writes the gzip trailer, which is why bos is read only
        // after the try block. Null or empty input still yields a header-and-trailer stream, not
        // zero bytes.
        try (OutputStream os = new GZIPOutputStream(bos)) {
            if (bytes != null && bytes.length > 0) {
                os.write(bytes);
            }
        } catch (IOException e) {
            OLog.f(e,"Failed to compress");
        }
        return bos;
    }

    @Override
    public byte[] getBody() {
        // Compression runs anew on every call. With gzip off, the stored array is returned as is,
        // null included.
        return gzipEnabled ? gzipCompress(body).toByteArray() : body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> params=super.getHeaders();
        if (gzipEnabled) {
            params.put("Content-Encoding", "gzip");
            params.put("Accept-Encoding", "gzip");
        }
        // Extra headers are applied last, so an entry with the same name overrides the encoding
        // headers set above.
        if (this.extraHeaders!=null && !this.extraHeaders.isEmpty()) {
            params.putAll(this.extraHeaders);
        }
        return params;
    }
}
