package br.com.pelretra.integrador.events

import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.utils.adapters.EventsAdapter
import br.com.pelretra.integrador.utils.listeneres.InfiniteScrollListener
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule the events tab rests on: month grouping of the events list. */
@RunWith(RobolectricTestRunner::class)
class EventsRulesTest {

    private fun event(day: String, created: String = day) = Gson().fromJson("""{"timestamp":"${day}T12:00:00Z","created":"${created}T12:00:00Z"}""", LocalEvent::class.java)

    // Newest first, with a header whenever the month or the year changes: the same month of two years gets two.
    @Test
    fun eventsAreGroupedByMonthAndYearNewestFirst() {
        val adapter = EventsAdapter(object : InfiniteScrollListener {
            override fun onInfiniteScrollTriggered() {}
        }, null)
        adapter.events = listOf(event("2025-11-05"), event("2026-11-20"), event("2026-11-02"))
        assertEquals(listOf(1, 2, 2, 1, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }

    // An event that reached the cloud late (created after newer ones) is listed by its own time: one header a month.
    @Test
    fun eventsAreOrderedByTheTimeTheyHappened() {
        val adapter = EventsAdapter(object : InfiniteScrollListener {
            override fun onInfiniteScrollTriggered() {}
        }, null)
        adapter.events = listOf(event("2026-11-20", "2026-11-22"), event("2026-10-30", "2026-11-21"), event("2026-11-10"))
        assertEquals(listOf(1, 2, 2, 1, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }
}
