package br.com.pelretra.integrador.alarm

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmConnectionState
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addmanually.AddManuallyActivity
import br.com.pelretra.integrador.modules.addmanually.mac.MacFragment
import br.com.pelretra.integrador.modules.addmanually.mac.MacViewModel
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.start.assertStarts
import android.Manifest
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.Spinner
import org.robolectric.Robolectric
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.dashboard.DashboardViewModel
import br.com.pelretra.integrador.modules.devices.DevicesFragment
import br.com.pelretra.integrador.modules.pgms.PgmsActivity
import br.com.pelretra.integrador.modules.linksectors.LinkSectorsViewModel
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.sectorDetails.SectorDetailsActivity
import br.com.pelretra.integrador.modules.sectorDetails.SectorDetailsViewModel
import br.com.pelretra.integrador.modules.sectors.SectorsViewModel
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.addPlace
import br.com.pelretra.integrador.start.appHost
import br.com.pelretra.integrador.start.dialogText
import br.com.pelretra.integrador.start.hosted
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.startPanelsForTheApp
import br.com.pelretra.integrador.start.waitUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.providers.ResourceProvider
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import device.Device
import device.PhoneTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.panel.PanelServer

/**
 * The alarm panels through the screens' view models, against the cloud and panel stand-ins.
 */
@RunWith(PhoneTestRunner::class)
class AlarmScreensJobsTest {

    private lateinit var panels: PanelServer
    private val device by lazy { Device(System.out) }
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signInWithAPlace() {
        panels = startPanelsForTheApp(PanelServer.DEFAULT_PANELS + ",AMT_2018_E_SMART/001A3F002019/1234")
        TestCloud.signIn()
        addPlace("Casa")
        PreferencesHelper.selectedPlaceId = PlacesApiRepositoryImpl().fetchPlaces()!!.blockingFirst().first().id!!
    }

    @After
    fun stop() {
        device.closeAll()
        panels.stop()
    }

    private fun centrals() = DevicesApiRepositoryImpl().fetchAlarmCentrals(PreferencesHelper.selectedPlaceId)!!.blockingFirst()

    private fun addByMac(model: AlarmModel, mac: String, password: String): MacViewModel {
        val viewModel = MacViewModel()
        viewModel.init(ResourceProvider(context))
        viewModel.onModelSelected(model)
        viewModel.onAddClicked("Casa $mac", mac, password)
        return viewModel
    }

