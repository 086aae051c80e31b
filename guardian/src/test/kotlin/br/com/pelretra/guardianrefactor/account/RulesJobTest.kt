package br.com.pelretra.guardianrefactor.account

import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.modules.associationRules.AssociationRulesViewModel
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.AddAssociationRuleViewModel
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Job 79: a rule linking an alarm zone to a camera channel is created, listed and deleted. */
@RunWith(PhoneTestRunner::class)
class RulesJobTest {

    @Test
    fun aRuleIsCreatedListedAndDeleted() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        // The user's devices: an alarm panel with one zone and a recorder with one camera.
        AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(macAddress = "00:1A:3F:00:00:79", description = "House", sectors = listOf(Sector(index = 0, position = 0, name = "Door")))
        ).blockingGet()
        VideoDeviceRepository().createVideoDevice(
            VideoDeviceModel(name = "Recorder", serial = "RULES0079").apply { channels = mutableListOf(ChannelModel(name = "Garage", index = 0, order = 0)) }
        ).blockingGet()
        SessionHelper.getUserDataSingle().blockingGet()
        val alarm = AlarmManager.getAlarmDevices().map { it.getAlarmDeviceModel }.single { it.macAddress == "00:1A:3F:00:00:79" }
        val video = VideoManager.getVideoDevices().map { it.getVideoDeviceModel }.single { it.serial == "RULES0079" }

        val rule = AssociationRule(
            friendlyName = null,
            videoDevice = VideoDeviceRule(video.id, video.channels.single().id!!),
            alarmDevice = AlarmDeviceRule(alarm.id, alarm.sectors.single().id!!)
        )
        val addViewModel = AddAssociationRuleViewModel()
        addViewModel.saveAssociationRule(rule, inEditMode = false)
        CloudSession.waitUntil { addViewModel.successLiveData.value != null }

        val listed = AssociationRulesViewModel().getAssociationRules()
        assertEquals("Door", listed.single().sector.name)
        assertEquals("Garage", listed.single().channel.name)
        assertEquals(1, AssociationRuleRepository().getAssociationRules().blockingGet().size)

        val listViewModel = AssociationRulesViewModel()
        listViewModel.deleteRuleWithId(listViewModel.getAssociationRules().single().rule.id)
        CloudSession.waitUntil { AssociationManager.getRules().isEmpty() }
        assertEquals(0, AssociationRuleRepository().getAssociationRules().blockingGet().size)
    }
}
