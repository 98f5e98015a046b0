/*
 * Lists the audio the device's media store flags as music, sorted by title. Creation builds the
 * toolbar, list and empty-message view, then loads songs at once if storage read access is held
 * (or the platform predates KitKat), or asks for it and loads from the permission callback once
 * granted. Loading queries on a worker thread, fills the shared songs list and hands it to the
 * adapter on the UI thread, or shows a message instead of the list when nothing was found. On
 * older platforms a media pause key also pauses the SDK's shared player.
 */
package com.syrolin.playsdk.uidesign.activity;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.StringRes;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.Song;
import com.syrolin.playsdk.uidesign.adapter.LocalSongAdapter;
import com.syrolin.playsdk.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicActivity extends AppCompatActivity {

    private static final String TAG = LocalMusicActivity.class.getSimpleName();

    /**
     * Sent with the storage permission request; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private static final int READ_STORAGE_PERMISSION_REQUEST_CODE = 11;

    private LocalSongAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared by the UI and the loading thread: created empty in onCreate, given to the adapter at
     * construction, appended to by loadLocalSongs, then passed again through setSongs.
     */
    private List<Song> songs;
    private TextView emptyMessage;

    /**
     * The query runs on a new thread so the UI thread is not blocked; the view update is posted
     * back with runOnUiThread because views may only be touched on the UI thread.
     */
    private void loadLocalSongs() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContentResolver cr = getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Keeps only rows whose IS_MUSIC column is nonzero, so audio not flagged as music
                // is skipped.
                String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
                String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                // A null projection asks for every column; the cursor may be null, which the
                // checks below allow for.
                Cursor cur = cr.query(uri, null, selection, null, sortOrder);

                // With a null or empty cursor the loop is skipped, songs stays empty and the UI
                // step shows the no-songs message.
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        String data = cur.getString(cur
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        String title = cur.getString(cur
                                .getColumnIndex("title"));
                        // DURATION is in milliseconds; formatDuration turns it into the string
                        // stored on the song.
                        int duration = cur.getInt(cur
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        Logger.log(TAG, "Data " + data + " Title " + title
                                + " Duration " + duration);

                        Song song = new Song();
                        song.setPath(data);
                        song.setTitle(title);
                        song.setDuration(MediaUtils.formatDuration(duration));
                        songs.add(song);
                    }
                }

                if (cur != null) {
                    cur.close();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Zero songs hides the list and shows the no-songs text; otherwise the
                        // adapter receives the filled list.
                        if (songs.size() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                            emptyMessage
                                    .setText(getResources().getString(StringRes.no_local_songs));
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            adapter.setSongs(songs);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_local_music);

        songs = new ArrayList<Song>();
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(
                    getResources().getString(StringRes.local_music_title));

        }
        recyclerView = (RecyclerView) findViewById(IdRes.local_music_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LocalSongAdapter(songs, getApplicationContext());
        recyclerView.setAdapter(adapter);
        emptyMessage = (TextView) findViewById(IdRes.msg);
        // From KitKat on, read access is checked at run time and, when missing, loading waits for
        // onRequestPermissionsResult; below KitKat songs load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Logger.log(TAG,
                        "READ_EXTERNAL_STORAGE Permission already granted");
                loadLocalSongs();
            } else {
                Logger.log(
                        TAG,
                        "READ_EXTERNAL_STORAGE Permission not present. Request permission.");
                ActivityCompat.requestPermissions(this, new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            Logger.log(TAG,
                    "READ_EXTERNAL_STORAGE Permission already Present");
            loadLocalSongs();
        }
    }

    /**
     * Every key press is logged and still reaches the default handling; from Lollipop on nothing
     * else happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(TAG, "Received Media Button Event " + keyCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onKeyDown(keyCode, event);
        }
        // Before Lollipop the pause media key is handled here
        if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
            MediaPlayer mediaPlayer = PlaySdk.getInstance().getMediaPlayer();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Tells the adapter so the list can reflect that playback stopped.
                adapter.onPlaybackPaused();
                Logger.log(TAG, "Paused Local Music");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen; the superclass call still follows.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the storage request code is handled. An empty grant array, as when the request is
     * interrupted, counts as a refusal: the list is hidden and the permission-denied text shown
     * instead of loading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.log(TAG, "READ_EXTERNAL_STORAGE Permission granted");
                    loadLocalSongs();
                } else {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText(getResources().getString(StringRes.permission_denied));
                    recyclerView.setVisibility(View.GONE);
                    Logger.log(TAG, "READ_EXTERNAL_STORAGE Permission denied");
                }
                break;
            }
        }
    }

}
