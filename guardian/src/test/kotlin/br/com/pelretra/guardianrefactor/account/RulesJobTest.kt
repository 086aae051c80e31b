package br.com.pelretra.guardianrefactor.account

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.modules.associationRules.AssociationRulesActivity
import br.com.pelretra.guardianrefactor.modules.associationRules.AssociationRulesViewModel
import br.com.pelretra.guardianrefactor.modules.dashboard.HomeScreen
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * From the menu, a rule linking a zone of the connected panel to a camera is created on
 * the rule screens, then edited to another camera (its zone list collapsed and opened again on the
 * way), listed and deleted. Seven rules came before it, so it is the list's eighth, below the window's edge.
 */
@RunWith(PhoneTestRunner::class)
class RulesJobTest {
    @get:Rule
    val home = HomeScreen()

    @Test
    fun aRuleIsCreatedEditedListedAndDeleted() {
        val video = VideoDeviceRepository().createVideoDevice(
            VideoDeviceModel(name = "Rules recorder", serial = "RULES0079").apply {
                channels = mutableListOf(ChannelModel(name = "Garage", index = 0, order = 0), ChannelModel(name = "Yard", index = 1, order = 1))
            }
        ).blockingGet().single()
        // The AMT 4010 of the panel stand-in, with nine zones named on the cloud; zones 3 to 9 have their rules.
        val alarm = AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(
                macAddress = "001A3F004010", password = "1234", description = "House",
                sectors = listOf(Sector(index = 0, position = 0, name = "Door"), Sector(index = 1, position = 1, name = "Hall")) +
                    (2..8).map { Sector(index = it, position = it, name = "Zone ${it + 1}") },
                connections = AlarmConnections(isCloudEnabled = true, isIpReceiverEnabled = false)
            )
        ).blockingGet().first()
        val garage = VideoDeviceRule(video.id, video.channels.single { it.name == "Garage" }.id!!)
        alarm.sectors.drop(2).forEach {
            AssociationRuleRepository().createAssociationRule(AssociationRule(friendlyName = "${it.name} camera", videoDevice = garage, alarmDevice = AlarmDeviceRule(alarm.id, it.id!!))).blockingGet()
        }
        home.open()
        home.waitConnected("001A3F004010")
        val device = home.device
        device.step("tap Nav item menu")
        device.step("tap Association rule")
        device.step("tap associationRulesFab")
        device.step("type nameEditText Door camera")
        device.step("tap ruleOriginCard")
        device.step("tap House")
        device.step("tap Door")
        device.step("tap save")
        device.step("tap ruleActionCard")
        device.step("tap Rules recorder")
        device.step("tap channelImage")
        device.step("tap save")
        device.step("tap save")
        home.waitUntil { device.find("Understood") != null }
        device.step("tap Understood")
        assertEquals("Garage", AssociationRulesViewModel().getAssociationRules().single { it.rule.friendlyName == "Door camera" }.channel.name)

        // Edited: the zone list opens on the rule's panel, which is collapsed and opened again.
        device.step("tap menu_button in Door camera")
        device.step("tap Edit")
        device.step("tap ruleOriginCard")
        device.step("tap House")
        device.step("tap House")
        device.step("tap Hall")
        device.step("tap save")
        device.step("tap ruleActionCard")
        // The rule's recorder shows its cameras; the user taps the second picture.
        val cameras = (device.current() as AppCompatActivity).supportFragmentManager
            .findFragmentByTag("SelectAssociationRuleActionDialog") as DialogFragment
        fun inRow(id: Int, name: String) = views(cameras.requireDialog().window!!.decorView).single { it.id == id && name in texts(it.parent as View) }
        inRow(R.id.channelImage, "Yard").performClick()
        device.settle()
        // The picked camera shows its mark over its picture; the other camera none.
        assertTrue(inRow(R.id.iconCheck, "Yard").isShown && inRow(R.id.whiteView, "Yard").isShown)
        assertTrue(!inRow(R.id.iconCheck, "Garage").isShown)
        device.step("tap save")
        device.step("tap save")
        home.waitUntil { device.current() is AssociationRulesActivity }

        assertEquals("Yard", AssociationRulesViewModel().getAssociationRules().single { it.rule.friendlyName == "Door camera" }.channel.name)
        val yard = video.channels.single { it.name == "Yard" }.id
        assertEquals(yard, AssociationRuleRepository().getAssociationRules().blockingGet().single { it.friendlyName == "Door camera" }.videoDevice.cameraId)

        device.step("tap menu_button in Door camera")
        // The list, scrolled to its eighth rule, ends inside the screen (the device's scroll alone could pan the window to it).
        val list = device.current()!!.findViewById<View>(R.id.rulesAssociationRecyclerView)
        assertTrue(list.bottom <= (list.parent as View).height)
        device.step("tap Remove")
        device.step("tap Yes")
        home.waitUntil { AssociationManager.getRules().size == 7 }
        assertEquals(7, AssociationRuleRepository().getAssociationRules().blockingGet().size)
        assertEquals(null, device.find("Door camera"))
    }
}
