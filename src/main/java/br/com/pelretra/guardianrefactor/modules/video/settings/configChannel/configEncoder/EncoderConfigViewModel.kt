/*
 * Drives a screen that reads and edits one video channel's name and encoder settings on a device.
 * initViewModel resolves the channel and device, and loadChannelName syncs the name and then
 * chains into getChannelEncoder. getChannelEncoder keeps the raw encoder info and caps in memory
 * and turns them into an EncoderConfigModel for the UI. Each public setter edits the in-memory
 * info for the main or extra streams and hands it to setChannelEncoder, which fetches caps for the
 * proposed settings, adjusts bitrates, writes them and reads them back; if the write fails, the
 * last confirmed settings are restored from JSON snapshots. initViewModel must run first because
 * channelPair and device are lateinit, and every device callback is observed on the main thread.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.EncoderCapsModel
import br.com.pelretra.guardianrefactor.video.models.EncoderConfigModel
import br.com.pelretra.guardianrefactor.video.models.EncoderInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import com.company.NetSDK.CFG_ENCODE_INFO
import com.company.NetSDK.CFG_VIDEOENC_OPT
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS
import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class EncoderConfigViewModel : ViewModel() {

    /**
     * Loading flag, error string resource and one-shot events; the public properties below expose
     * these same objects, typed as mutable.
     */
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _errorMessageLiveData = MutableLiveData<Int>()
    private val _successLiveData = SingleLiveEvent<Unit>()
    /**
     * Fires only after the first successful encoder read; later reads fire _successLiveData
     * instead.
     */
    private val _getEncoderSuccessLiveData = SingleLiveEvent<Unit>()
    private val _encoderConfigLiveData = MutableLiveData<EncoderConfigModel>()
    private val _channelNameLiveEvent = SingleLiveEvent<Unit>()
    val loadingLiveData: MutableLiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: MutableLiveData<Int> = _errorMessageLiveData
    val successLiveData: SingleLiveEvent<Unit> = _successLiveData
    val getEncoderSuccessLiveData: SingleLiveEvent<Unit> = _getEncoderSuccessLiveData
    val encoderConfigLiveData: MutableLiveData<EncoderConfigModel> = _encoderConfigLiveData
    val channelNameLiveData: SingleLiveEvent<Unit> = _channelNameLiveEvent
    /**
     * Created on first use, which happens only when a channel name change is pushed through
     * update().
     */
    private val videoDeviceRepository by lazy { VideoDeviceRepository() }

    lateinit var channelPair: ChannelPair
    private lateinit var device: VideoDevice
    lateinit var channelName: String
    /**
     * Raw settings and capabilities from the last encoder read; the setters mutate
     * _channelEncoderInfo in place before it is sent, and both stay null until a read succeeds.
     */
    private var _channelEncoderInfo: CFG_ENCODE_INFO? = null
    private var _channelEncoderCaps: NET_OUT_ENCODE_CFG_CAPS? = null
    /**
     * A single slot shared by all requests: loadChannelName, updateChannelName and
     * setChannelEncoder dispose whatever it holds before starting, so a new request on those paths
     * cancels a pending one.
     */
    private var disposable : Disposable? = null
    /**
     * Set true whenever loading the channel, its name or its encoder fails.
     */
    var finishActivity = false
    var channelEncoderConfig: EncoderConfigModel? = null
    /**
     * Read from preferences on every access, not cached.
     */
    val showEncoderWarn : Boolean
        get() {
            return PreferencesHelper.getShowEncoderWarn()
        }

    /**
     * Decides which success event a read fires and whether the rollback snapshots are taken from
     * that read.
     */
    private var isFirstEntry = true
    /**
     * JSON snapshots of the last confirmed info and caps, restored by setChannelEncoder when a
     * write fails.
     */
    private var _channelEncoderInfoOld : String = ""
    private var _channelEncoderCapsOld : String = ""

    /**
     * A null channelPair or an unknown device id posts get_channels_info_error and sets
     * finishActivity without loading anything; a channelIndex outside the device's channel list
     * throws when the list is indexed.
     */
    fun initViewModel(channelPair: ChannelPair?) {
        fun errorCb() {
            _errorMessageLiveData.value = R.string.get_channels_info_error
            finishActivity = true
        }

        channelPair?.let {
            this.channelPair = it
        } ?: return errorCb()

        device = VideoManager.getVideoDeviceByDeviceId(this.channelPair.deviceId) ?: return errorCb()
        channelName = device.getVideoDeviceModel.channels[this.channelPair.channelIndex].name

        loadChannelName()
    }

    /**
     * Loading stays true across this call and the encoder read it chains into, and is cleared only
     * when that read finishes or either step fails.
     */
    private fun loadChannelName() {
        _loadingLiveData.value = true

        disposable?.dispose()
        val single = device.channelOperation(
            ChannelOperation.GET_CHANNEL_NAME,
            channelPair.channelIndex
        ).flatMap {
            // A name on the device that differs from the stored one is written into the device
            // model and persisted through update(); an equal name passes the model through
            // unchanged.
            if (it is String && it != channelName) {
                device.getVideoDeviceModel.also { deviceModel ->
                    deviceModel.channels[channelPair.channelIndex].name = it
                }.update()
            } else if (it is String) {
                Single.just(device.getVideoDeviceModel)
            } else {
                // Any non-String result becomes an error, reusing it when it is already an
                // Exception.
                Single.error(it as? Exception ?: NetSDKException(NetSDKError.GET_CHANNEL_INFO_ERROR))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposable = single.subscribe({
            channelName = it.channels[channelPair.channelIndex].name
            _channelNameLiveEvent.call()
            getChannelEncoder()
        }, {
            _loadingLiveData.value = false
            finishActivity = true
            _errorMessageLiveData.value = R.string.get_channels_info_error
        })
    }

    /**
     * Expects a Pair of encoder info and caps; any other result, a failed call or a failed build
     * posts the same error and sets finishActivity. Both callers invoke it from the success
     * callback of a chain that has already emitted, so it does not dispose first.
     */
    private fun getChannelEncoder() {
        fun errorCb() {
            _loadingLiveData.value = false
            finishActivity = true
            _errorMessageLiveData.value = R.string.get_channels_info_error
        }

        val single = device.channelOperation(
            ChannelOperation.GET_CHANNEL_ENCODER,
            channelPair.channelIndex
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposable = single.subscribe({
            // Releases this call's own subscription, which has already delivered its result.
            disposable?.dispose()
            if (it is Pair<*, *>) {
                _channelEncoderInfo = it.first as CFG_ENCODE_INFO?
                _channelEncoderCaps = it.second as NET_OUT_ENCODE_CFG_CAPS?
                if(isFirstEntry){
                    _getEncoderSuccessLiveData.call()
                    isFirstEntry = false
                    _channelEncoderCapsOld = Gson().toJson(_channelEncoderCaps)
                    _channelEncoderInfoOld = Gson().toJson(_channelEncoderInfo)
                }else{
                    _successLiveData.call()
                }
                // Fails only when info or caps is null, which the nullable casts above allow.
                if (buildEncoderConfigModel()) {
                    channelEncoderConfig?.let{ encoderConfig ->
                        _encoderConfigLiveData.value = encoderConfig
                    }
                } else {
                    errorCb()
                }

                _loadingLiveData.value = false
            } else {
                return@subscribe errorCb()
            }
        }, {
            disposable?.dispose()
            errorCb()
        })
    }

    /**
     * Passes false, so if the caps give no bitrate range the estimated range is checked against
     * the extra streams.
     */
    fun setVideoState(videoState: Boolean) {
        _channelEncoderInfo?.stuExtraStream?.let { extraStreams ->
            extraStreams.forEach { stream ->
                stream.bVideoEnable = videoState
            }
        }

        setChannelEncoder(false)
    }

    fun setCompression(selectedCompression: VideoCompression, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        // Compression values carry the H.264 profile in the tens digit
        val easyComp = selectedCompression.value
        // Splits the combined value back into compression and profile. 7 gives compression 7 with
        // profile 2, 17 gives 7 with profile 1, and 37 gives 7 with profile 3. Any value below 10
        // gets profile 2, and exactly 10 stays compression 10 with profile 0.
        // buildEncoderConfigModel reverses this as profile × 10 + 7, so 7 written here reads back
        // as 27.
        var easyProfile = when {
            easyComp < 10 -> {2}
            else -> {0}
        }
        var emCompression = easyComp
        while (emCompression > 10){
            emCompression -= 10
            easyProfile++
        }

        // Every stream of the chosen set gets the same values, and a null stuVideoFormat is
        // skipped.
        encodeStreams?.forEach { stream ->
            stream.stuVideoFormat?.emCompression = emCompression
            stream.stuVideoFormat?.emProfile = easyProfile
        }


        setChannelEncoder(isMainStream)
    }

    fun setResolution(selectedResolution: VideoResolution, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        encodeStreams?.forEach { stream ->
            stream.stuVideoFormat.let{ format ->
                if(selectedResolution != VideoResolution.UNKNOWN){
                    format.nWidth = selectedResolution.width
                    format.nHeight = selectedResolution.height
                }else{
                    format.nWidth  = selectedResolution.unknownWidth
                    format.nHeight = selectedResolution.unknownHeight
                }
            }
        }

        setChannelEncoder(isMainStream)
    }

    fun setFrameRate(selectedFrameRate: Int, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        encodeStreams?.forEach { stream ->
            stream.stuVideoFormat.nFrameRate = selectedFrameRate.toFloat()
            // The I-frame interval is always twice the frame rate, so 25 fps gives 50.
            stream.stuVideoFormat?.nIFrameInterval = 2 * selectedFrameRate
        }

        setChannelEncoder(isMainStream)
    }

    /**
     * Type and quality are written as given, with no check against the caps.
     */
    fun setBitrateQuality(selectedType: Int, selectedQuality: Int, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        encodeStreams?.forEach { stream ->
            stream.stuVideoFormat.emBitRateControl = selectedType
            stream.stuVideoFormat.emImageQuality = selectedQuality
        }

        setChannelEncoder(isMainStream)
    }

    /**
     * The value may still be clamped or replaced by setChannelEncoder before it reaches the
     * device.
     */
    fun setBitrate(selectedBitrate: Int, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        encodeStreams?.forEach { stream ->
            stream.stuVideoFormat.nBitRate = selectedBitrate

        }

        setChannelEncoder(isMainStream)
    }

    /**
     * Audio is toggled for every stream of the chosen set, with no check of the caps' audio
     * support.
     */
    fun setAudioState(audioState: Boolean, isMainStream: Boolean) {
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        } else {
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }

        encodeStreams?.forEach { stream ->
            stream.bAudioEnable = audioState
        }

        setChannelEncoder(isMainStream)
    }

    /**
     * The device is renamed first. Errors post set_config_error and leave channelName unchanged,
     * and unlike the load paths they do not set finishActivity.
     */
    fun updateChannelName(newChannelName: String) {
        _loadingLiveData.value = true
        disposable?.dispose()
        val single = device.channelOperation(
            ChannelOperation.SET_CHANNEL_NAME,
            channelPair.channelIndex,
            channelName = newChannelName
        ).flatMap {
            // Only a result of exactly true leads to the model change and update(); any other
            // result becomes an error.
            if (it == true) {
                device.getVideoDeviceModel.also { deviceModel ->
                    deviceModel.channels[channelPair.channelIndex].name = newChannelName
                }.update()
            } else {
                Single.error(it as? Exception ?: NetSDKException(NetSDKError.GET_CHANNEL_INFO_ERROR))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposable = single.subscribe({
            disposable?.dispose()
            channelName = it.channels[channelPair.channelIndex].name
            _channelNameLiveEvent.call()
            _successLiveData.call()
            _loadingLiveData.value = false
        }, {
            disposable?.dispose()
            _loadingLiveData.value = false
            _errorMessageLiveData.value = R.string.set_config_error
        })
    }

    /**
     * Caps are fetched for the proposed _channelEncoderInfo before it is written. Only a write
     * result of exactly true counts as success, and success triggers a fresh encoder read.
     */
    private fun setChannelEncoder(isMainStream: Boolean) {
        fun errorCb() {
            _loadingLiveData.value = false
            // Restores info and caps from the last confirmed snapshots and discards the edits;
            // encoderConfigLiveData is not republished here.
            _channelEncoderCaps = Gson().fromJson(_channelEncoderCapsOld, NET_OUT_ENCODE_CFG_CAPS::class.java)
            _channelEncoderInfo = Gson().fromJson(_channelEncoderInfoOld, CFG_ENCODE_INFO::class.java)
            _errorMessageLiveData.value = R.string.connection_failure
        }

        _loadingLiveData.value = true
        disposable?.dispose()

        var single = device.channelOperation(
            ChannelOperation.GET_CHANNEL_CAPS,
            channelPair.channelIndex, encodeInfo = _channelEncoderInfo
        ).flatMap {
            // A result of another type leaves caps null, so both bounds read as 0 and the estimate
            // path runs.
            _channelEncoderCaps = it as? NET_OUT_ENCODE_CFG_CAPS
            val minRange = _channelEncoderCaps?.stuMainFormatCaps?.first()?.nMinBitRateOptions ?: 0
            val maxRange = _channelEncoderCaps?.stuMainFormatCaps?.first()?.nMaxBitRateOptions ?: 0
            // Both bounds must be non-zero. All main streams are then clamped regardless of
            // isMainStream. For example, min 512 and max 4096 turn 8192 into 4096 and 256 into
            // 512.
            if (minRange != 0 && maxRange != 0) {
                _channelEncoderInfo?.stuMainStream?.forEach { info ->
                    info?.stuVideoFormat?.nBitRate = info.stuVideoFormat.nBitRate.coerceIn(
                        minRange,
                        maxRange
                    )
                }
            } else {
                // Without caps bounds, an estimated range is applied only to the stream set chosen
                // by isMainStream.
                setNewBitrateRange(isMainStream)
            }

            device.channelOperation(
                ChannelOperation.SET_CHANNEL_ENCODER,
                channelPair.channelIndex, encodeInfo = _channelEncoderInfo
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposable = single.subscribe({
            disposable?.dispose()
            if(it == true) {
                getChannelEncoder()
                // The fresh read is posted to the main thread, so it completes after these lines;
                // the snapshots therefore hold the values just written, including any bitrate
                // adjustment.
                _channelEncoderCapsOld = Gson().toJson(_channelEncoderCaps)
                _channelEncoderInfoOld = Gson().toJson(_channelEncoderInfo)
            }else{
                errorCb()
            }
        }, {
            disposable?.dispose()
            errorCb()
        })
    }

    fun shouldNotShowEncoderConfigWarningDialog() {
        PreferencesHelper.setShowEncoderWarn(false)
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * Uses only the first main stream, the first extra stream and the first caps entry of each. It
     * returns false when info or caps is null, and an empty stream or caps array throws instead.
     */
    private fun buildEncoderConfigModel(): Boolean {
        val channelInfo = _channelEncoderInfo ?: return false
        val channelCaps = _channelEncoderCaps ?: return false
        val mainStreamInfo = channelInfo.stuMainStream[0]
        val subStreamInfo = channelInfo.stuExtraStream[0]

        var mainEasyComp: Int
        if (mainStreamInfo.stuVideoFormat.emCompression == 7) { //H.264
            // For example, profile 1 with compression 7 gives 17.
            mainEasyComp = (mainStreamInfo.stuVideoFormat.emProfile * 10 ) + mainStreamInfo.stuVideoFormat.emCompression
        } else {
            mainEasyComp = mainStreamInfo.stuVideoFormat.emCompression
        }

        val principal = EncoderInfoModel(
            mainEasyComp,
            mainStreamInfo.stuVideoFormat.nFrameRate.toInt(),
            mainStreamInfo.stuVideoFormat.nBitRate,
            mainStreamInfo.stuVideoFormat.nWidth,
            mainStreamInfo.stuVideoFormat.nHeight,
            mainStreamInfo.stuVideoFormat.emBitRateControl,
            mainStreamInfo.stuVideoFormat.emImageQuality,
            mainStreamInfo.bAudioEnable,
            mainStreamInfo.bVideoEnable
        )

        //Principal
        val principalCompression = arrayListOf<VideoCompression>()
        val principalResolution = arrayListOf<VideoResolution>()
        var index = 0
        // Reversing the binary string puts bit i at index i: a mask of 160 is "10100000", reversed
        // "00000101", so indexes 5 and 7 are offered.
        val dwEncodeModeMask =
            channelCaps.stuMainFormatCaps[0].dwEncodeModeMask.toString(2).reversed()
        dwEncodeModeMask.forEach { char ->
            if (char.toString() == "1") {
                // Index 7 expands into one entry per non-zero profile rank: ranks 1 and 3 give 17
                // and 37. If every rank is zero, 7 is added alone. Values unknown to fromValue are
                // skipped.
                if (index == 7) {
                    val uniqueProfile =
                        channelCaps.stuMainFormatCaps[0].bH264ProfileRank.all { it.toInt() == 0 }
                    if (uniqueProfile) {
                        val value = VideoCompression.fromValue(index)
                        value?.let {
                            principalCompression.add(value)
                        }
                    } else {
                        val profiles =
                            channelCaps.stuMainFormatCaps[0].bH264ProfileRank.filter { it.toInt() != 0 }
                        profiles.forEach {
                            val comp =
                                VideoCompression.fromValue((it.toInt() * 10) + index)
                            comp?.let { principalCompression.add(it) }
                        }
                    }
                } else {
                    val value =
                        VideoCompression.fromValue(index)
                    value?.let {  principalCompression.add(value) }
                }
            }
            index++
        }

        // Entries with a non-positive width or height are skipped.
        channelCaps.stuMainFormatCaps[0].stuResolutionTypes.forEach { res ->
            if (res.snWidth > 0 && res.snHight > 0) {
                val resolution = VideoResolution.fromResolution(res.snWidth, res.snHight)
                principalResolution.add(resolution)
            }
        }

        // A missing or non-positive maximum falls back to 25; the list runs from 1 to the maximum,
        // so 30 gives 1 through 30.
        val mainMaxFps = channelCaps.stuMainFormatCaps[0].nFPSMax.takeIf { it > 0 } ?: 25
        val mainStreamCapsFps = IntArray(mainMaxFps){ i -> i + 1 }
        var minMainBitrate: Int
        var maxMainBitrate: Int
        // Either bound being non-zero is enough to use both as reported, whereas setChannelEncoder
        // clamps only when both are non-zero.
        if( channelCaps.stuMainFormatCaps[0].nMinBitRateOptions != 0 || channelCaps.stuMainFormatCaps[0].nMaxBitRateOptions != 0){
            minMainBitrate = channelCaps.stuMainFormatCaps[0].nMinBitRateOptions
            maxMainBitrate = channelCaps.stuMainFormatCaps[0].nMaxBitRateOptions
        }else{
            // The estimate uses the current frame rate capped at the maximum, with an I-frame
            // interval of twice that rate.
            val fpsTotal = if(mainStreamInfo.stuVideoFormat.nFrameRate > mainMaxFps){
                mainMaxFps
            }else{
                mainStreamInfo.stuVideoFormat.nFrameRate.toInt()
            }
            var retorno = intArrayOf(0,0)
            getBitRateScope(fpsTotal,
                2 * fpsTotal,
                mainStreamInfo.stuVideoFormat.nWidth,
                mainStreamInfo.stuVideoFormat.nHeight,
                mainStreamInfo.stuVideoFormat.emCompression,
                retorno)
            minMainBitrate = retorno[0]
            maxMainBitrate = retorno[1]
        }

        // Fixed ladder filtered to the inclusive range: min 300 and max 3000 keep 512, 1024 and
        // 2048, and a min above the max leaves the list empty.
        val bitrateArrayMain = intArrayOf(128, 256, 512, 1024, 2048, 4096, 8192)
        val mainBitratesArray = ArrayList<Int>().apply {
            for (bitrate in bitrateArrayMain) {
                if (bitrate in minMainBitrate..maxMainBitrate) {
                    add(bitrate)
                }
            }
        }.toIntArray()
        // Audio counts as supported only if the reported type count is non-zero and at least one
        // type entry is non-zero.
        val mainSupportsAudio: Boolean = if (channelCaps.stuMainFormatCaps[0].nAudioCompressionTypeNum != 0
        ){
            channelCaps.stuMainFormatCaps[0].nAudioCompressionTypes.any { it != 0 }
        }else {
            false
        }


        val principalCaps = EncoderCapsModel(
            principalCompression,
            mainStreamCapsFps,
            minMainBitrate,
            maxMainBitrate,
            mainBitratesArray,
            principalResolution,
            mainSupportsAudio
        )
        //Sub
        var subEasyComp: Int
        if (subStreamInfo.stuVideoFormat.emCompression == 7) {
            subEasyComp = (subStreamInfo.stuVideoFormat.emProfile * 10 ) + subStreamInfo.stuVideoFormat.emCompression
        } else {
            subEasyComp = subStreamInfo.stuVideoFormat.emCompression
        }

        val secundary = EncoderInfoModel(
            subEasyComp,
            subStreamInfo.stuVideoFormat.nFrameRate.toInt(),
            subStreamInfo.stuVideoFormat.nBitRate,
            subStreamInfo.stuVideoFormat.nWidth,
            subStreamInfo.stuVideoFormat.nHeight,
            subStreamInfo.stuVideoFormat.emBitRateControl,
            subStreamInfo.stuVideoFormat.emImageQuality,
            subStreamInfo.bAudioEnable,
            subStreamInfo.bVideoEnable
        )

        //Substream
        val subStreamCompression = arrayListOf<VideoCompression>()
        val subStreamResolution = arrayListOf<VideoResolution>()
        index = 0
        // Same decoding as for the main stream, applied to the first extra caps entry.
        val subMaskReverse = channelCaps.stuExtraFormatCaps[0].dwEncodeModeMask.toString(2).reversed()
        subMaskReverse.forEach { char ->
            if (char.toString() == "1") {
                if (index == 7) {
                    val uniqueProfile =
                        channelCaps.stuExtraFormatCaps[0].bH264ProfileRank.all { it.toInt() == 0 }
                    if (uniqueProfile) {
                        val value = VideoCompression.fromValue(index)
                        value?.let {
                            subStreamCompression.add(value)
                        }
                    } else {
                        val profiles =
                            channelCaps.stuExtraFormatCaps[0].bH264ProfileRank.filter { it.toInt() != 0 }
                        profiles.forEach {
                            val comp =
                                VideoCompression.fromValue((it.toInt() * 10) + index)
                            comp?.let { subStreamCompression.add(it) }
                        }
                    }
                } else {
                    val value =
                        VideoCompression.fromValue(index)
                    value?.let{ subStreamCompression.add(value) }
                }
            }
            index++
        }

        channelCaps.stuExtraFormatCaps[0].stuResolutionTypes.forEach { res ->
            if (res.snWidth > 0 && res.snHight > 0) {
                val resolution = VideoResolution.fromResolution(res.snWidth, res.snHight)
                subStreamResolution.add(resolution)
            }
        }

        // Declared var because the estimate below overwrites it, but only after the frame-rate
        // list has been built from it, so the list keeps the caps maximum.
        var subMaxFps = channelCaps.stuExtraFormatCaps[0].nFPSMax.takeIf { it > 0 } ?: 25
        val subStreamCapsFps = IntArray(subMaxFps){ i -> i + 1 }
        val minSubBitrate: Int
        val maxSubBitrate: Int
        if( channelCaps.stuExtraFormatCaps[0].nMinBitRateOptions != 0 || channelCaps.stuExtraFormatCaps[0].nMaxBitRateOptions != 0){
            minSubBitrate = channelCaps.stuExtraFormatCaps[0].nMinBitRateOptions
            maxSubBitrate = channelCaps.stuExtraFormatCaps[0].nMaxBitRateOptions
        }else{
            // A current rate at or below the maximum replaces it for the estimate; a higher rate
            // keeps the maximum.
            if(subStreamInfo.stuVideoFormat.nFrameRate <= subMaxFps){
                subMaxFps = subStreamInfo.stuVideoFormat.nFrameRate.toInt()
            }
            var retorno = intArrayOf(0,0)
            getBitRateScope(subMaxFps,
                2 * subMaxFps,
                subStreamInfo.stuVideoFormat.nWidth,
                subStreamInfo.stuVideoFormat.nHeight,
                subStreamInfo.stuVideoFormat.emCompression,
                retorno)
            minSubBitrate = retorno[0]
            maxSubBitrate = retorno[1]
        }

        val bitrateArraySub = intArrayOf(128, 256, 512, 1024, 2048, 4096, 8192)
        val subBitratesArray = ArrayList<Int>().apply {
            for (bitrate in bitrateArraySub) {
                if (bitrate in minSubBitrate..maxSubBitrate) {
                    add(bitrate)
                }
            }
        }.toIntArray()

        val subStreamSupportsAudio: Boolean = if(channelCaps.stuExtraFormatCaps[0].nAudioCompressionTypeNum != 0){
            channelCaps.stuExtraFormatCaps[0].nAudioCompressionTypes.any { it != 0 }
        }else {
            false
        }


        val subStreamCaps = EncoderCapsModel(
            subStreamCompression,
            subStreamCapsFps,
            minSubBitrate,
            maxSubBitrate,
            subBitratesArray,
            subStreamResolution,
            subStreamSupportsAudio
        )

        // Stored in channelEncoderConfig, which getChannelEncoder then publishes.
        channelEncoderConfig = EncoderConfigModel(principalCaps, principal, subStreamCaps, secundary)
        return true
    }

    /**
     * Estimates the range from the first stream of the chosen set, using its frame rate and twice
     * that rate as I-frame interval. Every stream in the set is then moved to the minimum if that
     * first bitrate is below it, or to half the maximum if it is above it. Otherwise nothing
     * changes.
     */
    private fun setNewBitrateRange(isMainStream : Boolean){
        val encodeStreams : Array<CFG_VIDEOENC_OPT>?
        if (isMainStream) {
            encodeStreams = _channelEncoderInfo?.stuMainStream
        }else{
            encodeStreams = _channelEncoderInfo?.stuExtraStream
        }
        val retorno = intArrayOf(0,0)
        encodeStreams?.first()?.let{ stream ->
            getBitRateScope(stream.stuVideoFormat.nFrameRate.toInt(), 2 * stream.stuVideoFormat.nFrameRate.toInt(), stream.stuVideoFormat.nWidth, stream.stuVideoFormat.nHeight, stream.stuVideoFormat.emCompression, retorno)
            val minimo = stream.stuVideoFormat.nBitRate < retorno[0]
            val maximo = stream.stuVideoFormat.nBitRate > retorno[1]
            encodeStreams.forEach { inner ->
                if(minimo) {
                    inner.stuVideoFormat.nBitRate = retorno[0]
                }else if(maximo){
                    // With the 1080p25 range of 3584 to 20480, a bitrate of 24000 becomes 10240
                    // and one of 2048 becomes 3584.
                    inner.stuVideoFormat.nBitRate = retorno[1] / 2
                }
            }

        }
    }

    // Estimates the minimum and maximum bitrate for the stream and writes them to nTmp[0] and nTmp[1]
    private fun getBitRateScope(
        fps: Int,
        iframesIn: Int,
        width: Int,
        height: Int,
        encode: Int,
        nTmp: IntArray
    ) {
        var iframes = iframesIn
        // Intervals above 149 are replaced by 50 before the estimate.
        if (iframes > 149) {
            iframes = 50
        }

        // The bitrate scales with the frame area in CIF units divided by the I-frame interval,
        // then with frames × fps; each bound is rounded to a multiple of a quarter of the largest
        // power of two at or below it.
        val frames = iframes + 3
        // pixels in a CIF frame (352x288)
        val divisor = 101376.0
        val standardFatorK = width * height / divisor
        val k = standardFatorK / iframes
        var npow: Double
        var nominal: Double
        // For encode 5 the minimum uses a factor of 21 instead of 7, while the maximum keeps a
        // factor of 40.
        if (encode == 5) {
            npow =
                (frames - 1) * fps * 7 * 3.0
            nominal = npow * k
            npow = log2(nominal)
            nTmp[0] =
                roundToFactor(nominal.toInt(), (1 shl npow.toInt()) / 4)
            npow =
                (frames - 1) * fps * 40 * k
            nominal = npow
            npow = log2(nominal)
            nTmp[1] =
                roundToFactor(nominal.toInt(), (1 shl npow.toInt()) / 4)
        } else {
            // For 1920x1080 at 25 fps, interval 50 and encode 7, k is about 0.409. The minimum
            // nominal 3722 rounds on a factor of 512 to 3584, and the maximum nominal 21272 rounds
            // on a factor of 4096 to 20480.
            npow =
                (frames - 1) * fps * 7 * k
            nominal = npow
            npow = log2(nominal)
            nTmp[0] =
                roundToFactor(nominal.toInt(), (1 shl npow.toInt()) / 4)
            npow =
                (frames - 1) * fps * 40 * k
            nominal = npow
            npow = log2(nominal)
            nTmp[1] =
                roundToFactor(nominal.toInt(), (1 shl npow.toInt()) / 4)
        }
    }

    private fun roundToFactor(n: Int, f: Int): Int {
        // The factor is 0 when the nominal is 0, as with a zero width or height, or when it is
        // from 1 to just under 4; n is then returned unchanged.
        if (f == 0) return n
        return round(n.toFloat() / f) * f
    }

    /**
     * Rounds half up for non-negative values by adding 0.5 and truncating: 7.27 gives 7 and 7.5
     * gives 8.
     */
    private fun round(value: Float): Int {
        return (value + 0.5).toInt()
    }

    private fun log2(value: Double): Double {
        return Math.log(value) / Math.log(2.0)
    }

    /**
     * Callers change channelName only after this Single succeeds, so during a failure it still
     * holds the last confirmed name.
     */
    private fun VideoDeviceModel.update(): Single<VideoDeviceModel> {
        val oldModel = device.getVideoDeviceModel
        // The model is first applied to the device and persisted locally, then sent to the
        // repository. If the network call fails, the model held by the device at call time is
        // reapplied with the channel name set back to the last confirmed one, any error from that
        // revert is ignored, and the network error is still emitted.
        return device.channelOperation(
            ChannelOperation.UPDATE_DEVICE,
            deviceModel = this
        ).map {
            it as VideoDeviceModel
        }.flatMap {  deviceModelToUpsert ->
            videoDeviceRepository.updateVideoDevice(
                VideoRequestModel.fromDeviceModel(
                deviceModelToUpsert)
            ).map {
                // An empty repository result throws inside this map and so takes the same revert
                // path as a network error.
                it.first()
            }.onErrorResumeNext { networkError ->
                oldModel.channels[channelPair.channelIndex].name = channelName
                device.channelOperation(
                    ChannelOperation.UPDATE_DEVICE,
                    deviceModel = oldModel
                ).onErrorReturnItem(true).flatMap {
                    return@flatMap Single.error(networkError)
                }
            }.doOnTerminate {
                // Runs on both success and error, so VideoManager receives the device after a
                // revert as well.
                VideoManager.updateDevice(device)
            }

        }
    }

}
