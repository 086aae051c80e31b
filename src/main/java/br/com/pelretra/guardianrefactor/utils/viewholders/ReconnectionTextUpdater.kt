/*
 * Sets the reconnect text on the alarm content binding. The count picks the plural form and is
 * also formatted into it, and the holder supplies only the context for resources.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmContentBinding

class ReconnectionTextUpdater(
    private val binding: ItemAlarmContentBinding,
    private val holder: AlarmControllerViewHolder
) : (Int) -> Unit {

    override fun invoke(reconnectionCount: Int) {
        binding.reconnectText.text = holder.itemView.context.resources.getQuantityString(
            R.plurals.alarm_retry_text,
            reconnectionCount,
            reconnectionCount
        )
    }
}
