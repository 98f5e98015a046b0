package com.google.android.exoplayer.extractor;

import java.io.IOException;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** The sample source of a plain media file: only its event listener is used. */
public final class ExtractorSampleSource {

    private ExtractorSampleSource() {
    }

    public interface a_2 {

        void a(int sourceId, IOException e);
    }
}
