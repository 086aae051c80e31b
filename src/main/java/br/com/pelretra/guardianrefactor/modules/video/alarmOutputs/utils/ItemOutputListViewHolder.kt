/*
 * Shows one alarm output as a row with either a switch or a toggle button, and reports user
 * changes of its state to an AlarmOutputsListener. bind reads the output's type and state, shows
 * one of the two buttons, and sets that button's checked and enabled flags. A user change writes
 * the new state into the output, disables that button and calls the listener with a callback that
 * re-enables both buttons. The button stays disabled until that callback runs or the row is bound
 * again.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

class ItemOutputListViewHolder(
    val binding: ItemAlarmOutputBinding,
    val listener: AlarmOutputsListener,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(deviceId: String, output: GenericOutputAlarm, selectedAlarmOutputIndex: Int) {
        // Type 1 selects the switch, and any other type shows the toggle button instead. For
        // example, type 1 with state -1 gives a visible switch that is unchecked and disabled.
        val isSwitchButton = output.type == 1
        val isActive = output.state == 1
        // A state of -1 means the output cannot be toggled
        val isOutputEnabled = output.state != -1

        binding.run {
            textOutputName.text = output.name

            outputSwitchButton.run {
                visibility = if (isSwitchButton) View.VISIBLE else View.GONE
                isChecked = isActive
                isEnabled = isOutputEnabled

                setOnCheckedChangeListener { _, isChecked ->
                    if (binding.outputSwitchButton.isShown) {
                        output.state = if (isChecked) 1 else 0
                        // Disabling the button blocks further taps while the listener handles this
                        // change.
                        binding.outputSwitchButton.isEnabled = false
                        listener.onOutputStateChanged(
                            deviceId,
                            output,
                            selectedAlarmOutputIndex
                        ) {
                            enableButtons()
                        }
                    }
                }
            }

            outputToggleButton.run {
                visibility = if (isSwitchButton) View.GONE else View.VISIBLE
                isChecked = isActive
                isEnabled = isOutputEnabled

                setOnCheckedChangeListener { _, isChecked ->
                    if (binding.outputToggleButton.isShown) {
                        output.state = if (isChecked) 1 else 0
                        binding.outputToggleButton.isEnabled = false
                        listener.onOutputStateChanged(
                            deviceId,
                            output,
                            selectedAlarmOutputIndex
                        ) {
                            enableButtons()
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables both buttons, not only the one that was tapped. The hidden one stays hidden, because
     * only its enabled flag changes.
     */
    private fun enableButtons() {
        binding.outputToggleButton.isEnabled = true
        binding.outputSwitchButton.isEnabled = true
    }
}
