/*
 * Pairs a title string resource with an alarm central's description and MAC, and can be parceled
 * between components.
 */
package br.com.pelretra.integrador.utils.pokos

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class PriorityEvent(
    var titleResource: Int,
    var alarmCentralDescription: String?,
    var alarmCentralMac: String
) : Parcelable {
	/**
	 * Copies only the description and the MAC from the central.
	 */
	constructor(titleRes: Int, alarmCentral: AlarmCentral) :
		this(titleRes, alarmCentral.description, alarmCentral.centralMac)

	/**
	 * Returns null when there is no description; with the description Home and a title that reads
	 * Alarm, it gives "Home: Alarm".
	 */
	fun getEventMessage(context: Context): String? {
		if (this.alarmCentralDescription != null) {
			return "${this.alarmCentralDescription}: ${context.getString(this.titleResource)}"
		}
		return null
	}
}
