/*
 * Runs when the snapshot stream is subscribed and asks the SDK for a picture of this channel under
 * the device's login. The bitmap is not returned here. A later result is matched back by command
 * serial.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError

import com.company.NetSDK.INetSDK
import com.company.NetSDK.SNAP_PARAMS

import io.reactivex.rxjava3.disposables.Disposable

import timber.log.Timber

/**
 * Issues the SnapPictureEx NetSDK call when the snapshot stream is subscribed.
 * Used by snapshot().
 */
internal class SnapshotCommand(
    private val channel: ChannelStream,
    private val device: VideoDevice,
    private val cmdId: Int
) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        Timber
            .tag("SNAPSHOT")
            .d("snapshot() called for channel:${channel.index} loginId:${device.connection.getLoginId} cmdId:$cmdId")
        val snapParams = SNAP_PARAMS()
        snapParams.Channel = channel.index
        snapParams.Quality = 1
        snapParams.ImageSize = 0
        snapParams.mode = 0
        // SnapshotResultMatcher compares this serial, together with the login id, to select this
        // request's bitmap.
        snapParams.CmdSerial = cmdId

        val isSuccess = INetSDK.SnapPictureEx(device.connection.getLoginId, snapParams)

        // A failed request is only logged. Nothing is thrown or emitted here.
        if (!isSuccess) {
            val lastError = INetSDK.GetLastError()
            Timber
                .tag("SNAPSHOT")
                .e("SNAPSHOT ERROR ${channel.index} - lastError: $lastError (${NetSDKError.from(lastError)})")
        } else {
            Timber
                .tag("SNAPSHOT")
                .d("SNAPSHOT SUCCESS FOR channel ${channel.index} - ${device.connection.getLoginId}")
        }
    }
}
