/*
 * Drives AlarmDevice and AlarmManager against simulated panels served in-process by a PanelServer.
 * Each test builds an AlarmDevice from a MAC and password and runs operations that block for at
 * most 30 seconds. It then either reads the matching SimulatedPanel to see what the panel
 * received, or changes the panel and reads what AlarmDevice reports. setUp attaches the
 * application, starts the server and makes main-thread work run inline; tearDown stops the server
 * and resets the Rx hooks. The LAN search tests configure discovery through system properties,
 * which they clear in finally.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmZonesException
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application
import stubs.panel.PanelServer
import stubs.panel.SimulatedPanel
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The alarm panels, through AlarmDevice and AMTSearcher, against the panel stand-in
 * started in-process and reached as the relay (panel.host / panel.port).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmPanelJobsTest {
    /**
     * Assigned in setUp before every test and stopped in tearDown; panel() looks up simulated
     * panels through it.
     */
    private lateinit var server: PanelServer

    @Before
    fun setUp() {
        attachGuardianApplication()
        server = startPanelRelay()
        // With trampoline as the main-thread scheduler, work posted to Android's main thread runs
        // on the calling thread, so blockingGet never waits on a looper the test does not drive.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        server.stop()
        // Removes the handler so it does not carry over into other tests in the same process.
        RxAndroidPlugins.reset()
    }

    /**
     * model stays null unless given. The fence and AMT 8000 tests pass it explicitly, while the
     * first test shows the 4010's model being learned on connecting.
     */
    private fun device(mac: String, password: String, model: AlarmModel? = null) =
        AlarmDevice(AlarmDeviceModel(macAddress = mac, password = password, model = model))

    /**
     * Every operation gets a 30-second timeout, so a panel that never answers fails the test
     * instead of hanging it; pgm and partition pass through only when supplied.
     */
    private fun AlarmDevice.run(operation: AlarmDevice.AlarmOperation, pgm: Int? = null, partition: Int? = null) =
        alarmOperation(operation, pgmPosition = pgm, partitionIndex = partition).timeout(30, TimeUnit.SECONDS).blockingGet()

    /**
     * Returns the simulated panel for a MAC; tests set its fields and assert on them.
     */
    private fun panel(mac: String): SimulatedPanel = server.panel(mac)

    /** blockingGet wraps the checked exceptions of the app in a RuntimeException. */
    private fun failureOf(block: () -> Any): Throwable? =
        runCatching(block).exceptionOrNull()?.let { it.cause ?: it }

    @Test
    fun connectsThroughTheRelayAndReadsTheLiveStatus() {
        // Connecting fills the model and the sector list. Opening zone 0 on the panel afterwards
        // shows up only after an explicit status refresh.
        val alarm = device("001A3F004010", "1234")
        alarm.run(AlarmDevice.AlarmOperation.CONNECT)
        assertEquals(AlarmConnectionState.CONNECTED, alarm.connectionState.value)
        assertEquals(AlarmModel.AMT_4010, alarm.getModel)
        assertTrue(alarm.getSectors.isNotEmpty())

        panel("001A3F004010").zones[0].open = true
        alarm.run(AlarmDevice.AlarmOperation.UPDATE_STATUS_NOW)
        assertEquals(true, alarm.getSectors.first { it.index == 0 }.status?.isOpen)
    }

    @Test
    fun armsPartiallyArmsAndDisarmsThePanel() {
        val alarm = device("001A3F002018", "1234")
        // No CONNECT is run first, yet ACTIVATE is expected to succeed and arm the panel.
        alarm.run(AlarmDevice.AlarmOperation.ACTIVATE)
        assertTrue(panel("001A3F002018").isArmed)
        assertEquals(AlarmState.ACTIVATED, alarm.getGeneralStatus)

        alarm.run(AlarmDevice.AlarmOperation.DEACTIVATE)
        assertFalse(panel("001A3F002018").isArmed)

        // Only isArmed is checked, so partial and full arming look the same to this test.
        alarm.run(AlarmDevice.AlarmOperation.PARTIAL)
        assertTrue(panel("001A3F002018").isArmed)

        alarm.run(AlarmDevice.AlarmOperation.PANIC)
        assertTrue(panel("001A3F002018").panic)
    }

    @Test
    fun anOpenZoneStopsArmingUntilItIsBypassed() {
        val alarm = device("001A3F002018", "1234")
        // The connection loads the sectors whose statuses are filtered below to find the open
        // zone.
        alarm.run(AlarmDevice.AlarmOperation.CONNECT)
        panel("001A3F002018").zones[3].open = true

        // After failureOf unwraps it, the refused arm must be an AlarmZonesException, and the
        // panel must stay disarmed.
        val error = failureOf { alarm.run(AlarmDevice.AlarmOperation.ACTIVATE) }
        assertTrue(error.toString(), error is AlarmZonesException)
        assertFalse(panel("001A3F002018").isArmed)

        // Only sectors reporting an open status are passed for bypass, which here means zone 3.
        val open = alarm.getSectors.filter { it.status?.isOpen == true }
        alarm.alarmOperation(AlarmDevice.AlarmOperation.ACTIVATE, sectorsToBypass = open)
            .timeout(30, TimeUnit.SECONDS).blockingGet()
        assertTrue(panel("001A3F002018").zones[3].bypassed)
        assertTrue(panel("001A3F002018").isArmed)
    }

    @Test
    fun switchesTheElectricFenceOnAndOff() {
        // The fence model is supplied up front, as for the AMT 8000, instead of being left null.
        val fence = device("001A3F006012", "1234", AlarmModel.ELC_6012_NET)
        fence.run(AlarmDevice.AlarmOperation.ACTIVATE_ELETRICFIER)
        assertTrue(panel("001A3F006012").fenceOn)
        fence.run(AlarmDevice.AlarmOperation.DEACTIVATE_ELETRICFIER)
        assertFalse(panel("001A3F006012").fenceOn)
    }

    @Test
    fun switchesAPgmOnAndOff() {
        val alarm = device("001A3F004010", "1234")
        alarm.run(AlarmDevice.AlarmOperation.PGM_ON, pgm = 0)
        assertTrue(panel("001A3F004010").pgmOn(0))
        alarm.run(AlarmDevice.AlarmOperation.PGM_OFF, pgm = 0)
        assertFalse(panel("001A3F004010").pgmOn(0))
    }

    @Test
    fun armsOnePartitionOfAnAmt8000() {
        val alarm = device("001A3F008000", "123456", AlarmModel.AMT_8000)
        // Partitions are enabled on the simulated panel before arming; only partition 1 is armed
        // and checked.
        panel("001A3F008000").partitionsEnabled = true
        alarm.run(AlarmDevice.AlarmOperation.ACTIVATE, partition = 1)
        assertEquals(SimulatedPanel.PartitionState.ARMED, panel("001A3F008000").partition(1))
        alarm.run(AlarmDevice.AlarmOperation.DEACTIVATE, partition = 1)
        assertEquals(SimulatedPanel.PartitionState.DISARMED, panel("001A3F008000").partition(1))
    }

    @Test
    fun bypassesOneZone() {
        val alarm = device("001A3F004010", "1234")
        alarm.run(AlarmDevice.AlarmOperation.CONNECT)
        val zone = alarm.getSectors.first { it.index == 5 }
        alarm.alarmOperation(AlarmDevice.AlarmOperation.BYPASS, sectorsToBypass = listOf(zone))
            .timeout(30, TimeUnit.SECONDS).blockingGet()
        assertTrue(panel("001A3F004010").zones[5].bypassed)
        alarm.run(AlarmDevice.AlarmOperation.UPDATE_STATUS_NOW)
        assertEquals(true, alarm.getSectors.first { it.index == 5 }.status?.isBypassed)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        // A wrong password must yield AlarmException on both panels: on ACTIVATE for this one, and
        // already on CONNECT for the AMT 8000 with its six-digit password.
        val alarm = device("001A3F004010", "9999")
        val error = failureOf { alarm.run(AlarmDevice.AlarmOperation.ACTIVATE) }
        assertTrue(error.toString(), error is AlarmException)
        assertFalse(panel("001A3F004010").isArmed)

        val v2 = device("001A3F008000", "999999", AlarmModel.AMT_8000)
        assertTrue(failureOf { v2.run(AlarmDevice.AlarmOperation.CONNECT) } is AlarmException)
    }

    @Test
    fun removingTheDeviceDisconnectsIt() {
        val alarm = device("001A3F004010", "1234")
        // Registering the device with AlarmManager is what lets removal by MAC both disconnect it
        // and drop it from the manager.
        AlarmManager.addAlarmDevice(alarm)
        alarm.run(AlarmDevice.AlarmOperation.CONNECT)
        AlarmManager.removeAlarmDevice("001A3F004010").timeout(30, TimeUnit.SECONDS).blockingGet()
        assertEquals(AlarmConnectionState.DISCONNECTED, alarm.connectionState.value)
        assertFalse(AlarmManager.checkIfAlreadyExists("001A3F004010"))
    }

    @Test
    fun readsZoneNamesFromThePanel() {
        val alarm = device("001A3F004010", "1234")
        // The name is changed only on the panel side, so SYNC_NAMES must copy it into the app's
        // sector list.
        panel("001A3F004010").zones[0].name = "Kitchen"
        alarm.run(AlarmDevice.AlarmOperation.SYNC_NAMES)
        assertEquals("Kitchen", alarm.getSectors.first { it.index == 0 }.name)
    }

    @Test
    fun findsThePanelsOnTheLan() {
        // These are process-wide properties pointing the search at loopback with a given discovery
        // group and interface; the finally block clears them for later tests.
        System.setProperty("panel.search.hosts", "127.0.0.1")
        System.setProperty("panel.discovery.group", "239.255.82.87")
        System.setProperty("panel.discovery.interface", "127.0.0.1")
        try {
            // take(1) ends the search at the first panel found, and the test fails if none appears
            // within 20 seconds.
            val found = AlarmManager.searchAlarmDevicesLAN()
                .take(1).timeout(20, TimeUnit.SECONDS).blockingFirst()
            assertNotNull(found.macAddress)
        } finally {
            System.clearProperty("panel.search.hosts")
            System.clearProperty("panel.discovery.group")
            System.clearProperty("panel.discovery.interface")
        }
    }

    @Test
    fun findsAnAmt8000WhoseDiscoveryReplyNamesItBeforeItsMac() {
        // Obtains the reply bytes from PanelServer's private discoveryReply through reflection,
        // with the model named ahead of the MAC.
        val reply = PanelServer::class.java.getDeclaredMethod("discoveryReply", String::class.java)
            .apply { isAccessible = true }.invoke(null, "AMT8000:001A3F008000") as ByteArray
        // Binding port 0 yields a free port, which is then closed so the search can receive
        // replies on that same port.
        val replyPort = DatagramSocket(0).use { it.localPort }
        System.setProperty("panel.discovery.reply.port", replyPort.toString())
        System.setProperty("panel.discovery.group", "239.255.82.87")
        System.setProperty("panel.discovery.interface", "127.0.0.1")
        try {
            // A background thread sends the reply five times, half a second apart, to loopback on
            // that port, so at least one arrives after the search is listening.
            Thread {
                DatagramSocket().use { s -> repeat(5) { Thread.sleep(500); s.send(DatagramPacket(reply, reply.size, InetAddress.getLoopbackAddress(), replyPort)) } }
            }.start()
            val found = AlarmManager.searchAlarmDevicesLAN()
                .take(1).timeout(20, TimeUnit.SECONDS).blockingFirst()
            // The MAC must be read correctly despite the model prefix in the reply.
            assertEquals("001A3F008000", found.macAddress)
        } finally {
            System.clearProperty("panel.discovery.reply.port")
            System.clearProperty("panel.discovery.group")
            System.clearProperty("panel.discovery.interface")
        }
    }
}
