/*
 * Checks AlarmManager's connect, status and command Observables against panels served by a
 * PanelServer. It also checks SocketController on its own, with a bare socket that never replies.
 * Other tests sign into TestCloud, add a place and drive the app's screens by step strings through
 * Device, then read the saved centrals back from DevicesApiRepositoryImpl. Whichever helper starts
 * a server stores it in server, so stop() can close it after each test.
 */
package br.com.pelretra.integrador.amt

import android.content.Intent
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDeviceName.AddDeviceNameActivity
import br.com.pelretra.integrador.modules.addDevicePartitions.AddDevicePartitionsActivity
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.addmanually.mac.MacViewModel
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.addPlace
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.startPanelsForTheApp
import br.com.pelretra.integrador.start.waitUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.providers.ResourceProvider
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import device.Device
import device.PhoneTestRunner
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import br.com.pelretra.integrador.start.startPanels
import stubs.panel.PanelServer
import stubs.panel.SimulatedPanel.PartitionState
import java.util.concurrent.TimeUnit

/**
 * The panels' commands and connection checks through AlarmManager, against the panel stand-in; adding a found panel and
 * syncing names on the app's screens, tapped as a finger.
 */
@RunWith(PhoneTestRunner::class)
class AlarmPanelJobsTest {

    /**
     * This stays null in tests that start no server; stop() then does nothing.
     */
    private var server: PanelServer? = null
    private val deviceId = "A1B2C3D4E5F60718"

    private fun start() = startPanels().also { server = it }

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * The model is set after construction because AlarmCentral here is built only from MAC and
     * password.
     */
    private fun central(model: AlarmModel, mac: String, password: String) =
        AlarmCentral(centralMac = mac, password = password).apply { this.model = model }

