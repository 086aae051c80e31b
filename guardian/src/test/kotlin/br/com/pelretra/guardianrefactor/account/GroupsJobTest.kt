/*
 * Exercises the group screens end to end. Groups are submitted through GroupViewModel, and each
 * test waits with CloudSession.waitUntil until GroupManager's list shows the change. It then
 * checks the cloud copy through GroupsRepository and the rows of GroupsActivity's list. The first
 * two tests build GroupsActivity directly with Robolectric. The third goes through the HomeScreen
 * rule, whose device taps and scrolls as a user would. Before each test, setUp blocks until the
 * user's data has loaded.
 */
package br.com.pelretra.guardianrefactor.account

import android.content.DialogInterface
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.HomeScreen
import br.com.pelretra.guardianrefactor.modules.group.GroupFullScreenDialog
import br.com.pelretra.guardianrefactor.modules.group.GroupViewModel
import br.com.pelretra.guardianrefactor.modules.group.groupManagement.GroupsActivity
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Groups are created, listed, edited and deleted; at most 10. */
@RunWith(PhoneTestRunner::class)
class GroupsJobTest {
    /**
     * JUnit applies this rule around every test in the class, so it also wraps setUp, though only
     * the last test uses its device and helpers.
     */
    @get:Rule
    val home = HomeScreen()

    @Before
    fun setUp() {
        // Blocks until the user's data is fetched, so the tests start from loaded data;
        // blockingGet rethrows a failure, which fails the test here.
        SessionHelper.getUserDataSingle().blockingGet()
    }

    /**
     * Submits a new group with no id and a blue colour, and returns only once GroupManager lists a
     * group with that name. The submission finishes asynchronously, so reading the list right
     * after onGroupSubmitted could miss it.
     */
    private fun create(viewModel: GroupViewModel, name: String) {
        viewModel.onGroupSubmitted(Group(name = name, colorHex = GroupColor.BLUE.getHexColor()))
        CloudSession.waitUntil { GroupManager.getGroups().any { it.name == name } }
    }

    @Test
    fun aCreatedGroupIsListedEditedAndDeleted() {
        val viewModel = GroupViewModel()
        create(viewModel, "Home")
        // single() also asserts this is the only group, so the test depends on starting with none;
        // any leftover group makes it throw.
        val id = GroupManager.getGroups().single().id

        // setup() takes the activity through create, start and resume, so the list is bound before
        // its rows are read.
        val activity = Robolectric.buildActivity(GroupsActivity::class.java).setup().get()
        assertTrue(texts(activity.findViewById(R.id.groupList)).contains("Home"))

        // Passing the existing id turns the same submit call into an edit rather than a create.
        // The wait watches that id's name in memory, and the repository read afterwards confirms
        // the cloud holds the new name too.
        viewModel.onGroupSubmitted(Group(id, "Office", GroupColor.RED.getHexColor()))
        CloudSession.waitUntil { GroupManager.getGroupById(id)?.name == "Office" }
        assertEquals("Office", GroupsRepository().getGroups().blockingGet().single().name)

        // Deleting asks for confirmation first; the dialog may appear after a delay, so the test
        // waits for it and then presses its positive button.
        activity.onClickDelete(id)
        CloudSession.waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removal is checked at three levels: the in-memory manager, the cloud repository, and the
        // rows still shown, where "Office" must be absent.
        CloudSession.waitUntil { GroupManager.getGroups().isEmpty() }
        assertTrue(GroupsRepository().getGroups().blockingGet().isEmpty())
        assertTrue(texts(activity.findViewById(R.id.groupList)).none { it == "Office" })
    }

    /** The edit dialog, open when the system rebuilds the screen (a rotation), saves from the rebuilt screen and closes. */
    @Test
    fun aGroupDialogRebuiltWithTheScreenSaves() {
        create(GroupViewModel(), "Home")
        val screen = Robolectric.buildActivity(GroupsActivity::class.java).setup()
        screen.get().onClickEdit(GroupManager.getGroups().single().id)
        // The edit dialog is a fragment added asynchronously, so the test waits for it to be
        // attached. The point of recreate() is that the fragment manager restores that dialog into
        // the new activity.
        CloudSession.waitUntil { screen.get().supportFragmentManager.fragments.any { it is GroupFullScreenDialog } }

        screen.recreate()
        // These local helpers query the current activity on every call. After recreate(),
        // screen.get() returns a new instance, so a dialog or button held from before would point
        // at views that are gone.
        fun dialog() = screen.get().supportFragmentManager.fragments.filterIsInstance<GroupFullScreenDialog>().singleOrNull()
        CloudSession.waitUntil { dialog()?.view != null }
        fun next() = dialog()!!.requireView().findViewById<Button>(R.id.nextButton)
        val toDevices = screen.get().getString(R.string.next)
        // With devices about (earlier cases may leave some), the first page's button opens the devices page, whose button saves.
        if (next().text.toString() == toDevices) next().performClick().also { CloudSession.waitUntil { next().text.toString() != toDevices } }
        // Whether the branch above clicked once or not at all, this click lands on the button that
        // saves.
        next().performClick()

        // The dialog leaving the fragment manager signals that saving finished; the rebuilt
        // screen's list must still show the group.
        CloudSession.waitUntil { dialog() == null }
        assertTrue(texts(screen.get().findViewById(R.id.groupList)).contains("Home"))
    }

    /** With nine groups the list fills the screen above the fab, which adds the tenth with the ticked devices; an eleventh is refused. */
    @Test
    fun theTenthGroupIsAddedFromTheMenuAndTheEleventhRefused() {
        // Nine groups here plus the one added from the menu make ten, which the last step treats
        // as the limit.
        repeat(9) { home.addGroup("Group $it") }
        home.addAlarm("001A3F004010", "1234", "House")
        home.addAlarm("001A3F002018", "1234", "Shop")
        val dashboard = home.open()
        val device = home.device

        // The two device names passed are the ones ticked in the dialog, so both alarm devices are
        // later expected to carry the new group's id.
        home.addGroupFromTheMenu(dashboard, "Garagem", "House", "Shop")
        home.waitUntil { GroupManager.getGroups().size == 10 }
        val activity = device.current() as GroupsActivity
        // Position 9 is the tenth row, so scrolling there brings the new group into view; the wait
        // then looks for its "2 devices" text.
        activity.findViewById<RecyclerView>(R.id.groupList).scrollToPosition(9)
        home.waitUntil { device.find("2 devices") != null }
        val garagem = GroupManager.getGroups().single { it.name == "Garagem" }.id
        // Maps every alarm central in the cloud to its group id. A list of two equal ids holds
        // only if exactly these two devices exist and both were assigned the new group.
        assertEquals(listOf(garagem, garagem), AlarmDeviceRepository().getAlarmCentrals().blockingGet().map { it.groupId })

        // Ten groups already exist, so tapping the fab must show the limit toast instead of
        // opening the group dialog, and the cloud still holds ten.
        device.step("tap fab")
        assertEquals(activity.getString(R.string.max_number_of_allowed_groups_reached), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.none { it is GroupFullScreenDialog })
        assertEquals(10, GroupsRepository().getGroups().blockingGet().size)
    }
}
