/*
 * Plays a video full screen with ExoPlayer, trying a list of URLs in order. IntentBuilder puts the
 * main URL first and any version URLs after it. onCreate builds the player, restores the saved
 * position, and adds a listener that loads the next URL after a playback error that is not a
 * network error. A lifecycle hook pauses and resumes playback. On destroy the position is saved,
 * then the player is released and audio focus is given up. loadVideo picks an HLS or progressive
 * source and adds a JWT header for URLs of the current tenant.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.network.CustomHeaderBuilder
import ch.beekeeper.sdk.core.network.NetworkClientBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.SystemUtils
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.VideoController
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.SimplePlayerEventListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.IOException
import kotterknife.bindView
import okhttp3.OkHttpClient

class VideoActivity : BaseActivity() {
    /**
     * The order of urls matters, because the activity plays the first entry and uses later entries
     * only as fallbacks. Entries are not de-duplicated.
     */
    class IntentBuilder private constructor(private val intent: Intent, private val urls: ArrayList<String>) {

        constructor(context: Context, url: String) : this(Intent(context, VideoActivity::class.java), ArrayList()) {
            urls += url
        }

        constructor(context: Context, url: Uri) : this(context, url.toString())

        /**
         * The medium's own URL is always first, followed by each version with a non-null url. If
         * versions is null, only the main URL remains. Only this constructor stores the file id
         * extra.
         */
        constructor(context: Context, medium: Medium) : this(context, medium.url) {
            intent.putExtra(EXTRA_FILE_ID, medium.id)
            medium.versions?.forEach {
                it.url?.let {
                    urls += it
                }
            }
        }

        /**
         * Each call writes the current urls into the same Intent instance and returns it.
         */
        fun build() = intent.apply {
            putExtra(EXTRA_URLS, urls)
        }
    }

    private val videoView: PlayerView by bindView(R.id.video_view)
    private val progressSpinner: ThemedCircularProgressBar by bindView(R.id.progress_spinner)

    private val fileId: Int by lazy { extras.getInt(EXTRA_FILE_ID) }
    /**
     * The extra is present whenever the Intent came from IntentBuilder.build(). Starting the
     * activity without it throws on first access.
     */
    private val urls: ArrayList<String> by lazy { extras.getStringArrayList(EXTRA_URLS)!! }

    private val controller: VideoController by lazy {
        destroyer.own(VideoController(context))
    }

    /**
     * The client is created lazily on the first loadVideo call, and all fallback URLs reuse it.
     */
    private val client: OkHttpClient by lazy {
        NetworkClientBuilder().let {
            if (beekeeperConfig.isDebug) it.withDebugging() else it
        }.build()
    }

    /**
     * The same listener instance is passed to both request and abandon, so the pre-O
     * abandonAudioFocus call can match it.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { /* Ignore focus changed event. */ }
    /**
     * This is cached so repeated requestAudioFocus calls reuse one request, and abandonAudioFocus
     * can release that exact request. It stays null below API O.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    override val hasTransparentStatusBar = true

    override val transitionOut = R.anim.fade_out

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Close immediately if the user is not authenticated.
        if (!isAuthenticated) {
            // Returning here skips creating the player, so none of the lifecycle or destroy hooks
            // below are registered.
            finish()
            return
        }

        setContentView(R.layout.video_activity)
        title = ""

        toolbar?.setVisible(false)

        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context, videoTrackSelectionFactory)

        val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        videoView.player = player

        videoView.controllerShowTimeoutMs = UI_TIMEOUT
        // Keeps the toolbar in step with the player controls. On GONE, the toolbar is hidden only
        // when the fade-out animation ends, so the fade stays visible.
        videoView.setControllerVisibilityListener {
            when(it) {
                View.VISIBLE -> AnimationUtils.fadeIn(toolbar!!)
                View.GONE -> AnimationUtils.fadeOut(toolbar!!, object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        toolbar?.setVisible(false)
                    }
                })
            }
        }

        // This seeks before any media source is set. loadVideo later prepares with resetPosition =
        // false, so the stored position for fileId is kept.
        videoView.player!!.seekTo(controller.getVideoPlaybackPosition(fileId))
        videoView.player!!.playWhenReady = true
        // The initial load and the error handler share this iterator. Example: with [main, v1,
        // v2], main plays first; a non-network error loads v1; another loads v2. A third error
        // shows the dialog.
        val urlIterator = urls.iterator()

        videoView.player!!.addListener(object : SimplePlayerEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressSpinner.setVisible(true)
                    }
                    Player.STATE_READY -> {
                        progressSpinner.setVisible(false)
                        // The screen is kept on only while the player is READY and meant to play.
                        // A pause clears the flag.
                        if (playWhenReady) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            // This fires on every transition to READY while playing, so buffering
                            // or resuming can report it again. Values are in whole seconds.
                            analytics.trackVideoStarted(fileId, getDuration(videoView))
                        } else {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    }
                    Player.STATE_ENDED -> {
                        analytics.trackVideoEnded(fileId, getDuration(videoView), getPosition(videoView))
                        finish()
                    }
                    else -> { }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // A network error, or having no URL left, goes straight to the error dialog
                // instead of trying another version.
                if (urlIterator.hasNext() && !isNetworkError(error)) {
                    logDebug("Failed to play video, switching to next version")
                    loadVideo(urlIterator.next())
                } else {
                    progressSpinner.setVisible(false)
                    showErrorDialog()
                }
            }
        })

        // Play or pause video on activity lifecycle
        restarter.own(object : Restartable {
            // Records whether playback was already paused when the activity stopped. That way
            // start() does not resume a video the user had paused.
            private var playbackPaused = false
            override fun start() {
                videoView.player!!.playWhenReady = !playbackPaused
                volumeControlStream = AudioManager.STREAM_MUSIC
            }
            override fun stop() {
                playbackPaused = !videoView.player!!.playWhenReady
                videoView.player!!.playWhenReady = false
                volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
            }
        })

        // Store current video position before the activity is destroyed
        destroyer.own {
            // The position and duration are read before release() is called.
            controller.saveVideoPosition(fileId, videoView.player!!.currentPosition, videoView.player!!.duration)
            videoView.player!!.release()
            abandonAudioFocus()
        }

        // When offline, no URL is consumed. The dialog's dismissal then finishes the activity.
        if (network.isOnline) {
            loadVideo(urlIterator.next())
        } else {
            progressSpinner.setVisible(false)
            showErrorDialog()
        }
    }

    /**
     * Only source errors whose cause is an IOException count as network errors. Other error types
     * still allow a fallback to the next URL.
     */
    private fun isNetworkError(exception: ExoPlaybackException) =
        exception.type == ExoPlaybackException.TYPE_SOURCE
            && exception.sourceException is IOException

    private fun loadVideo(url: String) {
        val uri = Uri.parse(url)

        val dataSourceFactory = OkHttpDataSourceFactory(client, SystemUtils.userAgent, null)

        // HLS is detected from the path suffix alone. Example: ".../stream.m3u8?x=1" has path
        // ".../stream.m3u8" and gets an HLS source, while ".../clip.mp4" gets a progressive
        // source. The progressive branch wraps the OkHttp factory in DefaultDataSourceFactory.
        val mediaSource = if (isHls(uri)) HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            else ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(context, null, dataSourceFactory),
                DefaultExtractorsFactory()
            ).createMediaSource(MediaItem.fromUri(uri))

        // The header is added only for URLs of the current tenant, and only when both the token
        // and its public id exist. It is set on the factory's defaultRequestProperties before
        // prepare(), so requests made after that carry it.
        if (BeekeeperUrls.isCurrentTenantUri(uri, credentials) && credentials.hasToken() && credentials.hasTokenPublicId()) {
            // Set JWT token header.
            val additionalHeaders = CustomHeaderBuilder().jwtAuthorization(uri, credentials).build()
            dataSourceFactory.defaultRequestProperties.set(additionalHeaders)
        }

        // Focus is requested again on each load, including fallbacks. On API O and above, the
        // cached request is reused.
        requestAudioFocus()
        prepareUIForVideoPlayback()
        (videoView.player as SimpleExoPlayer).setMediaSource(mediaSource, false)
        videoView.player!!.prepare()
        videoView.player!!.playWhenReady = true
    }

    /**
     * Hides the status bar and action bar. On Lollipop and later it also makes the navigation bar
     * black.
     */
    private fun prepareUIForVideoPlayback() {
        // Hide the status bar during playback
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        actionBar?.hide()
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.BLACK
        }
    }

    private fun showErrorDialog() {
        // The message is chosen by connectivity at the moment the dialog is shown. The OK button
        // has no action of its own. Any dismissal finishes the activity.
        AlertDialog.Builder(context)
            .setMessage(
                if (network.isOnline) R.string.error_cannot_play_video
                else R.string.error_cannot_play_video_while_offline
            )
            .setPositiveButton(R.string.btn_ok, null)
            .setOnDismissListener { finish() }
            .showIfPossible()
    }

    override fun onBackButton() {
        // When the user closes video activity the onEnded callback might not be called.
        analytics.trackVideoEnded(fileId, getDuration(videoView), getPosition(videoView))
        // This analytics call runs before super, while the player still exists.
        super.onBackButton()
    }

    @Suppress("DEPRECATION")
    private fun requestAudioFocus() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (SDK_INT >= Build.VERSION_CODES.O) {
            // The request is built once, on the first call, and stored in audioFocusRequest.
            val request = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusListener, Handler())
                .build().also { audioFocusRequest = it }
            audioManager.requestAudioFocus(request)
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    @Suppress("DEPRECATION")
    private fun abandonAudioFocus() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (SDK_INT >= Build.VERSION_CODES.O) {
            // If focus was never requested on API O and above, the request is null and nothing is
            // abandoned.
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    override val actionBarBackgroundColor: Int
        get() = ColorUtils.adjustAlpha(Color.BLACK, 0.2f)

    companion object {
        private const val EXTRA_FILE_ID = "ch.beekeeper.sdk.ui.activities.VideoActivity.fileId"
        private const val EXTRA_URLS = "ch.beekeeper.sdk.ui.activities.VideoActivity.urls"
        // Time in milliseconds before the playback controls hide, here 5000 ms.
        private const val UI_TIMEOUT = 5000

        // Exposed only through getTransitionIn(). transitionOut is the instance-side counterpart.
        private val transitionIn = R.anim.fade_in
        fun getTransitionIn() = transitionIn

        // Converts milliseconds to whole seconds by integer division, truncating. Example: 90500
        // ms gives 90.
        private fun getDuration(videoView: PlayerView) =
            videoView.player!!.duration / 1000
        private fun getPosition(videoView: PlayerView) =
            videoView.player!!.currentPosition / 1000

        private fun isHls(uri: Uri) = uri.path?.endsWith(".m3u8") == true
    }
}
