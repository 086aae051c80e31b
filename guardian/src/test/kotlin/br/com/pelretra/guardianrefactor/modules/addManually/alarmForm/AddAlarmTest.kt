package br.com.pelretra.guardianrefactor.modules.addManually.alarmForm

import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.modules.video.pumpUntil
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.startPanelRelay
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.fillGroupForm
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import com.google.android.material.button.MaterialButton
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.panel.PanelServer

/**
 * An alarm panel typed into the form (from the search screen's "add manually") is
 * connected through the panel stand-in, saved to the cloud stand-in and listed. The panel is
 * reached as an IP receiver account: the MAC field's formatter filters with the POSIX class
 * [:xdigit:], which Android's ICU regex knows and the JVM's does not, so a MAC typed here is
 * emptied on the host. Its group is a new one, made from the form's group field.
 */
@RunWith(RobolectricTestRunner::class)
class AddAlarmTest {
    private val device = Device(System.out)
    private lateinit var server: PanelServer

    @Before
    fun start() {
        server = startPanelRelay()
        CloudSession.signIn(CloudSession.start())
        // As after sign-in, the app holds the account's groups (none): an earlier test's would hide their colours.
        SessionHelper.getUserDataSingle().blockingGet()
    }

    @After
    fun stop() {
        AlarmManager.getAlarmDevices().filter { it.description == "Shop" }.forEach { AlarmManager.removeAlarmDevice(it.getMacAddress, true) }
        server.stop()
    }

    @Test
    fun anAlarmByIpReceiverIsSavedToTheCloudAndListed() {
        // As the search screen's "add manually" button opens it.
        device.open(AddAlarmActivity::class.java)
        device.step("tap receiverIpChip")
        device.step("type nameEditText Shop")
        device.step("type ipEditText 127.0.0.1")
        device.step("type portEditText ${server.port()}")
        device.step("type accountEditText 4010")
        device.step("type passwordEditText 1234")
        device.step("tap selectGroupDropdown")
        device.step("tap " + device.current()!!.getString(R.string.create_new_group))
        device.fillGroupForm("Garage")
        device.step("tap confirm")
        device.pumpUntil { GroupManager.getGroups().any { it.name == "Garage" } }

        (shadowOf(device.current()).optionsMenu.findItem(R.id.save).actionView as MaterialButton).performClick()
        device.pumpUntil(40) { AlarmManager.getAlarmDevices().any { it.description == "Shop" } }
        device.print()

        val saved = AlarmManager.getAlarmDevices().single { it.description == "Shop" }
        assertTrue(saved.getId > 0)
        val listed = AlarmDeviceRepository().getAlarmCentrals().blockingGet()
        assertEquals(listOf("Shop"), listed.map { it.description })
        assertEquals(saved.getId, listed.single().id)
        assertEquals(GroupManager.getGroups().single { it.name == "Garage" }.id, listed.single().groupId)
    }

    @Test
    fun savingTheEditOfADeviceNoLongerInTheAppEndsTheLoadingWithAnError() {
        val model = AddAlarmViewModel()
        model.updateDevice(AlarmDeviceModel(macAddress = "001A3F00FFFF", password = "123456", description = "Shop"), "Shop", null)
        assertEquals(false, model.loadingLiveData.value)
        assertEquals(R.string.cant_update_device, model.errorMessageLiveData.value)
    }
}
