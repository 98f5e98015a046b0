/*
 * Gson-typed request that always sends its string payload gzip-compressed. payload is a protected
 * field read when Volley asks for the body: getBody encodes it as UTF-8 and compresses it on each
 * call. getHeaders adds the gzip encoding headers to the parent's map.
 */
package com.lorvinor.customer.volley;

import com.android.volley.AuthFailureError;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.OlaGsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import yoda.utils.ObjectsUtils;

public class GzipRequest<T> extends OlaGsonRequest<T> {

    protected String payload;

    private static ByteArrayOutputStream gzipCompress(String body) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so the trailer is included. A payload that
        // ObjectsUtils.isNotEmpty rejects still produces a gzip stream, just with no data.
        try (OutputStream os = new GZIPOutputStream(bos)) {
            if (ObjectsUtils.isNotEmpty(body)) {
                os.write(body.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            OLog.f(e, "error in compress");
        }
        return bos;
    }

    @Override
    public byte[] getBody() throws AuthFailureError{
        return gzipCompress(payload).toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> params=super.getHeaders();
        // Unlike ByteArrayRequest, these headers are added unconditionally, matching getBody,
        // which always compresses.
        params.put("Content-Encoding","gzip");
        params.put("Accept-Encoding","gzip");
        return params;
    }

    /**
     * Passes null or zero for every parent argument; payload stays null until a subclass sets it.
     */
    protected GzipRequest() {
        super(null, 0, null, null, null, null, null, null, null, null);
    }

}
