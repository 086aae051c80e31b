/*
 * Callback a time zone row uses to report the tapped entry's numeric value.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone

interface TimeZoneListener {
  fun onTimeZoneClicked(timeZoneValue: Int)
}