    /**
     * A stalled Observable fails the test after 20 seconds instead of hanging; blockingFirst
     * rethrows the stream's error.
     */
    private fun <T> Observable<T>.first(): T = timeout(20, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun amt4010ArmDisarmStayBypassPanicFromTheCard() {
        val panel = start().panel("001A3F004010")
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        val status = manager.getStatusNow().first()
        // This checks the model reported in the status read from the panel, not the one set on the
        // central.
        assertEquals(AlarmModel.AMT_4010, status.status?.alarmCentralModel)
        assertTrue(status.isModelSupported())

        assertTrue(manager.activateAlarm(central).first())
        // The panel's partition 0 state is read directly on the server to confirm the command's
        // effect.
        assertEquals(PartitionState.ARMED, panel.partition(0))
        assertTrue(manager.deactivateAlarm(central).first())
        assertEquals(PartitionState.DISARMED, panel.partition(0))
        assertTrue(manager.activatePartiallyAlarm(central).first())
        // Partial arming is only checked through isArmed(), not a particular partition state.
        assertTrue(panel.isArmed())
        assertTrue(manager.deactivateAlarm(central).first())

        // The first sector from the status is the zone that should map to panel.zones[0].
        val zone = status.sectors.first()
        assertTrue(manager.bypassZones(central, listOf(zone)).first())
        assertTrue(panel.zones[0].bypassed)
        assertTrue(manager.activatePanic(central).first())
        assertTrue(panel.log().any { it.contains("PANIC") })
    }

    @Test
    fun amt2018WithOnlyTheSecondPartitionArmedIsPartial() {
        val panel = start().panel("001A3F002018")
        // Partition 1 is armed on the server before connecting, so the first status read already
        // sees it while partition 0 stays as it was.
        panel.partitions[1] = PartitionState.ARMED
        val central = central(AlarmModel.AMT_2018_E_EG, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        assertTrue(manager.getStatusNow().first().status!!.isPartial)
    }

    @Test
    fun aCommandWhoseReplyThePeerCutsFails() {
        // Port 0 asks the OS for a free port, read back through localPort.
        val peer = java.net.ServerSocket(0)
        // The peer accepts one client and reads at most 16 bytes without replying; use closes that
        // connection when the read returns.
        Thread { peer.accept().use { it.getInputStream().read(ByteArray(16)) } }.start()
        val controller = SocketController()
        controller.connectSocket("127.0.0.1", peer.localPort)
        var error: Exception? = null
        // The failure callback stores its exception; the success callback does nothing.
        controller.sendCommand(intArrayOf(0x01, 0xFB), AlarmCentral(), 1, {}, { error = it })
        peer.close()
        // The error is read right after the listener closes, so the test passes only if
        // sendCommand has reported the failure by then.
        assertNotNull(error)
    }

    @Test
    fun amt8000ConnectsThroughTheRelayAndArms() {
        val panel = start().panel("001A3F008000")
        val central = central(AlarmModel.AMT_8000, panel.mac, "123456")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        assertNotNull(manager.getStatusNow().first().status)
        assertTrue(manager.activateAlarm(central).first())
        assertTrue(panel.isArmed())
        assertTrue(manager.deactivateAlarm(central).first())
        assertFalse(panel.isArmed())
        assertTrue(manager.turnPgmOn(central, 1).first())
        assertTrue(panel.pgmOn(0))
    }

    // Detecting a panel's model leaves no connection to it open.
    @Test
    fun detectingTheModelLeavesNoConnectionOpen() {
        val server = start()
        var model: AlarmModel? = null
        // detectModel reports through a callback, so the test waits on model instead of blocking.
        AlarmHelper.detectModel(central(AlarmModel.AMT_8000, "001A3F008000", "123456"), deviceId) { model = it }
        idleUntil(20_000) { model != null }
        assertEquals(AlarmModel.AMT_8000, model)
        // The private clients field is read once by reflection, so the wait below sees the
        // server's changes only if this is the live list the server updates.
        val clients = PanelServer::class.java.getDeclaredField("clients").apply { isAccessible = true }.get(server) as List<*>
        idleUntil(20_000) { clients.isEmpty() }
    }

    @Test
    fun amt8000WrongPasswordIsRefused() {
        val panel = start().panel("001A3F008000")
        // "000000" differs from the "123456" that the other AMT_8000 tests connect with.
        val central = central(AlarmModel.AMT_8000, panel.mac, "000000")
        try {
            AlarmManager(central).connect(central, deviceId).first()
            fail("connected with a wrong password")
        } catch (e: Exception) {
            // blockingFirst wraps checked exceptions in a RuntimeException, so the check accepts
            // the AlarmException directly or as the cause.
            assertTrue(e.toString(), e is AlarmException || e.cause is AlarmException)
        }
    }

    @Test
    fun oldFirmwareIsReportedUnsupported() {
        val panel = start().panel("001A3F004010")
        // The firmware is changed before connecting; the flag is read only after a status fetch
        // has run.
        panel.firmware = intArrayOf(0x21)
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        manager.getStatusNow().first()
        assertFalse(manager.isFirmwareSupported)
    }

    private val device = Device(System.out)

    /** A new account with a place, the panels for the app, and the phone. */
    private fun signedInWithPanels(): PanelServer = startPanelsForTheApp().also {
        server = it
        // Sign-in comes before addPlace, and the place id fetched back is stored where centrals()
        // later reads it; the !! calls throw if no place comes back.
        TestCloud.signIn()
        addPlace("Casa")
        PreferencesHelper.selectedPlaceId = PlacesApiRepositoryImpl().fetchPlaces()!!.blockingFirst().first().id!!
        device.setUpPhone()
    }

    /**
     * This uses no timeout, unlike first(), so it relies on the repository's Observable emitting.
     */
    private fun centrals() = DevicesApiRepositoryImpl().fetchAlarmCentrals(PreferencesHelper.selectedPlaceId)!!.blockingFirst()

    private fun waitFor(screen: Class<*>) {
        // It polls at most 60 times with waitFor(500) between polls, then fails and names the
        // screen that is showing.
        for (i in 0 until 60) {
            if (screen.isInstance(device.current())) return
            device.waitFor(500)
        }
        fail("no ${screen.simpleName}, but ${device.current()}")
    }

    // The AMT 4010 found on the network, its partitions on, is named and given its password; the partitions
    // step comes before the success screen, and the partition picked there is the one saved. Closing the success
    // screen goes back to the dashboard, whose devices tab shows the new panel's card.
    @Test
    fun foundPanelOffersItsPartitions() {
        signedInWithPanels()
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        val app = RuntimeEnvironment.getApplication()
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; the central carries
        // only its MAC, and the steps below supply the name, model and password.
        app.startActivity(Intent(app, AddDeviceNameActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("alarmCentral", AlarmCentral(centralMac = "001A3F004010")))
        device.pump()
        for (step in listOf("type deviceNameEditText Alarme Casa", "tap deviceNameModelSpinner", "tap Amt 4010", "tap continueButton",
                "type passwordAlarmEditText 1234", "tap continueButton")) device.step(step)
        waitFor(AddDevicePartitionsActivity::class.java)
        device.step("tap checkboxB")
        device.step("tap continueButton")
        waitFor(AddDeviceSuccessActivity::class.java)
        // With only checkboxB ticked, the saved partitions are [1], so checkboxB stands for
        // partition 1.
        assertEquals(listOf(1), centrals().single().partitions)
        device.step("tap Navigate up")
        device.waitUntil { device.current() is DashboardActivity && device.find("Alarme Casa") != null }
    }

    // A panel whose partitions are all picked can be saved; continue is enabled.
    @Test
    fun allPartitionsPickedCanContinue() {
        // This screen is built straight from an intent, with no sign-in or server, to test only
        // the enabling of continue.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddDevicePartitionsActivity::class.java)
            .putExtra("alarmCentral", AlarmCentral(centralMac = "001A3F004010"))
        val screen = Robolectric.buildActivity(AddDevicePartitionsActivity::class.java, intent).setup().get()
        screen.findViewById<android.view.View>(R.id.checkboxA).performClick()
        screen.findViewById<android.view.View>(R.id.checkboxB).performClick()
        assertTrue(screen.findViewById<android.view.View>(R.id.continueButton).isEnabled)
    }

    // One tap on the success screen's empty area opens the dashboard once.
    @Test
    fun successScreenTapOpensTheDashboardOnce() {
        val screen = Robolectric.buildActivity(AddDeviceSuccessActivity::class.java).setup().get()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // A down then an up at (1, 1) make one tap on the screen's own onTouchEvent.
            screen.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        assertEquals(DashboardActivity::class.java.name, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity.component?.className)
        // Robolectric removes each started intent as nextStartedActivity returns it, so null here
        // shows no second start.
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity)
    }

    // "sync names" on an AMT 8000's card renames its PGMs to the panel's names, in the cloud.
    @Test
    fun syncNamesRenamesTheAmt8000Pgms() {
        val panel = signedInWithPanels().panel("001A3F008000")
        // The names are set on the server's panel before the panel is added, so the sync has names
        // to fetch; pgms[1] keeps its name.
        panel.pgms[0].name = "Portao"
        panel.pgms[2].name = "Luz"
        // The panel is added through the view model rather than the screens, and the wait ends
        // once alarmCentralAddedLiveData gets a value.
        val add = MacViewModel()
        add.init(ResourceProvider(RuntimeEnvironment.getApplication()))
        add.onModelSelected(AlarmModel.AMT_8000)
        add.onAddClicked("Loja", panel.mac, "123456")
        idleUntil(30_000) { add.alarmCentralAddedLiveData.value != null }
        AlarmHelper.clearAll()
        PreferencesHelper.hasFirstPlace = true
        device.launch()
        for (step in listOf("allow", "tap optionsButton", "tap Sync names")) device.step(step)
        val success = RuntimeEnvironment.getApplication().getString(R.string.sync_sectors_names_success)
        // Success is detected by the latest toast matching the sync success string resource.
        idleUntil(30_000) { ShadowToast.getTextOfLatestToast() == success }
        // Each PGM's order is a string key, so "0" and "2" match pgms[0] and pgms[2] on the panel.
        val names = centrals().single().pgms!!.associate { it.order to it.name }
        assertEquals("Portao", names["0"])
        assertEquals("Luz", names["2"])
    }
}
