/*
 * Returns a new, empty Android PictureInPictureParams.Builder for the caller to configure and
 * build.
 */
package yoda.rearch.core;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {
    public static PictureInPictureParams.Builder createPipBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
