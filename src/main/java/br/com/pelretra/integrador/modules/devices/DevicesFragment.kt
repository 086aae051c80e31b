/*
 * Shows a place's devices in a RecyclerView and hands every row action from the adapter to
 * DevicesViewModel, which decides what to load, open or delete. Once the view exists, the fragment
 * wires the list and pull-to-refresh, gets the ViewModel and observes its LiveData. Each emission
 * becomes an empty-state toggle, a list update, a dialog or a stop of the live video. The fragment
 * tracks at most one camera stream as a player and thumbnail pair. Before that stream is replaced
 * or another camera is opened, a playing stream has a frame saved to the disk image cache and
 * shown in its thumbnail. Device updates are relayed to two optional DevicesListener instances.
 */
package br.com.pelretra.integrador.modules.devices

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer.PlayerState
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.adapters.DevicesRecyclerAdapter
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.custom_views.VideoThumbnailView
import br.com.pelretra.integrador.utils.listeneres.CameraClickListener
import br.com.pelretra.integrador.utils.listeneres.CollapseEnabledListener
import br.com.pelretra.integrador.utils.listeneres.DashboardListener
import br.com.pelretra.integrador.utils.listeneres.DevicesAdapterListener
import br.com.pelretra.integrador.utils.listeneres.DevicesListener
import br.com.pelretra.integrador.utils.listeneres.FabClickListener
import br.com.pelretra.integrador.utils.listeneres.PlaceChangedListener

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.ByteArrayOutputStream

import kotlin.Pair

import br.com.pelretra.integrador.utils.helpers.DialogHelper

import kotlinx.android.synthetic.main.fragment_devices.view.*

import timber.log.Timber

/**
 * Serves as the listener for each callback the adapter and the hosting screen raise. Most
 * overrides only add the context, when one is needed, and pass the call to the ViewModel or the
 * tracked stream.
 */
