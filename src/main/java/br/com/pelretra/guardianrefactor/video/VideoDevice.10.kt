package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.EventInfo
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.InitDeviceInfo
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.toFaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.toFaceRecognitionEventParams
import br.com.pelretra.guardianrefactor.video.models.toIvsEventInfo
import br.com.pelretra.guardianrefactor.video.models.toOldIvsEventParams
import br.com.pelretra.guardianrefactor.video.models.toSmdEventParams
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import com.company.NetSDK.ALARM_CONTROL
import com.company.NetSDK.CFG_EXALARMOUTPUT_INFO
import com.company.NetSDK.INetSDK
import com.company.NetSDK.MEDIAFILE_FACERECOGNITION_INFO
import com.company.NetSDK.NET_IN_DO_FIND_SMD_DATA
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCESS
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT
import com.company.NetSDK.NET_IN_STOP_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_DO_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCESS
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT
import com.company.NetSDK.NET_OUT_MEDIA_QUERY_FILE
import com.company.NetSDK.NET_OUT_START_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_STOP_FIND_SMD_DATA
import java.util.Locale
import okhttp3.internal.toHexString
import timber.log.Timber

class VideoDevice {

    private val _videoDeviceModel: VideoDeviceModel

    private fun updateMultiboxOutputs(
        currentDeviceClone: VideoDeviceModel,
        numMultiboxOutputs: Int,
        index: Int
    ) {
        val multboxShouldConfig: Boolean =
            currentDeviceClone.multiboxes?.get(index)?.outputs?.size == numMultiboxOutputs

        // A size mismatch discards the stored outputs and rebuilds them with default 1-based
        // names, e.g. i = 0 is named with 1. A matching size keeps the outputs and only fills
        // blank names.
        if (!multboxShouldConfig) {
            currentDeviceClone.multiboxes?.get(index)?.outputs?.clear()
            for (i in 0 until numMultiboxOutputs) {
                val name =
                    GuardianApplication.applicationContext()
                        .getString(R.string.alarm_output_indexed, i + 1)
                currentDeviceClone.multiboxes?.get(index)?.outputs
                    ?.add(
                        GenericOutputAlarm(
                            i,
                            name,
                            0,
                            1,
                            0,
                            AlarmOutputType.MULTIBOX
                        )
                    )
            }
        } else {
            currentDeviceClone.multiboxes?.get(index)?.outputs?.forEach {
                if (it.name.isNullOrBlank()) {
                    it.name = GuardianApplication.applicationContext()
                        .getString(R.string.alarm_output_indexed, it.index + 1)
                }
            }
        }
    }

    @Throws(NetSDKException::class)
    private fun getMultiboxOutputState() {
        // Serialises SDK config access on this instance with the other synchronized calls.
        synchronized(this) {
            _videoDeviceModel.multiboxes?.forEach {
                // Each multibox has 6 outputs, numbered consecutively across all multiboxes
                for (i in 0 until 6) {
                    val outputInfo = CFG_EXALARMOUTPUT_INFO()
                    // Outputs are numbered across all multiboxes in blocks of 6, e.g. multibox
                    // index 2, output 3 gives 3 + 6 * 2 = 15.
                    val multboxOutputIndex =
                        i + (6 * it.index)
                    val nBufferLen = 10240
                    if (getNewDeviceConfig(
                            "ExAlarmOut", outputInfo,
                            getLoginId, multboxOutputIndex, nBufferLen
                        )
                    ) {
                        // outputs[i] must exist for i in 0..5, so each multibox needs at least 6
                        // outputs in its list.
                        it.outputs[i].state = if (outputInfo.nOutputMode == 1) {
                            1
                        } else {
                            0
                        }
                    } else {
                        // The failing output is marked -1 before the throw. Outputs after it in
                        // this pass keep their previous state.
                        it.outputs[i].state = -1
                        throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
                    }
                }
            }
        }
    }

    private fun sendMultiboxOutputCommand(outputIndex: Int, outputState: Int): Boolean {
        synchronized(this) {
            val outputInfo = CFG_EXALARMOUTPUT_INFO()
            // Any state other than 1 is sent as 0.
            outputInfo.nOutputMode =
                if (outputState == 1) 1
                else 0
            val nBufferLen = 10240
            return setNewDeviceConfig(
                "ExAlarmOut", outputInfo,
                getLoginId, outputIndex, nBufferLen
            )
        }
    }

