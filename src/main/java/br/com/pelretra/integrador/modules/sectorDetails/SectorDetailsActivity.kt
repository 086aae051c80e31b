/*
 * Shows one sector's details screen: its name, a bypass switch, the linked video device, and a
 * video area that plays a live stream or shows a snapshot. The activity passes clicks and activity
 * results to SectorDetailsViewModel and only renders what that view model's LiveData emits. The
 * view model must exist before registerObservers runs, and observers are registered before
 * viewModel.onCreate, so they are in place when the first values are posted. Playback starts
 * whenever streamPlayerLiveData emits a player: an Rx chain waits for the VideoSurface to report
 * ready, then plays, and falls back to false after five seconds. playDisposable is shared by that
 * chain, by each new player emission and by onDestroy.
 */
package br.com.pelretra.integrador.modules.sectorDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.customviews.VideoSurface
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.extensions.loadSnapshot
import br.com.pelretra.integrador.utils.providers.ResourceProvider

import com.google.android.material.textfield.TextInputEditText

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SectorDetailsActivity : BaseActivity() {

    /**
     * The getter always returns the fixed title, so the backing value is never read and assigning
     * it has no visible effect.
     */
    override var screenName: String? = null
        get() = "Detalhes do Setor"
    var viewModel: SectorDetailsViewModel? = null
    var playDisposable: Disposable? = null
    /**
     * Read by onCreateOptionsMenu. It starts true, so the menu shows until showOptionMenuLiveData
     * says otherwise.
     */
    private var showOptionMenu: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sector_details)

        setupView()

        viewModel = ViewModelProviders.of(this).get(SectorDetailsViewModel::class.java)
        registerObservers()
        // intent.extras may be null and is passed on unchanged.
        viewModel?.onCreate(intent.extras, ResourceProvider(applicationContext))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results of the device-selection request are handled here. Every other request code
        // goes straight to super.
        if (requestCode == RequestCodes.SELECT_VIDEO_DEVICES) {
            when (resultCode) {
                Activity.RESULT_OK -> data?.let {
                    // Only the first camera in the returned "cameras" list is used. A missing or
                    // empty list leaves the camera unchanged.
                    it.getParcelableArrayListExtra<Camera>("cameras")?.firstOrNull()
                            ?.let { camera -> viewModel?.updateCamera(camera) }
                }
                // A removed device is handled the same way as the Unlink menu item.
                ResultCodes.DEVICE_REMOVED -> viewModel?.onUnlinkDeviceClicked()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        // Stops the stream whenever the screen leaves the foreground, before the base class
        // pauses.
        viewModel?.stopPlaying()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels any pending surface-ready wait or play, so its callbacks cannot touch the views
        // of a destroyed activity.
        playDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (showOptionMenu) {
            menuInflater.inflate(R.menu.menu_zone_details, menu)
        }
        // Returning false hides the menu entirely. A change only takes effect after
        // invalidateOptionsMenu makes this run again.
        return showOptionMenu
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menuUnlinkDevice -> viewModel?.onUnlinkDeviceClicked()
            // Both handled items still fall through to super, and its result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        title = getString(R.string.detail)

        showBackButton()

        findViewById<ConstraintLayout>(R.id.videoLayout).setOnClickListener {
            viewModel?.onVideoClicked(this)
        }

        findViewById<ImageView>(R.id.playPauseButton)
                .setOnClickListener { viewModel?.onPlayPauseButtonClicked() }

        findViewById<Button>(R.id.changeDeviceButton)
                .setOnClickListener { viewModel?.onChangeDeviceButtonClicked(this) }

        // Both buttons share one handler. Which one the user sees depends on whether a camera is
        // linked.
        findViewById<Button>(R.id.linkDeviceButton)
                .setOnClickListener { viewModel?.onChangeDeviceButtonClicked(this) }
    }

    private fun registerObservers() {
        viewModel?.sectorLiveData?.observe(this, Observer { sector ->
            sector?.let {
                this@SectorDetailsActivity.findViewById<TextInputEditText>(R.id.zoneEditText)
                        .setText(it.name)

                // A sector with no status counts as not bypassed.
                val isBypassed = it.status?.isBypassed ?: false
                // This is true only if the list holds the pair (this sector's id, true). For
                // example, with [(3,true),(5,false)], sector 5 gets false and sector 3 gets true.
                val isManualBypassed = it.status?.getIsManualBypassed()?.contains(Pair(it.id, true))

                // The switch shows checked if either flag is set.
                updateIsBypassedSwitch(isBypassed, isManualBypassed ?: false)
            }
        })

        viewModel?.cameraLiveData?.observe(this, Observer { camera ->
            this@SectorDetailsActivity.findViewById<TextInputEditText>(R.id.videoDeviceEditText)
                    .setText(camera?.device?.name ?: getString(R.string.no_device_linked))
            this@SectorDetailsActivity.findViewById<Button>(R.id.linkDeviceButton)
                    .visibility = if (camera == null) View.VISIBLE else View.GONE
            this@SectorDetailsActivity.findViewById<Button>(R.id.changeDeviceButton)
                    .visibility = if (camera == null) View.GONE else View.VISIBLE
            this@SectorDetailsActivity.findViewById<ConstraintLayout>(R.id.videoLayout)
                    .visibility = if (camera == null) View.GONE else View.VISIBLE
        })

        viewModel?.streamPlayerLiveData?.observe(this, Observer { streamPlayer ->
            streamPlayer?.let { player ->
                playDisposable?.dispose()
                // Starts playback once the video surface is ready; gives up with false after 5 seconds
                playDisposable =
                        Observable.create<Boolean> { emitter ->
                            findViewById<VideoSurface>(R.id.videoView)
                                    .setOnReadyListener {
                                        // The surface may report ready after the chain was
                                        // disposed. This guard stops emitting into a dead emitter.
                                        if (!emitter.isDisposed) {
                                            emitter.onNext(true)
                                        }
                                    }
                        }
                                .flatMap { player.play(findViewById<VideoSurface>(R.id.videoView)) }
                                .timeout(5, TimeUnit.SECONDS, Observable.just(false))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ ready ->
                                    viewModel?.showLoading(false)
                                    // ready is the value play emits, or false from the timeout if
                                    // nothing arrives within 5 seconds. False also shows the
                                    // no-video image.
                                    viewModel?.setPlaying(ready)
                                    if (!ready) {
                                        findViewById<ImageView>(R.id.noVideoImageView).visibility = View.VISIBLE
                                    }
                                    // Only the first result matters. Disposing here stops later
                                    // play emissions and the timeout timer.
                                    playDisposable?.dispose()
                                }, { errorThrowable ->
                                    errorThrowable.printStackTrace()
                                    // The error path hides the loading indicator and shows the
                                    // no-video image, but leaves the playing state unchanged.
                                    viewModel?.showLoading(false)
                                    this@SectorDetailsActivity.findViewById<ImageView>(R.id.noVideoImageView).visibility = View.VISIBLE
                                    playDisposable?.dispose()
                                })
            }
        })

        viewModel?.playingLiveData?.observe(this, Observer {
            // A null value counts as not playing, so the play icon shows.
            if (it == true) {
                this@SectorDetailsActivity.findViewById<ImageView>(R.id.playPauseButton)
                        .setImageDrawable(getDrawable(R.drawable.ic_pause))
            } else {
                this@SectorDetailsActivity.findViewById<ImageView>(R.id.playPauseButton)
                        .setImageDrawable(getDrawable(R.drawable.ic_play))
            }
        })

        // The player and the snapshot are shown one at a time, never both.
        viewModel?.showPlayerLiveData?.observe(this, Observer {
            this@SectorDetailsActivity.findViewById<VideoSurface>(R.id.videoView)
                    .visibility = if (it == true) View.VISIBLE else View.GONE
            this@SectorDetailsActivity.findViewById<ImageView>(R.id.snapshotView)
                    .visibility = if (it == true) View.GONE else View.VISIBLE
        })

        // A non-null camera switches to the snapshot view. Null switches back to the player, which
        // overrides whatever showPlayerLiveData last set.
        viewModel?.showSnapshotLiveData?.observe(this, Observer { camera ->
            this@SectorDetailsActivity.findViewById<VideoSurface>(R.id.videoView)
                    .visibility = if (camera == null) View.VISIBLE else View.GONE
            this@SectorDetailsActivity.findViewById<ImageView>(R.id.snapshotView)
                    .visibility = if (camera == null) View.GONE else View.VISIBLE

            camera?.let {
                this@SectorDetailsActivity.findViewById<ImageView>(R.id.snapshotView)
                        .loadSnapshot(camera) { success ->
                            this@SectorDetailsActivity.findViewById<ImageView>(R.id.noVideoImageView)
                                    .visibility = if (success) View.GONE else View.VISIBLE
                            // Called whether or not the snapshot loaded.
                            viewModel?.snapshotLoaded()
                        }
            }
        })

        viewModel?.showVideoLoadingLiveData?.observe(this, Observer {
            this@SectorDetailsActivity.findViewById<ProgressBar>(R.id.progressBar)
                    .visibility = if (it == true) View.VISIBLE else View.GONE
        })

        viewModel?.showOptionMenuLiveData?.observe(this, Observer {
            // Null is treated as false. invalidateOptionsMenu makes onCreateOptionsMenu run again
            // with the new flag.
            showOptionMenu = it == true
            invalidateOptionsMenu()
        })

        viewModel?.errorMessageLiveData?.observe(this, Observer {
            it?.let { showErrorDialog(getString(it)) }
        })

        viewModel?.successMessageLiveData?.observe(this, Observer {
            it?.let {
                // The list needs at least two string resource ids, because fewer would throw on
                // it[1]. The firmware check runs from the dialog's callback.
                showMessageDialog(getString(it.first()), getString(it[1])) {
                    viewModel?.checkFirmwareVersion(this)
                }
            }
        })

        viewModel?.showLoadingLiveData?.observe(this, Observer {
            // This is the blocking dialog, separate from the progressBar over the video.
            if (it == true) showLoadingDialog() else dismissLoadingDialog()
        })

        viewModel?.hasVideoDevicesLiveData?.observe(this, Observer {
            this@SectorDetailsActivity.findViewById<Button>(R.id.linkDeviceButton)
                    .isEnabled = it ?: false
        })

        viewModel?.warningMessageLiveEvent?.observe(this, Observer {
            it?.let {
                showMessageDialog(it, getString(R.string.attention_exclamation))
            }
        })

        viewModel?.messageLiveData?.observe(this, Observer {
            it?.let { showMessageDialog(it) }
        })

        viewModel?.isSwitchEnabled?.observe(this, Observer {
            // A null value leaves the switch's enabled state as it was.
            it?.let { this@SectorDetailsActivity.findViewById<SwitchCompat>(R.id.bypassSwitch).isEnabled = it }
        })
    }

    private fun updateIsBypassedSwitch(isBypassed: Boolean, isManualBypassed: Boolean) {
        // The listener is removed before isChecked is set, so this programmatic update does not
        // call onBypassSwitchChanged back into the view model. It is reattached afterwards.
        findViewById<SwitchCompat>(R.id.bypassSwitch)
                .setOnCheckedChangeListener(null)

        findViewById<SwitchCompat>(R.id.bypassSwitch)
                .isChecked = isManualBypassed || isBypassed

        findViewById<SwitchCompat>(R.id.bypassSwitch)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewModel?.onBypassSwitchChanged(isChecked)
                }
    }
}
