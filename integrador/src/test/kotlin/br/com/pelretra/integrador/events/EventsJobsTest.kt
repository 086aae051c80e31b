package br.com.pelretra.integrador.events

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.eventDetails.EventDetailsActivity
import br.com.pelretra.integrador.modules.events.EventsFragment
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.EventsApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 40 and 41: the events tab of a place and an event's details, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventsJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            TestCloud.server
        }
    }

    private lateinit var email: String
    private lateinit var place: Place

    @Before
    fun signInWithAPlace() {
        email = TestCloud.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        place = PlacesApiRepositoryImpl().createPlace(Place(null, "Casa", PlaceType(1)))!!.blockingFirst()
        PlacesHelper.orderAndSave(listOf(place))
    }

    /** Events of one month, the newest added last, as the cloud lists the newest first. */
    private fun addEvents(month: String, count: Int) = repeat(count) {
        val time = "$month-10T10:%02d:00Z".format(it)
        TestCloud.server.addIntegradorEvent(email, place.id!!, """{"timestamp":"$time","created":"$time","event":{"id":$it,"name":"Arme","event_id":3401}}""")
    }

    private fun eventsTab(): EventsFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val fragment = EventsFragment()
        fragment.setupViewModel(activity)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.onTabSelected()
        return fragment
    }

    // Job 40: the tab shows the place's events 20 at a time under month headers and pages on scroll.
    @Test
    fun eventsArePagedUnderMonthHeaders() {
        addEvents("2026-10", 5)
        addEvents("2026-11", 20)
        val tab = eventsTab()
        idleUntil { tab.adapter.events.size == 20 }
        assertEquals("one month header", 21, tab.adapter.itemCount)
        tab.adapter.getItemViewType(tab.adapter.itemCount - 1)
        idleUntil { tab.adapter.events.size == 25 }
        assertEquals("a header per month", 27, tab.adapter.itemCount)
    }

    // Paging: page 1 starts at offset 20; a page past the end is empty and says there is no next.
    @Test
    fun pagesFollowTheOffset() {
        addEvents("2026-11", 21)
        val repository = EventsApiRepositoryImpl()
        val second = repository.fetchLocalEvents(place.id!!, 1)!!.blockingFirst()
        assertEquals(1, second.results?.size)
        assertEquals(null, second.next)
    }

    // Job 41: calling the emergency number asks for it first when none is stored, then dials it.
    @Test
    fun emergencyNumberIsAskedForThenDialled() {
        PreferencesHelper.emergencyNumber = ""
        addEvents("2026-11", 1)
        val event: LocalEvent = EventsApiRepositoryImpl().fetchLocalEvents(place.id!!, 0)!!.blockingFirst().results!!.first()
        val intent = Intent().putExtra("localEvent", event).putExtra("fromEventList", true)
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        details.findViewById<View>(R.id.callThePoliceAlarmButton).performClick()
        idleUntil { details.supportFragmentManager.fragments.any { it is androidx.fragment.app.DialogFragment } }
        val dialog = details.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().first().dialog!!
        dialog.findViewById<EditText>(R.id.emergencyEditText).setText(" 190 ")
        dialog.findViewById<View>(R.id.saveEmergencyNumberButton).performClick()
        idleUntil { shadowOf(details).peekNextStartedActivity()?.action == Intent.ACTION_DIAL }
        assertEquals("tel:190", shadowOf(details).nextStartedActivity.data.toString())
        assertEquals("190", PreferencesHelper.emergencyNumber)
    }
}
