/*
 * Decodes an animated GIF from a raw resource into a Movie and draws it frame by frame, stretched
 * to fill the view. setGIFResource or loadGif must run before start, because onDraw uses movie as
 * soon as playing is true. Playback position comes from uptime since the first frame drawn while
 * playing. A times-to-play of zero loops forever; any other count stops redrawing on the final
 * frame once that many loops have elapsed.
 */
package com.syrolin.playsdk.uidesign.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    public long startTime;
    public Movie movie;
    private long timesToPlay = 0;
    private int gifResource;
    private boolean playing;

    public GifView(Context context) {
        super(context);
    }

    public GifView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Opens, decodes and closes the stream in one call; the stream is closed in finally even when
     * decoding throws.
     */
    public void loadGif(int resource) {
        InputStream is = getContext().getResources().openRawResource(resource);
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public int getGIFResource() {
        return gifResource;
    }

    public long getTimesToPlay() {
        return timesToPlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x00000000);
        super.onDraw(canvas);

        if (!playing) {
            return;
        }

        long now = SystemClock.uptimeMillis();

        // startTime is set only once, on the first drawn frame, and stop does not reset it.
        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();

        if (getTimesToPlay() == 0) {
            // Endless loop: elapsed modulo duration, so with a duration of 1000 ms and 2500 ms
            // elapsed the frame at 500 ms is shown; a zero duration pins the time at 0 and avoids
            // dividing by zero.
            int relTime = duration > 0 ? (int) ((now - startTime) % duration) : 0;
            movie.setTime(relTime);
            // Scales each axis separately to the view's size, so the GIF's aspect ratio is not
            // kept.
            canvas.scale((float) getWidth() / (float) movie.width(), (float) getHeight() / (float) movie.height());
            movie.draw(canvas, 0, 0);
            invalidate();
        } else {
            long elapsed = now - startTime;
            // With a duration of 1000 ms and 3 plays, playback finishes once 3000 ms have elapsed;
            // a zero duration counts as finished at once, which also keeps the modulo on the next
            // line from dividing by zero.
            boolean finished = duration == 0 || elapsed >= duration * getTimesToPlay();
            int relTime = finished ? duration : (int) (elapsed % duration);
            movie.setTime(relTime);
            canvas.scale((float) getWidth() / (float) movie.width(), (float) getHeight() / (float) movie.height());
            movie.draw(canvas, 0, 0);
            // No invalidate after finishing, so redrawing stops with the last frame left on
            // screen.
            if (!finished) {
                invalidate();
            }
        }
    }

    public void setGIFResource(int resId) {
        this.gifResource = resId;
        loadGif(resId);
    }

    public void setTimesToPlay(int times) {
        this.timesToPlay = times;
    }

}
