/*
 * Formats the reconnect text as a quantity string, so the retry count both picks the plural form
 * and fills the text.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemEletricfierContentBinding

class AlarmRetryTextUpdater(
    private val binding: ItemEletricfierContentBinding,
    private val holder: EletricfierDeviceViewHolder
) : ((Int) -> Unit) {
    override fun invoke(value: Int) {
        // The value is passed twice: once to choose the plural form and once as the format
        // argument.
        binding.reconnectText.text =
            holder.itemView.context.resources.getQuantityString(R.plurals.alarm_retry_text, value, value)
    }
}
