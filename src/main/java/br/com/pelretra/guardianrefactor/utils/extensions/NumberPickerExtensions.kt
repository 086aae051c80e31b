/*
 * Sets a NumberPicker's range for hours (0–23), minutes or seconds (0–59).
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.widget.NumberPicker

private const val TIME_PICKER_START = 0
private const val TIME_PICKER_HOURS_END = 23
private const val TIME_PICKER_MINUTES_END = 59
private const val TIME_PICKER_SECONDS_END = 59

fun NumberPicker.hourPicker() {
    minValue = TIME_PICKER_START
    maxValue = TIME_PICKER_HOURS_END
    // The "%02d" formatter pads single digits, so 7 shows as "07".
    setFormatter { i -> String.format("%02d", i) }
}

fun NumberPicker.minutesPicker() {
    minValue = TIME_PICKER_START
    maxValue = TIME_PICKER_MINUTES_END
    setFormatter { i -> String.format("%02d", i) }
}

fun NumberPicker.secondsPicker() {
    minValue = TIME_PICKER_START
    maxValue = TIME_PICKER_SECONDS_END
    setFormatter { i -> String.format("%02d", i) }
}
