/*
 * Checks two Events tab rules through `EventsViewModel` against a stub cloud account. The feed
 * loads one page of 120 events, so only the newest of 125 appear. A group filter keeps only the
 * events of panels linked to that group and is saved as the last selected filter in preferences.
 * Each test signs in a new user, registers devices and events on the cloud, then loads the list
 * and waits until it reaches the expected size.
 */
package br.com.pelretra.guardianrefactor.events

import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDeviceFilter
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventsViewModel
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItemType
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.LastSelectedFilterItem
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.models.GroupLinkRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The rules of the Events tab: the feed is the cloud's first page of events; a group filter keeps its panels' events and is remembered. */
@RunWith(PhoneTestRunner::class)
class EventsRulesTest {

    /**
     * Events get ids 0 to 124, and the page holds 120 of them.
     */
    @Test
    fun theFeedHoldsTheNewest120Events() {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        repeat(125) { cloud.addGuardianEvent(email, """{"event":{"id":$it,"name":"Evento $it","event_id":"1130"}}""") }

        val viewModel = EventsViewModel()
        viewModel.loadEventsList()

        CloudSession.waitUntil { viewModel.eventsListLiveData.value?.size == 120 }
        // Dropping the five oldest leaves "Evento 5" to "Evento 124". Sets are compared, so the
        // order of the feed is not checked.
        assertEquals((5..124).map { "Evento $it" }.toSet(), viewModel.eventsListLiveData.value!!.map { it.event!!.name }.toSet())
    }

    @Test
    fun aGroupFilterKeepsTheEventsOfItsPanelsAndIsRemembered() {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        val group = GroupsRepository().createGroup(Group(name = "Lojas", colorHex = null)).blockingGet()
        val shop = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:02:58", description = "Filial"))
            .blockingGet().single { it.description == "Filial" }
        val house = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:03:58", description = "Sitio"))
            .blockingGet().single { it.description == "Sitio" }
        // Only the shop is linked to the group, so the house's event must be filtered out.
        GroupsRepository().linkDevicesToGroup(group.id, GroupLinkRequest(alarmDeviceIds = listOf(shop.id))).blockingAwait()
        // The user data is loaded after the link and before the view model is built.
        SessionHelper.getUserDataSingle().blockingGet()
        cloud.addGuardianAlarmEvent(email, shop.id, 1130, "Disparo", -1)
        cloud.addGuardianAlarmEvent(email, house.id, 1130, "Disparo", -1)
        val viewModel = EventsViewModel()
        viewModel.loadEventsList()
        // Both events must be listed before filtering, so that the filter demonstrably removes
        // one.
        CloudSession.waitUntil { viewModel.eventsListLiveData.value?.size == 2 }

        // The assertion follows at once with no wait, so the filter must apply to the list already
        // loaded.
        viewModel.updateSelectedDeviceFilter(EventDeviceFilter.EventGroupFilter(group))

        assertEquals(listOf(shop.id), viewModel.eventsListLiveData.value!!.map { it.alarmCentral!!.id })
        // The remembered filter is the group's type and id, as stored in preferences.
        assertEquals(LastSelectedFilterItem(FilterItemType.GROUP_FILTER_ITEM, group.id), PreferencesHelper.getLastSelectedFilterItem())
    }
}
