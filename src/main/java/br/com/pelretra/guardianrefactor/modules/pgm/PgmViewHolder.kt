/*
 * Binds one Pgm to an item row: its names, status icons, on/off switch and accessibility content
 * ID. bind sets the status before the click handlers, so the switch takes the model's state while
 * the previous row's listener is still attached. That listener ignores changes the user did not
 * press. User toggles and row taps go to the PgmListener that the adapter supplies.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.databinding.ItemPgmBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

class PgmViewHolder(
    val binding: ItemPgmBinding,
    private val devicePosition: Int?
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    fun bind(pgm: Pgm, listener: PgmListener) {
        setupNames(pgm)
        setupPgmStatus(pgm)
        setupClickListeners(pgm, listener)
        setupContentDescription()
    }

    private fun setupPgmStatus(pgm: Pgm) {
        val hasLowBattery = pgm.hasLowBattery
        val hasCommunicationError = pgm.hasCommunicationError
        val isProcessingCommand = pgm.isProcessingCommand
        val isActivated = pgm.isActivated

        with(binding) {
            icBattery.isVisible = hasLowBattery
            icSignal.isGone = !hasCommunicationError
            swPgmStatus.isEnabled = !isProcessingCommand
            
            // Writing only on a real change avoids firing the checked-change listener without
            // cause.
            if (swPgmStatus.isChecked != isActivated) {
                swPgmStatus.isChecked = isActivated
            }
        }
    }

    private fun setupClickListeners(pgm: Pgm, listener: PgmListener) = with(binding) {
        val index = pgm.index
        val isActivated = pgm.isActivated

        pgmContainer.setOnClickListener { listener.onClick(pgm) }
        // isPressed filters out programmatic checks. The command asks for the opposite of the
        // state captured at bind time, and a missing index is sent as -1.
        swPgmStatus.setOnCheckedChangeListener { _, _ ->
            if (swPgmStatus.isPressed) listener.onSendCommand(
                index ?: -1, !isActivated
            )
        }
    }

    private fun setupContentDescription() {
        // Example: devicePosition 0 at adapter position 2 yields the content ID parts
        // "3_FROM_ALARM_DEVICE_1". With no devicePosition, only "3" remains.
        val devicePositionSuffix = devicePosition?.let { "FROM_ALARM_DEVICE_${it + 1}" }

        val contentIdParts = listOfNotNull(
            absoluteAdapterPosition + 1,
            devicePositionSuffix
        ).map { it.toString() }.toTypedArray()

        with(ContentDescriptionValues) {
            binding.swPgmStatus.setContentId(
                "PGM_OUTPUT",
                contentIdParts.joinToString("_")
            )
        }
    }

    private fun setupNames(pgm: Pgm) = with(binding) {
        val originalName = pgm.name
        val friendlyName = pgm.friendlyName.orEmpty()

        nameTextView.text = "($originalName)"
        // The bracketed original name shows only when a distinct, non-blank friendly name exists.
        nameTextView.isGone = friendlyName.isBlank() || friendlyName == originalName
        friendlyNameTextView.text = pgm.defaultName
    }

    /**
     * The adapter calls this on recycling. It drops the container handlers that capture the old
     * Pgm and listener.
     */
    override fun unbind() = with(binding) {
        pgmContainer.setOnClickListener(null)
        pgmContainer.setOnLongClickListener(null)
    }
}
