package com.google.android.exoplayer.c;

import com.google.android.exoplayer.a.e;
import com.google.android.exoplayer.u;
import com.google.android.exoplayer.upstream.c_2;

import java.io.IOException;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** The HLS sample source (HlsSampleSource): only its event listener is used. */
public final class j {

    private j() {
    }

    /** Loading events of an HLS stream, and the renderers built for it. */
    public interface a_2 {

        void a(int sourceId, long length, int type, int trigger, e format, long mediaStartTimeMs, long mediaEndTimeMs);

        void a(int sourceId, long bytesLoaded, int type, int trigger, e format, long mediaStartTimeMs, long mediaEndTimeMs,
               long elapsedRealtimeMs, long loadDurationMs);

        void b(int sourceId, long bytesLoaded);

        void a(int sourceId, IOException e);

        void a(int sourceId, e format, int trigger, long mediaTimeMs);

        void a(u[] renderers, c_2 bandwidthMeter);
    }
}
