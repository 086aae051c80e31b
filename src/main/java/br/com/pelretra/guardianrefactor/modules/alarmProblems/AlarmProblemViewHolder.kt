/*
 * Turns one alarm problem into a localized line of text for a RecyclerView row. The holder is
 * built for one device MAC address, looks that device up through AlarmManager once at
 * construction, and keeps its sector list so sector messages can show sector names. bind chooses a
 * string resource by the problem's runtime type, fills in a displayed index where the resource
 * takes one, and writes the result into the row's text view.
 */
package br.com.pelretra.guardianrefactor.modules.alarmProblems

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.amt.models.AuxiliaryOutputOverloadProblem
import br.com.pelretra.guardianrefactor.amt.models.BatteryShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.CommunicationSensorProblem
import br.com.pelretra.guardianrefactor.amt.models.EventCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.InvertedOrMissingBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatterySensorProblem
import br.com.pelretra.guardianrefactor.amt.models.NoPowerGridProblem
import br.com.pelretra.guardianrefactor.amt.models.PgmExpanderProblem
import br.com.pelretra.guardianrefactor.amt.models.PgmTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.ReceiverProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorExpanderProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenWireCutProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenWireShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.TelephoneLineCutProblem
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmProblemBinding

/**
 * macAddress stays fixed for the holder's life, and sector names are looked up only on that
 * device, so every bound problem is taken to belong to it.
 */
class AlarmProblemViewHolder(
    private val binding: ItemAlarmProblemBinding,
    private val macAddress: String,
) : RecyclerView.ViewHolder(binding.root) {

    private fun getAlarmDevice(): AlarmDevice? {
        // A null result here flows into sectors below; every later use goes through safe calls, so
        // a missing device degrades the labels instead of failing.
        return AlarmManager.getAlarmDeviceByMAC(macAddress)
    }

    /**
     * Read once, when the holder is constructed, from whatever device the lookup returns then; if
     * that is null, sectors stays null for every later bind.
     */
    private val sectors = getAlarmDevice()?.getSectors

    fun bind(problem: AlarmProblem) {
        // RecyclerView may call bind again on a recycled holder, and each call overwrites the
        // previous text.
        binding.problemText.text = itemView.context.let { context ->
            getProblemMessageResource(context, problem)
        }
    }

    private fun getProblemMessageResource(context: Context, problem: AlarmProblem): String {
        // Used as an expression without else, so this compiles only while the branches cover every
        // AlarmProblem type; a new problem type needs a branch here. Branches are tried top to
        // bottom and the first matching type wins. Indexed messages show index + 1, so an index of
        // 2 is shown as 3.
        return when (problem) {
            is AuxiliaryOutputOverloadProblem -> context.getString(R.string.alarm_problem_auxiliary_output_overload)
            is BatteryShortCircuitProblem -> context.getString(R.string.alarm_problem_battery_short_circuit)
            is EventCommunicationProblem -> context.getString(R.string.alarm_problem_event_communication)
            is InvertedOrMissingBatteryProblem -> context.getString(R.string.alarm_problem_inverted_or_missing_battery)
            is KeyboardCommunicationProblem -> context.getString(R.string.alarm_problem_keyboard_communication, problem.index + 1)
            is KeyboardLowBatteryProblem -> context.getString(R.string.alarm_problem_keyboard_low_battery, problem.index + 1)
            is KeyboardProblem -> context.getString(R.string.alarm_problem_keyboard, problem.index + 1)
            is KeyboardTamperProblem -> context.getString(R.string.alarm_problem_keyboard_tamper, problem.index + 1)
            is LowBatteryProblem -> context.getString(R.string.alarm_problem_low_battery)
            is NoPowerGridProblem -> context.getString(R.string.alarm_problem_no_power_grid)
            is PgmExpanderProblem -> context.getString(R.string.alarm_problem_pgm_expander)
            is PgmTamperProblem -> context.getString(R.string.alarm_problem_pgm_tamper, problem.index + 1)
            is ReceiverProblem -> context.getString(R.string.alarm_problem_receiver, problem.index + 1)
            is RepeaterCommunicationProblem -> context.getString(R.string.alarm_problem_repeater_communication, problem.index + 1)
            is RepeaterLowBatteryProblem -> context.getString(R.string.alarm_problem_repeater_low_battery, problem.index + 1)
            is RepeaterTamperProblem -> context.getString(R.string.alarm_problem_repeater_tamper, problem.index + 1)
            is SectorExpanderProblem -> context.getString(R.string.alarm_problem_sector_expander)
            is SectorShortCircuitProblem -> buildSectorProblemString(context, R.string.alarm_problem_sector_short_circuit, problem.index)
            is SectorTamperProblem -> buildSectorProblemString(context, R.string.alarm_problem_sector_tamper, problem.index)
            is SirenCommunicationProblem -> context.getString(R.string.alarm_problem_siren_communication, problem.index + 1)
            is SirenLowBatteryProblem -> context.getString(R.string.alarm_problem_siren_low_battery, problem.index + 1)
            is SirenTamperProblem -> context.getString(R.string.alarm_problem_siren_tamper, problem.index + 1)
            is SirenWireCutProblem -> context.getString(R.string.alarm_problem_siren_wire_cut)
            is SirenWireShortCircuitProblem -> context.getString(R.string.alarm_problem_siren_wire_short_circuit)
            is TelephoneLineCutProblem -> context.getString(R.string.alarm_problem_telephone_line_cut)
            is CommunicationSensorProblem -> context.getString(R.string.alarm_problem_sector_communication_error, problem.index + 1)
            is LowBatterySensorProblem -> context.getString(R.string.alarm_problem_sector_low_battery, problem.index + 1)
        }
    }

    /**
     * Builds the two-argument sector message: a two-digit number and a label. For index 4 the
     * number is "05"; with defaultName "Zone" and name "Kitchen" the label is "Zone (Kitchen)",
     * and when the two are equal only "Zone" is shown.
     */
    private fun buildSectorProblemString(context: Context, resource: Int, sectorIndex: Int): String {
        // Yields null both when sectors is null and when no sector has this index.
        val sector = sectors?.firstOrNull { it.index == sectorIndex }

        // A found sector matched on its index, so the number is sectorIndex + 1 in every case.
        // When sector is null, name and defaultName both read as null and compare equal, so the
        // label falls to the else branch.
        return context.getString(
            resource,
            String.format("%02d", (sector?.index ?: sectorIndex) + 1),
            if (sector?.name != sector?.defaultName) {
                "${sector?.defaultName} (${sector?.name})"
            } else {
                // An empty label is what a missing device or unmatched sector produces, leaving
                // only the number in the message.
                sector?.defaultName ?: ""
            }
        )
    }
}
