package br.com.pelretra.guardianrefactor.utils.models

import java.io.Serializable
import java.time.YearMonth

/**
 * The days of one month to highlight in a calendar (days with recordings).
 */
data class HighlightDatesModel(val yearMonth: YearMonth) : Serializable {
    private val days = HashSet<Int>()

    val daysListSize: Int
        get() = days.size

    /**
     * Each pair is a day of the month and whether it is highlighted.
     */
    fun addDays(newDays: Set<Pair<Int, Boolean>>) {
        newDays.filter { it.second }.forEach { days.add(it.first) }
    }

    fun isHighlightedDay(day: Int): Boolean = days.contains(day)
}
