/*
 * Binds one recording device to a dashboard card that shows its title, a cached or freshly loaded
 * thumbnail of its first camera, and either the camera panel or a disconnected panel. `setup`
 * stores the listeners and device, wires the click handlers, then asks `DahuaSDK.getOrConnect` for
 * a connection on the IO scheduler and applies the result on the main thread. Play and reconnect
 * taps connect the same way before they touch the views. `unbind` drops the subscription and
 * references so a recycled holder cannot update a card that now shows another device.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaDVRConnection
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.custom_views.VideoThumbnailView
import br.com.pelretra.integrador.utils.extensions.clearSnapshot
import br.com.pelretra.integrador.utils.extensions.loadSnapshot
import br.com.pelretra.integrador.utils.interfaces.MenuHolder
import br.com.pelretra.integrador.utils.interfaces.Unbindable
import br.com.pelretra.integrador.utils.listeneres.CameraClickListener
import br.com.pelretra.integrador.utils.listeneres.DashboardListener

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Also implements `Unbindable` and `MenuHolder`, so the adapter can release the holder and close
 * its options menu from outside.
 */
class SingleVideoViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView), Unbindable, MenuHolder {

    /**
     * A new popup is built on every `setup`, so this holds the one tied to the latest binding.
     */
    private var popupMenu: PopupMenu? = null
    internal var videoDeviceListener: DashboardListener.VideoDeviceListener? = null
    var cameraClickListener: CameraClickListener? = null

    /**
     * Every assignment, including the null set in `unbind`, rewrites the title view, so the title
     * always follows the field.
     */
    var videoDevice: VideoDevice? = null
        set(value) {
            field = value
            itemView.findViewById<TextView>(R.id.singleVideoTitleTextView).text = videoDevice?.name
        }

    /**
     * Holds the player created by the most recent play tap; nothing here reads it again.
     */
    internal var streamPlayer: DahuaStreamPlayer? = null

    /**
     * Only the initial connection from `setup` is kept here; the play and reconnect subscriptions
     * are not stored.
     */
    private var connectDisposable: Disposable? = null

