/*
 * Composite view that inflates the alarms container layout into itself and forwards taps on its
 * two controls to a host listener.
 */
package br.com.pelretra.guardianrefactor.modules.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmsContainerBinding

class AlarmsContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ItemAlarmsContainerBinding.inflate(LayoutInflater.from(context), this)

    interface AlarmControlsListener {
        fun onAlarmOutputsPressed()
        fun onControlsPressed()
    }

    /**
     * Calling this again replaces both click handlers; the pgmControls view maps to
     * onControlsPressed.
     */
    fun setupListeners(listener: AlarmControlsListener) {
        binding.pgmControls.setOnClickListener { listener.onControlsPressed() }
        binding.alarmOutputs.setOnClickListener { listener.onAlarmOutputsPressed() }
    }
}