class DevicesFragment : BaseFragment(),
    CameraClickListener,
    FabClickListener,
    PlaceChangedListener,
    DashboardListener.VideoDeviceListener,
    DashboardListener.SendCommandListener,
    DashboardListener.AlarmCentralListener,
    DashboardListener.PgmListener,
    DevicesAdapterListener {

    companion object {
        const val position = 0
    }

    /**
     * The fragment is passed for all five listener parameters. The adapter is built before any
     * view exists and is attached to the list in setupRecyclerView.
     */
    var adapter = DevicesRecyclerAdapter(this, this, this, this, this)
    /**
     * Stays null until onViewCreated. Every call goes through ?., so callbacks that arrive earlier
     * are dropped silently.
     */
    var viewModel: DevicesViewModel? = null
    var collapseEnabledListener: CollapseEnabledListener? = null
    /**
     * The player and the thumbnail view showing it. Null when no stream is tracked. onPlayClicked
     * replaces it and the stop-video observer clears it.
     */
    private var currentVideoStream: Pair<DahuaStreamPlayer, VideoThumbnailView>? = null

    /**
     * The getter always returns the fixed label, so a value assigned here is never read back.
     */
    override var screenName: String? = null
        get() = "Dashboard - Dispositivos"

    /**
     * Both this listener and eventDevicesListener are notified on each devicesUpdatedLiveData
     * emission. Either may be null.
     */
    var dashboardDevicesListener: DevicesListener? = null
    var eventDevicesListener: DevicesListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()

        // Scoped to this fragment, so the same ViewModel instance is returned when the view is
        // recreated.
        viewModel = ViewModelProviders.of(this).get(DevicesViewModel::class.java)
        // Must come after viewModel is assigned: with a null viewModel, every observe call would
        // be skipped without error.
        registerObservers()
    }

    override fun onResume() {
        super.onResume()
        // Loads the place's devices on the first show and again on each return to the dashboard (an added or
        // edited device, a renamed PGM).
        viewModel?.onResume()
    }

    override fun onPause() {
        // Open row menus are closed before the ViewModel is paused and before the base class runs.
        adapter.dismissHoldersMenus()
        viewModel?.onPause()
        super.onPause()
    }

    private fun setupView() {
        setupRecyclerView()
        requireView().swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // The lambda reads viewModel only when a refresh happens, so it can be set before
        // viewModel is assigned.
        requireView().swipeRefreshLayout.setOnRefreshListener {
            viewModel?.onPullToRefreshTriggered()
        }
    }

    private fun setupRecyclerView() {
        requireView().contentRecyclerView.adapter = adapter
    }

    private fun registerObservers() {
        // Observers are tied to viewLifecycleOwner. They are removed when the view is destroyed
        // and do not pile up when it is rebuilt.
        viewModel?.showEmptyStateLiveData?.observe(viewLifecycleOwner, Observer { shouldShow ->
            when (shouldShow) {
                // Null and false both hide the empty state.
                true -> showEmptyState()
                else -> hideEmptyState()
            }
        })

        // A null list is shown as an empty list.
        viewModel?.itemsListLiveData?.observe(viewLifecycleOwner, Observer { items ->
            adapter.items = items ?: emptyList()
        })

        viewModel?.showLoadingDialogLiveData?.observe(viewLifecycleOwner, Observer { shouldShow ->
            when (shouldShow) {
                true -> showLoadingDialog()
                else -> {
                    // Any value other than true also ends the pull-to-refresh spinner, because the
                    // same flag covers a manual refresh.
                    dismissLoadingDialog()
                    requireView().swipeRefreshLayout.isRefreshing = false
                }
            }
        })

        // The value is a string resource id. It is shown with a fixed success title.
        viewModel?.messageDialogLiveData?.observe(viewLifecycleOwner, Observer { message ->
            message?.let {
                showMessageDialog(
                    getString(message),
                    getString(R.string.success_exclamation)
                )
            }
        })

        viewModel?.errorDialogLiveData?.observe(viewLifecycleOwner, Observer { message ->
            message?.let {
                showErrorDialog(getString(message))
            }
        })

        // The ViewModel's delete runs only from the dialog's confirm action. A null description is
        // shown as empty text.
        viewModel?.deleteAlarmConfirmationDialogLiveData?.observe(viewLifecycleOwner, Observer { alarmCentral ->
            alarmCentral?.let {
                DialogHelper.createDeleteDialog(context, alarmCentral.description ?: "") {
                    viewModel?.deleteAlarmCentral(alarmCentral)
                }.show()
            }
        })

        viewModel?.deleteVideoDeviceConfirmationDialogLiveData?.observe(
            viewLifecycleOwner,
            Observer { videoDevice ->
                videoDevice?.let {
                    DialogHelper.createDeleteDialog(context, videoDevice.name ?: "") {
                        viewModel?.deleteVideoDevice(videoDevice)
                    }.show()
                }
            })

        viewModel?.stopLiveVideoIfPlayingLiveData?.observe(viewLifecycleOwner, Observer { shouldPause ->
            if (shouldPause == true) {
                // The stop result is observed on the main thread with empty handlers, so its
                // errors are ignored. The thumbnail is reset right away without waiting for the
                // stop to finish.
                currentVideoStream?.first
                    ?.stop()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({}, {})
                currentVideoStream?.second?.showPlay()
                currentVideoStream?.second?.hideVideoViewAndShowImageView()
                currentVideoStream = null
            }
        })

        // Both listeners are notified on every emission, whatever its value.
        viewModel?.devicesUpdatedLiveData?.observe(viewLifecycleOwner, Observer {
            dashboardDevicesListener?.onDevicesUpdated()
            eventDevicesListener?.onDevicesUpdated()
        })
    }

    private fun showEmptyState() {
        // The visibility check means the collapse listener is called only when the state really
        // changes. Collapsing is turned off while the empty state shows.
        if (requireView().emptyStateView.visibility != View.VISIBLE) {
            requireView().emptyStateView.visibility = View.VISIBLE
            collapseEnabledListener?.enableCollapse(false, true)
        }
    }

    private fun hideEmptyState() {
        if (requireView().emptyStateView.visibility != View.GONE) {
            requireView().emptyStateView.visibility = View.GONE
            collapseEnabledListener?.enableCollapse(true, true)
        }
    }

    /**
     * A playing stream gets a fresh frame and its thumbnail is refreshed from the cache. The
     * stream itself is neither stopped nor cleared before the camera is opened.
     */
    override fun onCameraClicked(camera: Camera) {
        context?.let { context ->
            if (currentVideoStream?.first?.state == PlayerState.PLAYING) {
                updateCameraSnapshot(currentVideoStream?.first!!)
                currentVideoStream?.second?.findViewById<ImageView>(R.id.imageView)
                    ?.setImageBitmap(DiskLruImageCache.getInstance()
                        .getBitmap(currentVideoStream?.first?.camera?.thumbnailId))
                currentVideoStream?.second?.invalidate()
            }
            viewModel?.showCamera(context, camera)
        }
    }

    /**
     * A playing stream has its frame saved first. The old stream is then stopped and its view
     * reset whatever its state, and the new pair is tracked.
     */
    override fun onPlayClicked(streamPlayer: DahuaStreamPlayer, videoView: VideoThumbnailView) {
        if (currentVideoStream?.first?.state == PlayerState.PLAYING) {
            updateCameraSnapshot(currentVideoStream?.first!!)
            currentVideoStream?.second?.findViewById<ImageView>(R.id.imageView)
                ?.setImageBitmap(DiskLruImageCache.getInstance()
                    .getBitmap(currentVideoStream?.first?.camera?.thumbnailId))
            currentVideoStream?.second?.invalidate()
        }
        currentVideoStream?.first?.stop()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({}, {})
        currentVideoStream?.second?.hideVideoViewAndShowImageView()
        currentVideoStream?.second?.showPlay()

        // Only records the pair. Nothing here starts the new player.
        currentVideoStream = streamPlayer to videoView
    }

    /**
     * The frame is taken before pausing. The icon is then chosen from the state after pause(): if
     * the player still reports PLAYING, the pause icon stays; otherwise the play icon is shown.
     */
    override fun onPauseClicked() {
        currentVideoStream?.first?.let { player ->
            updateCameraSnapshot(player)
            player.pause()

            if (player.state == PlayerState.PLAYING) {
                currentVideoStream?.second?.showPause()
            } else {
                currentVideoStream?.second?.showPlay()
            }
        }
    }

    // Grabs a frame from the player and stores it as the camera thumbnail, retrying while no picture is returned
    fun updateCameraSnapshot(streamPlayer: DahuaStreamPlayer) {
        // The loop runs for attempt 0, 1 and 2, so at most three grabs are tried; a null path moves
        // on to the next try.
        val lastAttempt = 2
        var attempt = 0

        while (attempt <= lastAttempt) {
            try {
                // A detached fragment makes context!! throw. The catch below handles that like any
                // other error.
                val path = streamPlayer.getPicture(context!!.cacheDir)
                path?.let {
                    val bitmap = BitmapFactory.decodeFile(it)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

                    // Stored under the camera's thumbnailId. onCameraClicked and onPlayClicked
                    // read the same key back into the thumbnail.
                    bitmap.let { DiskLruImageCache.getInstance().putBitmap(streamPlayer.camera.thumbnailId, it) }

                    // The first picture that decodes ends the method, so later attempts never run.
                    return
                }
            } catch (ex: Exception) {
                Timber.tag("PlayerVideoView").e("Erro atualizando snapshot")
                // Any exception stops all remaining attempts instead of retrying.
                break
            }
            attempt++
        }
    }

    override fun onFabClicked() {
        // Actions that need a context are dropped while the fragment is detached.
        context?.let { viewModel?.addButtonClicked(it) }
    }

    override fun onPlaceChanged(newPlace: Place?) {
        viewModel?.updateSelectedPlace(newPlace)
    }

    /**
     * This overload shows the given text as an error. The one with no arguments shows fixed title
     * and message resources.
     */
    override fun onSendCommandError(message: String) {
        showErrorDialog(message)
    }

    override fun onSendCommandError() {
        showMessageDialog(
            getString(R.string.send_command_error_message),
            getString(R.string.send_command_error_title)
        )
    }

    override fun onEditPressed(alarmCentral: AlarmCentral) {
        context?.let { viewModel?.onEditPressed(it, alarmCentral) }
    }

    override fun onPartitionsPressed(alarmCentral: AlarmCentral) {
        context?.let { viewModel?.onPartitionsPressed(it, alarmCentral) }
    }

    override fun onDeletePressed(alarmCentral: AlarmCentral) {
        // Needs no context, so it is passed on even while the fragment is detached.
        viewModel?.onDeletePressed(alarmCentral)
    }

    override fun onSeeSectorsClicked(alarmCentral: AlarmCentral) {
        context?.let { viewModel?.showSeeSectors(it, alarmCentral) }
    }

    override fun onPlayAll(videoDevice: VideoDevice) {
        context?.let { viewModel?.playAll(it, videoDevice) }
    }

    override fun onSyncNamesPressed(alarmCentral: AlarmCentral) {
        context?.let { viewModel?.getSectorsName(it, alarmCentral) }
    }

    override fun onMoreControlsClicked(alarmCentral: AlarmCentral) {
        context?.let { viewModel?.showMoreControls(it, alarmCentral) }
    }

    override fun onEditPressed(videoDevice: VideoDevice) {
        context?.let { viewModel?.onEditPressed(it, videoDevice) }
    }

    override fun onDeletePressed(videoDevice: VideoDevice, deletedCallback: () -> Unit) {
        // The callback is passed on untouched for the ViewModel to call.
        viewModel?.onDeletePressed(videoDevice, deletedCallback)
    }

    override fun onSeeMoreButtonClicked(videoDevice: VideoDevice) {
        context?.let { viewModel?.showDeviceCameras(it, videoDevice) }
    }

    /**
     * Returns null when no holder is laid out for that adapter position. requireView throws if the
     * view does not exist.
     */
    override fun getViewHolder(index: Int): RecyclerView.ViewHolder? {
        return requireView().findViewById<RecyclerView>(R.id.contentRecyclerView)
            .findViewHolderForAdapterPosition(index)
    }
}
