package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertState
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsStates
import br.com.pelretra.guardianrefactor.utils.extensions.removeNullChars
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.toFaceDetectionEventParams
import br.com.pelretra.guardianrefactor.video.models.toFaceEventInfo
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import com.company.NetSDK.CB_fSnapRev
import com.company.NetSDK.INetSDK
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO
import com.company.NetSDK.NET_IN_CONTROL_COAXIAL_CONTROL_IO
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_STATUS
import com.company.NetSDK.NET_OUT_CONTROL_COAXIAL_CONTROL_IO
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS
import com.company.NetSDK.SDK_IN_DOWNLOAD_REMOTE_FILE
import com.company.NetSDK.SDK_OUT_DOWNLOAD_REMOTE_FILE
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class VideoDevice {

    private val _videoDeviceModel: VideoDeviceModel

    /**
     * An event is kept only if its person name and database image path are non-empty once null
     * characters are stripped, and at least one filter attribute is present.
     */
    private fun isEventValid(event: FaceEventInfo): Boolean {
        val eventFilters = event.filters
        return (event.personName.removeNullChars().isNotEmpty() &&
                event.databaseImagePath.removeNullChars().isNotEmpty() &&
                eventFilters.run {
                    gender != null ||
                            age != null ||
                            beard != null ||
                            glasses != null ||
                            mask != null ||
                            similarity != null
                })
    }

    private fun getFaceDetectionEvents(faceEventParams: FaceEventParams): ArrayList<FaceEventInfo>{

        var hasAnyEvent = false
        val faceDetectionEvents = arrayListOf<FaceEventInfo>()
        val lFindHandle: Long = INetSDK.FindFileEx(
            getLoginId,
            6,
            faceEventParams.toFaceDetectionEventParams(),
            5000
        )
        if(lFindHandle != 0L){
            var nRetCount = 0
            // Results come in pages of 20; a shorter page is the last one
            do {
                // A new array is used for each page, so entries from the previous page are never
                // read again.
                val pRetFaceInfos = Array(20) { MEDIAFILE_FACE_DETECTION_INFO() }
                nRetCount = INetSDK.FindNextFileEx(lFindHandle, 6, pRetFaceInfos, 5000)
                Timber.e("RetCountOld = $nRetCount")
                if(nRetCount <= 0) {
                    if(!hasAnyEvent)
                        throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    break
                }
                else {
                    // Only the first nRetCount slots are filled. Entries that fail to convert are
                    // skipped.
                    for(i in 0 until nRetCount) {
                        val faceDetectioninfo = pRetFaceInfos[i]
                        if(faceDetectioninfo != null) {
                            var faceEventInfo = faceDetectioninfo.toFaceEventInfo()
                            if(faceEventInfo != null) {
                                val channel = _videoDeviceModel.channels.firstOrNull { it.index == faceEventInfo.channelIndex }
                                // If the event's channel index matches no known channel, the
                                // channel name is left empty.
                                val channelName = channel?.name ?: ""
                                faceEventInfo.channelName = channelName
                                faceDetectionEvents.add(faceEventInfo)
                            }
                        }
                    }
                }
                // hasAnyEvent is set only after a full page of 20. An empty first page throws
                // NO_EVENT_FOUND. An empty page after a full one ends the loop and returns what
                // was collected.
                if (nRetCount < 20) {
                    break
                }
                hasAnyEvent = true
            } while (nRetCount > 0)
            val bRet: Boolean = INetSDK.FindCloseEx(lFindHandle)
            if(!bRet){
                Timber.e("FindCloseEx failed")
            }
        }
        else{
            // A zero handle means the search could not start. Both empty-list and no-record errors
            // are reported as NO_EVENT_FOUND.
            val error = NetSDKError.from(INetSDK.GetLastError())
            when(error){
                NetSDKError.NET_EMPTY_LIST -> throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                NetSDKError.NET_NO_RECORD_FOUND -> throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                NetSDKError.NET_NOT_AUTHORIZED -> throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                else -> throw NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
            }
        }
        return faceDetectionEvents
    }

    private fun downloadRemoteFile(fileDst: String, fileSrc: String): Bitmap {
        var infoIn: SDK_IN_DOWNLOAD_REMOTE_FILE = SDK_IN_DOWNLOAD_REMOTE_FILE()
        infoIn.pszFileDst = fileDst
        infoIn.pszFileName = fileSrc

        var infoOut: SDK_OUT_DOWNLOAD_REMOTE_FILE = SDK_OUT_DOWNLOAD_REMOTE_FILE()
        val ret = INetSDK.DownloadRemoteFile(
            getLoginId,
            infoIn,
            infoOut,
            5000
        )
        // When the download fails, the destination file is deleted before decoding is attempted.
        if(!ret) {
            val error = INetSDK.GetLastError()
            Timber.tag("VIDEO_DEVICE").e(NetSDKError.from(error).toString())
            FileManager.deleteFilePath(fileDst)
        }
        return try {
            BitmapFactory.decodeFile(fileDst)
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }
    /**
     * Each channel is queried on the io scheduler and this method returns at once. The support
     * flags are filled in later. A failed query leaves that channel's flags unchanged.
     */
    private fun checkIfSupportsAlerts() {
        Observable
            .fromIterable(_videoDeviceModel.channels)
            .flatMap { channel ->
                Observable.fromCallable<Unit> {
                    val inParam = NET_IN_GET_COAXIAL_CONTROL_IO_CAPS()
                    val outParam = NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS()
                    inParam.nChannel = channel.index
                    val result = INetSDK.GetDevCaps(
                        getLoginId,
                        30,
                        inParam,
                        outParam,
                        10000
                    )
                    if (result) {
                        // Support for any one of the light kinds counts as light control support.
                        channel.supportsLightControl = outParam.bSupportControlLight ||
                                outParam.bSupportControlSuperLight ||
                                outParam.bSupportControlIntelliLight ||
                                outParam.bSupportControlFullcolorLight ||
                                outParam.bSupportControlWhiteBlueLight
                        channel.supportsSirenControl = outParam.bSupportControlSpeaker ||
                                outParam.bSupportControlIntelliSpeaker
                    }
                }.subscribeOn(Schedulers.io())

            }.subscribe()
    }

    private fun getAlertStatus(channelIndex: Int): ChannelAlertsStates{
        val inParam = NET_IN_GET_COAXIAL_CONTROL_IO_STATUS()
        val outParam = NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS()
        inParam.nChannel = channelIndex
        return if (INetSDK.GetDevCaps(
                getLoginId, 33, inParam, outParam, 10000
            )) {
            val lightState = setAlertState(outParam.emWhiteLight)
            val sirenState = setAlertState(outParam.emSpeaker)
            return ChannelAlertsStates(lightState = lightState, sirenState = sirenState)
        } else {
            throw VideoChannelException("Unable to get channel Alert Status")
        }
    }
    /**
     * Any status other than 1 or 2 maps to UNKNOWN.
     */
    private fun setAlertState(status: Int): ChannelAlertState{
        return when(status){
            1 -> ChannelAlertState.ON
            2 -> ChannelAlertState.OFF
            else -> ChannelAlertState.UNKNOWN
        }
    }
    /**
     * The current status is read first. If that query fails, getAlertStatus throws and no control
     * command is sent.
     */
    private fun operateLightAlert(channelIndex: Int, isAlreadyActivated: Boolean){
        operateCamAlert(
            channelIndex,
            1,
            getAlertStatus(channelIndex).lightState,
            isAlreadyActivated
        )
    }
    private fun operateSirenAlert(channelIndex: Int, isAlreadyActivated: Boolean){
        operateCamAlert(
            channelIndex,
            2,
            getAlertStatus(channelIndex).sirenState,
            isAlreadyActivated
        )
    }
    private fun operateCamAlert(channelIndex: Int, ctrlType: Int, state: ChannelAlertState, isAlreadyActivated: Boolean){
        if(!shouldOperateCam(channelIndex, state, isAlreadyActivated))
            return
        // Switch value: 1 turns the alert on, 2 turns it off
        val switch = if (isAlreadyActivated) 2 else 1
        val out = NET_OUT_CONTROL_COAXIAL_CONTROL_IO()
        val inParam = NET_IN_CONTROL_COAXIAL_CONTROL_IO()
        inParam.nChannel = channelIndex
        inParam.nInfoCount = 1
        inParam.stInfo[0].emType = ctrlType
        inParam.stInfo[0].emMode = 2
        inParam.stInfo[0].emSwicth = switch

        if (!INetSDK.ControlDeviceEx(
                getLoginId, 65559, inParam, out, 10000)) {
            throw VideoChannelException("Unable to control channel Alert")
        }
    }

    /**
     * Local channels on devices that are not cameras are always operated. Any other channel is
     * operated only when the reported state matches what the caller believes: ON with activated
     * leads to a switch off, and OFF with not activated leads to a switch on. An UNKNOWN state
     * blocks the operation.
     */
    private fun shouldOperateCam(channelIndex: Int, state: ChannelAlertState, isAlreadyActivated: Boolean): Boolean{
        // The elvis operator binds tighter than "<", so a null local channel count is treated as 0
        // and no channel passes this check.
        if (channelIndex < this._videoDeviceModel.localChannelsCount ?: 0 && this._videoDeviceModel.videoType != VideoType.CAMERA ) {
            return true
        }
        return (state == ChannelAlertState.ON && isAlreadyActivated) || (state == ChannelAlertState.OFF && !isAlreadyActivated)
    }
    /**
     * The defaults are the identity transform: scale 1 with no translation.
     */
    class ScaleParams {
        var scale = 1.0f
        var translateX = 0f
        var translateY = 0f
        override fun toString(): String {
            return "ScaleParams{" +
                    "scale=" + scale +
                    ", translate_x=" + translateX +
                    ", translate_y=" + translateY +
                    '}'
        }

    }

    companion object {

        /**
         * A PublishSubject does not replay, so snapshots that arrive before a subscription are
         * lost.
         */
        private val publisher = io.reactivex.rxjava3.subjects.PublishSubject.create<Triple<Int, Bitmap?, Long>>()

        /**
         * This setting goes through the static INetSDK, so it applies process-wide and not to one
         * device.
         */
        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean ){
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
    }

    class SnapRevCallback (private val publisher: io.reactivex.rxjava3.subjects.PublishSubject<Triple<Int, Bitmap?, Long>>): CB_fSnapRev {
        override fun invoke(
            loginId: Long,
            bufBitmap: ByteArray?,
            dwBufLen: Int,
            dwEncodeType: Int,
            dwCmdSerial: Int,
        ) {
            // Callbacks are serialized per callback instance.
            synchronized(this) {
                try {
                    // Each callback emits one item keyed by dwCmdSerial. The bitmap is null when
                    // the buffer is empty, when decoding yields nothing, or when an exception is
                    // thrown.
                    if(bufBitmap != null && bufBitmap.isNotEmpty()){
                        Timber.tag("SNAPSHOT").d("VALID BITMAP commandID: $dwCmdSerial encodeType: $dwEncodeType pictureSize: $dwBufLen loginID: $loginId")
                        val bitmap = BitmapFactory.decodeByteArray(bufBitmap, 0, bufBitmap.size)
                        publisher.onNext(Triple(dwCmdSerial, bitmap, loginId))
                    }
                    else{
                        Timber.tag("SNAPSHOT").d("INVALID BITMAP commandID: $dwCmdSerial encodeType: $dwEncodeType pictureSize: $dwBufLen loginID: $loginId")
                        publisher.onNext(Triple(dwCmdSerial, null, loginId))
                    }
                } catch (exc: Throwable) {
                    exc.printStackTrace()
                    Timber.tag("SNAPSHOT").e("Error on Bitmap publisher: $exc")
                    publisher.onNext(Triple(dwCmdSerial, null, loginId))
                }
            }
        }
    }

}
