/*
 * Receives a reply body as a Reader, on success or together with the error; both methods may throw
 * IOException.
 */
package com.lorvinor.olamoneyrest.core.endpoints.callbacks;

import java.io.IOException;
import java.io.Reader;

public interface ReaderCallback {

    void onResponse(Reader reader) throws IOException;

    void onError(Reader reader, Throwable error) throws IOException;

}
