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

    private fun event(day: String) = Gson().fromJson("""{"timestamp":"${day}T12:00:00Z","created":"${day}T12:00:00Z"}""", LocalEvent::class.java)

    // Newest first, with a header whenever the month or the year changes: the same month of two years gets two.
    @Test
    fun eventsAreGroupedByMonthAndYearNewestFirst() {
        val adapter = EventsAdapter(object : InfiniteScrollListener {
            override fun onInfiniteScrollTriggered() {}
        }, null)
        adapter.events = listOf(event("2025-11-05"), event("2026-11-20"), event("2026-11-02"))
        assertEquals(listOf(1, 2, 2, 1, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }
}
