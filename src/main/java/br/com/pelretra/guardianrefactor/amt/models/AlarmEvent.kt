package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.utils.enums.EventCode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi maps the JSON keys "id", "name" and "event_id". None of the properties is nullable, so the
 * generated adapter rejects a payload that lacks one of them or has null.
 */
@JsonClass(generateAdapter = true)
data class AlarmEvent(
    @Json(name = "id")
    var id: Int,
    @Json(name = "name")
    var name: String,
    @Json(name = "event_id")
    var eventIdString: String
) : Parcelable {

    /**
     * This is parsed on every read and never cached. A non-numeric, empty or out-of-Int-range
     * string gives null: "1130" gives 1130, "abc" gives null.
     */
    val eventId: Int?
        get() = eventIdString.toIntOrNull()

    /**
     * An unparseable event_id counts as no category. Every is...Event check returns false for it.
     */
    fun isAlertEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.ZONE_TRIGGERED.code //Disparo de zona
                || eventId == EventCode.SILENT_PANIC.code // Pânico Silencioso
                || eventId == EventCode.AUDIBLE_OR_SILENT_PANIC.code // Pânico Audível ou Silencioso
                || eventId == EventCode.SILENT_TRIGGER.code // Disparo Silencioso
                || eventId == EventCode.ZONE_24H_TRIGGERED.code // Disparo sistema 24h
                || eventId == EventCode.ELECTRIC_FENCE_TRIGGER.code // Disparo cerca elétrica
                || eventId == EventCode.MEDICAL_EMERGENCY.code // Emergência médica
                || eventId == EventCode.COERCION_PASSWORD.code // Coação
                || eventId == EventCode.PANIC_OR_FIRE_TRIGGER.code // Disparo Pânico / Incêndio
                )
    }

    fun isUserEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.SILENT_PANIC.code // Pânico Silencioso
                || eventId == EventCode.AUDIBLE_OR_SILENT_PANIC.code //Pânico Audível ou Silencioso
                || eventId == EventCode.PASSWORD_REGISTERED_OR_UPDATED.code // Cadastro/edição de senha
                || eventId == EventCode.PASSWORD_DELETED.code // Exclusão de senha
                )
    }

    fun isUserPartitionEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.USER_DEACTIVATION.code // Desativação por usuário
                || eventId == EventCode.KEYBOARD_OR_PHONE_DEACTIVATION.code // Desativação por teclado/celular
                || eventId == EventCode.USER_ACTIVATION.code // Ativação por usuário
                || eventId == EventCode.PARTIAL_ACTIVATION.code // Ativação parcial
                || eventId == EventCode.KEYBOARD_OR_PHONE_ACTIVATION.code // Ativação por teclado/celular
                || eventId == EventCode.AUTO_ACTIVATION.code // Ativação automática
                || eventId == EventCode.BUTTON_ACTIVATION.code // Ativação Botao
                || eventId == EventCode.AUTO_DEACTIVATION.code // Desativação automática
                || eventId == EventCode.REMOTE_CONTROL_ACTIVATION.code // Ativação por controle remoto
                || eventId == EventCode.REMOTE_CONTROL_DEACTIVATION.code // Desativação por controle remoto
                || eventId == EventCode.KEY_SWITCH_ACTIVATION.code // Ativação por Chave Liga/Desliga
                || eventId == EventCode.KEY_SWITCH_DEACTIVATION.code // Desativação por Chave Liga/Desliga
                || eventId == EventCode.APP_STAY_ACTIVATION.code // Ativação Permanecer por APP
                || eventId == EventCode.REMOTE_CONTROL_STAY_ACTIVATION.code // Ativação Permanecer por Controle Remoto
                || eventId == EventCode.AUTO_ACTIVATION_STAY.code // Ativação Permanecer Automática
                || eventId == EventCode.ACTIVATION_ALEXA.code // Ativação/Desativação por Alexa
                || eventId == EventCode.DEACTIVATION_ALEXA.code // Ativação/Desativação por Alexa
                || eventId == EventCode.ACTIVATION_STAY_ALEXA.code
                ) // Ativação/Desativação por Alexa
    }

    /**
     * The categories overlap. Zone and 24h triggers are also alert events, and sensor low battery
     * and supervision failure are also AMT 8000 events, so one event can pass several checks.
     */
    fun isSectorEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.ZONE_TRIGGERED.code // Disparo de zona
                || eventId == EventCode.ZONE_24H_TRIGGERED.code // Disparo sistema 24h
                || eventId == EventCode.SILENT_TRIGGER.code // Disparo Silencioso
                || eventId == EventCode.ELECTRIC_FENCE_TRIGGER.code // Disparo cerca elétrica
                || eventId == EventCode.SENSOR_WIRING_CUT.code // Corte - fio de sensor
                || eventId == EventCode.SENSOR_SHORT_CIRCUIT.code // Curto-circuito-sensor
                || eventId == EventCode.SENSOR_TAMPER.code // Tamper de sensor
                || eventId == EventCode.TEMPORARY_ZONE_ANNULMENT.code // Anulação temporária de zona
                || eventId == EventCode.TRIGGER_ANNULMENT.code // Anulação de disparo
                || eventId == EventCode.SENSOR_LOW_BATTERY.code // Bateria fraca no sensor
                || eventId == EventCode.SMART_SUPERVISION_FAILURE.code // Falha na supervisão
                || eventId == EventCode.ZONE_TRIGGER_RESTORATION.code // Restauração de disparo de zona
                || eventId == EventCode.ZONE_24_TRIGGER_RESTORATION.code // Restauração disparo sistema 24 horas
                || eventId == EventCode.SILENT_TRIGGER_RESTORATION.code // Restauração disparo silencioso
                || eventId == EventCode.ELECTRIC_FENCE_TRIGGER_RESTORATION.code // Restauração cerca elétrica
                || eventId == EventCode.SENSOR_WIRING_CUT_RESTORATION.code // Restauração corte fio de sensor
                || eventId == EventCode.SENSOR_SHORT_CIRCUIT_RESTORATION.code // Restauração curto zona
                || eventId == EventCode.SENSOR_TAMPER_RESTORATION.code // Restauração tamper do sensor
                || eventId == EventCode.SENSOR_LOW_BATTERY_RESTORATION.code // Restauração bateria baixa sensor
                || eventId == EventCode.SMART_SUPERVISION_FAILURE_RESTORATION.code // Restauração falha supervisão
                || eventId == EventCode.MEDICAL_EMERGENCY.code // Emergência médica
                || eventId == EventCode.PANIC_OR_FIRE_TRIGGER.code // Disparo Pânico / Incêndio
                || eventId == EventCode.TEMPORARY_ZONE_ANNULMENT_RESTORATION.code // Restauração anulação temporária do setor
                || eventId == EventCode.OPEN_DOOR.code // Porta aberta
                || eventId == EventCode.OPEN_DOOR_RESTORATION.code // Restauração de zona em porta aberta
                || eventId == EventCode.ZONE_ENABLED.code // Habilitação de setores
                || eventId == EventCode.ZONE_DISABLED.code // Desabilitação setores
                || eventId == EventCode.TEMPORARY_ZONE_ANNULMENT_ALEXA.code // Anulação temporaria de setores pela Alexa
                || eventId == EventCode.TEMPORARY_ZONE_ANNULMENT_RESTORATION_ALEXA.code
                ) // Reabilitação de setores pela Alexa
    }

    fun isPgmEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.PGM_ACTIVATION.code // Ativação de PGM
                || eventId == EventCode.PGM_DEACTIVATION.code // Desativação de PGM
                || eventId == EventCode.PGM_ACTIVATION_ALEXA.code // Ativação de PGM pela Alexa
                || eventId == EventCode.PGM_DEACTIVATION_ALEXA.code
                ) // Desativação de PGM pela Alexa
    }

    fun isAmt8000Event(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.KEYBOARD_TAMPER.code // Tamper no(s) teclado(s)
                || eventId == EventCode.KEYBOARD_TAMPER_RESTORATION.code // Restauração tamper no(s) teclado(s)
                || eventId == EventCode.SENSOR_LOW_BATTERY.code // Bateria fraca no sensor
                || eventId == EventCode.SENSOR_LOW_BATTERY_RESTORATION.code // Restauração bateria baixa no sensor
                || eventId == EventCode.SMART_SUPERVISION_FAILURE.code // Falha na supervisão
                || eventId == EventCode.SMART_SUPERVISION_FAILURE_RESTORATION.code // Restauração falha supervisão
                || eventId == EventCode.ELECTRIC_NETWORK_FAILURE.code // Falta de energia
                || eventId == EventCode.ELECTRIC_NETWORK_FAILURE_RESTORATION.code // Restauração da falta de energia
                || eventId == EventCode.EXPANDER_ELECTRIC_NETWORK_FAILURE.code // Falta de energia do expansor
                || eventId == EventCode.EXPANDER_ELECTRIC_NETWORK_FAILURE_RESTORATION.code
                ) // Restauração da falta de energia do expansor
    }

    /**
     * There is no null guard here. A null eventId equals no code, so it falls through to the
     * warning icon. Branches are tried in order and the first match wins.
     */
    fun getEventIcon(isEletricfier: Boolean, hasTwoPartition: Boolean): Int {
        val eventId = this.eventId
        return when {
            (eventId == EventCode.MEDICAL_EMERGENCY.code // Emergência médica
                    || eventId == EventCode.PANIC_OR_FIRE_TRIGGER.code // Disparo Pânico / Incêndio
                    || eventId == EventCode.AUDIBLE_OR_SILENT_PANIC.code // Pânico Audível ou Silencioso
                    || eventId == EventCode.COERCION_PASSWORD.code // Coação
                    || eventId == EventCode.SILENT_PANIC.code // Pânico Silencioso
                    || eventId == EventCode.ZONE_TRIGGERED.code // Disparo de zona
                    || eventId == EventCode.ELECTRIC_FENCE_TRIGGER.code // Disparo cerca elétrica
                    || eventId == EventCode.ZONE_24H_TRIGGERED.code // Disparo sistema 24h
                    || eventId == EventCode.SILENT_TRIGGER.code // Disparo Silencioso
                    ) -> R.drawable.ic_event_triggered

            (eventId == EventCode.USER_ACTIVATION.code // Ativação por usuário
                    || eventId == EventCode.AUTO_ACTIVATION.code // Ativação automática
                    || eventId == EventCode.KEYBOARD_OR_PHONE_ACTIVATION.code // Ativação por teclado/celular
                    || eventId == EventCode.BUTTON_ACTIVATION.code // Ativação Botao
                    ) -> if (isEletricfier && hasTwoPartition) R.drawable.ic_eletricfier_trigger
            else R.drawable.ic_event_alarm_activated

            (eventId == EventCode.USER_DEACTIVATION.code // Desativação por usuário
                    || eventId == EventCode.AUTO_DEACTIVATION.code // Desativação automática
                    || eventId == EventCode.KEYBOARD_OR_PHONE_DEACTIVATION.code // Desativação por teclado/celular
                    ) -> R.drawable.ic_event_alarm_deactivated

            (eventId == EventCode.PARTIAL_ACTIVATION.code) -> R.drawable.ic_event_night_partial // Ativação parcial

            else -> R.drawable.ic_event_warning
        }
    }

    fun isAssociationEvent(): Boolean {
        val eventId = this.eventId ?: return false
        return (eventId == EventCode.ZONE_TRIGGERED.code // Disparo de zona
                || eventId == EventCode.ELECTRIC_FENCE_TRIGGER.code // Disparo cerca elétrica
                || eventId == EventCode.ZONE_24H_TRIGGERED.code // Disparo sistema 24h
                || eventId == EventCode.SILENT_TRIGGER.code // Disparo Silencioso
                || eventId == EventCode.SMART_SUPERVISION_FAILURE.code // Falha na supervisão
                || eventId == EventCode.DOORMAN_RING.code // Chamada de porteiro
                || eventId == EventCode.SENSOR_TAMPER.code // Tamper de sensor
                || eventId == EventCode.TEMPORARY_ZONE_ANNULMENT.code
                ) // Anulação temporária de zona
    }

    /**
     * This prints the parsed eventId, not the raw string. "07" and "7" print alike even though
     * equals treats them as different, and an unparseable string prints as null.
     */
    override fun toString(): String {
        return "br.com.pelretra.guardianrefactor.amt.models.AlarmEvent(id=$id, name=$name, eventId=$eventId)"
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Equality uses the raw eventIdString, not the parsed eventId. "07" and "7" therefore differ
     * even though both parse to 7.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlarmEvent) return false
        if (id != other.id) return false
        if (name != other.name) return false
        return eventIdString == other.eventIdString

    }

    /**
     * This must use the same three fields as equals. id, name and eventIdString are vars, so
     * changing one after the object is placed in a hash-based collection changes its hash and the
     * collection can no longer find it.
     */
    override fun hashCode(): Int {
        // Standard 31-multiplier fold. For id = 2, a name hashing to 5 and an event string hashing
        // to 9, the result is (31*2 + 5)*31 + 9 = 2086.
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + eventIdString.hashCode()
        return result
    }

    /**
     * The write order must match the read order in createFromParcel exactly: Int, String, String.
     * Reordering either side misreads every field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(eventIdString)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlarmEvent> = object : Parcelable.Creator<AlarmEvent> {

            // The !! assertions hold because writeToParcel always writes the two non-null Strings.
            // A parcel written any other way would throw here.
            override fun createFromParcel(source: Parcel) = AlarmEvent(
                source.readInt(),
                source.readString()!!,
                source.readString()!!
            )

            // This returns the nullable array type that Parcelable.Creator requires; the slots
            // start as null.
            override fun newArray(size: Int) = arrayOfNulls<AlarmEvent>(size)
        }
    }
}
