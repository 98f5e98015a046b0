/*
 * Writes a multipart/form-data body by hand: each non-null TextPart becomes one part, and a
 * closing boundary ends the body. MultipartBuilder gathers the URL, method, parts and headers, and
 * build sets them on a new request. The boundary is fixed for each instance, so the content type
 * and the body always name the same one.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose body is multipart/form-data: one part per entry of the parts map, named by its
 * key and carrying the part's file name and text content.
 */
public class VolleyMultipartRequest extends OlaMoneyRequest {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * The boundary is volley- followed by the creation time in milliseconds, and both
     * getBodyContentType and getBody reuse it. It must not appear inside any part's content.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();

    private Map<String, TextPart> parts = new HashMap<>();

    protected VolleyMultipartRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Parts come out in HashMap order, not in the order they were added.
            for (Map.Entry<String, TextPart> entry : parts.entrySet()) {
                TextPart part = entry.getValue();
                // Null parts are skipped, and null content is written as an empty line. For
                // example, key doc with TextPart("a.txt", "hi") gives the boundary line, a
                // Content-Disposition line with name doc and filename a.txt, the text/plain
                // header, a blank line, and then hi.
                if (part == null) {
                    continue;
                }
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + part.fileName + "\"" + LINE_END);
                write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                write(out, (part.content != null ? part.content : "") + LINE_END);
            }
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Writes to the stream are declared to throw IOException, so they are wrapped as
            // AuthFailureError, the one checked exception getBody may throw.
            throw new AuthFailureError("Unable to build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A text part sent as a file: the file name and its (already encoded) content.
     */
    public static class TextPart {
        public final String fileName;
        public final String content;

        public TextPart(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    public static class MultipartBuilder {
        private String url;
        private int method;
        private Map<String, TextPart> parts = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();

        public MultipartBuilder setParams(Map<String, TextPart> parts) {
            this.parts = parts;
            return this;
        }

        public MultipartBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public MultipartBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public MultipartBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public VolleyMultipartRequest build() {
            VolleyMultipartRequest request = new VolleyMultipartRequest(method, url);
            // A null parts map from setParams becomes an empty one, which gives a body holding
            // only the closing boundary. Otherwise the caller's map and the builder's header map
            // are assigned as they are, so later changes to them still reach the request.
            request.parts = parts != null ? parts : new HashMap<>();
            request.headers = headers;
            return request;
        }
    }
}