    @Throws(NetSDKException::class)
    private fun getLocalAlarmOutputState() {
        synchronized(this) {
            val numAlarmOut = IntegerWrapper(0)
            if (!INetSDK.QueryIOControlState(
                    this.getLoginId, 2,
                    null, numAlarmOut.value, 3000
                )
            ) {
                throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
            }
            // The result array is sized from numAlarmOut.value. Entries beyond the model's outputs
            // list are skipped by the safe calls.
            val alarmOut = Array(numAlarmOut.value) { ALARM_CONTROL() }
            if (INetSDK.QueryIOControlState(
                    this.getLoginId, 2,
                    alarmOut, numAlarmOut.value, 3000
                )
            ) {
                // A null entry state becomes -1. If this second query fails, states stay unchanged
                // and nothing is thrown.
                repeat(numAlarmOut.value) {
                    _videoDeviceModel.localAlarm?.outputs?.get(it)?.state =
                        alarmOut[it]?.state?.toInt() ?: -1
                }
            }
        }
    }

    private fun sendLocalAlarmOutputCommand(outputIndex: Int, outputState: Int): Boolean {
        synchronized(this) {
            val param = arrayOf(ALARM_CONTROL())
            param[0].index = outputIndex.toShort()
            param[0].state = outputState.toShort()
            // Uses the same control type 2 as the state query in getLocalAlarmOutputState.
            return INetSDK.IOControl(this.getLoginId, 2, param)
        }
    }

