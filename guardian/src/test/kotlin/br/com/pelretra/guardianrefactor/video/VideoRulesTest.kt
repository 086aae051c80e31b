/*
 * Checks the rules under live view and playback: which channelOperation calls fail and with what
 * error, how timeline cells map to time, and how the mosaic grid pages channels. Devices come from
 * device(), which registers a DVR with VideoManager without connecting it. failure() turns an
 * operation's Single into the Throwable it ends with. Every dispatch test then checks that error's
 * type or code.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.modules.video.RecorderRule
import br.com.pelretra.guardianrefactor.modules.video.dvr
import org.junit.Rule
import br.com.pelretra.guardianrefactor.modules.video.playback.MosaicAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackListener
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.ConnectionError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.ConnectionException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.PictureException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The rules live view and playback rest on: channel operation dispatch, timeline ranges, grid paging. */
@RunWith(RobolectricTestRunner::class)
class VideoRulesTest {

    @get:Rule
    val recorders = RecorderRule()

    /**
     * The default password is the one the simulated recorder accepts, and the dispatch tests pass
     * "wrong" to test a refused login.
     */
    private fun device(password: String = "admin123") = dvr(9, password).also { VideoManager.addVideoDevice(it) }

    /**
     * A success is mapped to an AssertionError, so an expected-type check fails when no error
     * occurs. A real error is returned as the value.
     */
    private fun failure(single: io.reactivex.rxjava3.core.Single<Any>): Throwable =
        single.timeout(30, TimeUnit.SECONDS).map<Throwable> { AssertionError("no error") }
            .onErrorReturn { it }.blockingGet()

    @Test
    fun dispatch_playWithoutSurfaceOrWithAnUnknownChannelIsAnArgumentError() {
        val device = device()
        // PLAY on channel 0 lacks a surface, and STOP names channel 42, which the device does not
        // have. Both must fail with IllegalArgumentException.
        assertTrue(failure(device.channelOperation(ChannelOperation.PLAY, 0)) is IllegalArgumentException)
        assertTrue(failure(device.channelOperation(ChannelOperation.STOP, 42)) is IllegalArgumentException)
    }

    @Test
    fun dispatch_frameAdvanceOnAnUnknownChannelIsAnArgumentError() {
        assertTrue(failure(device().channelOperation(ChannelOperation.FRAME_ADVANCE, 42)) is IllegalArgumentException)
    }

    @Test
    fun dispatch_aPictureNeedsAPlayingChannel() {
        val device = device()
        // The device has not played channel 0, so TAKE_PICTURE must fail with PictureException.
        assertTrue(failure(device.channelOperation(ChannelOperation.TAKE_PICTURE, 0, toGallery = false)) is PictureException)
    }

    @Test
    fun dispatch_aWrongPasswordFailsTheConnection() {
        val error = failure(device("wrong").channelOperation(ChannelOperation.CONNECT))
        // as? turns any other exception type into null, so the check fails unless it is a
        // ConnectionException with WRONG_PASSWORD.
        assertEquals(ConnectionError.WRONG_PASSWORD, (error as? ConnectionException)?.error)
    }

    @Test
    fun dispatch_whileWaitingToReconnectEveryOperationFailsWithConnectionFailure() {
        val device = device()
        // The state is set directly, without connecting, to show the WAITING_RECONNECT check alone
        // rejects the operation.
        device.connection.setConnectionState(br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState.WAITING_RECONNECT)
        assertTrue(failure(device.channelOperation(ChannelOperation.ALL_SNAPSHOTS)) is ConnectionException)
    }

    @Test
    fun timeline_eachCellCoversOneIntervalAndCellsAreContiguous() {
        val base = 1_700_000_123_456L
        val middle = Int.MAX_VALUE / 2
        val interval = TimelineInterval.FIVE_MINUTES
        val (start, end) = TimelineHelper.getItemTimeRange(base, middle, interval)
        // A cell spans interval.milliseconds - 1 from start to end inclusive, so each cell covers
        // exactly one interval.
        assertEquals(interval.milliseconds - 1, end - start)
        assertTrue(base in (start - interval.milliseconds)..(end + interval.milliseconds))
        // The cell one position lower starts at end + 1: cells touch with no gap, and a lower
        // position means later time.
        val (nextStart, _) = TimelineHelper.getItemTimeRange(base, middle - 1, interval)
        assertEquals(end + 1, nextStart)
        // An unknown value, 99 here, falls back to FIVE_MINUTES.
        assertEquals(TimelineInterval.FIVE_MINUTES, TimelineInterval.from(99))
    }

    /**
     * Every callback does nothing, because only the adapter's paging is checked.
     */
    private val listener = object : PlaybackListener {
        override fun onClickRefresh(pair: Pair<Int, ChannelHelper?>) = Unit
        override fun onChannelBind(pair: Pair<Int, ChannelHelper>) = Unit
        override fun onClickChannel(position: Int) = Unit
        override fun onLongClickChannel(position: Int) = Unit
        override fun onAddChannelClicked(position: Int) = Unit
        override fun onAlarmDevicePressed(position: Int, isConnected: Boolean, hasPgms: Boolean) = Unit
        override fun onPagesChanged(totalPages: Int) = Unit
        override fun onPgmPressed(mac: String, index: Int, command: Boolean) = Unit
    }

    @Test
    fun grid_channelsArePagedByTheGridSize() {
        val channels = (0 until 5).map { it to ChannelHelper(ChannelPair("dvr", it)) }
        val four = MosaicAdapter(channels, 4, listener)
        // Five channels on a grid of 4 make 2 pages.
        assertEquals(2, four.itemCount)
        // getPage is a member extension of MosaicAdapter, hence with(four). The asserted pages
        // match integer division by the grid size: 5 / 4 = 1 and 3 / 4 = 0.
        with(four) { assertEquals(1, 5.getPage()); assertEquals(0, 3.getPage()) }
        // A grid of 9 fits all five channels on one page.
        assertEquals(1, MosaicAdapter(channels, 9, listener).itemCount)
    }
}
