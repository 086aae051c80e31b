/*
 * Holds a recording interval as epoch milliseconds, plus a type matching the companion constants.
 * Equality and hashing use all three values.
 */
package br.com.pelretra.integrador.SDK.Models

import java.util.Date

class EventRecord(var startTime: Long, var endTime: Long, var type: Int = 0) {

    override fun toString(): String {
        val startTimeDesc = Date(startTime).toString()
        val endTimeDesc = Date(endTime).toString()

        return "EventRecord{" +
                "startTime=" + startTimeDesc +
                ", endTime=" + endTimeDesc +
                ", type=" + type +
                '}'
    }

    fun addSeconds(seconds : Int) {
        // Seconds are turned into milliseconds before both ends are shifted, so the duration stays
        // the same. For example, 30 moves each end by 30000.
        startTime += (1000 * seconds).toLong()
        endTime += (1000 * seconds).toLong()
    }

    /**
     * Duration in milliseconds, negative when endTime comes before startTime.
     */
    fun diffTime() = endTime - startTime

    override fun hashCode() = "${startTime}_${endTime}_$type".hashCode()

    override fun equals(other: Any?): Boolean {
        if(other !is EventRecord) return false
        return other.startTime == startTime && other.endTime == endTime && other.type == type
    }

    companion object {
        val GENERAL_RECORDING = 0
        val ALARM_RECORDING = 1
        val MOTION_RECORDING = 2
    }
}