    private val crashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Expected on each bind, before the card is shown; a null device leaves the card without a
     * connection attempt but still wires clicks and the menu.
     */
    fun setup(videoDevice: VideoDevice?,
              cameraClickListener: CameraClickListener,
              videoDeviceListener: DashboardListener.VideoDeviceListener?) {

        this.videoDeviceListener = videoDeviceListener
        this.videoDevice = videoDevice
        this.cameraClickListener = cameraClickListener

        setupClickEvents()

        // A recycled holder may still be waiting on the previous device's connection; disposing it
        // stops that callback from writing into this card.
        connectDisposable?.dispose()
        connectDisposable = null

        if (videoDevice != null) {

            // `getOrConnect` may return null, in which case no subscription is made and
            // `connectDisposable` stays null.
            connectDisposable = DahuaSDK.getOrConnect(videoDevice)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ connection ->

                    val currentDevice = connection.device

                    // The connection's device replaces the bound one, so later taps use the SDK's
                    // copy.
                    this.videoDevice = currentDevice
                    showNotConnected(connection.state == DahuaDVRConnection.State.DISCONNECTED)
                    loadSnapshots(currentDevice)
                }, { throwable ->
                    itemView.findViewById<TextView>(R.id.deviceDisconnectedTextView).text =
                        throwable.message

                    // On failure the error text goes into the disconnected panel, that panel is
                    // shown and any reconnect spinner is hidden.
                    showNotConnected(true)
                    showReconnectingLoading(false)
                    throwable.printStackTrace()
                })
        }

        setupVideoDevicePopup()
    }

    private fun setupVideoDevicePopup() {
        val context = itemView.context

        popupMenu =
            PopupMenu(context, itemView.findViewById<ImageButton>(R.id.optionsButton))

        popupMenu?.menuInflater?.inflate(R.menu.menu_dashboard_video_device, popupMenu?.menu)

        // The handler reads the device from the view tag `tag_video_device`, not from
        // `videoDevice`; if the tag is missing or not a `VideoDevice`, no menu item does anything.
        popupMenu?.setOnMenuItemClickListener { item ->

            val device = itemView.getTag(R.string.tag_video_device) as? VideoDevice

            device?.let {

                when (item.itemId) {
                    R.id.menuEdit -> {
                        videoDeviceListener?.onEditPressed(it)
                    }
                    R.id.menuDelete -> {

                        // Passed to the listener rather than run here, so the thumbnail and its
                        // disk-cache entry are cleared only when the listener invokes it.
                        val finalization: () -> Unit = {
                            itemView.findViewById<VideoThumbnailView>(R.id.videoView)
                                .findViewById<ImageView>(R.id.imageView).clearSnapshot()

                            it.cameras.firstOrNull()?.let { camera ->
                                DiskLruImageCache.getInstance().remove(camera.thumbnailId)
                            }
                        }

                        videoDeviceListener?.onDeletePressed(it, finalization)
                    }
                    else -> {}
                }
            }

            // Returning true marks every click as handled, including unknown items and the case
            // with no tagged device.
            true
        }

        itemView.findViewById<ImageButton>(R.id.optionsButton).setOnClickListener {
            popupMenu?.show()
        }
    }

    /**
     * The two panels always take opposite states: disconnected visible means camera layout gone,
     * and the reverse.
     */
    internal fun showNotConnected(show: Boolean) {
        itemView.findViewById<FrameLayout>(R.id.deviceDisconnectedLayout).visibility = if (show) View.VISIBLE else View.GONE
        itemView.findViewById<ConstraintLayout>(R.id.cameraLayout).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * INVISIBLE keeps the disconnected view's layout space while the progress bar is shown, where
     * GONE would remove it.
     */
    internal fun showReconnectingLoading(show: Boolean) {
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility =
            if (show) View.INVISIBLE else View.VISIBLE

        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * The loading indicator turns on before the lookup; with no cameras, the lookup and the
     * `hideLoadingProgress` calls are all skipped.
     */
    private fun loadSnapshots(videoDevice: VideoDevice) {

        val videoThumbnailView = itemView.findViewById<VideoThumbnailView>(R.id.videoView)
            .apply { showLoadingProgress() }

        videoDevice.cameras.firstOrNull()?.let { camera ->

            if (DiskLruImageCache.getInstance().containsKey(camera.thumbnailId)) {
                videoThumbnailView.findViewById<ImageView>(R.id.imageView)
                    .setImageBitmap(
                        DiskLruImageCache.getInstance().getBitmap(camera.thumbnailId)
                    )
                videoThumbnailView.hideLoadingProgress()
            } else {
                itemView.findViewById<ImageView>(R.id.imageView)
                    .loadSnapshot(camera) { videoThumbnailView.hideLoadingProgress() }
            }
        }
    }

    private fun setupClickEvents() {
        itemView.findViewById<VideoThumbnailView>(R.id.videoView)
            .findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener {

                // The thumbnail view's own playing state decides the action, so a tap pauses
                // through the listener or starts a new connection and player.
                if (itemView.findViewById<VideoThumbnailView>(R.id.videoView).isPlaying) {
                    cameraClickListener?.onPauseClicked()
                } else {

                    videoDevice?.let {
                        DahuaSDK.getOrConnect(it)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe({ connection ->

                                connection.device.cameras[0]?.let { camera ->

                                    streamPlayer = DahuaStreamPlayer(
                                        connection.loginId,
                                        camera,
                                        connection.timeDifference
                                    )

                                    // After `play` starts, the button shows the pause state and
                                    // the listener gets the player and the view playing it.
                                    streamPlayer?.let { streamPlayer ->

                                        itemView.findViewById<VideoThumbnailView>(R.id.videoView)
                                            .play(streamPlayer) {

                                                // Log result to analytics
                                                AnalyticsHelper
                                                    .dashboardVideoPlay(it)
                                            }

                                        itemView.findViewById<VideoThumbnailView>(R.id.videoView)
                                            .showPause()

                                        cameraClickListener?.onPlayClicked(
                                            streamPlayer,
                                            itemView.findViewById(R.id.videoView)
                                        )
                                    }
                                }
                            }, { throwable ->
                                throwable.printStackTrace()

                                // Play errors show their message in the disconnected panel but do
                                // not switch panels; they are also sent to Crashlytics.
                                itemView.findViewById<TextView>(R.id.deviceDisconnectedTextView).text =
                                    throwable.message

                                crashlytics.recordException(throwable)
                            })
                    }
                }
            }

        // The spinner stays up until either callback hides it.
        itemView.findViewById<Button>(R.id.reconnectButton).setOnClickListener {

            showReconnectingLoading(true)

            videoDevice?.let {
                DahuaSDK.getOrConnect(it)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({

                        // Log to analytics
                        AnalyticsHelper
                            .videoReconnect(true)

                        // On success the panels switch and the spinner gives way to the
                        // disconnected view again.
                        showNotConnected(false)
                        showReconnectingLoading(false)
                        // Inside `subscribe`, `it` is the connection, so snapshots load for the
                        // device it returns rather than the bound `videoDevice`.
                        loadSnapshots(it.device)
                    }, { throwable ->

                        // Log to analytics
                        AnalyticsHelper
                            .videoReconnect(false)

                        throwable.printStackTrace()
                        // On failure the disconnected panel stays visible, so the user can tap
                        // reconnect again.
                        showReconnectingLoading(false)
                    })
            }
        }

        // The device is copied onto the first camera before the callback, so the listener gets a
        // camera that carries its owner.
        itemView.findViewById<VideoThumbnailView>(R.id.videoView).setOnClickListener {
            val camera = videoDevice?.cameras?.firstOrNull()
            val device = videoDevice

            if (camera != null && device != null) {
                camera.device = device
                cameraClickListener?.onCameraClicked(camera)
            }
        }
    }

    /**
     * Setting `videoDevice` to null here also clears the title through its setter; the popup
     * itself is left to `dismissMenu`.
     */
    override fun unbind() {
        connectDisposable?.dispose()
        connectDisposable = null
        streamPlayer = null
        videoDeviceListener = null
        videoDevice = null
        cameraClickListener = null
    }

    /**
     * Closes the menu and then dismisses the popup; both calls do nothing if `setup` has not yet
     * built a popup.
     */
    override fun dismissMenu() {
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
    }
}