    // The add-by-hand screen opens on its QR page, which
    // asks for the camera, and a panel added on its MAC page is checked and saved.
    @Test
    fun addPanelByMac() {
        val screen = Robolectric.buildActivity(AddManuallyActivity::class.java).setup().get()
        val permissions = shadowOf(screen).nextStartedActivity.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
        assertEquals(Manifest.permission.CAMERA, permissions!!.single())
        val page = screen.supportFragmentManager.fragments.filterIsInstance<MacFragment>().single().requireView()
        page.findViewById<Spinner>(R.id.modelSpinner).setSelection(AlarmModel.getAlarmModels().indexOf(AlarmModel.AMT_4010))
        for ((id, text) in listOf(R.id.nameEditText to "Casa", R.id.macEditText to "001A3F004010", R.id.passwordEditText to "1234")) {
            page.findViewById<EditText>(id).setText(text)
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        page.findViewById<View>(R.id.addButton).performClick()
        assertStarts(screen, AddDeviceSuccessActivity::class.java)
        val saved = centrals().single()
        assertEquals("001A3F004010", saved.centralMac)
        assertTrue(saved.sectors.isNotEmpty())
    }

    // A panel of an unsupported model is refused and nothing is saved.
    @Test
    fun unsupportedModelIsRefused() {
        val viewModel = addByMac(AlarmModel.AMT_2018_E_EG, "001A3F002019", "1234")
        idleUntil(30_000) { viewModel.messageLiveData.value != null || viewModel.alarmCentralAddedLiveData.value != null }
        assertEquals(context.getString(R.string.central_model_not_supported_message), viewModel.messageLiveData.value?.message)
        assertTrue(centrals().isEmpty())
    }

    // A saved panel is edited (new name) from its card on the dashboard; the cloud keeps the change, and
    // after Ok the card shows the new name and its PGM card still switches. Tapped as a finger.
    @Test
    fun editPanel() {
        savedPanel()
        AlarmHelper.clearAll()
        val panel = panels.panel("001A3F004010")
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        device.waitUntil { device.find("optionsButton") != null }
        for (step in listOf("tap optionsButton", "menu Edit", "type nameEditText Escritorio", "tap addButton")) device.step(step)
        device.waitUntil { device.find(context.getString(R.string.edit_device_success)) != null }
        device.step("tap Ok")
        assertEquals("Escritorio", centrals().single().description)
        device.waitUntil { device.current() is DashboardActivity && device.find("Escritorio") != null }
        device.waitUntil { device.find("pgmControlsLayout") != null }
        device.step("tap pgmSwitch in ${context.getString(R.string.controller_label, "1")}")
        device.waitUntil { panel.pgmOn(0) }
    }

    // The zones of a saved panel are listed with their live status.
    @Test
    fun zonesWithLiveStatus() {
        panels.panel("001A3F004010").zones[2].open = true
        val saved = savedPanel()
        val viewModel = SectorsViewModel()
        viewModel.setupWithExtras(Bundle().apply { putParcelable("alarmCentral", saved) }, ResourceProvider(context))
        idleUntil(30_000) { viewModel.sectorsLiveData.value?.any { it.status != null } == true }
        assertTrue(viewModel.sectorsLiveData.value!!.any { it.status?.isOpen == true })
    }

    // A zone rename the cloud refuses (its panel was deleted meanwhile, from another phone) is told in words.
    @Test
    fun refusedZoneRenameIsTold() {
        val saved = savedPanel()
        DevicesApiRepositoryImpl().deleteAlarmCentral(PreferencesHelper.selectedPlaceId, saved)!!.blockingAwait()
        val viewModel = SectorsViewModel()
        viewModel.setupWithExtras(Bundle().apply { putParcelable("alarmCentral", saved) }, ResourceProvider(context))
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = throw UnsupportedOperationException()
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 0
        }
        viewModel.updateSector(saved.sectors.first { it.position == "0" }.copy(), "Sala", adapter)
        idleUntil(30_000) { viewModel.errorLiveData.value != null }
        assertEquals(context.getString(R.string.unable_to_edit_device), viewModel.errorLiveData.value)
    }

    // The PGM list, opened by the dashboard's PGM card, holds the panel's PGMs; a long press on a row's name, or
    // on the row, opens Rename without switching the PGM (the switch spanned the row), and the name given there is kept
    // in the cloud and shown on the PGM card back on the dashboard. Tapped as a finger.
    @Test
    fun renamePgm() {
        val saved = savedPanel()
        AlarmHelper.clearAll()
        val panel = panels.panel("001A3F004010")
        val pgm = saved.pgms!!.first { it.order == "0" }
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        device.waitUntil { device.find("moreControlsButton") != null }
        device.step("tap moreControlsButton")
        device.waitUntil { device.current() is PgmsActivity && device.find(pgm.name!!) != null }
        val rename = context.getString(R.string.rename_pgm)
        for (row in listOf(pgm.name!!, "pgmView")) {
            device.step("longpress $row")
            device.waitUntil(5_000) { device.find(rename) != null }
            if (row != "pgmView") device.step("tap Cancel")
        }
        device.step("type input Portao")
        device.step("tap Save")
        idleUntil(30_000) { centrals().single().pgms!!.first { it.id == pgm.id }.friendlyName == "Portao" }
        assertTrue(panel.log().toString(), panel.log().none { it.contains("PGM") })
        device.waitUntil { device.find(context.getString(R.string.edit_device_success)) != null }
        for (step in listOf("tap Ok", "back")) device.step(step)
        device.waitUntil { device.current() is DashboardActivity && device.find("Portao") != null }
    }

