package br.com.pelretra.guardianrefactor.modules.dashboard

import android.view.View
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.account.tapText
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.startPanelRelay
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import device.Device
import org.junit.rules.ExternalResource
import stubs.panel.PanelServer

/**
 * What the dashboard tests share (a rule around each test): the panel stand-in on loopback, a signed-in
 * account on the cloud stand-in, its devices registered there, and the dashboard opened the way sign-in opens it.
 */
class HomeScreen : ExternalResource() {
    val device = Device(System.out)
    lateinit var panels: PanelServer

    override fun before() {
        panels = startPanelRelay()
        CloudSession.signIn(CloudSession.start())
        device.setUpPhone()
    }

    /** The managers live as long as the test JVM's sandbox: each test leaves them empty. */
    override fun after() {
        device.closeAll()
        AlarmManager.getAlarmDevices().forEach { runCatching { AlarmManager.removeAlarmDevice(it.getMacAddress, true).timeout(10, java.util.concurrent.TimeUnit.SECONDS).blockingGet() } }
        panels.stop()
    }

    fun addGroup(name: String): Int =
        GroupsRepository().createGroup(Group(name = name, colorHex = GroupColor.BLUE.getHexColor())).blockingGet().id

    fun addAlarm(mac: String, password: String, name: String, model: AlarmModel? = null, group: Int? = null): Int =
        AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(
                macAddress = mac, password = password, description = name, model = model, groupId = group ?: -1,
                connections = AlarmConnections(isCloudEnabled = true, isIpReceiverEnabled = false)
            )
        ).blockingGet().first().id

    /** The account's only panel as the cloud holds it. */
    fun cloudAlarm() = AlarmDeviceRepository().getAlarmCentrals().blockingGet().single()

    /** The dashboard as the welcome screen opens it after sign-in: it loads the account's devices. */
    fun open(): DashboardActivity {
        SessionHelper.setHasLoadedResources(false)
        device.open(DashboardActivity::class.java) { putExtra("SHOULD_LOAD_RESOURCES", true) }
        waitUntil { SessionHelper.hasLoadedResources }
        device.waitFor(500)
        device.step("allow") // the system's dialog for notifications, asked for as the dashboard opens
        return device.current() as DashboardActivity
    }

    /** Menu, Groups, the fab: a group made by a finger with these devices ticked. */
    fun addGroupFromTheMenu(dashboard: DashboardActivity, name: String, vararg devices: String) {
        device.step("tap " + dashboard.getString(br.com.pelretra.guardianrefactor.R.string.nav_item_menu))
        device.step("tap Groups")
        device.step("tap fab")
        device.fillGroupForm(name)
        device.step("tap nextButton")
        for (ticked in devices) device.step("tap checkbox in $ticked")
        device.step("tap nextButton")
    }

    /** The dashboard with one panel registered, once the app has connected to it. */
    fun openWith(mac: String, password: String, model: AlarmModel? = null) {
        addAlarm(mac, password, "House", model)
        open()
        waitConnected(mac)
    }

    /** Waits for the app's work to show; shows the screen when it doesn't. */
    fun waitUntil(done: () -> Boolean) = try {
        CloudSession.waitUntil { device.pump(); done() }
    } catch (timeout: AssertionError) {
        device.print()
        throw timeout
    }

    fun waitConnected(mac: String) =
        waitUntil { AlarmManager.getAlarmDeviceByMAC(mac)?.connectionState?.value == AlarmConnectionState.CONNECTED }

    /** Opens the first card's menu and picks an item. */
    fun cardMenu(item: String) {
        device.step("tap optionsButton")
        device.step("tap $item")
    }

    /** Taps the view showing [text] inside [root] (a list), as the user does. */
    fun tapIn(root: View, text: String) {
        tapText(root, text)
        device.pump()
    }
}

/** In the open new-group form: a colour from the bottom of its list (the form must scroll to it), and the name. */
fun Device.fillGroupForm(name: String) {
    step("tap colorEditText")
    step("tap Purple")
    step("type nameEditText $name")
}
