package br.com.pelretra.guardianrefactor.modules.sectors

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.databinding.ItemSectorBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class SectorViewHolder(
    private val binding: ItemSectorBinding
) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var sector: Sector
    private var hasLinkedRule: Boolean = false

    /**
     * Runs on every bind of a reused holder, so each view state is set again for the new item.
     */
    fun setup(sectorItem: SectorListItem, onSectorClicked: (Int) -> Unit) {
        sector = sectorItem.sector
        hasLinkedRule = sectorItem.hasLinkedRule

        setupSectorName()
        setupStateIcons()
        setupSectorStateLabel(itemView.context)
        setupSectorLink()

        binding.itemSectorLayout.setOnClickListener {
            // Sends the sector's own index rather than the adapter position, so the click still
            // identifies the sector if the list order changes.
            onSectorClicked(sector.index)
        }

        // The identifier is 1-based: the item at position 0 gets "1".
        ContentDescriptionValues.setContentId(
            binding.itemSectorLayout,
            "SECTOR", (absoluteAdapterPosition + 1).toString()
        )
    }

    /**
     * Configuração dos ícones de status do Setor.
     */
    private fun setupStateIcons() {
        val status = sector.status

        binding.alarmedStatusIcon.setVisibility(status?.isInAlarm)
        binding.staySectorIcon.setVisibility(sector.stayEnabled)
        binding.sectorCameraIcon.setVisibility(hasLinkedRule)
        binding.lowBatteryStatusIcon.setVisibility(status?.hasLowBattery)
        binding.sectorConnectionFailIcon.setVisibility(status?.hasCommunicationError)
    }

    private fun View.setVisibility(state: Boolean?) {
        // A null flag is treated like false, and GONE also frees the icon's layout space.
        visibility = if (state == true) View.VISIBLE else View.GONE
    }

    /**
     * Configuração da etiqueta de estado de Setor.
     * Seus estados podem ser:
     *
     * Setor Aberto e Inibido: ABERTO, INIBIDO;
     * Setor Aberto e NÃO Inibido: ABERTO;
     * Setor Fechado e Inibido: FECHADO, INIBIDO;
     * Setor Fechado e NÃO Inibido: FECHADO.
     *
     * @param context Contexto para acessar String Resources.
     */
    private fun setupSectorStateLabel(context: Context) {
        val status = sector.status

        val isOpen = status?.isOpen
        val isBypassed = status?.isBypassed

        // If either flag is unknown, a generic label is shown instead of a partial state.
        binding.sectorStateLabel.text = if (isOpen == null || isBypassed == null) {
            context.getString(R.string.unknown_sector_state)
        } else {
            val sectorState = context.getString(if (isOpen) R.string.sector_open else R.string.sector_closed)
            // An empty string keeps the format at two arguments when the sector is not bypassed.
            val sectorBypass = if (isBypassed) context.getString(R.string.sector_bypassed) else ""

            context.getString(
                R.string.sector_state_label,
                sectorState, sectorBypass
            )
        }
    }

    /**
     * Configuração do nome do Setor.
     * O nome programado só é exibido quando há um nome amigável diferente dele.
     */
    private fun setupSectorName() {
        val sectorName = sector.name
        val friendlyName = sector.friendlyName ?: ""

        binding.nameTextView.apply {
            text = "($sectorName)"
            // The programmed name is shown only when a non-blank friendly name differs from it.
            visibility = if (friendlyName.isNotBlank() && friendlyName != sectorName) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The index is zero-based and padded to two digits, so index 4 shows "05".
        binding.friendlyNameTextView.text = "${"%02d".format(sector.index + 1)} - ${sector.defaultName}"
    }

    /**
     * Verifica se o setor possui regra de associação e atualiza o texto do botão.
     */
    private fun setupSectorLink() {
        binding.sectorLinkTextButton.apply {
            text = itemView.context.getString(if (hasLinkedRule) R.string.sector_linked else R.string.no_sector_link)
            // Disabled when there is no linked rule.
            isEnabled = hasLinkedRule
        }
    }

}
