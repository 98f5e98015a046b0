/*
 * Shows one playlist: a header with its image, name, song count and total duration, and its songs
 * in a RecyclerView through a PlaylistAdapter. The playlist id, name and image come from the
 * fragment arguments; onCreateView builds the views, shows a spinner with the content hidden, then
 * starts loading. Songs arrive by two paths that both fill the adapter and header: a Volley
 * request sent by the static nested PlaylistRunnable, and the SDK's playlist listener callback,
 * registered only between onStart and onStop. The like icon toggles a rating sent through the
 * adapter, and a failed request shows a retry view that loads again.
 */
package com.syrolin.playsdk.uidesign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syrolin.playsdk.DrawableRes;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.StringRes;
import com.syrolin.playsdk.analytics.Analytics;
import com.syrolin.playsdk.listeners.PlaylistListener;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.PlaylistResponse;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.uidesign.adapters.PlaylistAdapter;
import com.syrolin.playsdk.utils.MediaUtils;
import com.syrolin.playsdk.volley.PlaylistIDRequest;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayListFragment extends Fragment implements PlaylistListener {

    /**
     * Static, so every instance shares it; the Volley response removes this latest posted runnable
     * from the fragment's handler.
     */
    private static PlaylistRunnable playlistRunnable;
    private BrowseActivity context;
    private int playlistId;
    private String playlistName;
    private String playlistImageUrl;
    /**
     * 1 means liked and 0 unliked; read from the host in onCreateView and flipped by each tap on
     * the like icon.
     */
    private int likedState;
    private RecyclerView playlistRecycler;
    private TextView totalDurationView, songsCountView, playlistNameView, snackbarView;
    private NetworkImageView playlistImageView;
    private RelativeLayout playlistImageContainer, closeButton, retryView;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;
    /**
     * Made anew on each connected load, bound to the looper of the calling thread, which is the
     * main thread for the calls in this class.
     */
    private Handler handler;
    PlaylistAdapter playlistAdapter;
    /**
     * Volley queue from the SDK's request manager, set in onCreateView before the first load;
     * PlaylistRunnable adds its request here.
     */
    public RequestQueue requestQueue;

    /**
     * When not connected, this only shows the spinner and hides the content, and it sends no
     * request itself. Otherwise it posts a PlaylistRunnable that fetches the playlist through Volley.
     */
    private void loadPlaylist() {

        // The spinner stays up here until a retry or the listener callback fills the list.
        if (!PlaySdk.getInstance().isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            setContentVisible(false);
        } else {
            handler = new Handler();
            playlistRunnable = new PlaylistRunnable(this);
            // The posted runnable runs only after the current main-thread task returns, which is
            // after onCreateView has created playlistAdapter and finished the views it uses.
            handler.post(playlistRunnable);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the header and list laid out, so showing them again does
     * not shift the rest of the screen.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            playlistImageContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            playlistImageContainer.setVisibility(View.INVISIBLE);
            playlistRecycler.setVisibility(View.INVISIBLE);
        }
    }

    public void showNoInternet() {

        // Only when offline: shows the snackbar, logs an error event whose last argument records
        // whether the browse data had loaded, and hides the snackbar again after 4000 ms.
        if (!PlaySdk.getInstance().isConnected()) {
            snackbarView.setVisibility(View.VISIBLE);

            if (BrowseActivity.isDataLoaded) {
                Analytics.logEvent("byod_error", "3", "browse_view",
                        getResources().getString(StringRes.no_play_internet),
                        String.valueOf(PlaySdk.getInstance().isConnected()), "true");
            } else {
                Analytics.logEvent("byod_error", "3", "browse_view",
                        getResources().getString(StringRes.no_play_internet),
                        String.valueOf(PlaySdk.getInstance().isConnected()), "false");
            }

            snackbarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snackbarView.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BrowseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.activity_playlist, container, false);

        try {
            // A missing argument and a non-numeric one both make parseInt throw
            // NumberFormatException, so either gives id 0.
            playlistId = Integer.parseInt(getArguments().getString("PLAYLIST_ID"));
        } catch (NumberFormatException nfe) {
            playlistId = 0;
        }

        playlistName = getArguments().getString("playlist_name");
        playlistImageUrl = getArguments().getString("playlist_image");

        snackbarView = (TextView) view.findViewById(IdRes.snackbar_playlist);
        imageLoader = PlaySdk.getInstance().getRequestManager((Context) context).getImageLoader();

        playlistImageView = (NetworkImageView) view.findViewById(IdRes.playlist_image);
        playlistNameView = (TextView) view.findViewById(IdRes.playlist_name);
        playlistNameView.setText(playlistName);
        songsCountView = (TextView) view.findViewById(IdRes.songs_count);
        totalDurationView = (TextView) view.findViewById(IdRes.total_duration);
        progressBar = (ProgressBar) view.findViewById(IdRes.progress_bar);
        playlistRecycler = (RecyclerView) view.findViewById(IdRes.playlist_row);
        playlistImageContainer = (RelativeLayout) view.findViewById(IdRes.playlist_image_view);
        retryView = (RelativeLayout) view.findViewById(IdRes.retry_view);

        // Runs before the spinner and content states are set, so an offline user sees the snackbar
        // as soon as the view is built.
        showNoInternet();

        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        setContentVisible(false);

        final NetworkImageView likeIcon = (NetworkImageView) view.findViewById(IdRes.like_icon);
        likedState = context.getLikedRadioState(String.valueOf(playlistId));

        // Only state 1 shows the filled heart; any other value shows the empty one.
        if (likedState == 1) {
            likeIcon.setBackgroundResource(DrawableRes.ic_heart_filled);
        } else {
            likeIcon.setBackgroundResource(DrawableRes.ic_heart_unliked);
        }

        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 counts as unliked, so a stored state other than 0 or 1 makes the first
                // tap send rating 0 and settle on 0. Each tap logs the event, swaps the icon,
                // sends rating 1 or 0 for this id, then flips likedState.
                if (likedState == 0) {

                    Analytics.logEvent("like_dislike", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view",
                    "audio", "", String.valueOf(playlistId), "3",
                    "playlist", "playlist_view", "like", "dislike");

                    likeIcon.setBackgroundResource(DrawableRes.ic_heart_filled);

                    playlistAdapter.sendRating("playlistRating", "6",
                            String.valueOf(playlistId), "1");

                    likedState = 1;
                } else {

                    Analytics.logEvent("like_dislike", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view",
                    "audio", "", String.valueOf(playlistId), "3",
                    "playlist", "playlist_view", "dislike", "like");

                    likeIcon.setBackgroundResource(DrawableRes.ic_heart_unliked);

                    playlistAdapter.sendRating("playlistRating", "6",
                            String.valueOf(playlistId), "0");

                    likedState = 0;
                }
            }
        });

        requestQueue = PlaySdk.getInstance().getRequestManager(context.getApplicationContext()).getRequestQueue();
        // Must follow the requestQueue assignment, since the posted runnable adds its request to
        // that queue.
        loadPlaylist();

        closeButton = (RelativeLayout) view.findViewById(IdRes.close_playlist);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A view type of CONTENT_VIEW, in any case, finishes the whole activity; any other
                // or empty type lets the host pop this fragment or finish. The two analytics
                // events differ only in their last argument.
                if(!TextUtils.isEmpty(context.getViewType())
                   && context.getViewType().equalsIgnoreCase("CONTENT_VIEW")) {
                    context.finish();

                    Analytics.logViewEvent("music_playlist_toggle", "3", "",
                    String.valueOf(playlistId), String.valueOf(PlaySdk.getInstance().isConnected()),
                    "view_off", "playlist_view", "back_click", "browse_card");
                }else{
                    context.popFragmentOrFinish();

                    Analytics.logViewEvent("music_playlist_toggle", "3", "",
                    String.valueOf(playlistId), String.valueOf(PlaySdk.getInstance().isConnected()),
                    "view_off", "playlist_view", "back_click", "browse_view");
                }
            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner again and reloads; when still offline loadPlaylist leaves the
                // spinner up without sending anything.
                progressBar.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                loadPlaylist();
            }
        });

        // Starts from the SDK's stored playlist items until a response or callback replaces them.
        playlistAdapter = new PlaylistAdapter(PlaySdk.getInstance().getPlaylistItems(), context, playlistName, playlistId);
        LinearLayoutManager horizontalLayoutManaager
                = new LinearLayoutManager(context.getApplicationContext());
        playlistRecycler.setLayoutManager(horizontalLayoutManaager);
        // Vertical dividers draw a line between rows of the vertical list.
        playlistRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setAdapter(playlistAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySdk.getInstance().setPlaylistListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaySdk.getInstance().setPlaylistListener((PlaylistListener) null);
    }

    /**
     * Adds up the item durations as seconds. An item that throws NumberFormatException is skipped,
     * and the other items still add on. Example: 185 s gives seconds 185 - 3*60 =
     * 5.
     */
    private static String formatTotalDuration(List<ContentItem> songList) {

        long total = 0;
        // Plain index loop over the list; an empty list gives a total of 0, which formats as 0 min
        // 0 sec when MediaUtils reports zero hours and zero minutes.
        for (int i = 0; i < songList.size(); i++) {
            try {
                total = total + songList.get(i).getDuration();
            } catch (NumberFormatException nfe) {
                // An item whose duration fails to parse adds nothing to the total.
            }
        }

        // The hour and minute strings from MediaUtils are parsed here; the hour value only chooses
        // the format.
        long songsHour = Long.parseLong(MediaUtils.getHours(total));
        long songsMinutes = Long.parseLong(MediaUtils.getMinutes(total));
        // toSeconds on a SECONDS value returns it unchanged and toMinutes is whole-minute
        // division, so this is the remainder after full minutes. Example: 3725 s gives 3725 -
        // 62*60 = 5.
        long songsSeconds = TimeUnit.SECONDS.toSeconds(total) - (TimeUnit.SECONDS.toMinutes(total) * 60);

        // With zero hours the text is minutes and seconds; otherwise the MediaUtils hour and
        // minute strings are used as given and seconds are left out.
        if (songsHour == 0) {
            return songsMinutes + " min " + songsSeconds + " sec";
        } else {
            return MediaUtils.getHours(total) + " hrs " + MediaUtils.getMinutes(total) + " min";
        }
    }

    @Override
    public void onPlaylistLoaded(final MediaItemlistDataResponse mediaItemlistDataResponse) {
        // Store and view updates are posted to the UI thread, so the views are touched only from
        // there.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The SDK copy is replaced even for a null or empty list; then the views keep
                // their current state, spinner included.
                PlaySdk.getInstance().setPlaylistContent(mediaItemlistDataResponse.getContent());
                List<ContentItem> songList = mediaItemlistDataResponse.getContent();

                if (songList != null && songList.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    retryView.setVisibility(View.GONE);
                    setContentVisible(true);
                    // The adapter gets the SDK's stored list, just set from this response,
                    // together with the response's catalog id.
                    playlistAdapter.updateContent(PlaySdk.getInstance().getPlaylistContent(),
                            mediaItemlistDataResponse.getCatalogId());
                    playlistImageView.setImageUrl(MediaUtils.getImageUrl(playlistImageUrl), imageLoader);
                    totalDurationView.setText(formatTotalDuration(songList));
                    songsCountView.setText(String.valueOf(songList.size()) + " songs");
                }
            }
        });
    }

    /**
     * Forwards the card only when a playlist name came in the arguments.
     */
    public void onPlaylistUpdated(PlayCard playListItem) {
        if (playlistName != null) {
            playlistAdapter.updatePlayCard(playListItem);
        }
    }

    /**
     * Static with a weak reference, so a queued runnable or pending request does not by itself
     * keep the fragment reachable; each callback returns early once the fragment is gone.
     */
    private static class PlaylistRunnable implements Runnable {

        private final WeakReference<PlayListFragment> fragmentRef;

        PlaylistRunnable(PlayListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {

            if (fragmentRef.get() == null) {
                return;
            }

            Logger.debug("PLayListActivity", "Call Catelog API");

            try {
                final PlaylistIDRequest playlistIDRequest = new PlaylistIDRequest(
                        new Response.Listener<PlaylistResponse>() {
                            @Override
                            public void onResponse(PlaylistResponse response) {

                                if (fragmentRef.get() == null) {
                                    return;
                                }

                                // A finishing host means its views are being torn down, so the
                                // response is dropped.
                                if (fragmentRef.get().context.isFinishing()) {
                                    return;
                                }

                                // The adapter gets the items even for an empty list; the header
                                // image and texts are set only for a non-empty one.
                                fragmentRef.get().playlistAdapter.setContent(
                                        response.getItems());

                                fragmentRef.get().progressBar.setVisibility(View.GONE);
                                fragmentRef.get().setContentVisible(true);

                                List<ContentItem> songList = response.getItems();
                                if (songList.size() > 0) {
                                    fragmentRef.get().playlistImageView.setImageUrl(MediaUtils.getImageUrl(
                                            fragmentRef.get().playlistImageUrl),
                                            fragmentRef.get().imageLoader);
                                    fragmentRef.get().totalDurationView.setText(
                                            formatTotalDuration(response.getItems()));
                                    fragmentRef.get().songsCountView.setText(
                                            String.valueOf(songList.size()) + " songs");
                                }

                                // Removes the shared static runnable from this fragment's handler
                                // in case it is still queued.
                                fragmentRef.get().handler.removeCallbacks(playlistRunnable);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (fragmentRef.get() == null) {
                            return;
                        }

                        if (fragmentRef.get().context.isFinishing()) {
                            return;
                        }

                        Logger.debug("PlaylistRunnable", error.toString());

                        // Failure shows the retry view, logs the error with the browse-data flag,
                        // and hides both spinner and content so only retry remains.
                        fragmentRef.get().retryView.setVisibility(View.VISIBLE);

                        if (BrowseActivity.isDataLoaded) {
                            Analytics.logEvent("byod_error", "3", "browse_view",
                                    fragmentRef.get().getResources().
                                            getString(StringRes.no_play_internet),
                            String.valueOf(PlaySdk.getInstance().isConnected()), "true");
                        } else {
                            Analytics.logEvent("byod_error", "3", "browse_view",
                                    fragmentRef.get().getResources().
                                            getString(StringRes.no_play_internet),
                            String.valueOf(PlaySdk.getInstance().isConnected()), "false");
                        }

                        fragmentRef.get().progressBar.setVisibility(View.INVISIBLE);
                        fragmentRef.get().setContentVisible(false);
                    }
                }, String.valueOf(fragmentRef.get().playlistId));

                // Checked again before queueing, since the fragment can be collected while the
                // request is built.
                if (fragmentRef.get() == null) {
                    return;
                }

                fragmentRef.get().requestQueue.add(playlistIDRequest);
            } catch (Exception e) {
                // Any exception while building or queueing the request is only logged by its
                // message, so the views stay as they were, spinner included.
                Logger.error("TAG", e.getMessage());
            }
        }
    }
}
