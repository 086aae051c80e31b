/*
 * Maps a fixed set of date ranges to start and end timestamps and display strings, and recovers a
 * filter from a given range. The timestamps come from the current Calendar each time they are
 * read, so the same filter gives different values as the clock moves on.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import android.text.format.DateUtils

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.utils.extensions.getEndOfDayTimestamp
import br.com.pelretra.guardianrefactor.video.utils.extensions.getStartOfDayTimestamp

import java.io.Serializable
import java.util.Calendar

enum class EventDateFilter : Serializable {
    ALL_TIME, TODAY, YESTERDAY, LAST_WEEK, LAST_TWO_WEEKS, CUSTOM;

    companion object {
        /**
         * Counts back from the start-of-day value for now. YESTERDAY goes back 86,400,000 ms and
         * LAST_TWO_WEEKS goes back 2 × 604,800,000 ms. ALL_TIME and CUSTOM have no start.
         */
        val EventDateFilter.startTime: Long?
            get() {
                val calendar = Calendar.getInstance()
                val today = calendar.getStartOfDayTimestamp()

                return when (this) {
                    ALL_TIME -> null
                    CUSTOM -> null
                    TODAY -> today
                    YESTERDAY -> today - DateUtils.DAY_IN_MILLIS
                    LAST_WEEK -> today - DateUtils.WEEK_IN_MILLIS
                    LAST_TWO_WEEKS -> today - DateUtils.WEEK_IN_MILLIS * 2
                }
            }

        /**
         * TODAY, LAST_WEEK and LAST_TWO_WEEKS all end at today's end-of-day value, so they differ
         * only by their start. YESTERDAY ends one day earlier.
         */
        val EventDateFilter.endTime: Long?
            get() {
                val calendar = Calendar.getInstance()
                val today = calendar.getEndOfDayTimestamp()

                return when (this) {
                    ALL_TIME -> null
                    CUSTOM -> null
                    TODAY, LAST_WEEK, LAST_TWO_WEEKS -> today
                    YESTERDAY -> today - DateUtils.DAY_IN_MILLIS
                }
            }

        val EventDateFilter.stringRes: Int
            get() {
                return when (this) {
                    ALL_TIME -> R.string.filter_type_all_events
                    TODAY -> R.string.today
                    YESTERDAY -> R.string.yesterday
                    LAST_WEEK -> R.string.last_week
                    LAST_TWO_WEEKS -> R.string.last_two_weeks
                    CUSTOM -> R.string.customized
                }
            }

        /**
         * Returns the first entry whose computed start and end both equal the given values.
         * ALL_TIME and CUSTOM yield null, so neither can match: ALL_TIME is never returned, and
         * any unmatched range becomes CUSTOM.
         */
        fun getDateFilterForRange(startTime: Long, endTime: Long): EventDateFilter {
            val filter = values().firstOrNull {
                it.startTime == startTime && it.endTime == endTime
            }
            return filter ?: CUSTOM
        }
    }
}
