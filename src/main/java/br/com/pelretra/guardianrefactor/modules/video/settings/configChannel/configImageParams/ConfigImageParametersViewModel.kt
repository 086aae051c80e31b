/*
 * Reads and edits the brightness, contrast, saturation and hue of one camera channel, and plays
 * that channel on a surface. initViewModel must run first: it resolves the channel pair and its
 * device, then getImageConfig fetches the device's config, keeps the raw object as a base and
 * exposes an editable model through LiveData. Each setter changes that model in place and writes
 * it back through setImageConfig, which rebuilds the outgoing config on top of the stored base.
 * playChannel and setupConnectionObservables share a ChannelHelper, so a reconnect can stop and
 * restart playback. releaseResources disposes every subscription and stops the channel.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configImageParams

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.ImageConfigModel
import br.com.pelretra.guardianrefactor.video.models.ImageInfoModel
import br.com.pelretra.guardianrefactor.video.models.toAVCFGChannelVideoColor
import br.com.pelretra.guardianrefactor.video.models.toImageConfigModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality

import com.company.NetSDK.AV_CFG_ChannelVideoColor

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class ConfigImageParametersViewModel : ViewModel() {

    private lateinit var device: VideoDevice
    private lateinit var imageConfigModel: ImageConfigModel
    /**
     * Set only by a successful getImageConfig, together with imageConfigModel, so calling any
     * setter before that throws for an uninitialized lateinit.
     */
    private lateinit var baseConfig: AV_CFG_ChannelVideoColor
    lateinit var channelPair: ChannelPair

    private var connectionDisposable: Disposable? = null
    /**
     * Shared by reads and writes: starting either one disposes the request still in flight, so
     * only the latest result reaches the LiveData.
     */
    private var paramsDisposable: Disposable? = null
    private var bitmapDisposable: Disposable? = null
    private var playDisposable: Disposable? = null

    private lateinit var channelHelper: ChannelHelper

    /*-------------------- Live Data --------------------*/
    private val _imageLiveData = MutableLiveData<ImageInfoModel>()
    val imageLiveData: LiveData<ImageInfoModel>
        get() = _imageLiveData

    /**
     * Carries string resource ids, not message text.
     */
    private val _errorLiveData = MutableLiveData<Int>()
    val errorLiveData: LiveData<Int>
        get() = _errorLiveData

    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean>
        get() = _loadingLiveData

    private val _snapshotLiveData = MutableLiveData<Bitmap>()
    val snapshotLiveData: LiveData<Bitmap>
        get() = _snapshotLiveData

    // Init
    fun initViewModel(channelPair: ChannelPair?) {
        // A null pair or an unknown device posts an error and returns early, leaving the lateinit
        // fields unset, so later calls that touch device would throw.
        channelPair?.let { this.channelPair = it } ?: run {
            _errorLiveData.value = R.string.get_channels_info_error
            return
        }
        val device = VideoManager.getVideoDeviceByDeviceId(this.channelPair.deviceId)
        device?.let { this.device = it } ?: run {
            _errorLiveData.value = R.string.get_channels_info_error
            return
        }
        getImageConfig()
    }

    fun getImageConfig() {
        fun errorCb() {
            _errorLiveData.value = R.string.get_channels_info_error
            _loadingLiveData.value = false
        }

        _loadingLiveData.value = true
        paramsDisposable?.dispose()
        paramsDisposable = device.channelOperation(
            operation = ChannelOperation.GET_IMAGE_CONFIG,
            channelIndex = channelPair.channelIndex
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ config ->
                paramsDisposable?.dispose()
                (config as? AV_CFG_ChannelVideoColor)?.let {
                    // The operation result is untyped, and anything other than
                    // AV_CFG_ChannelVideoColor goes to errorCb like a failure.
                    baseConfig = it
                    imageConfigModel = it.toImageConfigModel()
                    _imageLiveData.value = imageConfigModel.imageInfo
                    _loadingLiveData.value = false
                } ?: run { errorCb() }
            }, { _ ->
                paramsDisposable?.dispose()
                errorCb()
            })
    }

    // Set Params
    fun setDefaultImageConfig() {
        // Sets all four values to 50 and sends them in one request rather than four.
        imageConfigModel.imageInfo.apply {
            brightness = 50
            contrast = 50
            saturation = 50
            hue = 50
        }
        setImageConfig(imageConfigModel)
    }

    /**
     * The shared model is changed before the write, so if the write fails the model keeps the new
     * value while only errorLiveData and loadingLiveData change.
     */
    fun setBrightnessConfig(value: Int) {
        imageConfigModel.apply {
            imageInfo.brightness = value
        }.also { setImageConfig(it) }
    }

    fun setContrastConfig(value: Int) {
        imageConfigModel.apply {
            imageInfo.contrast = value
        }.also { setImageConfig(it) }
    }

    fun setHueConfig(value: Int) {
        imageConfigModel.apply {
            imageInfo.hue = value
        }.also { setImageConfig(it) }
    }

    fun setSaturationConfig(value: Int) {
        imageConfigModel.apply {
            imageInfo.saturation = value
        }.also { setImageConfig(it) }
    }

    // Snapshot
    fun getSnapshot() {
        bitmapDisposable?.dispose()
        // A cache error is swallowed and snapshotLiveData keeps its previous bitmap.
        bitmapDisposable = DiskLruImageCache.getBitmapForChannel(channelPair)
            .subscribe({
                _snapshotLiveData.value = it
            }, { /*Error*/ })
    }

    // Play
    fun playChannel(
        callback: (ChannelStateEnum) -> Unit,
        surface: VideoSurface,
        forceConnection: Boolean = false,
        shouldUpdateView: Boolean = false
    ) {
        // Replaced on every call, and setupConnectionCallback reads the latest surface and
        // callback from here to restart playback.
        channelHelper = ChannelHelper(channelPair, surface, callback)

        // Only composed here; the subscription happens later in the surface's ready listener.
        val playSingle = device.channelOperation(
            operation = ChannelOperation.PLAY,
            channelIndex = channelPair.channelIndex,
            subject = PublishSubject.create(),
            surface = surface,
            videoQuality = VideoQuality.LOW,
            skipConnectionTest = forceConnection
        )

        // Reports LOADING whenever it is invoked. Without a view update that is at once (below),
        // and with one it runs only if the update fails.
        val finalPlayAction = {
            callback.invoke(ChannelStateEnum.LOADING)
            playSingle
        }

        // Example with shouldUpdateView true: the callback gets IDLE now. If the view update
        // succeeds, PLAYING follows with no LOADING. If it fails, LOADING follows and the play
        // operation runs instead.
        val playAction = if (shouldUpdateView) {
            callback.invoke(ChannelStateEnum.IDLE)
            device.channelOperation(
                operation = ChannelOperation.UPDATE_CHANNEL_VIEW,
                channelIndex = channelPair.channelIndex,
                surface = surface
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { finalPlayAction() }
        } else {
            finalPlayAction()
        }

        // Nothing plays until the surface reports ready, and each further ready event disposes the
        // previous play and subscribes again.
        surface.setOnReadyListener {
            playDisposable?.dispose()
            playDisposable = playAction
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    playDisposable?.dispose()
                    callback.invoke(ChannelStateEnum.PLAYING)
                }, { _ ->
                    playDisposable?.dispose()
                    callback.invoke(ChannelStateEnum.STOPPED)
                    // Any failure, including one after the view-update fallback, ends as STOPPED
                    // plus a connection_failure error.
                    _errorLiveData.value = R.string.connection_failure
                })
        }
    }

    fun setupConnectionObservables() {
        connectionDisposable?.dispose()
        // Every state change is handled by setupConnectionCallback. Calling this again replaces
        // the old subscription instead of adding a second one.
        connectionDisposable = device.getConnectionState.subscribe {
            setupConnectionCallback(it)
        }
    }

    private fun setupConnectionCallback(state: VideoConnectionState) {
        when (state) {
            VideoConnectionState.WAITING_RECONNECT -> {
                // Acts only when the device still knows this channel index and it is playing.
                // forceStopChannels is called here without an index, unlike in releaseResources.
                device.getChannelByIndex(channelPair.channelIndex)?.let { channel ->
                    if (channel.isPlaying) {
                        device.forceStopChannels()
                        // channelHelper is a lateinit set only by playChannel, so this path
                        // expects playChannel to have run.
                        channelHelper.callback?.invoke(ChannelStateEnum.STOPPED)
                    }
                }
            }
            // On reconnect a stopped channel restarts with the stored surface and callback, using
            // the default arguments: no forced connection and no view update.
            VideoConnectionState.CONNECTED -> {
                device.getChannelByIndex(channelPair.channelIndex)?.let { channel ->
                    if (!channel.isPlaying) {
                        val surface = channelHelper.surface
                        val callback = channelHelper.callback
                        if (surface != null && callback != null) {
                            callback.invoke(ChannelStateEnum.IDLE)
                            playChannel(callback, surface)
                        }
                    }
                }
            }
            else -> { }
        }
    }

    // Utils
    private fun setImageConfig(imageConfig: ImageConfigModel) {
        _loadingLiveData.value = true
        paramsDisposable?.dispose()
        // The model is merged onto baseConfig, so fields that the model does not carry keep the
        // values last read from the device.
        paramsDisposable = device.channelOperation(
            operation = ChannelOperation.SET_IMAGE_CONFIG,
            channelIndex = channelPair.channelIndex,
            videoColor = imageConfig.toAVCFGChannelVideoColor(baseConfig)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ ->
                paramsDisposable?.dispose()
                _loadingLiveData.value = false
                // Publishes the shared model rather than the argument. Every caller here passes
                // that same object.
                _imageLiveData.value = imageConfigModel.imageInfo
            }, { _ ->
                paramsDisposable?.dispose()
                _errorLiveData.value = R.string.set_config_error
                _loadingLiveData.value = false
            })
    }

    /**
     * Needs initViewModel to have succeeded, since device and channelPair are read below.
     */
    fun releaseResources() {
        playDisposable?.dispose()
        bitmapDisposable?.dispose()
        paramsDisposable?.dispose()
        connectionDisposable?.dispose()

        // Nulling the fields makes any later dispose call through them do nothing.
        playDisposable = null
        bitmapDisposable = null
        paramsDisposable = null
        connectionDisposable = null

        // Stops only this channel's index on the device.
        device.forceStopChannels(channelPair.channelIndex)
    }

    companion object {
        const val TAG = "CFG_IMAGE_PARAMS"
    }
}
