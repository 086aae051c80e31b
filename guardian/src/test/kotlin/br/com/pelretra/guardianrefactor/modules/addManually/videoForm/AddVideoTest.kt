package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.fillGroupForm
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.pumpUntil
import br.com.pelretra.guardianrefactor.modules.video.signInWithoutRecorders
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import com.google.android.material.button.MaterialButton
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.recorder.Recorder

/**
 * A video device typed into the form is connected, saved to the cloud stand-in (in a group
 * made from the form) and listed; the form refuses what its checks refuse.
 */
@RunWith(RobolectricTestRunner::class)
class AddVideoTest {
    private val device = Device(System.out)

    @Before
    fun start() {
        signInWithoutRecorders()
        // As after sign-in, the app holds the account's groups (none): an earlier test's would hide their colours.
        SessionHelper.getUserDataSingle().blockingGet()
        // Opened before every test, so each one begins on the form.
        device.open(AddVideoActivity::class.java)
    }

    @After
    fun stop() = disconnectRecorders()

    /**
     * The save button is the menu item's action view, so it is found through the shadow's options
     * menu and clicked with performClick.
     */
    private fun saveButton(): MaterialButton =
        shadowOf(device.current()).optionsMenu.findItem(R.id.save).actionView as MaterialButton

    /**
     * Picks the IP variant (cloudChip, then ipAddressChip) and types name, address and password;
     * no port or group is typed here.
     */
    private fun fillIpForm(password: String) {
        device.step("tap cloudChip")
        device.step("tap ipAddressChip")
        device.step("type nameEditText Recorder")
        device.step("type ipEditText 127.0.0.1")
        device.step("type passwordEditText $password")
    }

    @Test
    fun aDeviceByIpIsSavedToTheCloudAndListed() {
        assertTrue(device.current() is AddVideoActivity)
        fillIpForm("admin123")
        device.step("tap selectGroupDropdown")
        device.step("tap " + device.current()!!.getString(R.string.create_new_group))
        device.fillGroupForm("Garage")
        device.step("tap confirm")
        device.pumpUntil { GroupManager.getGroups().any { it.name == "Garage" } }

        saveButton().performClick()
        // Pumps the main looper until the manager holds a device, since connecting and saving
        // finish later than the click.
        device.pumpUntil { VideoManager.getVideoDevices().isNotEmpty() }

        // takeIf turns a "Success" toast into null, so this passes with no toast or with "Success"
        // and fails on any other toast text.
        assertEquals(null, ShadowToast.getTextOfLatestToast()?.takeIf { it != "Success" })
        val saved = VideoManager.getVideoDevices().single()
        assertEquals("Recorder", saved.getName)
        assertTrue(saved.getId > 0)
        val listed = VideoDeviceRepository().getVideoDevices().blockingGet()
        assertEquals(listOf("Recorder"), listed.map { it.name })
        assertEquals(saved.getId, listed.single().id)
        // The group made in the form is the one the cloud stored the device under.
        assertEquals(GroupManager.getGroups().single { it.name == "Garage" }.id, listed.single().groupId)
    }

    @Test
    fun anEmptyNameOrAnInvalidIpIsRefused() {
        fillIpForm("admin123")
        // The step carries no text after the field's name, so the name is left empty.
        device.step("type nameEditText ")
        assertFalse(saveButton().isEnabled)

        device.step("type nameEditText Recorder")
        // An octet above 255 and only three parts.
        device.step("type ipEditText 300.1.2")
        assertFalse(saveButton().isEnabled)

        // Restoring a valid address enables saving again, so the button follows the fields both
        // ways.
        device.step("type ipEditText 127.0.0.1")
        assertTrue(saveButton().isEnabled)
    }

    @Test
    fun aWrongPasswordIsRefusedAndNothingSaved() {
        fillIpForm("not-the-password")

        saveButton().performClick()
        // The recorder refuses the password; the test waits for the dialog named MessageDialog.
        device.pumpUntil { "MessageDialog" in device.dialogNames() }

        assertTrue(device.dialogNames().contains("MessageDialog"))
        assertTrue(device.current() is AddVideoActivity)
        assertTrue(VideoManager.getVideoDevices().isEmpty())
        assertTrue(VideoDeviceRepository().getVideoDevices().blockingGet().isEmpty())
    }
}
