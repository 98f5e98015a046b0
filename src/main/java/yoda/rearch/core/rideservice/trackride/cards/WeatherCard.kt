/*
 * Epoxy model that shows a weather strip: text and an icon from uiModel, over a looping animation
 * played from a raw resource. bind starts playback only when weather text is present, and
 * playWeatherVideo keeps a player that is already playing; otherwise it builds a new ExoPlayer,
 * releases the old one and attaches the new one. unbind releases and detaches the player, so a
 * recycled view holds no live player.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.net.Uri
import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.databinding.WeatherBinding
import yoda.rearch.models.track.TrackResponseModel

abstract class WeatherCard : EpoxyModelWithHolder<WeatherCard.WeatherHolder>() {

    var uiModel: UiModel? = null

    /**
     * Returns early when the view's current player is already playing, so repeated binds do not
     * restart the animation.
     */
    private fun playWeatherVideo(holder: WeatherHolder) {
        val context = holder.binding.root.context
        val exoPlayer = holder.binding.weatherVideoView.player
        val videoView = holder.binding.weatherVideoView
        if (exoPlayer != null && exoPlayer.isPlaying) {
            return
        }

        if (context != null) {
            videoView.visibility = View.VISIBLE
            try {
                val player =
                    ExoPlayer.Builder(context)
                        .build()
                val uri: Uri = RawResourceDataSource.buildRawResourceUri(R.raw.weather_strip_animation)
                val mediaItem = MediaItem.fromUri(uri)
                player.setMediaItem(mediaItem)
                // Loop the animation
                player.setRepeatMode(2)
                player.prepare()
                player.setPlayWhenReady(true)
                // The old player, even a paused one, is released before the new one is attached so
                // that its resources are freed.
                videoView.player?.release()
                videoView.player = player
            } catch (ex: Exception) {
                // Failures are logged, and the card still shows its text and icon.
                OLog.j(ex, "ExoPlayer issue")
            }
        }
    }

    override fun bind(holder: WeatherHolder) {
        val uiModel = uiModel ?: return
        val weatherInfo = uiModel.weatherInfo
        // Without weather text nothing is bound, including the icon and the video.
        if (weatherInfo != null && weatherInfo.weatherText != null) {
            playWeatherVideo(holder)
            holder.binding.weatherText.text = weatherInfo.weatherText
            Glide.with(holder.binding.root.context)
                .load(weatherInfo.weatherIcon)
                .placeholder(R.drawable.weather_rain)
                .into(holder.binding.weatherIcon)
        }
    }

    override fun unbind(holder: WeatherHolder) {
        super.unbind(holder)
        holder.binding.weatherVideoView.player?.release()
        holder.binding.weatherVideoView.player = null
    }

    override fun getDefaultLayout(): Int {
        return 0
    }

    inner class WeatherHolder : EpoxyHolder() {
        lateinit var binding: WeatherBinding
        override fun bindView(itemView: View) {
            binding = WeatherBinding.bind(itemView)
        }
    }

    class UiModel {
        var weatherInfo: TrackResponseModel.WeatherNotes? = null
        var listener: WeatherListener? = null
    }

    interface WeatherListener {
        fun onAction()
        fun onDisplayText(displayText: String)
    }
}

// The binding's player view, which shows the weather video.
private val WeatherBinding.weatherVideoView get() = videoView
