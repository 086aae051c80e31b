/*
 * Runs connection, snapshots, thumbnail paging, multibox detection, clip download and GPS through
 * VideoDevice.channelOperation against the simulated recorder. Each test gets its device from
 * recorder(), which registers it with VideoManager and connects it, failing early if the
 * connection does not use IP. setUp builds a VideoSurface on a Robolectric activity for operations
 * that draw video. await blocks on an operation's Single with a 30-second limit, so a hang fails
 * as a timeout rather than stalling the run.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.modules.video.RecorderRule
import br.com.pelretra.guardianrefactor.modules.video.dvr
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.modules.video.withVehicleRecorder
import org.junit.Rule
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.modules.video.dashboard.ThumbnailPagesAdapter
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.recorder.Recorder
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Live view and playback, through VideoDevice.channelOperation (what the
 * dashboard cards and PlaybackViewModel call), against the simulated recorder: a 4-channel DVR at
 * 127.0.0.1:37777, user admin.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoDeviceJobsTest {

    @get:Rule
    val recorders = RecorderRule()

    private lateinit var surface: VideoSurface

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        surface = VideoSurface(activity, Robolectric.buildAttributeSet().build())
    }

    /**
     * The device is registered before CONNECT runs. The test stops at once unless CONNECT reports
     * ConnectionMethod.IP.
     */
    private fun recorder() = dvr(7).also {
        VideoManager.addVideoDevice(it)
        assertEquals(ConnectionMethod.IP, it.run(ChannelOperation.CONNECT))
    }

    /**
     * The receiver must be an RxJava 3 Single, or the cast throws. A null result fails through !!.
     */
    private fun Any.await(): Any = (this as io.reactivex.rxjava3.core.Single<*>)
        .timeout(30, TimeUnit.SECONDS).blockingGet()!!

    /**
     * PLAY is given the test's surface and a fresh subject for its events.
     */
    private fun VideoDevice.play(channel: Int) =
        channelOperation(ChannelOperation.PLAY, channel, PublishSubject.create(), surface = surface).await()

    @Test
    fun liveThumbnailOfEveryChannelOnTheCard() {
        val device = recorder()
        // Channels come back in index order, 0 to 3, for the four-channel DVR.
        assertEquals(listOf(0, 1, 2, 3), device.getChannels.map { it.index })

        // ALL_SNAPSHOTS must report true, and at least one channel (not necessarily all) must then
        // hold a snapshot.
        assertEquals(true, device.run(ChannelOperation.ALL_SNAPSHOTS))
        assertTrue(device.getChannels.any { it.snapshot != null })
    }

    @Test
    fun theCardsThumbnailPagesFollowItsChannels() {
        val pages = ThumbnailPagesAdapter(RecyclerView.RecycledViewPool())
        // What the card's pager counts from the adapter's inserts and removals.
        var shown = 0
        // Inserts add and removals subtract, so shown is the net number of pages the adapter has
        // announced.
        pages.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { shown += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { shown -= itemCount }
        })
        // The dynamic proxy answers every listener call with null, which gives the adapter a
        // listener without a hand-written stub.
        val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(HomeListener.VideoCardListener::class.java)) { _, _, _ -> null } as HomeListener.VideoCardListener
        val channels = (0 until 10).map { ChannelPair("dvr", it) }

        // Ten channels must announce three pages. Cutting to five must remove exactly one, leaving
        // two.
        pages.updateItems(channels, listener)
        assertEquals(3, shown)
        pages.updateItems(channels.take(5), listener)
        assertEquals(2, shown)
    }

    @Test
    fun aChannelSnapshotComesFromThatChannelWhenAnEarlierOneHasNoCamera() {
        // Channel 0's state is changed on the simulated recorder before connecting, so the device
        // sees it from its first login.
        Recorder.find("127.0.0.1", 37777).channels[0].state = 4
        val device = recorder()

        // Channel 1's snapshot must succeed within 4 seconds. The next asserts show only channel 1
        // got a picture and channel 2 stayed empty.
        assertEquals(true, device.channelOperation(ChannelOperation.GET_SNAPSHOT, 1).timeout(4, TimeUnit.SECONDS).blockingGet())
        assertTrue(device.getChannelByIndex(1)!!.snapshot != null)
        assertTrue(device.getChannelByIndex(2)!!.snapshot == null)
    }

    @Test
    fun detectsTheMultiboxInputsAndOutputs() {
        val device = recorder()
        device.run(ChannelOperation.MULTIBOX_INPUTS_OUTPUTS)
        val model = device.getVideoDeviceModel
        // Either flag passes, since detection may set the local alarm or the multibox.
        assertTrue(model.hasLocalAlarm || model.hasMultibox)
    }

    @Test
    fun downloadsARecordedStretch() {
        val device = recorder()
        // The temp file is deleted right away, so only its unique path is reserved and the
        // download creates the file.
        val target = File.createTempFile("clip", ".mp4").apply { delete() }
        val end = br.com.pelretra.guardianrefactor.account.recordedAt(10)
        // The stretch starts 20_000 before end and ends at end. With needToSave false, the test
        // checks the file at the returned path.
        val path = device.channelOperation(
            ChannelOperation.DOWNLOAD_BY_DATA_TYPE, 0, startTime = end - 20_000, endTime = end,
            saveFileName = target.absolutePath, needToSave = false
        ).await()
        assertTrue(File(path.toString()).length() > 0)
    }

    @Test
    fun followsTheGpsOfAVehicleRecorder() {
        withVehicleRecorder(8) { device ->
            val fixes = java.util.concurrent.LinkedBlockingQueue<Pair<String, br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo>>()
            device.channelOperation(
                ChannelOperation.SUBSCRIBE_GPS_CALLBACK, subject = PublishSubject.create(),
                gpsCallback = { fixes.add(it) }
            ).await()
            // poll returns null after 20 seconds without a fix, and !! then fails the test.
            val fix = fixes.poll(20, TimeUnit.SECONDS)!!
            // Each fix is paired with the id of the device that sent it.
            assertEquals(device.getDeviceId, fix.first)
            device.run(ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK)
        }
    }
}
