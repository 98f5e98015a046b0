package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. The player plays nothing: it goes through the states a real one reports (preparing, ready,
 * buffering on a seek, idle when stopped) and keeps the play position by the clock while it plays, so the
 * screen and the commands it sends to the cab run as they would. The length stays unknown (0).
 */
/** The player (ExoPlayer). States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. */
public interface g {

    /** Stops playing; the state becomes idle. */
    void a();

    /** Releases the player. */
    void b();

    /** The length in ms; 0 while unknown. */
    long c();

    /** The play position in ms. */
    long d();

    void a(long positionMs);

    void a(boolean playWhenReady);

    void a(c_2 listener);

    void a(u... renderers);

    /** Hands a message (1: the surface) to a renderer. */
    void a(u renderer, int messageType, Object message);

    /** As a(u, int, Object), returning once the renderer has it. */
    void b(u renderer, int messageType, Object message);

    /** Factory. */
    final class b_2 {

        private b_2() {
        }

        public static g a(int rendererCount) {
            return new Player();
        }
    }

    /** Listener. */
    interface c_2 {

        void a(boolean playWhenReady, int playbackState);

        void o_();

        void a(ExoPlaybackException e);
    }

    final class Player implements g {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<c_2> listeners = new CopyOnWriteArrayList<c_2>();
        private boolean playWhenReady;
        private int state = 1;
        private long basePosition;
        private long playingSince = -1;
        private boolean released;

        private void report(final int newState) {
            state = newState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    for (c_2 listener : listeners) {
                        listener.a(playWhenReady, newState);
                    }
                }
            });
        }

        private void clock() {
            if (playingSince >= 0) {
                basePosition += SystemClock.elapsedRealtime() - playingSince;
                playingSince = -1;
            }
            if (playWhenReady && state == 4) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void a() {
            clock();
            playingSince = -1;
            report(1);
        }

        @Override
        public void b() {
            a();
            released = true;
            listeners.clear();
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public long c() {
            return 0;
        }

        @Override
        public long d() {
            long position = basePosition;
            if (playingSince >= 0) {
                position += SystemClock.elapsedRealtime() - playingSince;
            }
            return position;
        }

        @Override
        public void a(long positionMs) {
            basePosition = Math.max(0, positionMs);
            playingSince = -1;
            if (state == 4 || state == 3) {
                report(3);
                report(4);
            }
            clock();
        }

        @Override
        public void a(boolean playWhenReady) {
            clock();
            this.playWhenReady = playWhenReady;
            clock();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (c_2 listener : listeners) {
                        listener.o_();
                    }
                }
            });
            report(state);
        }

        @Override
        public void a(c_2 listener) {
            listeners.add(listener);
        }

        @Override
        public void a(u... renderers) {
            basePosition = 0;
            playingSince = -1;
            report(2);
            report(4);
            clock();
        }

        @Override
        public void a(u renderer, int messageType, Object message) {
        }

        @Override
        public void b(u renderer, int messageType, Object message) {
        }
    }
}
