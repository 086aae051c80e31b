/*
 * Tests the player screen under Robolectric in two ways. The first opens PlaybackActivity with
 * every channel of a connected simulated recorder and reads the grid back from its view model. The
 * second builds PlayersAdapter directly and checks the change notifications it sends when its
 * channel list shrinks. The rule field wraps each test.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.modules.video.RecorderRule
import br.com.pelretra.guardianrefactor.modules.video.dvr
import br.com.pelretra.guardianrefactor.modules.video.run
import org.junit.Rule
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackListener
import br.com.pelretra.guardianrefactor.modules.video.playback.PlayersAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The player screen: a card opens PlaybackActivity with the channels it shows
 * (the extras HomeFragment puts) and the grid takes them, sized to fit.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenJobsTest {

    /**
     * The get: target puts the annotation on the public getter, since JUnit rejects a rule on the
     * property's private backing field.
     */
    @get:Rule
    val recorders = RecorderRule()

    @Test
    fun aCardOpensThePlayerWithItsChannelsOnTheGrid() {
        val device = dvr(5).also { VideoManager.addVideoDevice(it) }
        device.run(ChannelOperation.CONNECT)

        // One pair per channel the device lists, in that order, so the grid check below can
        // compare the lists element by element.
        val channels = device.getChannels.map { ChannelPair(device.getDeviceId, it.index) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putParcelableArrayListExtra("SELECTED_CHANNELS", ArrayList(channels))
            .putExtra("IS_SINGLE_VIEW", false)
        val activity = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()
        // Runs the work the activity posted to the main thread during setup, so the grid is filled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        val viewModel = ViewModelProvider(activity)[PlaybackViewModel::class.java]
        assertEquals(4, viewModel.currentGridSize)
        // Cells with a null helper are empty slots; mapNotNull drops them, so only filled cells
        // are compared with the extras.
        assertEquals(channels, viewModel.getChannelsOnScreen().mapNotNull { it.second?.channelPair })
    }

    @Test
    fun aGridPageGivenFewerCellsDropsTheRest() {
        // A listener whose every call returns null, so the adapter can be built without an
        // activity.
        val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(PlaybackListener::class.java)) { _, _, _ -> null } as PlaybackListener
        val cells = (0 until 4).map { Pair<Int, ChannelHelper?>(it, ChannelHelper(ChannelPair("dvr", it))) }
        val grid = PlayersAdapter(cells, listener)
        // What the page's grid counts from the adapter's inserts and removals.
        var shown = grid.itemCount
        grid.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { shown += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { shown -= itemCount }
        })

        // From 4 cells to 2: the tally must end at 4 - 2 = 2, which it does only if the adapter
        // reports the dropped cells as removals.
        grid.updateChannels(cells.take(2))
        assertEquals(2, shown)
    }
}
