/*
 * Starts panorama config and tile requests while refusing duplicates. Each request is keyed by one
 * of: a normalized pano id, a (point, zoom) pair, a point, or a TileKey. The key goes into a
 * synchronized in-flight set. A repeat request with an equal key returns false until clearInFlight
 * removes that key. Pano-id requests whose config ConfigStore reports as recent are answered on a
 * new ConfigTask thread instead of through the scheduler. lastKey records the most recent pano
 * request, whether or not it was sent.
 */
package com.google.android.m4b.maps.panorama;

import android.util.Pair;

import com.google.android.m4b.maps.requests.RequestScheduler;
import com.google.android.m4b.maps.util.Checks;
import com.google.android.m4b.maps.util.Threads;

import java.util.HashSet;

public final class PanoramaLoader {

    /**
     * Ten seconds (10,000 ms) shorter than PanoramaData.CONFIG_TTL_MS.
     */
    private static long recentWindowMs = PanoramaData.CONFIG_TTL_MS - 1000 * 10;

    /**
     * Holds the pano id as given, not normalized, or else a Pair or a MapPoint. currentKey applies
     * normalization when it reads the value.
     */
    Object lastKey;

    final ConfigStore config;

    private final HashSet<Object> inFlight = new HashSet<Object>();

    private final RequestScheduler scheduler;

    public PanoramaLoader(ConfigStore config, RequestScheduler scheduler) {
        this.config = config;
        this.scheduler = scheduler;
    }

    final Object currentKey() {
        return lastKey instanceof String ? PanoramaData.normalizePanoId((String) lastKey)
                : lastKey;
    }

    /**
     * Test and insert run under one lock, so two threads cannot both claim the same key. Returns
     * true when the key was already present.
     */
    private synchronized boolean markInFlight(Object key) {
        if (inFlight.contains(key)) {
            return true;
        } else {
            inFlight.add(key);
            return false;
        }
    }

    /**
     * Until this runs for a key, every later request with an equal key returns false.
     */
    final synchronized void clearInFlight(Object key) {
        inFlight.remove(key);
    }

    final void setLastKey(String key) {
        lastKey = key;
    }

    /**
     * Requests a panorama by {@code panoId}, else by {@code mapPoint} and {@code zoomLevel}, else by
     * {@code mapPoint} alone.
     *
     * @return {@code true} iff the request was made, {@code false} if already loading this pano
     */
    public final boolean requestPano(LoadListener listener, String panoId, MapPoint mapPoint,
            Integer zoomLevel, boolean dumpUrl, boolean foreground) {

        // A non-null panoId takes precedence. In that case mapPoint and zoomLevel are ignored.
        if (panoId != null) {
            Checks.checkNotNull(listener, "listener");
            Checks.checkNotNull(panoId, "panoId");

            String uuid = PanoramaData.normalizePanoId(panoId);

            // Set before the duplicate check, so a refused duplicate still becomes the current
            // key.
            lastKey = panoId;
            if (markInFlight(uuid)) {
                return false;
            }

            /* Reuse the config of recently requested panos. */
            if (config.hasRecent(uuid, recentWindowMs)) {
                // The recent-config path sends no network request.
                Threads.newThread(
                        new ConfigTask(this, listener, uuid, foreground), "ConfigLoader").start();
                return true;
            }

            PanoramaRequest.RequestCallback cb = new PanoramaRequest.RequestCallback(
                    this, listener, /* tileListener= */ null, panoId, foreground);
            PanoramaRequest request = new PanoramaRequest(cb, panoId, scheduler);
            request = request.requestConfig();
            request = request.setDumpUrl(dumpUrl);
            request.send();
            return true;
        }

        if (zoomLevel != null) {
            int zoomLevelParam = zoomLevel.intValue();

            Checks.checkNotNull(listener, "listener");
            Checks.checkNotNull(mapPoint, "mapPoint");

            // Pair equality delegates to both members, so two requests match only when the
            // MapPoints are bit-equal and the zoom levels are equal.
            Pair<MapPoint, Integer> requestKey = new Pair<MapPoint, Integer>(mapPoint, zoomLevelParam);

            lastKey = requestKey;
            if (markInFlight(requestKey)) {
                return false;
            }

            // This branch passes true rather than the foreground argument, as does the point-only
            // branch below.
            PanoramaRequest.RequestCallback cb = new PanoramaRequest.RequestCallback(this, listener, /* tileListener= */
                    null, requestKey, true);
            PanoramaRequest request = new PanoramaRequest(cb, mapPoint, zoomLevelParam, scheduler);
            request = request.requestConfig();
            request = request.setDumpUrl(dumpUrl);
            request.send();
            return true;
        }

        Checks.checkNotNull(listener, "listener");
        Checks.checkNotNull(mapPoint, "mapPoint");

        lastKey = mapPoint;
        if (markInFlight(mapPoint)) {
            return false;
        }

        PanoramaRequest.RequestCallback cb =
                new PanoramaRequest.RequestCallback(this, listener, /* tileListener= */ null, mapPoint, true);
        PanoramaRequest request = new PanoramaRequest(cb, mapPoint, scheduler);
        request = request.requestConfig();
        request = request.setDumpUrl(dumpUrl);
        request.send();
        return true;
    }

    /**
     * Tile requests are keyed by the TileKey itself. The callback gets the tile listener, no load
     * listener, and false in the flag position where pano requests pass foreground.
     */
    public final boolean requestTile(PanoramaListener listener, TileKey key, boolean dumpUrl) {
        if (markInFlight(key)) {
            return false;
        }

        PanoramaRequest.RequestCallback cb = new PanoramaRequest.RequestCallback(this, null, listener, key, false);
        PanoramaRequest request = new PanoramaRequest(cb, key.getPanoId(), scheduler);
        request = request.setTile(key.getLevel(), key.getX(), key.getY(), key.getZ());
        request = request.setDumpUrl(dumpUrl);
        request.send();
        return true;
    }

    /**
     * aaHard is forwarded as the dumpUrl flag. tile, i and j fill the key's positions in the same
     * order that TileRenderer uses for x, y and z.
     */
    public final boolean requestPanoAt(PanoramaListener listener, String panoId, int level, int tile,
            int i, int j, boolean aaHard) {
        Checks.checkNotNull(listener, "listener");
        Checks.checkNotNull(panoId, "panoId");
        return requestTile(listener, new TileKey(panoId, tile, i, j, level), aaHard);
    }
}