    private fun savedPanel(model: AlarmModel = AlarmModel.AMT_4010, mac: String = "001A3F004010", password: String = "1234"): AlarmCentral {
        val add = addByMac(model, mac, password)
        idleUntil(30_000) { add.alarmCentralAddedLiveData.value != null }
        return centrals().single()
    }

    // The place's devices hold the panel with its PGMs, which the devices tab turns into an
    // alarm card and a PGM card.
    @Test
    fun devicesOfThePlace() {
        savedPanel()
        val devices = DevicesApiRepositoryImpl().fetchAllDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst()
        val central = devices.alarmCentrals!!.single()
        assertEquals("001A3F004010", central.centralMac)
        assertTrue(central.pgms!!.isNotEmpty())
    }

    /** The saved panel's card on the devices tab, once connected: [item] picked from its options menu. */
    private fun pickOnThePanelsCard(item: Int, model: AlarmModel = AlarmModel.AMT_4010, mac: String = "001A3F004010", password: String = "1234") {
        savedPanel(model, mac, password)
        AlarmHelper.clearAll()
        val tab = hosted(DevicesFragment())
        runUntil { tab.getViewHolder(0)?.itemView?.findViewById<View>(R.id.loadingProgressBar)?.visibility == View.GONE }
        tab.getViewHolder(0)!!.itemView.findViewById<View>(R.id.optionsButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    // "sync names" on the panel's card reads the zone names from the panel and saves them in the cloud,
    // on an AMT 4010 and on an AMT 8000 (in a place of its own, so its card is the tab's first).
    @Test
    fun syncZoneNames() {
        panels.panel("001A3F004010").zones[0].name = "Porta"
        pickOnThePanelsCard(R.id.menuSyncAlarmNames)
        idleUntil(30_000) { ShadowToast.getTextOfLatestToast() == context.getString(R.string.sync_sectors_names_success) }
        assertTrue(centrals().single().sectors.any { it.name?.trim() == "Porta" })
        addPlace("Loja")
        PreferencesHelper.selectedPlaceId = PlacesApiRepositoryImpl().fetchPlaces()!!.blockingFirst().first { it.name == "Loja" }.id!!
        ShadowToast.reset()
        panels.panel("001A3F008000").zones[0].name = "Vitrine"
        pickOnThePanelsCard(R.id.menuSyncAlarmNames, AlarmModel.AMT_8000, "001A3F008000", "123456")
        idleUntil(30_000) { ShadowToast.getTextOfLatestToast() == context.getString(R.string.sync_sectors_names_success) }
        assertTrue(centrals().single().sectors.any { it.name?.trim() == "Vitrine" })
    }

    // "delete" on the panel's card, once confirmed, removes the panel from the place.
    @Test
    fun deletePanel() {
        pickOnThePanelsCard(R.id.menuDelete)
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE) != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil(30_000) { dialogText().contains(context.getString(R.string.device_removal_success)) }
        assertTrue(centrals().isEmpty())
    }

    // A panel problem raises the priority alert on the dashboard.
    @Test
    fun priorityAlertBanner() {
        savedPanel()
        AlarmHelper.deleted(centrals().single())
        panels.panel("001A3F004010").acFailure = true
        val viewModel = DashboardViewModel()
        viewModel.onResume(context)
        idleUntil(60_000) { viewModel.priorityAlertMessageLiveData.value != null }
    }

    /** Like idleUntil, but lets the main looper's clock run so the card's animations end. */
    private fun runUntil(view: View? = null, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            if (condition()) return
            Thread.sleep(20)
        }
        val shown = view?.let { v -> listOf(R.id.loadingProgressBar, R.id.deviceDisconnected, R.id.alarmLayout, R.id.alarmControlsLayout)
            .map { v.findViewById<View>(it)?.visibility } }
        throw AssertionError("condition not reached; loading/disconnected/alarm/controls visibility: $shown")
    }