    @Throws(NetSDKException::class)
    private fun initDevice(initDeviceInfo: InitDeviceInfo) {
        val szMac = NET_IN_INIT_DEVICE_ACCOUNT()
        val szGetBack = NET_OUT_INIT_DEVICE_ACCOUNT()
        // toByteArray encodes as UTF-8. A value longer than its target field makes
        // System.arraycopy throw IndexOutOfBoundsException.
        val mac = initDeviceInfo.deviceMac.toByteArray()
        val user = initDeviceInfo.user.toByteArray()
        val password = initDeviceInfo.password.toByteArray()
        val mail = initDeviceInfo.mail.toByteArray()
        System.arraycopy(mac, 0, szMac.szMac, 0, mac.size)
        System.arraycopy(user, 0, szMac.szUserName, 0, user.size)
        System.arraycopy(password, 0, szMac.szPwd, 0, password.size)
        System.arraycopy(mail, 0, szMac.szMail, 0, mail.size)
        szMac.byPwdResetWay = 6
        // The timeout is 10 * 1000 ms, i.e. 10 s.
        val bRet = INetSDK.InitDevAccountByIP(
            szMac, szGetBack, 10 * 1000, initDeviceInfo.userIp,
            initDeviceInfo.deviceIp
        )
        // Access setup runs only after the account step succeeds. Mail is used only in the account
        // step.
        if (bRet) {
            val szMacAccess = NET_IN_INIT_DEVICE_ACCESS()
            val szGetBackAccess = NET_OUT_INIT_DEVICE_ACCESS()
            System.arraycopy(mac, 0, szMacAccess.szMac, 0, mac.size)
            System.arraycopy(user, 0, szMacAccess.szUserName, 0, user.size)
            System.arraycopy(password, 0, szMacAccess.szPwd, 0, password.size)
            szMacAccess.byNetAccess = 2
            val bRet2 =
                INetSDK.InitDevAccess(
                    szMacAccess,
                    szGetBackAccess,
                    10 * 1000,
                    initDeviceInfo.userIp
                )
            if (!bRet2) {
                val netError = NetSDKError.from(INetSDK.GetLastError())
                Timber.tag("VIDEO_DEVICE").d("Init Error: 0x${netError.code.toHexString().uppercase(
                        Locale.ROOT
                    )} ($netError)")
                // The specific SDK code is only logged. Callers always receive DEFAULT_ERROR from
                // either step.
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)

            }
        } else {
            val netError = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("Init Error: 0x${netError.code.toHexString().uppercase(
                    Locale.ROOT
                )} ($netError)")
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }
    }

    @Throws(NetSDKException::class)
    private fun getSMDEvents(eventParams: EventParams): ArrayList<EventInfo> {
        val stuIn = eventParams.toSmdEventParams()
        val stuOut = NET_OUT_START_FIND_SMD_DATA()
        val stuOutDoFind = NET_OUT_DO_FIND_SMD_DATA()
        val stuOutStopFind = NET_OUT_STOP_FIND_SMD_DATA()
        val events = arrayListOf<EventInfo>()

        // Three steps share one token: start reports how many rows match, DoFind reads them from
        // offset 0 in a single request, and stop releases the token.
        return if (INetSDK.StartFindSMDData(getLoginId, stuIn, stuOut, 5000)) {
            val stuInDoFind = NET_IN_DO_FIND_SMD_DATA()
            stuInDoFind.nToken = stuOut.nToken
            stuInDoFind.nCount = stuOut.nCount
            stuInDoFind.nOffset = 0
            if (INetSDK.DoFindSMDData(getLoginId, stuInDoFind, stuOutDoFind, 5000)) {
                val stuInStopFind = NET_IN_STOP_FIND_SMD_DATA()
                stuInStopFind.nToken = stuOut.nToken
                // Stop runs before the results are read. A failed stop is only logged and does not
                // affect the returned events.
                if (INetSDK.StopFindSMDData(getLoginId, stuInStopFind, stuOutStopFind, 5000)) {
                    Timber.e("StopFindSMDData Success")
                } else {
                    Timber.e("StopFindSMDData error")
                }
                Timber.e("DoFindSMDData Success")
                // Only the first nFindInfoNum entries of stuSMDDataInfo hold results.
                events.addAll(
                    stuOutDoFind.stuSMDDataInfo
                        .slice(0 until stuOutDoFind.nFindInfoNum)
                        .map { it.toIvsEventInfo() }
                )
                events
            } else {
                Timber.e("DoFindSMDData error")

                val netError = NetSDKError.from(INetSDK.GetLastError())
                // No-record, bad-data and empty-list codes all collapse into NO_EVENT_FOUND. Any
                // other code becomes EVENTS_DEFAULT_ERROR.
                throw when (netError) {
                    NetSDKError.NET_NO_RECORD_FOUND,
                    NetSDKError.NET_RETURN_DATA_ERROR,
                    NetSDKError.NET_EMPTY_LIST -> {
                        NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    }
                    else -> {
                        NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                    }
                }
            }
        } else {
            Timber.e("StartFindSMDData error")
            val netError = NetSDKError.from(INetSDK.GetLastError())
            // Only authorisation and unsupported errors keep their own code. All others become
            // EVENTS_DEFAULT_ERROR.
            throw when (netError) {
                NetSDKError.NET_NOT_AUTHORIZED -> {
                    NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                NetSDKError.NET_UNSUPPORTED -> NetSDKException(NetSDKError.NET_UNSUPPORTED)
                else -> {
                    NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                }
            }
        }
    }

    @Throws(NetSDKException::class)
    private fun getIvsEvents(objIn: EventParams): ArrayList<EventInfo> {
        // Devices with a forbidden part number fail at once without contacting the SDK.
        if(isDevicePartNumberForbiddenToGetIvsEvents()) {
            throw NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
        } else {
            val events = arrayListOf<EventInfo>()
            var findHandle = 0L

            // Repeats the search when the device answers with events of another type
            fun newIvsCall() {
                findHandle = INetSDK.FindFileEx(
                    getLoginId,
                    4,
                    objIn.toOldIvsEventParams(),
                    5000
                )
                // A zero handle means the search did not start. The call is repeated instead of
                // being reported.
                if (findHandle != 0L) {
                    do {
                        val stuFile = Array(20) { NET_OUT_MEDIA_QUERY_FILE() }

                        val retCountOld =
                            INetSDK.FindNextFileEx(
                                findHandle,
                                4,
                                stuFile,
                                5000
                            )
                        Timber.tag("VIDEO_DEVICE").i("getIvsEvents - RetCountOld = $retCountOld")

                        // Only while nothing has been collected, a first entry whose event type
                        // differs from the requested one restarts the whole search. Once events
                        // exist, later pages are accepted without this check.
                        if (!(stuFile.first().nEventLists?.first() == (objIn.toOldIvsEventParams()).nEventLists.first()) &&
                            events.isEmpty()
                        ) {
                            newIvsCall()
                        } else if (retCountOld <= 0) {
                            if (events.isEmpty()) {
                                throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                            }
                        } else {
                            repeat(retCountOld) {
                                events.add(stuFile[it].toIvsEventInfo())
                            }

                        }
                    } while (retCountOld >= 20)
                } else {
                    newIvsCall()
                }
            }

            findHandle = INetSDK.FindFileEx(
                getLoginId,
                4,
                objIn.toOldIvsEventParams(),
                5000
            )
            if (findHandle != 0L) {
                do {
                    val stuFile = Array(20) { NET_OUT_MEDIA_QUERY_FILE() }

                    val retCountOld =
                        INetSDK.FindNextFileEx(
                            findHandle,
                            4,
                            stuFile,
                            5000
                        )
                    Timber.tag("VIDEO_DEVICE").i("getIvsEvents - RetCountOld = $retCountOld")

                    // Same rule as in newIvsCall: the type check applies only before the first
                    // event is kept.
                    if (!(stuFile.first().nEventLists?.first() == (objIn.toOldIvsEventParams()).nEventLists.first()) &&
                        events.isEmpty()
                    ) {
                        newIvsCall()
                    } else if (retCountOld <= 0) {
                        if (events.isEmpty()) {
                            throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                        }
                    } else {
                        repeat(retCountOld) {
                            events.add(stuFile[it].toIvsEventInfo())
                        }

                    }
                } while (retCountOld >= 20)
            } else {
                newIvsCall()
            }
            if (!INetSDK.FindCloseEx(findHandle)) {
                Timber.e("getIvsEvents - FindCloseEx failed")
            }

            return events
        }
    }

    @Throws(NetSDKException::class)
    private fun getFaceRecognitionEvents(faceEventParams: FaceEventParams): ArrayList<FaceEventInfo> {

        val events = arrayListOf<FaceEventInfo>()
        // Face recognition uses query type 3, while IVS events use type 4.
        val faceDetectHandle = INetSDK.FindFileEx(
            getLoginId, 3,
            faceEventParams.toFaceRecognitionEventParams(), 5000
        )
        return if (faceDetectHandle != 0L) {
            var queried = false
            do {
                val outFaceDetectFile =
                    Array(20) { MEDIAFILE_FACERECOGNITION_INFO() }
                val findCountFace = INetSDK.FindNextFileEx(
                    faceDetectHandle, 3,
                    outFaceDetectFile, 5000
                )

                Timber.e("RetCountOld = $findCountFace")
                // An empty first page means no results. An empty later page only ends paging,
                // because queried is already true.
                if (findCountFace <= 0) {
                    if (!queried) {
                        throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    }
                    break
                }
                for (i in 0 until findCountFace) {
                    outFaceDetectFile[i]?.let{
                        val event= it.toFaceEventInfo()
                        if (event != null) {
                            // When no channel has the event's index, the name falls back to an
                            // empty string rather than null.
                            event.channelName = _videoDeviceModel.channels
                                .find { channelModel -> channelModel.index == event.channelIndex }?.name
                                ?: ""
                            if(isEventValid(event)) {
                                events.add(event)
                            }
                        }
                    }
                }
                // If every row of a page is dropped by the null check or isEventValid, the page
                // counts as no result and the search fails with NO_EVENT_FOUND.
                if (events.isEmpty()) {
                    throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                }
                queried = true
            } while (findCountFace >= 20)
            // A failed close is only logged. The events already gathered are still returned.
            INetSDK.FindCloseEx(faceDetectHandle)
                .also { if(!it) Timber.e("FindCloseEx failed")  }
            events
        } else {
            val netError = NetSDKError.from(INetSDK.GetLastError())
            // No-record and empty-list map to NO_EVENT_FOUND and authorisation keeps its code. Any
            // other failure is EVENTS_DEFAULT_ERROR.
            throw when (netError) {
                NetSDKError.NET_NO_RECORD_FOUND,
                NetSDKError.NET_EMPTY_LIST -> NetSDKException(
                    NetSDKError.NO_EVENT_FOUND
                )
                NetSDKError.NET_NOT_AUTHORIZED ->  NetSDKException(
                    NetSDKError.NET_NOT_AUTHORIZED
                )
                else -> {
                    NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                }
            }
        }
    }

}
