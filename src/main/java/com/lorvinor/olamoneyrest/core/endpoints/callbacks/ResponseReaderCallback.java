package com.lorvinor.olamoneyrest.core.endpoints.callbacks;

import java.io.IOException;
import java.io.Reader;

/**
 * Raw outcome of a request. The reader may be null in both methods, so implementations check
 * before reading.
 */
public interface ResponseReaderCallback {
    void onResponse(Reader reader) throws IOException;

    void onFailure(Reader reader, Throwable throwable) throws IOException;
}
