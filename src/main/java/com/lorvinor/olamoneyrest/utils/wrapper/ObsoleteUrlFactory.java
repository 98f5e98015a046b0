/*
 * Adapts OkHttp to the HttpURLConnection API: open checks the scheme and returns an
 * OkHttpURLConnection, which collects headers and a buffered body until something first needs the
 * response. That first call (connect, the response code or message, the streams, any header
 * getter) builds a client with the connection's timeouts and redirect flag, sends one blocking
 * request, and caches either the Response or the IOException. After that, header setters and
 * getOutputStream refuse changes, and later getters reuse the cached outcome instead of sending
 * again.
 */
package com.lorvinor.olamoneyrest.utils.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Opens {@link HttpURLConnection}s that run on an OkHttpClient, so code written for
 * HttpURLConnection (Volley's HurlStack) gets OkHttp's connection pool, interceptors and
 * authenticator. The request body is buffered and sent when the response is first asked for.
 */
public final class ObsoleteUrlFactory {

    /**
     * The base client; each request runs on a client built from it with that connection's own
     * timeouts and redirect flag.
     */
    private final OkHttpClient client;

    public ObsoleteUrlFactory(OkHttpClient client) {
        this.client = client;
    }

    public HttpURLConnection open(URL url) {
        String protocol = url.getProtocol();
        // Only http and https are accepted; a file or ftp URL throws IllegalArgumentException
        // before any connection object exists.
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
        return new OkHttpURLConnection(url, client);
    }

    static final class OkHttpURLConnection extends HttpURLConnection {

        private final OkHttpClient client;
        private final Headers.Builder requestHeaders = new Headers.Builder();
        /**
         * Stays null until getOutputStream is first called; getResponse uses that to tell whether
         * a body was written.
         */
        private ByteArrayOutputStream requestBody;
        /**
         * Assigned just before execute so disconnect can cancel a request that is still running.
         */
        private Call call;
        /**
         * The single cached outcome; once set, it also freezes the request headers and body.
         */
        private Response response;
        /**
         * A failed execute is kept and rethrown by later getResponse calls, so a failed connection
         * never sends again.
         */
        private IOException failure;

        OkHttpURLConnection(URL url, OkHttpClient client) {
            super(url);
            this.client = client;
        }

        @Override
        public void connect() throws IOException {
            // Connecting means running the whole request, whose response is then cached for the
            // getters.
            getResponse();
        }

        @Override
        public void disconnect() {
            if (call != null) {
                call.cancel();
            }
            // Closing the response releases its body and connection even when the stream was never
            // read.
            if (response != null && response.body() != null) {
                response.close();
            }
        }

        @Override
        public boolean usingProxy() {
            // True only when an explicit proxy is set on the client.
            return client.proxy() != null;
        }

        private Response getResponse() throws IOException {
            if (response != null) {
                return response;
            }
            if (failure != null) {
                throw failure;
            }
            // A timeout of 0 means none in both APIs, so HttpURLConnection defaults carry over;
            // the one redirect flag drives both ordinary and HTTP-to-HTTPS redirects.
            OkHttpClient configured = client.newBuilder()
                    .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .followRedirects(getInstanceFollowRedirects())
                    .followSslRedirects(getInstanceFollowRedirects())
                    .build();
            RequestBody body = null;
            // Written bytes go out with the Content-Type header as their media type, or none if it
            // is unset or unparsable. POST, PUT and PATCH with nothing written get an empty body,
            // since OkHttp refuses those methods without one; other methods send no body.
            if (requestBody != null) {
                String type = requestHeaders.get("Content-Type");
                body = RequestBody.create(requestBody.toByteArray(), type == null ? null : MediaType.parse(type));
            } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                body = RequestBody.create(new byte[0], null);
            }
            Request request = new Request.Builder()
                    .url(url)
                    .headers(requestHeaders.build())
                    .method(method, body)
                    .build();
            // Stored before the blocking execute so another thread's disconnect can cancel it.
            call = configured.newCall(request);
            try {
                response = call.execute();
            } catch (IOException e) {
                failure = e;
                throw e;
            }
            // Mirrors the result into the inherited fields for superclass code that reads them
            // directly.
            connected = true;
            responseCode = response.code();
            responseMessage = response.message();
            return response;
        }

        @Override
        public int getResponseCode() throws IOException {
            // The first call sends the request; later calls read the cache.
            return getResponse().code();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return getResponse().message();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (!doInput) {
                throw new ProtocolException("This protocol does not support input");
            }
            Response current = getResponse();
            // As with HttpURLConnection, a status of 400 or more throws FileNotFoundException here
            // and its body is read through getErrorStream instead; 404 throws, 304 returns the
            // body stream.
            if (current.code() >= HTTP_BAD_REQUEST) {
                throw new FileNotFoundException(url.toString());
            }
            ResponseBody body = current.body();
            // A response without a body reads as an empty stream rather than null.
            return body != null ? body.byteStream() : new java.io.ByteArrayInputStream(new byte[0]);
        }

        @Override
        public InputStream getErrorStream() {
            // Never throws: a failed request or a status below 400 gives null.
            try {
                Response current = getResponse();
                if (current.code() >= HTTP_BAD_REQUEST && current.body() != null) {
                    return current.body().byteStream();
                }
            } catch (IOException ignored) {
                // no response, so no error body
            }
            return null;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // The body must be written before the request is sent.
            if (connected || response != null) {
                throw new ProtocolException("cannot write request body after response has been read");
            }
            if ("GET".equals(method)) {
                // As HttpURLConnection does: a GET with a body becomes a POST.
                method = "POST";
            }
            doOutput = true;
            // Repeated calls return the same buffer, so writes append to it.
            if (requestBody == null) {
                requestBody = new ByteArrayOutputStream();
            }
            return requestBody;
        }

        @Override
        public void setRequestProperty(String key, String value) {
            checkNotConnected();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            // A null value removes the header; set replaces every existing value of that name,
            // while addRequestProperty appends one.
            if (value == null) {
                requestHeaders.removeAll(key);
            } else {
                requestHeaders.set(key, value);
            }
        }

        @Override
        public void addRequestProperty(String key, String value) {
            checkNotConnected();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            // A null value is ignored rather than removing anything.
            if (value != null) {
                requestHeaders.add(key, value);
            }
        }

        @Override
        public String getRequestProperty(String key) {
            // Headers.get returns the last value, so a header added several times reports only its
            // latest value.
            return key == null ? null : requestHeaders.get(key);
        }

        @Override
        public Map<String, List<String>> getRequestProperties() {
            // Throws IllegalStateException once the response exists.
            checkNotConnected();
            return requestHeaders.build().toMultimap();
        }

        private void checkNotConnected() {
            if (connected || response != null) {
                throw new IllegalStateException("Already connected");
            }
        }

        private Headers responseHeaders() {
            try {
                return getResponse().headers();
            } catch (IOException e) {
                // A failed request reads as no headers, since the header getters declare no
                // IOException.
                return new Headers.Builder().build();
            }
        }

        private String statusLine() {
            // Reads only the cached response without sending, so it is null until a response
            // exists; anything other than HTTP/1.0 is reported as HTTP/1.1, for example "HTTP/1.1
            // 200 OK".
            Response current = response;
            if (current == null) {
                return null;
            }
            return (current.protocol() == okhttp3.Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1")
                    + " " + current.code() + " " + current.message();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            Headers headers = responseHeaders();
            Map<String, List<String>> fields = new LinkedHashMap<>();
            String status = statusLine();
            if (status != null) {
                // As in HttpURLConnection, the null key holds the status line.
                fields.put(null, Collections.singletonList(status));
            }
            for (int i = 0; i < headers.size(); i++) {
                // Repeated names gather into one list in arrival order; names are matched
                // case-sensitively, so "set-cookie" and "Set-Cookie" become separate keys.
                List<String> values = fields.get(headers.name(i));
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(headers.name(i), values);
                }
                values.add(headers.value(i));
            }
            for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                // Both the lists and the map are made read-only before they are returned.
                entry.setValue(Collections.unmodifiableList(entry.getValue()));
            }
            return Collections.unmodifiableMap(fields);
        }

        @Override
        public String getHeaderField(String name) {
            if (name == null) {
                // Called only to send the request if needed, so that statusLine has a cached
                // response to read.
                responseHeaders();
                return statusLine();
            }
            return responseHeaders().get(name);
        }

        @Override
        public String getHeaderFieldKey(int position) {
            Headers headers = responseHeaders();
            // Position 0 is the status line, which has no key, so it returns null; positions 1 to
            // size map to header index position − 1, so 1 gives the first header's name.
            if (position <= 0 || position > headers.size()) {
                return null;
            }
            return headers.name(position - 1);
        }

        @Override
        public String getHeaderField(int position) {
            Headers headers = responseHeaders();
            // Index 0 is the status line, then headers follow from position 1, matching
            // getHeaderFieldKey.
            if (position == 0) {
                return statusLine();
            }
            if (position < 0 || position > headers.size()) {
                return null;
            }
            return headers.value(position - 1);
        }
    }
}
