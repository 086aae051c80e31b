/*
 * Wraps one alarm event read from JSON, with an id, a name and an eventId, and turns that eventId
 * into display resources and category flags. Each method is a when over eventId against EventCode
 * constants, so every answer depends on eventId alone, and a code that is not listed falls to the
 * else branch. The title colour, title font and line colour all branch on isAlertEvent, so its
 * nine alert codes decide the highlighted look. The categories overlap, so one code can make
 * several predicates true.
 */
package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.enums.EventCode
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, including the creator that lint would otherwise flag,
 * from the three constructor properties, while Gson maps them by their serialized names.
 */
@SuppressLint("ParcelCreator")
@Parcelize
class AlarmEvent (

    @Expose
    @SerializedName("id")
    var id: Int?,

    @Expose
    @SerializedName("name")
    var name: String?,

    @Expose
    @SerializedName("event_id")
    var eventId: Int?

) : Parcelable {

    /**
     * Picks one of four drawables: activation, deactivation and partial activation each get their
     * own icon, the alert codes share one, and everything else gets the generic alert icon.
     */
    fun getIconResource(): Int? {

        return when (eventId) {
            EventCode.USER_ACTIVATION.code -> {
                R.drawable.ic_activate_alt
            }
            EventCode.USER_DEACTIVATION.code -> {
                R.drawable.ic_event_alarm_deactivated
            }
            EventCode.PARTIAL_ACTIVATION.code -> {
                R.drawable.ic_event_alarm_partial
            }
            // These nine codes are the same as isAlertEvent's list, so the alarm icon and the
            // alert styling stay in step only while both lists are edited together.
            EventCode.ZONE_TRIGGERED.code,
            EventCode.SILENT_PANIC.code,
            EventCode.AUDIBLE_OR_SILENT_PANIC.code,
            EventCode.SILENT_TRIGGER.code,
            EventCode.ZONE_24H_TRIGGERED.code,
            EventCode.ELECTRIC_FENCE_TRIGGER.code,
            EventCode.MEDICAL_EMERGENCY.code,
            EventCode.COERCION_PASSWORD.code,
            EventCode.PANIC_OR_FIRE_TRIGGER.code -> {
                R.drawable.ic_event_alarm
            }
            else -> {
                R.drawable.ic_event_alert
            }
        }
    }

    /**
     * Example: an eventId equal to USER_ACTIVATION.code is not an alert, so this returns
     * metallicBlue, the font getter returns museo_500 and the line getter returns lightGrey.
     */
    fun getTitleColorResource(): Int? {

        // isAlertEvent is declared Boolean?, so the explicit comparison with true is what lets it
        // serve as an if condition.
        return if (this.isAlertEvent() == true) {
            R.color.lipstick
        } else {
            R.color.metallicBlue
        }
    }

    /**
     * Returns a string resource id rather than a font id, chosen by isAlertEvent in the same way
     * as the colour getters.
     */
    fun getTitleFontResource(): Int? {

        return if (this.isAlertEvent() == true) {
            R.string.font_museo_700
        } else {
            R.string.font_museo_500
        }
    }

    fun getLineColorResource(): Int? {

        return if (this.isAlertEvent() == true) {
            R.color.lipstick
        } else {
            R.color.lightGrey
        }
    }

    fun isAlertEvent() : Boolean? {
        return when (eventId) {
            EventCode.ZONE_TRIGGERED.code,
            EventCode.SILENT_PANIC.code,
            EventCode.AUDIBLE_OR_SILENT_PANIC.code,
            EventCode.SILENT_TRIGGER.code,
            EventCode.ZONE_24H_TRIGGERED.code,
            EventCode.ELECTRIC_FENCE_TRIGGER.code,
            EventCode.MEDICAL_EMERGENCY.code,
            EventCode.COERCION_PASSWORD.code,
            EventCode.PANIC_OR_FIRE_TRIGGER.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Only the two panic codes count here, and both are also alert codes.
     */
    fun isUserEvent(): Boolean? {

        return when (eventId) {
            EventCode.SILENT_PANIC.code,
            EventCode.AUDIBLE_OR_SILENT_PANIC.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Lists activation and deactivation codes only; of these, only USER_ACTIVATION,
     * USER_DEACTIVATION and PARTIAL_ACTIVATION get a dedicated icon.
     */
    fun isUserPartitionEvent(): Boolean? {

        return when (eventId) {
            EventCode.USER_DEACTIVATION.code,
            EventCode.KEYBOARD_OR_PHONE_DEACTIVATION.code,
            EventCode.USER_ACTIVATION.code,
            EventCode.PARTIAL_ACTIVATION.code,
            EventCode.KEYBOARD_OR_PHONE_ACTIVATION.code,
            EventCode.AUTO_ACTIVATION.code,
            EventCode.BUTTON_ACTIVATION.code,
            EventCode.AUTO_DEACTIVATION.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * MEDICAL_EMERGENCY and PANIC_OR_FIRE_TRIGGER are also alerts, and the low battery and
     * supervision failure codes also satisfy isAmt8000Event.
     */
    fun isSectorEvent(): Boolean? {
        return when (eventId) {
            EventCode.ZONE_TRIGGERED.code,
            EventCode.ZONE_24H_TRIGGERED.code,
            EventCode.SILENT_TRIGGER.code,
            EventCode.ELECTRIC_FENCE_TRIGGER.code,
            EventCode.SENSOR_WIRING_CUT.code,
            EventCode.SENSOR_SHORT_CIRCUIT.code,
            EventCode.SENSOR_TAMPER.code,
            EventCode.TEMPORARY_ZONE_ANNULMENT.code,
            EventCode.TRIGGER_ANNULMENT.code,
            EventCode.SENSOR_LOW_BATTERY.code,
            EventCode.SMART_SUPERVISION_FAILURE.code,
            EventCode.ZONE_TRIGGER_RESTORATION.code,
            EventCode.ZONE_24_TRIGGER_RESTORATION.code,
            EventCode.SILENT_TRIGGER_RESTORATION.code,
            EventCode.ELECTRIC_FENCE_TRIGGER_RESTORATION.code,
            EventCode.SENSOR_WIRING_CUT_RESTORATION.code,
            EventCode.SENSOR_SHORT_CIRCUIT_RESTORATION.code,
            EventCode.SENSOR_TAMPER_RESTORATION.code,
            EventCode.SENSOR_LOW_BATTERY_RESTORATION.code,
            EventCode.SMART_SUPERVISION_FAILURE_RESTORATION.code,
            EventCode.MEDICAL_EMERGENCY.code,
            EventCode.PANIC_OR_FIRE_TRIGGER.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    fun isPgmEvent(): Boolean? {
        return when (eventId) {
            EventCode.PGM_ACTIVATION.code,
            EventCode.PGM_DEACTIVATION.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    fun isAmt8000Event(): Boolean? {
        return when (eventId) {
            EventCode.KEYBOARD_TAMPER.code,
            EventCode.KEYBOARD_TAMPER_RESTORATION.code,
            EventCode.SENSOR_LOW_BATTERY.code,
            EventCode.SENSOR_LOW_BATTERY_RESTORATION.code,
            EventCode.SMART_SUPERVISION_FAILURE.code,
            EventCode.SMART_SUPERVISION_FAILURE_RESTORATION.code,
            EventCode.ELECTRIC_NETWORK_FAILURE.code,
            EventCode.ELECTRIC_NETWORK_FAILURE_RESTORATION.code -> {
                true
            }
            else -> {
                false
            }
        }
    }

    override fun toString(): String {
        return "AlarmEvent(id=$id, name=$name, eventId=$eventId)"
    }
}
