/*
 * Binds one video device to a list row with up to four camera thumbnails and keeps the row's
 * layouts in step with the device's connection. `setup` must run first: it rebuilds `videoViews`,
 * wires the click handlers and starts a connect through `DahuaSDK.getOrConnect` on the io
 * scheduler, handling results on the main thread. A successful connect replaces `videoDevice` with
 * the connected device, so later clicks and snapshot loads use its camera list. Snapshots come
 * from `DiskLruImageCache` when present and are otherwise fetched with `loadSnapshot`. `unbind`
 * drops the references and `dismissMenu` closes the options popup.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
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

class MultipleVideoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), Unbindable, MenuHolder {

    private var popupMenu: PopupMenu? = null
    /**
     * Holds the connect started by `setup` so a rebind can dispose it before its result updates a
     * row now showing another device.
     */
    private var connectDisposable: Disposable? = null
    /**
     * Holds only the most recent player; each play press in any slot overwrites it.
     */
    var streamPlayer: DahuaStreamPlayer? = null
    var videoDeviceListener: DashboardListener.VideoDeviceListener? = null
    var videoDevice: VideoDevice? = null
    var cameraClickListener: CameraClickListener? = null
    /**
     * Slot order matches camera index, so slot 0 shows `cameras[0]`; it stays empty until `setup`
     * fills it.
     */
    var videoViews: ArrayList<VideoThumbnailView> = arrayListOf()
    val crashlytics = FirebaseCrashlytics.getInstance()

    fun setup(
        videoDevice: VideoDevice?,
        cameraClickListener: CameraClickListener,
        videoDeviceListener: DashboardListener.VideoDeviceListener?,
    ) {
        this.videoDeviceListener = videoDeviceListener
        this.videoDevice = videoDevice
        this.cameraClickListener = cameraClickListener
        // This must run before `setupClickEvents`, which wires the play buttons by iterating this
        // list; after `unbind` the list would be empty and no play buttons would get handlers.
        videoViews = arrayListOf(
            itemView.findViewById<VideoThumbnailView>(R.id.videoView1),
            itemView.findViewById<VideoThumbnailView>(R.id.videoView2),
            itemView.findViewById<VideoThumbnailView>(R.id.videoView3),
            itemView.findViewById<VideoThumbnailView>(R.id.videoView4),
        )

        // Reset!
        videoViews.forEach { videoView ->
             videoView.clear()
        }

        itemView.findViewById<TextView>(R.id.multipleVideoTitleTextView).text = videoDevice?.name
        setupClickEvents()
        connectDisposable?.dispose()
        videoDevice?.let {
            // The row shows the disconnected layout with a spinner until the connect result
            // arrives.
            showNotConnected(true)
            showReconnectingLoading(true)
            connectDisposable = DahuaSDK.getOrConnect(it).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ connection ->
                // Cameras without ids take them from the stored device, matched by channel
                if (connection.device.cameras.getOrNull(0)?.id == null) {
                    // Only the first camera is tested. Ids are looked up by channel, not by
                    // position: a camera on channel 2 takes the id at index 2 of the stored list,
                    // or null if that list has fewer than three entries.
                    connection.device.cameras.forEach { camera ->
                        camera?.let {
                            camera.id = this.videoDevice?.cameras?.getOrNull(camera.channel.toInt())?.id
                        }
                    }
                }
                // From here on, clicks, play and delete use the connected device's cameras instead
                // of the one passed to `setup`.
                this.videoDevice = connection.device
                // A connection reported as `DISCONNECTED` still leaves the disconnected layout up,
                // but with the spinner hidden.
                showNotConnected(connection.state == DahuaDVRConnection.State.DISCONNECTED)
                showReconnectingLoading(false)
                loadSnapshots(connection.device)
            },{
                showNotConnected(true)
                showReconnectingLoading(false)
                it.printStackTrace()
            })
        }
        // A new `PopupMenu` is built on every `setup`, replacing the one that `dismissMenu`
        // targets.
        setupVideoDevicePopup()
    }

    private fun setupVideoDevicePopup() {
        val context = itemView.context
        val popupMenu = PopupMenu(context, itemView.findViewById<ImageButton>(R.id.optionsButton))
        this.popupMenu = popupMenu
        popupMenu?.menuInflater?.inflate(R.menu.menu_dashboard_video_device, popupMenu.menu)
        popupMenu?.setOnMenuItemClickListener { item ->
            val videoDevice = itemView.getTag(R.string.tag_video_device) as? VideoDevice
            // The device comes from the row view's tag, not from `videoDevice`; if no
            // `VideoDevice` is stored under that tag, both menu items are ignored.
            videoDevice?.let {
                when(item.itemId){
                    R.id.menuEdit ->{
                        videoDeviceListener?.onEditPressed(videoDevice)
                    }
                    R.id.menuDelete ->{
                        videoDeviceListener?.onDeletePressed(videoDevice){
                            // After the listener confirms the delete, up to four thumbnails are
                            // blanked and their cache entries are evicted by `thumbnailId`.
                            this.videoDevice?.cameras?.take(4)?.forEachIndexed { index, camera ->
                                videoViews.getOrNull(index)?.findViewById<ImageView?>(R.id.imageView)?.clearSnapshot()
                                DiskLruImageCache.getInstance().remove(camera?.thumbnailId)
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Returning true marks the click as handled, whatever the item.
            true
        }
        itemView.findViewById<ImageButton>(R.id.optionsButton).setOnClickListener {
            this.popupMenu?.show()
        }
    }

    internal fun showNotConnected(show: Boolean) {
        // The two layouts are mutually exclusive: one is always visible and the other gone.
        itemView.findViewById<FrameLayout>(R.id.deviceDisconnectedLayout).visibility = if (show) View.VISIBLE else View.GONE
        itemView.findViewById<LinearLayout>(R.id.camerasLayout).visibility = if (show) View.GONE else View.VISIBLE
    }

    internal fun showReconnectingLoading(show: Boolean) {
        // `INVISIBLE` keeps the element's space in the layout, so the spinner appears without the
        // layout shifting.
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = if (show) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun loadSnapshots(videoDevice: VideoDevice) {
        // Every slot is reset, and the spinner shows only in slots that have a camera; with 2
        // cameras, slots 0 and 1 spin and slots 2 and 3 do not.
        videoViews.forEachIndexed { index, view -> view.apply {
                clear()
                if (index < videoDevice.cameras.size) showLoadingProgress() else hideLoadingProgress()
            }
        }
        // `take(4)` caps the work at the number of slots, and `getOrNull` skips any slot that is
        // missing.
        videoDevice.cameras.take(4).forEachIndexed { index, camera ->
            videoViews.getOrNull(index)?.let { videoView ->
                val id = camera?.thumbnailId!!
                // On a cache hit the bitmap is set directly and the spinner hidden at once; on a
                // miss, `loadSnapshot` hides it through its finished callback.
                if (DiskLruImageCache.getInstance().containsKey(id))
                {
                    val bitmap = DiskLruImageCache.getInstance().getBitmap(id)
                    videoView.findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmap)
                    videoView.hideLoadingProgress()
                }
                else {
                    (videoView.findViewById<ImageView>(R.id.imageView)).loadSnapshot(
                        camera,
                        loadFinishedCallback = {
                            videoView.hideLoadingProgress()
                        }
                    )
                }
            }
        }
    }

    private fun setupClickEvents() {
        itemView.findViewById<ImageButton>(R.id.playAllButton).setOnClickListener {
            videoDevice?.let {
                videoDeviceListener?.onPlayAll(it)
            }
        }
        itemView.findViewById<Button>(R.id.reconnectButton).setOnClickListener {
            // The spinner is shown before the device check, so with no device bound it stays up.
            showReconnectingLoading(true)
            videoDevice?.let {
                // This subscription is not stored, so a later `setup` does not dispose it. On
                // success, snapshots reload from the device captured at click time (`it`), not
                // from `connection.device`. On error, the disconnected layout stays and the
                // spinner is swapped back for the disconnected element.
                DahuaSDK.getOrConnect(it).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ _ ->
                    AnalyticsHelper.videoReconnect(true)
                    showNotConnected(false)
                    loadSnapshots(it)
                },{
                    AnalyticsHelper.videoReconnect(false)
                    it.printStackTrace()
                    showReconnectingLoading(false)
                })
            }
        }
        // Each slot's play/pause button acts on the camera with the same index. Pause restores the
        // cached thumbnail over the video. Play opens or reuses a connection through
        // `getOrConnect`.
        videoViews.forEachIndexed {index, videoView ->
            videoView.findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener {
                if(videoView.isPlaying) {
                    cameraClickListener?.onPauseClicked()
                    videoDevice?.let { videoDevice ->
                        videoView.findViewById<ImageView>(R.id.imageView).setImageBitmap(
                            DiskLruImageCache.getInstance().getBitmap(
                                videoDevice.cameras[index]?.thumbnailId
                            )
                        )
                        videoView.invalidate()
                    }
                } else {
                    videoDevice?.let {
                        DahuaSDK.getOrConnect(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ connection ->
                                val loginId = connection.loginId
                                // Indexing here uses the connection's camera list, which may
                                // differ from the `videoDevice` field read on pause.
                                val camera = connection.device.cameras[index]
                                camera?.let {
                                    // The player is built from the connection's login id and time
                                    // difference. It is shown in the slot, reported to analytics
                                    // through the play callback and handed to
                                    // `cameraClickListener`.
                                    streamPlayer = DahuaStreamPlayer(
                                        loginId,
                                        camera,
                                        connection.timeDifference
                                    )
                                    streamPlayer?.let { dahuaPlayer ->
                                        videoView.play(dahuaPlayer) {
                                            AnalyticsHelper.dashboardVideoPlay(it)
                                        }
                                        videoView.showPause()
                                        cameraClickListener?.onPlayClicked(dahuaPlayer, videoView)
                                    }
                                }
                            }, {
                                it.printStackTrace()
                                // Play failures are logged and recorded in Crashlytics; the slot's
                                // state is left unchanged.
                                crashlytics.recordException(it)
                            })
                    }

                }
            }
        }
        // Each thumbnail click sends the camera at its slot index, after pointing that camera's
        // `device` at this row's device. A slot with no camera does nothing.
        itemView.findViewById<VideoThumbnailView>(R.id.videoView1).setOnClickListener {
            videoDevice?.cameras?.firstOrNull()?.let{ camera ->
                videoDevice?.let {
                    camera.device = it
                    cameraClickListener?.onCameraClicked(camera)
                }
            }
        }
        itemView.findViewById<VideoThumbnailView>(R.id.videoView2).setOnClickListener {
            videoDevice?.cameras?.getOrNull(1)?.let { camera ->
                videoDevice?.let {
                    camera.device = it
                    cameraClickListener?.onCameraClicked(camera)
                }
            }
        }
        itemView.findViewById<VideoThumbnailView>(R.id.videoView3).setOnClickListener {
            videoDevice?.cameras?.getOrNull(2)?.let {  camera ->
                videoDevice?.let {
                    camera.device = it
                    cameraClickListener?.onCameraClicked(camera)
                }
            }
        }
        itemView.findViewById<VideoThumbnailView>(R.id.videoView4).setOnClickListener {
            videoDevice?.cameras?.getOrNull(3)?.let {  camera ->
                videoDevice?.let {
                    camera.device = it
                    cameraClickListener?.onCameraClicked(camera)
                }
            }
        }
        // Requires a bound device; otherwise the press is ignored.
        itemView.findViewById<Button>(R.id.seeMoreButton).setOnClickListener {
            videoDevice?.let {
                videoDeviceListener?.onSeeMoreButtonClicked(it)
            }
        }
    }

    /**
     * Drops the listeners, the device and the player reference, and empties `videoViews`, so the
     * next `setup` must rebuild the slots before anything is wired.
     */
    override fun unbind() {
        streamPlayer = null
        videoDeviceListener = null
        videoDevice = null
        cameraClickListener = null
        videoViews = arrayListOf()
    }

    /**
     * Closes the open menu, then dismisses the popup; it does nothing if `setup` has never built a
     * popup.
     */
    override fun dismissMenu() {
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
    }
}