    // From the launcher, the panel's card on the dashboard arms offering the open zone for bypass first and
    // disarms; once the alarm fires, its banner turns it off. Each control tapped as a finger.
    @Test
    fun cardArmsBypassingTheOpenZone() {
        val saved = savedPanel()
        AlarmHelper.clearAll()
        val panel = panels.panel("001A3F004010")
        panel.zones[1].open = true
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        device.waitUntil { device.find("activatingText") != null }
        // The first status reaches the buttons (the disarm button's done label), not only the 10 s poll's.
        device.waitUntil(5_000) { device.find("deactivatedText") != null }
        for (disarm in listOf("deactivateView", "deactivateAlarmButton")) {
            device.step("tap activateView")
            device.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(dialogText(), dialogText().contains(saved.sectors.first { it.position == "1" }.name!!))
            device.step("tap Yes")
            device.waitUntil { panel.isArmed() && device.find("activatedText") != null }
            assertTrue(panel.zones[1].bypassed)
            if (disarm == "deactivateAlarmButton") panel.violate(0)
            device.waitUntil { device.find(disarm) != null }
            device.step("tap $disarm")
            device.waitUntil { !panel.isArmed() }
        }
    }

    // From the launcher, the dashboard's PGM card with its panel down offers Reconnect only, which brings the
    // switches back once the panel is up; they switch PGM 1 and 2, and still do after Settings and back and after
    // the PGM list and back (each resume reselected the place, whose connections it closed, and the card showed its error). Tapped as a finger.
    @Test
    fun quickPgmCard() {
        val saved = savedPanel()
        AlarmHelper.clearAll()
        val panel = panels.panel("001A3F004010")
        panel.online = false
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        val title = context.getString(R.string.controllers_label, saved.description)
        fun shown(id: Int) = device.find(title)?.let { t -> generateSequence(t) { it.parent as? View }
            .first { it.findViewById<View>(R.id.pgmControlsLayout) != null } }?.findViewById<View>(id)?.isShown == true
        device.waitUntil { shown(R.id.deviceDisconnected) }
        assertTrue(!shown(R.id.pgmControlsLayout) && !shown(R.id.loadingProgressBar))
        panel.online = true
        device.step("tap reconnectButton in $title")
        device.waitUntil { shown(R.id.pgmControlsLayout) }
        assertTrue(!shown(R.id.deviceDisconnected) && shown(R.id.moreControlsButton))
        val label = { n: Int -> context.getString(R.string.controller_label, "$n") }
        device.step("tap pgmSwitch in ${label(1)}")
        device.waitUntil { panel.pgmOn(0) }
        device.step("tap pgmSwitch in ${label(2)}")
        device.waitUntil { panel.pgmOn(1) }
        for (step in listOf("tap Menu", "tap settingsButtonLayout", "back")) device.step(step)
        device.step("tap pgmSwitch in ${label(1)}")
        device.waitUntil { !panel.pgmOn(0) }
        val states = java.util.Collections.synchronizedList(mutableListOf<AlarmConnectionState>())
        val watch = AlarmHelper.getAlarmManagerFor(saved).connectionStateSubject.subscribe { states += it }
        for (step in listOf("tap moreControlsButton", "back")) device.step(step)
        watch.dispose()
        assertTrue("the card's connection closed as the dashboard resumed: $states", AlarmConnectionState.DISCONNECTED !in states)
        assertTrue(shown(R.id.pgmControlsLayout) && !shown(R.id.deviceDisconnected))
        device.step("tap pgmSwitch in ${label(2)}")
        device.waitUntil { !panel.pgmOn(1) }
    }

    // A card whose subscription to the connection state starts after its panel's connection dropped still learns
    // that the panel is disconnected, rather than staying on loading.
    @Test
    fun connectionStateReachesALateSubscriber() {
        val saved = savedPanel()
        AlarmHelper.clearAll()
        panels.panel("001A3F004010").online = false
        val manager = AlarmHelper.getAlarmManagerFor(saved)
        manager.connect(saved, "A1B2C3D4E5F60718").test().awaitTerminalEvent(30, java.util.concurrent.TimeUnit.SECONDS)
        manager.connectionStateSubject.test().assertValue(AlarmConnectionState.DISCONNECTED)
    }

