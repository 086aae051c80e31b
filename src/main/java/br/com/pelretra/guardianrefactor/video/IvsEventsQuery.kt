/*
 * Opens an IVS event search on the device's login and pulls matching records page by page into the
 * caller's list. The handle is written to the shared Ref, so the caller can reach it even after
 * invoke throws. A normal return leaves the list non-empty.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.models.EventInfo
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.models.toIvsEventInfo
import br.com.pelretra.guardianrefactor.video.models.toNewIvsEventParams
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import com.company.NetSDK.INetSDK
import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Performs the NetSDK IVS events query used by getIvsEvents() and fills the
 * shared [eventsFound] list, reading results in pages of 20.
 * Throws NetSDKException when the search cannot be opened or finds nothing.
 */
internal class IvsEventsQuery(
    private val findHandle: Ref.LongRef,
    private val device: VideoDevice,
    private val objIn: EventParams,
    private val eventsFound: ArrayList<EventInfo>
) : () -> Unit {
    override fun invoke() {
        findHandle.element = INetSDK.FindFileEx(
            device.getLoginId,
            7,
            objIn.toNewIvsEventParams(),
            5000
        )

        // A zero handle means the search did not open. The SDK's last error selects the exception,
        // and both no-record codes map to NO_EVENT_FOUND.
        if (findHandle.element == 0L) {
            when (NetSDKError.from(INetSDK.GetLastError())) {
                NetSDKError.NET_NOT_AUTHORIZED -> throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                NetSDKError.NET_NO_RECORD_FOUND, NetSDKError.NET_EMPTY_LIST ->
                    throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                else ->
                    throw NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
            }
        } else {
            // Paging continues only while a page comes back full. For example, 45 events arrive as
            // 20, 20 and 5, and the short page ends the loop.
            do {
                val objOut = Array(20) { MEDIAFILE_IVS_EVENT_INFO() }
                val retCountNew = INetSDK.FindNextFileEx(findHandle.element, 7, objOut, 5000)
                Timber.tag("VIDEO_DEVICE").i("getIvsEvents - RetCountOld = $retCountNew")

                // Only the first record's rule type is compared with the requested one.
                val hasErrorSearchMatchWithTypeEvent = objOut[0].nRuleType != objIn.toNewIvsEventParams().nRuleType
                // An empty or mismatching page fails the query only while nothing has been
                // collected. After earlier pages, a mismatching page is still copied.
                if ((retCountNew <= 0 || hasErrorSearchMatchWithTypeEvent) && eventsFound.isEmpty()) {
                    throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                }
                // An empty later page ends the search normally. For example, exactly 40 events
                // give pages of 20, 20 and 0.
                if (retCountNew <= 0) {
                    return
                }

                for (i in 0 until retCountNew) {
                    eventsFound.add(objOut[i].toIvsEventInfo())
                }
            } while (retCountNew >= 20)
        }
    }
}
