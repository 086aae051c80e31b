/*
 * Turns pan, tilt, zoom, focus, iris and preset-style commands into INetSDK.SDKPTZControlEx calls
 * for one login and channel. Start commands go through ptzControl and stop commands through
 * stopControl, which sets the stop flag. move() combines a direction bitmask into up to one
 * horizontal and one vertical command, and it drops calls that come too soon after the last
 * accepted one. The zoom, focus and iris methods map a 0/1 modifier to a command code and ignore,
 * with a log entry, any other value. callPtzFunction maps indexes 0–17 through a fixed table to
 * SDK codes.
 */
package br.com.pelretra.guardianrefactor.video.sdk

import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType

import com.company.NetSDK.INetSDK

import timber.log.Timber

class PtzController(
    private var loginId: Long,
    var channelIndex: Int,
    private var deviceVideoType: VideoType
) : PtzCommand {

    companion object {
        private val TAG = "PTZ_CONTROLLER"
        private const val DEFAULT_DVR_PTZ_VELOCITY = 5
        private const val DEFAULT_CAM_PTZ_VELOCITY = 2
    }

    /**
     * Time of the last accepted move, in epoch milliseconds, used for the 200 ms throttle.
     */
    private var _timeLastMove: Long = 0
    private var _lastDir: Int = 0
    private var processing: Boolean = false

    private fun ptzControl(
        cmd: Int,
        speed: Int = if (deviceVideoType == VideoType.DVR) DEFAULT_DVR_PTZ_VELOCITY else DEFAULT_CAM_PTZ_VELOCITY
    ): Boolean = INetSDK.SDKPTZControlEx(loginId, channelIndex, cmd, speed, speed, 0, false)

    private fun ptzFunction(cmd: Int, id: Int, presetId: Int, startStopTour: Int): Boolean =
        INetSDK.SDKPTZControlEx(loginId, channelIndex, cmd, id, presetId, startStopTour, false)


    /**
     * Stop calls pass -1 for both speed arguments and true as the last argument, which ptzControl
     * always sets to false.
     */
    private fun stopControl(cmd: Int) {
        INetSDK.SDKPTZControlEx(loginId, channelIndex, cmd, -1, -1, 0, true)
    }

    override fun move(direction: Int, speed: Int) {
        if (processing) return
        processing = true
        // A move less than 200 ms after the last accepted one is dropped, not queued. For example,
        // calls at 0 ms and 150 ms send only the first.
        if (System.currentTimeMillis() - _timeLastMove > 200) {
            _timeLastMove = System.currentTimeMillis()
            _lastDir = direction

            // Bits 1 and 2 of the direction mask: horizontal move
            if (direction and 1 > 0) {
                ptzControl(0, speed)
            } else if (direction and 2 > 0) {
                ptzControl(1, speed)
            }

            // Bits 4 and 8 of the direction mask: vertical move
            if (direction and 4 > 0) {
                ptzControl(3, speed)
            } else if (direction and 8 > 0) {
                ptzControl(2, speed)
            }
        }
        processing = false
    }

    /**
     * Sends a stop for all four direction commands, since the controller does not track which of
     * them are active.
     */
    override fun stop() {
        stopControl(3)
        stopControl(2)
        stopControl(0)
        stopControl(1)
    }

    override fun zoom(zoomModifier: Int, start: Boolean) {
        val cmd = when (zoomModifier) {
            0 -> 4
            1 -> 5
            else -> {
                Timber.tag(TAG).e("Invalid PTZ Zoom command")
                return
            }
        }

        // Starting uses the default speed for the device type, and stopping uses the stop form.
        if (start) ptzControl(cmd) else stopControl(cmd)
    }

    override fun focus(focusModifier: Int, start: Boolean) {
        val cmd = when (focusModifier) {
            0 -> 6
            1 -> 7
            else -> {
                Timber.tag(TAG).e("Invalid PTZ Focus command")
                return
            }
        }

        if (start) ptzControl(cmd) else stopControl(cmd)
    }

    override fun iris(irisModifier: Int, start: Boolean) {
        val cmd = when (irisModifier) {
            0 -> 8
            1 -> 9
            else -> {
                Timber.tag(TAG).e("Invalid PTZ Iris command")
                return
            }
        }

        if (start) ptzControl(cmd) else stopControl(cmd)
    }

    /**
     * Returns the SDK result, or false without any call when the index is outside 0–17.
     */
    override fun callPtzFunction(cmd: Int, id: Int, presetId: Int, startStopTour: Int): Boolean {
        val sdkFunction = when (cmd) {
            0 -> 0x036
            1 -> 0x037
            2 -> 0x038
            3 -> 0x039
            4 -> 0x03A
            5 -> 0x03B
            6 -> 0x03D
            7 -> 0x03C
            8 -> 0x00A
            9 -> 0x00B
            10 -> 0x00C
            11 -> 0x00D
            12 -> 0x02F
            13 -> 0x030
            14 -> 0x02B
            15 -> 0x02C
            16 -> 0x027
            17 -> 0x028
            else -> {
                Timber.tag(TAG).e("Unknown PTZ command")
                return false
            }
        }
        return ptzFunction(sdkFunction, id, presetId, startStopTour)
    }
}
