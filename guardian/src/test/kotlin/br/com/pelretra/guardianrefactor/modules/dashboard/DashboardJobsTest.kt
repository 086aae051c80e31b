/*
 * Drives the dashboard through the shared HomeScreen rule, which sets up and tears down the
 * sign-in and the panels around every test. Each test first seeds groups, panels, bookmarks or
 * recorders through the repositories, and only then calls home.open(), because opening loads the
 * account's devices. It then acts through text steps on the Device ("tap X", "type id text",
 * "back"). Finally it checks both the views and the state held in AlarmManager, GroupManager,
 * PreferencesHelper or the repositories. Waits go through home.waitUntil, which pumps the device
 * on every poll and prints the screen on timeout.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard

import android.Manifest
import android.app.Application
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.addManually.alarmForm.AddAlarmActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeAdapter
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeFragment
import br.com.pelretra.guardianrefactor.modules.foundDevices.FoundDevicesActivity
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.dialogs.EditMosaicDialog
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.views
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The dashboard, from the screen sign-in opens: the account's devices
 * on the cloud stand-in, the panels on the panel stand-in.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardJobsTest {
    /**
     * JUnit 4 needs rule fields to be public, so the annotation targets the property's getter.
     */
    @get:Rule
    val home = HomeScreen()
    /**
     * Resolves to the rule's single Device on every read, so steps and finds act on the phone the
     * rule set up.
     */
    private val device get() = home.device

    @Test
    fun theAccountsDevicesAreLoadedAndConnected() {
        val office = home.addGroup("Office")
        // With a group, the panel is registered under that id; without one, addAlarm sends -1.
        home.addAlarm("001A3F004010", "1234", "House", group = office)

        // open() returns only after SessionHelper reports the resources loaded, so the managers
        // read next are already filled.
        home.open()

        assertEquals("House", AlarmManager.getAlarmDeviceByMAC("001A3F004010")?.description)
        assertEquals(listOf("Office"), GroupManager.getGroups().map { it.name })
        assertNotNull(device.find("House"))
        // Connecting to the panel finishes after loading, so it is awaited separately.
        home.waitConnected("001A3F004010")
    }

    @Test
    fun theBottomBarMovesBetweenThePages() {
        val dashboard = home.open()
        val pager = dashboard.findViewById<ViewPager2>(R.id.viewPager)

        device.step("tap " + dashboard.getString(R.string.nav_item_events))
        // Pager pages run 0 home, 1 events, 2 menu.
        assertEquals(1, pager.currentItem)
        device.step("tap " + dashboard.getString(R.string.ok))
        device.step("tap " + dashboard.getString(R.string.nav_item_menu))
        assertEquals(2, pager.currentItem)
        device.step("back")
        // Back from the menu page lands on page 0, not on the events page visited before it.
        assertEquals(0, pager.currentItem)
        // The request comes from opening the dashboard; HomeScreen.open answers it with "allow".
        assertTrue(shadowOf(dashboard).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun theAddSheetOpensTheSearchForAnAlarm() {
        val dashboard = home.open()

        device.step("tap " + dashboard.getString(R.string.add))
        device.step("tap " + dashboard.getString(R.string.alarm_central))

        val search = device.current()!!
        assertEquals(FoundDevicesActivity::class.java, search.javaClass)
        // The -1 default makes a missing extra fail the check instead of matching ordinal 0.
        assertEquals(DeviceType.ALARM_DEVICE.ordinal, search.intent.getIntExtra("SEARCH_TYPE", -1))
    }

    @Test
    fun noDeviceIsAddedPastTwentyOne() {
        val dashboard = home.open()
        // Keyed to the activity as owner, so this is the same instance the dashboard's screens
        // share.
        val shared = androidx.lifecycle.ViewModelProvider(dashboard)[SharedDashboardViewModel::class.java]
        (1..20).forEach { AlarmManager.addAlarmDevice(AlarmDevice(AlarmDeviceModel(id = 900 + it, macAddress = "LIMIT$it"))) }
        // Twenty devices are still under the limit; the twenty-first, added next, reaches it.
        assertFalse(shared.isDeviceLimitReached())
        AlarmManager.addAlarmDevice(AlarmDevice(AlarmDeviceModel(id = 921, macAddress = "LIMIT21")))

        device.step("tap " + dashboard.getString(R.string.add))
        device.step("tap " + dashboard.getString(R.string.video_device))

        assertEquals(dashboard.getString(R.string.max_number_of_allowed_devices_reached), ShadowToast.getTextOfLatestToast())
        // The limit blocks the add sheet from leaving the dashboard.
        assertTrue(device.current() is DashboardActivity)
    }

    @Test
    fun aGroupChipShowsOnlyThatGroupsDevices() {
        val office = home.addGroup("Office")
        home.addAlarm("001A3F004010", "1234", "House")
        home.addAlarm("001A3F002018", "1234", "Shop", group = office)
        val dashboard = home.open()
        val cards = dashboard.findViewById<RecyclerView>(R.id.recyclerView)
        // With no chip chosen, both cards show: House has no group and Shop is in Office.
        assertEquals(2, cards.adapter!!.itemCount)

        home.tapIn(dashboard.findViewById(R.id.chipsList), "Office")

        assertEquals(1, cards.adapter!!.itemCount)
        // The count comes from the adapter; the wait lets the list lay out before the views are
        // searched.
        device.waitFor(1000)
        assertNull(device.find("House"))
        assertNotNull(device.find("Shop"))
        // The chosen filter is persisted by its group id, which lets the next start restore it.
        assertEquals(office, PreferencesHelper.getLastSelectedFilterItem()?.id)
    }

    @Test
    fun aDeviceDeletedWhileAGroupChipHidesItStaysGone() {
        val office = home.addGroup("Office")
        val house = home.addAlarm("001A3F004010", "1234", "House")
        home.addAlarm("001A3F002018", "1234", "Shop", group = office)
        val dashboard = home.open()
        val cards = dashboard.findViewById<RecyclerView>(R.id.recyclerView)
        home.tapIn(dashboard.findViewById(R.id.chipsList), "Office")

        // House, hidden by the chip, is deleted: the dashboard removes its card.
        (cards.adapter as HomeAdapter).removeItem(house, HomeItemType.ALARM_DEVICE)
        // Going back to All must not restore House from the unfiltered list: one card, Shop,
        // remains.
        home.tapIn(dashboard.findViewById(R.id.chipsList), dashboard.getString(R.string.all))

        assertEquals(1, cards.adapter!!.itemCount)
    }

    @Test
    fun theChosenGroupIsKeptForTheNextStart() {
        val office = home.addGroup("Office")
        home.addAlarm("001A3F004010", "1234", "House")
        home.addAlarm("001A3F002018", "1234", "Shop", group = office)
        home.tapIn(home.open().findViewById(R.id.chipsList), "Office")

        // Closing everything makes the next open a fresh activity that reads the saved filter.
        device.closeAll()
        val dashboard = home.open()

        assertEquals(1, dashboard.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val chips = dashboard.findViewById<RecyclerView>(R.id.chipsList)
        // Scans the chip list's child views for a checked Office chip.
        assertTrue(views(chips).any { it is Chip && it.text == "Office" && it.isChecked })
    }

    @Test
    fun aBookmarkIsRenamedFromItsCard() {
        // With no panels seeded, the bookmark is the only card, so cardMenu opens its menu.
        val bookmark = BookmarkRepository().createBookmark(
            Bookmark(name = "Front", channels = listOf(BookmarkChannel(videoId = 1, channelId = 1, position = 0)))
        ).blockingGet()
        val dashboard = home.open()

        home.cardMenu("Rename")
        device.step("type dialogEditTextInput Gate")
        device.step("tap " + dashboard.getString(R.string.save))

        home.waitUntil { device.find("Gate") != null }
        // The rename must reach the repository; the bookmark is looked up by the id it was created
        // with.
        assertEquals("Gate", BookmarkRepository().getBookmarks().blockingGet().single { it.id == bookmark.id }.name)
    }

    @Test
    fun aDeviceIsAttachedToAGroupAndDetached() {
        val office = home.addGroup("Office")
        home.addAlarm("001A3F004010", "1234", "House")
        val dashboard = home.open()
        val alarm = AlarmManager.getAlarmDeviceByMAC("001A3F004010")!!

        home.cardMenu("Include in group")
        device.step("tap Office")
        device.step("tap confirm")
        home.waitUntil { alarm.groupId == office }
        // cloudAlarm() uses single(), which holds because House is the only panel.
        assertEquals(office, home.cloudAlarm().groupId)

        home.cardMenu("Remove from group")
        device.step("tap " + dashboard.getString(R.string.yes))
        home.waitUntil { alarm.groupId == null }
        // Detaching clears the id to null both locally and in the cloud.
        assertEquals(null, home.cloudAlarm().groupId)
    }

    @Test
    fun includeInGroupMakesANewGroupUpToTheTenth() {
        // Nine groups plus Garagem make ten, the most allowed.
        repeat(9) { home.addGroup("Group $it") }
        home.addAlarm("001A3F004010", "1234", "House")
        val dashboard = home.open()
        val alarm = AlarmManager.getAlarmDeviceByMAC("001A3F004010")!!

        home.cardMenu("Include in group")
        device.step("tap new_group")
        device.fillGroupForm("Garagem")
        device.step("tap confirm")
        home.waitUntil { GroupManager.getGroups().any { it.name == "Garagem" } }
        device.step("tap new_group")
        assertEquals(dashboard.getString(R.string.max_number_of_allowed_groups_reached), ShadowToast.getTextOfLatestToast())
        // At the limit, only the toast shows; the new-group form is not opened.
        assertFalse("NewGroupDialog" in device.dialogNames())
        device.step("tap confirm")

        val garagem = GroupManager.getGroups().single { it.name == "Garagem" }.id
        // The group made from the picker is selected there, so the confirm attaches House to it.
        home.waitUntil { alarm.groupId == garagem }
        assertTrue(views(dashboard.findViewById(R.id.chipsList)).any { it is Chip && it.text == "Garagem" })
    }

    @Test
    fun aGroupMadeFromTheMenuHoldsTheTickedDevices() {
        home.addAlarm("001A3F004010", "1234", "House")
        home.addAlarm("001A3F002018", "1234", "Shop")
        val dashboard = home.open()

        home.addGroupFromTheMenu(dashboard, "Garagem", "House", "Shop")

        // The group's card shows its device count once the flow has finished.
        home.waitUntil { device.find("2 devices") != null }
        val garagem = GroupManager.getGroups().single().id
        // single() holds because this flow makes the account's only group; both panels carry its
        // id.
        assertEquals(listOf(garagem, garagem), AlarmDeviceRepository().getAlarmCentrals().blockingGet().map { it.groupId })
    }

    @Test
    fun aPanelsRegistrationIsEditedFromItsCard() {
        // Registers House and waits until it is connected before the test goes on.
        home.openWith("001A3F004010", "1234")

        home.cardMenu("Edit")
        val form = device.current() as AddAlarmActivity
        device.step("type nameEditText Beach house")
        // The save button lives as the options item's action view, reached through the Robolectric
        // shadow of the form.
        val save = shadowOf(form).optionsMenu.findItem(R.id.save).actionView as MaterialButton
        assertTrue(save.isEnabled)
        save.performClick()

        // Saving returns to the dashboard, where the card shows the new name.
        home.waitUntil { device.current() is DashboardActivity && device.find("Beach house") != null }
        assertEquals("Beach house", home.cloudAlarm().description)
    }

    /** The mosaic editor, open when the system rebuilds the screen (a rotation), redraws the rebuilt card on Save. */
    @Test
    fun aMosaicEditorRebuiltWithTheScreenRedrawsItsCard() {
        disconnectRecorders() // none an earlier test left: the recorder is the only card
        VideoDeviceRepository().createVideoDevice(VideoDeviceModel(name = "Yard recorder", serial = "MOSAIC0027").apply {
            // Five channels fill more than one mosaic page, so the card shows page dots before the
            // edit.
            channels = (0 until 5).map { ChannelModel(id = it + 1, name = "Cam ${it + 1}", index = it, order = it) }.toMutableList()
        }).blockingGet()
        val dashboard = home.open()
        home.cardMenu("Edit mosaic")

        var rebuilt: DashboardActivity? = null
        // The proxy implements every callback and returns null from each, catching only the new
        // DashboardActivity once the system recreates it.
        dashboard.application.registerActivityLifecycleCallbacks(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(Application.ActivityLifecycleCallbacks::class.java)) { _, m, a -> if (m.name == "onActivityCreated") rebuilt = a[0] as? DashboardActivity; null }
            as Application.ActivityLifecycleCallbacks)
        // Registering before recreate is what lets the rebuilt instance be captured.
        dashboard.recreate()
        // The restored editor is looked up inside the rebuilt HomeFragment's child fragments; null
        // until both exist.
        fun dialog() = rebuilt?.supportFragmentManager?.fragments?.filterIsInstance<HomeFragment>()?.singleOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<EditMosaicDialog>()?.singleOrNull()
        fun dots() = views(rebuilt!!.findViewById(R.id.recyclerView)).single { it.id == R.id.tabDots }
        // The rebuilt screen and dialog appear asynchronously, so both the dialog's view and the
        // dots are awaited.
        CloudSession.waitUntil { dialog()?.view != null && dots().isShown }
        // Cam 1 hidden leaves four channels, one page: the card's page dots go.
        views(dialog()!!.requireView()).first { it.id == R.id.iconChannelVisibility }.performClick()
        dialog()!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.save).actionView!!.performClick()

        // Settling inside the poll lets pending work run until the dialog closes.
        CloudSession.waitUntil { device.settle(); dialog() == null }
        device.settle()
        assertEquals(View.GONE, dots().visibility)
        // Removes this recorder so later tests do not see its card.
        disconnectRecorders()
    }
}
