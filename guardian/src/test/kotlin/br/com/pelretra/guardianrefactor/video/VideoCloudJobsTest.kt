/*
 * Checks that a mosaic edit and bookmark changes made through the app's view model and
 * repositories are saved in the cloud and read back from it. setUp signs in a fresh session before
 * each test, and tearDown empties VideoManager afterwards. The mosaic test has a fixed order: it
 * creates the device in the cloud, copies the returned id onto the local model, and only then
 * registers a VideoDevice. That way the items sent to the view model carry the same device id as
 * the cloud record. Bookmarks are reread through new repositories, so the checks read the cloud
 * rather than state held by the repository that wrote them.
 */
package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.EditMosaicViewModel
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Editing the mosaic of a video card and bookmarks from the player, through the app's
 * view model and repositories, against the cloud stand-in with a signed-in session.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCloudJobsTest {

    @Before
    fun setUp() {
        // The session returned by start() is signed in before any repository call, so every test
        // runs signed in.
        CloudSession.signIn(CloudSession.start())
    }

    @After
    fun tearDown() {
        // Removing every registered device keeps one test's device out of VideoManager during the
        // next test.
        VideoManager.disconnectAllVideoDevices()
    }

    @Test
    fun editMosaicSavesTheNewOrderAndVisibility() {
        // Each of the four channels starts with order equal to index (0..3), so any later
        // difference comes from the edit.
        val model = VideoDeviceModel(
            name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1",
            servicePort = 37777, serial = "MOSAIC0001", connections = Connections(isIpEnabled = true)
        ).apply { channels = (0 until 4).map { ChannelModel(id = it + 1, name = "Cam ${it + 1}", index = it, order = it) }.toMutableList() }
        // blockingGet waits for the cloud's reply. The id of its first device is copied onto the
        // model so the local device and the cloud record match.
        val created = VideoDeviceRepository().createVideoDevice(model).blockingGet().first()
        model.id = created.id
        val device = VideoDevice(model).also { VideoManager.addVideoDevice(it) }

        // List position becomes the new order: positions 0..3 hold channel indexes 3, 0, 1, 2.
        // Only index 2 is marked hidden.
        val items = listOf(3, 0, 1, 2).map {
            EditMosaicChannelItem(device.getDeviceId, it + 1, it, "Cam ${it + 1}", isVisible = it != 2)
        }
        val viewModel = EditMosaicViewModel()
        var saved = false
        // observeForever needs no lifecycle owner, and the first emission of the update signal
        // sets the flag.
        viewModel.onMosaicUpdatedLiveData.observeForever { saved = true }
        viewModel.onMosaicUpdate(items)
        // The update completes off this thread, so the asserts wait until the view model reports
        // it.
        CloudSession.waitUntil { saved }

        // For example, the item at position 0 was index 3, so the channel now at order 0 must be
        // index 3.
        assertEquals(3, device.getVideoDeviceModel.channels.first { it.order == 0 }.index)
        assertTrue(!device.getVideoDeviceModel.channels.first { it.index == 2 }.isVisible)
    }

    @Test
    fun bookmarkIsSavedRenamedListedAgainAndDeleted() {
        val repository = BookmarkRepository()
        val created = repository.createBookmark(
            Bookmark(name = "Front", channels = listOf(BookmarkChannel(videoId = 1, channelId = 1, position = 0)))
        ).blockingGet()

        repository.updateBookmark(BookmarkRequest(id = created.id, name = "Gate")).blockingGet()

        // A new repository, as after a relaunch, lists it from the cloud.
        val listed = BookmarkRepository().getBookmarks().blockingGet()
        // single fails if the renamed bookmark is missing or listed twice.
        assertEquals("Gate", listed.single { it.id == created.id }.name)

        repository.deleteBookmark(created.id).blockingAwait()
        // A listing through another new repository must no longer contain the deleted id.
        assertTrue(BookmarkRepository().getBookmarks().blockingGet().none { it.id == created.id })
    }
}
