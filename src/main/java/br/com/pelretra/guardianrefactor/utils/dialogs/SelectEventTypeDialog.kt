/*
 * Shows a Material alert dialog with one switch per EventType so the user can choose which record
 * types to include. newInstance packs the current selection into the fragment arguments.
 * onCreateDialog reads them back and presets the switches. On OK it rebuilds a set from the
 * switches and hands it to the host activity through SelectEventTypeListener.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.SelectRecordTypesBinding
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SelectEventTypeDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG = "SelectEventTypeDialog"
        private const val SELECTED_TYPES = "SELECTED_TYPES"

        /**
         * EventType values travel as a parcelable ArrayList, so the set's order is not kept, and
         * the dialog turns the list back into a set when it reads it.
         */
        fun newInstance(selectedTypes: Set<EventType>): SelectEventTypeDialog {
            return SelectEventTypeDialog().apply {
                val bundle = Bundle().apply {
                    putParcelableArrayList(SELECTED_TYPES, ArrayList(selectedTypes))
                }
                arguments = bundle
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalArgumentException("Activity cannot be null")

        // The host activity is the only receiver; if it does not implement the interface, OK just
        // closes the dialog.
        val listener = activity as? SelectEventTypeListener

        // Missing arguments give an empty set, so every switch starts off.
        val selectedTypes = arguments
            ?.getParcelableArrayList<EventType>(SELECTED_TYPES)
            ?.toSet() ?: emptySet<EventType>()

        val binding = SelectRecordTypesBinding.inflate(LayoutInflater.from(context))

        binding.motionSwitch.isChecked = selectedTypes.contains(EventType.MOTION)
        binding.generalSwitch.isChecked = selectedTypes.contains(EventType.GENERAL)
        binding.alarmSwitch.isChecked = selectedTypes.contains(EventType.ALARM)
        binding.ivsSwitch.isChecked = selectedTypes.contains(EventType.IVS)

        return MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.record_types)
            // Its eight rows are taller than a small phone's dialog: they scroll above the buttons.
            .setView(ScrollView(activity).apply { addView(binding.root) })
            .setPositiveButton(R.string.ok) { _, _ ->
                listener?.onEventsSelected(getEventsSelected(binding))
                dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
            .setCancelable(true)
            .create()
    }

    /**
     * Reads each switch's state when OK is pressed: with motion and alarm checked it returns
     * {MOTION, ALARM}, and with none checked it returns an empty set, which is still sent to the
     * listener.
     */
    private fun getEventsSelected(binding: SelectRecordTypesBinding): Set<EventType> {
        val eventsSelected = hashSetOf<EventType>()

        if (binding.motionSwitch.isChecked) eventsSelected.add(EventType.MOTION)
        if (binding.generalSwitch.isChecked) eventsSelected.add(EventType.GENERAL)
        if (binding.alarmSwitch.isChecked) eventsSelected.add(EventType.ALARM)
        if (binding.ivsSwitch.isChecked) eventsSelected.add(EventType.IVS)

        return eventsSelected
    }

    interface SelectEventTypeListener {
        fun onEventsSelected(eventsType: Set<EventType>)
    }
}
