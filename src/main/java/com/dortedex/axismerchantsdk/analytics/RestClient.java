/*
 * Sends GET and POST requests over HttpURLConnection and returns each result as an ApiResponse of
 * status code and body bytes. Every public call goes through openConnection, which wraps the
 * connection for Firebase Performance monitoring, sets timeouts and headers, and asks for gzip
 * replies. readResponse then reads and, if needed, gunzips the body. Exceptions never escape the
 * public methods except the two-argument get overload's declaration; they become a response with
 * status -1 and the error text as data.
 */
package com.dortedex.axismerchantsdk.analytics;

import com.dortedex.axismerchantsdk.model.ApiResponse;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class RestClient {

    /**
     * Status -1 marks a local failure; the body holds the exception message, or toString when
     * there is no message, encoded with the platform default charset.
     */
    private static ApiResponse createErrorResponse(Exception e) {
        ApiResponse response = new ApiResponse();
        response.setStatusCode(-1);
        response.setData((e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString()).getBytes());
        return response;
    }

    private static String buildQueryString(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // An empty map yields an empty string, so the URL is unchanged; otherwise every pair ends
        // with "&", e.g. {q:"a b"} gives "?q=a+b&".
        if (parameters.size() > 0) {
            query.append("?");
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            query.append(entry.getKey()).append("=");
            // A null value gives "key=" with nothing after it; keys are appended without URL
            // encoding, only values are encoded as UTF-8.
            if (entry.getValue() == null) {
                query.append("");
            } else {
                query.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
            query.append("&");
        }
        return query.toString();
    }

    /*Method for forming and opening a new connection*/
    private static HttpURLConnection openConnection
    (final String urlString, Map<String, String> headerMap, String method) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection conn;
        if (url.getProtocol().equals("https")) {
            // Both branches return the instrumented connection; the https one is cast through
            // HttpsURLConnection before being stored as HttpURLConnection.
            conn = (HttpsURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        } else {
            conn = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }
        conn.setRequestMethod(method);
        // Thirty seconds to connect and sixty to wait for data; hitting either throws and ends in
        // createErrorResponse.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        // Output is only enabled for POST, which post and postGzip need before calling
        // getOutputStream.
        if (method.equals("POST")) {
            conn.setDoOutput(true);
        }

        conn.setDoInput(true);
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Set after the caller's headers, so it replaces any Accept-Encoding the caller passed.
        conn.setRequestProperty("Accept-Encoding", "gzip");

        return conn;
    }

    /*Method for reading response of a request*/
    private static ApiResponse readResponse(HttpURLConnection conn) throws Exception {
        // Asking for headers or the status sends the request if it has not gone out yet.
        Map<String, List<String>> headers = conn.getHeaderFields();
        int status = conn.getResponseCode();

        byte[] data;
        // Only 2xx bodies are read; any other status comes back with null data, so callers must
        // check the status before using the data.
        if (status >= 200 && status < 300) {
            ByteArrayOutputStream os = readStream(conn.getInputStream());
            if (os != null) {
                data = os.toByteArray();
                // Decompress only when the server's Content-Encoding lists exactly "gzip".
                if (isGzipEncoded(headers)) {
                    data = gunzip(data);
                }
                return new ApiResponse(status, data);
            }
        }
        return new ApiResponse(status, null);
    }

    public static ApiResponse getWithParams
            (final String urlString, Map<String, String> headers, Map<String, String> parameters, boolean isFirstRequest) {
        try {
            // The query string is appended as is, so urlString should not already contain a "?".
            final String urlWithParams = urlString + buildQueryString(parameters);
            return get(urlWithParams, headers, isFirstRequest);
        } catch (Exception e) {
            return createErrorResponse(e);
        }
    }

    public static ApiResponse get(final String urlString, Map<String, String> headers, boolean isFirstRequest) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(urlString, headers, "GET");
            return readResponse(conn);
        } catch (Exception e) {
            return createErrorResponse(e);
        }finally {
           if(conn!=null){
               conn.disconnect();
           }
        }
    }

    public static ApiResponse post(final String urlString, final String requestBody, Map<String, String> headers, boolean isFirstRequest) {

        HttpURLConnection conn = null;
        BufferedOutputStream os = null;
        try {
            conn = openConnection(urlString, headers, "POST");
            os = new BufferedOutputStream(conn.getOutputStream());
            // Encoded with the platform default charset, unlike postGzip, which uses UTF-8; a null
            // requestBody throws and becomes an error response.
            os.write(requestBody.getBytes());
            os.flush();
            // The body must be fully written and closed before readResponse asks for the status
            // code.
            os.close();
            return readResponse(conn);
        } catch (Exception e) {
            return createErrorResponse(e);
        } finally {
           if(conn!=null){
               conn.disconnect();
           }

        }
    }

    public static ApiResponse postGzip(final String urlString, String stringToCompress, boolean isFirst) {

        HttpURLConnection conn = null;
        try {
            // These are the only request headers besides Accept-Encoding; callers cannot add their
            // own.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Encoding", "gzip");
            headers.put("Content-Type", "application/json");

            conn = openConnection(urlString, headers, "POST");

            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
            byte[] gzippedData;
            gzippedData = gzip(stringToCompress.getBytes("UTF-8"));
            os.write(gzippedData);
            os.flush();
            os.close();

            return readResponse(conn);
        } catch (Exception e) {

            return createErrorResponse(e);
        } finally {

            if(conn!=null){
                conn.disconnect();
            }
        }
    }

    public static ApiResponse get(final String urlString, Map<String, String> headers) throws IOException {
        return get(urlString, headers, false);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it; it always returns a buffer,
     * never null.
     */
    private static ByteArrayOutputStream readStream(InputStream is) throws IOException {
        // Read the whole stream into a byte buffer.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int read = 0;
        byte[] chunk = new byte[4096];
        while ((read = is.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        buffer.close();
        is.close();
        return buffer;
    }

    private static byte[] gunzip(byte[] compressed) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream zipInputStream = new GZIPInputStream(bis);
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // read returns -1 at the end of the data; a zero-length read just writes nothing and the
        // loop goes on.
        while ((len = zipInputStream.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        // Any error while closing is ignored, since all decompressed bytes are already in out.
        try {
            zipInputStream.close();
        } catch (Exception ex) {
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws Exception {
        // The buffer starts at the input size only as a hint; it grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzos = null;
        gzos = new GZIPOutputStream(bos);

        gzos.write(data);
        bos.close();
        // Closing the gzip stream writes the trailer into bos. bos.close has no effect on a
        // ByteArrayOutputStream, so toByteArray afterwards still returns the complete archive.
        gzos.close();
        byte[] compressed = bos.toByteArray();
        return compressed;
    }

    private static boolean isGzipEncoded(Map<String, List<String>> headers) {
        // Looks up the header by this exact key and needs an element equal to "gzip"; a value such
        // as "gzip, br" does not match.
        List<String> encoding = headers.get("Content-Encoding");
        return encoding != null && encoding.contains("gzip");
    }

}
