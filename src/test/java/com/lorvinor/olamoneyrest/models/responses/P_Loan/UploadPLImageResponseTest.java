/*
 * Round-trips an UploadPLImageResponse through Java serialization, showing that the response and
 * its nested LivenessResultResponse both survive writeObject and readObject.
 */
package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

/** A selfie upload answer with its liveness result is written to an object stream and read back. */
public class UploadPLImageResponseTest {

    @Test
    public void answerWithLivenessResultIsSerialized() throws Exception {
        LivenessResultResponse liveness = new LivenessResultResponse();
        liveness.setIsLive(true);
        liveness.setLivenessScore(0.93);
        UploadPLImageResponse response = new UploadPLImageResponse();
        response.setStatus("SUCCESS");
        response.setLivenessResult(liveness);

        // Closing the ObjectOutputStream in the try block flushes its buffer, so toByteArray below
        // sees the whole object.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(response);
        }
        UploadPLImageResponse read = (UploadPLImageResponse) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // A delta of 0.0 demands the exact double back. A nested object that could not be
        // serialized would have thrown at writeObject instead.
        assertEquals(0.93, read.getLivenessResult().getLivenessScore(), 0.0);
    }
}
