/*
 * No-argument callback that arms through the holder with the given bypass sectors: fully for
 * ACTIVATED and partially for PARTIAL. Any other final state does nothing.
 */
package br.com.pelretra.integrador.utils.viewholders

import br.com.pelretra.integrador.utils.enums.AlarmState

class ShowBypassDialogAction(
    private val bypassSectors: List<String>,
    private val holder: AlarmControllerItemViewHolder,
    private val openSectors: List<String>,
    private val bypassedSectors: List<String>,
    private val manualBypassedSectors: List<String>,
    private val finalState: AlarmState
) : Function0<Unit> {
    override fun invoke() {
        when (finalState) {
            AlarmState.ACTIVATED -> holder.activateWithBypass(bypassSectors)
            AlarmState.PARTIAL  -> holder.partialWithBypass(bypassSectors)
        }
    }
}
