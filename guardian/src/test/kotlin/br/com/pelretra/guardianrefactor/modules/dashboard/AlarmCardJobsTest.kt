package br.com.pelretra.guardianrefactor.modules.dashboard

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.modules.alarmProblems.AlarmProblemsActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.alarm.AlarmDeviceInfoActivity
import br.com.pelretra.guardianrefactor.modules.partitions.PartitionsActivity
import br.com.pelretra.guardianrefactor.modules.pgm.PgmsActivity
import br.com.pelretra.guardianrefactor.modules.sectorDetails.SectorDetailsActivity
import br.com.pelretra.guardianrefactor.modules.sectors.SectorsActivity
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.panel.SimulatedPanel

/**
 * From an alarm panel's card on the dashboard: arm, stay and disarm (bypassing
 * open zones), the fence, sync names to the cloud, the PGMs, partitions and zones screens, a zone's details,
 * the panel's information with its QR code.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlarmCardJobsTest {
    @get:Rule
    val home = HomeScreen()
    private val device get() = home.device

    /** Taps the card's button and waits for the panel to carry out the command. */
    private fun tapUntil(target: String, mac: String, command: String) {
        val done = home.panels.panel(mac).log().size
        device.step("tap $target")
        home.waitUntil { home.panels.panel(mac).log().drop(done).contains(command) }
        device.waitFor(500)
    }

    @Test
    fun theCardArmsStaysAndDisarmsThePanel() {
        home.openWith("001A3F004010", "1234")

        tapUntil("activateView", "001A3F004010", "ARM -1")
        tapUntil("deactivateView", "001A3F004010", "DISARM -1")
        tapUntil("partialView", "001A3F004010", "STAY -1")
    }

    @Test
    fun armingWithOpenZonesBypassesThemOnYes() {
        home.openWith("001A3F004010", "1234")
        val panel = home.panels.panel("001A3F004010")
        panel.zones[2].open = true
        panel.zones[4].open = true

        device.step("tap activateView")
        home.waitUntil { "IgnoreBypassDialog" in device.dialogNames() }
        device.step("tap " + device.current()!!.getString(R.string.yes))

        home.waitUntil { panel.isArmed }
        assertEquals(listOf("BYPASS 2 ON", "BYPASS 4 ON", "ARM -1"), panel.log().takeLast(3))
    }

    @Test
    fun theFenceCardSwitchesTheFenceOnAndOff() {
        home.openWith("001A3F006012", "1234", AlarmModel.ELC_6012_NET)

        tapUntil("activateView in Eletricfier function", "001A3F006012", "FENCE ON")
        tapUntil("deactivateView in Eletricfier function", "001A3F006012", "FENCE OFF")
    }

    @Test
    fun theCardsProblemLabelOpensTheProblems() {
        home.panels.panel("001A3F004010").acFailure = true
        home.openWith("001A3F004010", "1234")

        home.waitUntil { device.find("alarmProblemText")?.isShown == true }
        device.step("tap alarmProblemText")

        home.waitUntil { device.current() is AlarmProblemsActivity }
    }

    @Test
    fun zoneAndPgmNamesAreSyncedToTheCloud() {
        home.panels.panel("001A3F008000").zones[0].name = "Kitchen"
        home.panels.panel("001A3F008000").pgms[0].name = "Gate"
        home.openWith("001A3F008000", "123456", AlarmModel.AMT_8000)

        home.cardMenu("Sync names")

        home.waitUntil { home.cloudAlarm().sectors.any { it.name == "Kitchen" } }
        assertTrue(home.cloudAlarm().pgms!!.any { it.name == "Gate" })
    }

    @Test
    fun namesAreNotSyncedWhileThePanelIsOffline() {
        home.panels.panel("001A3F008000").online = false
        home.addAlarm("001A3F008000", "123456", "House", AlarmModel.AMT_8000)
        val dashboard = home.open()

        home.cardMenu("Sync names")

        assertEquals(dashboard.getString(R.string.alarm_connection_res_not_connected), ShadowToast.getTextOfLatestToast())
        assertTrue(home.cloudAlarm().sectors.isEmpty())
    }

    private fun openPgms() {
        home.openWith("001A3F004010", "1234")
        device.step("tap pgmsHeader")
        device.step("tap morePgmsButton")
        assertTrue(device.current() is PgmsActivity)
    }

    @Test
    fun aPgmIsRenamed() {
        openPgms()

        device.step("tap friendlyNameTextView")
        device.step("type dialogEditTextInput Garage")
        device.step("tap " + device.current()!!.getString(R.string.save))

        home.waitUntil { home.cloudAlarm().pgms!!.any { it.friendlyName == "Garage" } }
        assertTrue(device.find("Garage") != null)
    }

    @Test
    fun aPartitionIsArmedFromThePartitionsScreen() {
        home.panels.panel("001A3F008000").partitionsEnabled = true
        home.openWith("001A3F008000", "123456", AlarmModel.AMT_8000)

        device.step("tap partitionsButton")
        assertTrue(device.current() is PartitionsActivity)
        device.step("tap activateView")

        val panel = home.panels.panel("001A3F008000")
        home.waitUntil { panel.partitions.any { it == SimulatedPanel.PartitionState.ARMED } }
    }

    @Test
    fun aPgmIsSwitchedOnFromThePgmsScreen() {
        openPgms()

        device.step("tap swPgmStatus")

        home.waitUntil { home.panels.panel("001A3F004010").pgmOn(0) }
    }

    private fun openZones() {
        device.step("tap sectorsButton")
        assertTrue(device.current() is SectorsActivity)
    }

    @Test
    fun theZonesScreenReadsTheZonesLiveStatus() {
        // An AMT 8000 (ISECNet V2 status); AlarmPanelJobsTest.connectsThroughTheRelayAndReadsTheLiveStatus reads an AMT 4010's.
        home.openWith("001A3F008000", "123456", AlarmModel.AMT_8000)
        home.panels.panel("001A3F008000").zones[0].open = true

        openZones()

        home.waitUntil { device.find("Sector open") != null }
    }

    @Test
    fun aZoneIsBypassedAndRenamedFromItsDetails() {
        home.openWith("001A3F008000", "123456", AlarmModel.AMT_8000)
        openZones()
        device.step("tap itemSectorLayout")
        assertTrue(device.current() is SectorDetailsActivity)

        device.step("tap bypassSwitch")
        home.waitUntil { home.panels.panel("001A3F008000").zones[0].bypassed }

        device.step("tap sectorFriendlyNameEditText")
        device.step("type dialogEditTextInput Front door")
        device.step("tap " + device.current()!!.getString(R.string.save))
        home.waitUntil { home.cloudAlarm().sectors.any { it.friendlyName == "Front door" } }
        assertTrue(device.find("Front door") != null)
    }

    @Test
    fun aZoneWhoseRuleChannelIsGoneKeepsItsDetailsOpen() {
        val video = VideoDeviceRepository().createVideoDevice(VideoDeviceModel(name = "Yard recorder", serial = "RULES0035")).blockingGet().single()
        val alarm = AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(
                macAddress = "001A3F004010", password = "1234", description = "House",
                sectors = listOf(Sector(index = 0, position = 0, name = "Door")),
                connections = AlarmConnections(isCloudEnabled = true, isIpReceiverEnabled = false)
            )
        ).blockingGet().first()
        // The rule's channel is no longer on the recorder.
        AssociationRuleRepository().createAssociationRule(AssociationRule(friendlyName = "Door camera", videoDevice = VideoDeviceRule(video.id, 999_999), alarmDevice = AlarmDeviceRule(alarm.id, alarm.sectors.single().id!!))).blockingGet()
        home.open()
        home.waitConnected("001A3F004010")
        openZones()
        device.step("tap itemSectorLayout")

        device.step("tap updateSnapshotButton")

        assertTrue(device.current() is SectorDetailsActivity)
    }

    @Test
    fun theInformationScreenShowsThePanelAndItsQrCode() {
        home.openWith("001A3F004010", "1234")

        home.cardMenu("Information")

        assertTrue(device.current() is AlarmDeviceInfoActivity)
        assertTrue(device.find("00:1A:3F:00:40:10") != null)
        val qr = device.current()!!.findViewById<ImageView>(R.id.imageViewQrCode)
        home.waitUntil { qr.drawable != null }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("001A3F004010#1234#", text)
    }

    @Test
    fun aPanelReachedThroughAnIpReceiverShowsNoQrCode() {
        AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(
                macAddress = "001A3F002018", password = "1234", description = "Shop",
                connections = AlarmConnections(isCloudEnabled = false, isIpReceiverEnabled = true),
                ipReceiverAddress = "127.0.0.1", ipReceiverPort = "9009", ipReceiverAccount = "1234"
            )
        ).blockingGet()
        home.open()

        home.cardMenu("Information")

        val info = device.current() as AlarmDeviceInfoActivity
        assertEquals(View.GONE, info.findViewById<View>(R.id.qrCodeCardView).visibility)
        assertEquals(View.GONE, info.findViewById<View>(R.id.deviceMacLayout).visibility)
    }
}