    // A PGM switched on the devices tab's PGM card settles on the panel's state without a send-command error,
    // the other PGM being off as it was.
    @Test
    fun pgmCardSwitchSettlesWithoutAnError() {
        val saved = savedPanel()
        AlarmHelper.clearAll()
        val tab = hosted(DevicesFragment())
        val card = { tab.getViewHolder(1)?.itemView }
        runUntil { card()?.findViewById<View>(R.id.pgmControlsLayout)?.visibility == View.VISIBLE }
        val refreshed = java.util.concurrent.atomic.AtomicBoolean()
        val watch = AlarmHelper.getAlarmManagerFor(saved).alarmStatus.subscribe { refreshed.set(true) }
        card()!!.findViewById<View>(R.id.firstPgmView).findViewById<View>(R.id.pgmSwitch).performClick()
        runUntil { panels.panel("001A3F004010").pgmOn(0) && refreshed.get() }
        runUntil { true }
        watch.dispose()
        assertTrue(dialogText(), !dialogText().contains(context.getString(R.string.send_command_error_message)))
    }

    // A zone is bypassed from its details screen.
    @Test
    fun bypassZoneFromItsDetails() {
        val saved = savedPanel()
        val manager = AlarmHelper.getAlarmManagerFor(saved)
        manager.connect(saved, "A1B2C3D4E5F60718").blockingFirst()
        val central = manager.getStatusNow().blockingFirst()
        val zone = central.sectors.first()
        val viewModel = SectorDetailsViewModel()
        viewModel.onCreate(Bundle().apply { putParcelable("sector", zone); putParcelable("alarmCentral", central) }, ResourceProvider(context))
        viewModel.onBypassSwitchChanged(true)
        idleUntil(30_000) { panels.panel("001A3F004010").zones[0].bypassed }
    }

    // A zone of the new panel is linked to a camera of the place, which its details then play.
    @Test
    fun linkZoneToCamera() {
        val saved = savedPanel()
        val recorder = VideoDevice(VideoDevice.Type.DVR, "DVR", ip = "127.0.0.1")
        recorder.cameras.add(Camera("Entrada", 1, recorder))
        val camera = DevicesApiRepositoryImpl().createVideoDevice(recorder, PreferencesHelper.selectedPlaceId)!!.blockingFirst().cameras.first()
        val activity = appHost()
        val viewModel = LinkSectorsViewModel()
        viewModel.initWithExtras(Bundle().apply { putParcelable("alarmCentral", saved) }, activity)
        viewModel.sectorClicked(viewModel.zonesMutableLiveData.value!!.first(), activity)
        viewModel.cameraSelected(camera)
        viewModel.linkDevices(activity)
        idleUntil(30_000) { viewModel.successMessageLiveData.value != null || viewModel.errorMessageLiveData.value != null }
        assertEquals(null, viewModel.errorMessageLiveData.value)
        val links = DevicesApiRepositoryImpl().fetchAllDeviceLinks(PreferencesHelper.selectedPlaceId)!!.blockingFirst()
        val zone = saved.sectors.first { it.position == "0" }
        assertTrue(links.any { it.cameraId == camera.id && it.sectorId == zone.id })
        // The zone's details, opened as its zones list opens them, play the linked camera in the player on a tap.
        shadowOf(context).clearNextStartedActivities() // the camera's pick, left to the view model above
        context.startActivity(Intent(context, SectorDetailsActivity::class.java).putExtra("sector", zone).putExtra("alarmCentral", saved)
            .putExtra("cameraId", camera.id!!).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        device.waitUntil { device.find("videoLayout") != null && device.dialogNames().isEmpty() }
        device.step("tap videoLayout")
        assertTrue(device.current() is PlaybackActivity)
    }
}
