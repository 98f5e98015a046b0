package com.syrolin.playsdk.util;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer.l;
import com.google.android.exoplayer.n;
import com.google.android.exoplayer.u;
import com.google.android.exoplayer.upstream.c_2;
import com.syrolin.playsdk.uidesign.VideoActivity;

/**
 * An HLS stream the video screen plays (an .m3u8 link on the cab's media server): the renderers of the stream's
 * video and audio are built and handed to the screen.
 */
public class HlsSource implements VideoActivity.VideoCallback {

    private final Context context;
    private final Uri uri;

    public HlsSource(Context context, View view, String url, int type) {
        this.context = context.getApplicationContext();
        this.uri = Uri.parse(url);
    }

    /** Nothing loads in the background: the renderers are built at once, so there is nothing to stop. */
    @Override
    public void cancel() {
    }

    @Override
    public void buildRenderers(VideoActivity videoActivity) {
        u[] renderers = new u[2];
        renderers[0] = new n(context, uri);
        renderers[1] = new l(uri);
        videoActivity.a(renderers, new c_2() { });
    }
}
