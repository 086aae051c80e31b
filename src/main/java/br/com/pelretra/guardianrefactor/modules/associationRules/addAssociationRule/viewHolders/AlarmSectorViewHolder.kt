/*
 * Renders one alarm device row that can open into a nested list of its sectors, drawn as radio
 * rows. A header tap does not change the row itself. It reports the position and the opposite
 * state to the listener, and the row changes only when bind is called again with an item whose
 * isExpanded differs. When expanded, the holder's single nested adapter receives the device's MAC
 * address, sectors and selected sector index. Collapsing or unbind removes that adapter. Selection
 * updates arrive through changeSelectedSector, and the nested adapter turns them into Boolean
 * payloads so that only the old and new radio rows redraw.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmSectorsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSectorRadioBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.listeners.AlarmSectorsListener
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AlarmSectorsItem
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

class AlarmSectorViewHolder(
    private val binding: ItemAlarmSectorsBinding,
    sectorsRecyclerPool: RecyclerView.RecycledViewPool,
    private val listener: AlarmSectorsListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Copy of the last bound item's isExpanded. Header clicks read it to send the opposite state,
     * and changeSelectedSector reads it to ignore updates while collapsed.
     */
    private var isExpanded = false
    /**
     * Created once per holder and reused on every bind; setupSectorsAdapter replaces its data
     * instead of building a new adapter.
     */
    private var sectorsAdapter = SectorsRadioAdapter(listener)

    init {
        setupClickListeners()
        setupRecyclerView(sectorsRecyclerPool)
    }

    fun bind(item: AlarmSectorsItem) {
        setupDeviceName(item)
        setupExpandedOrCollapsedState(item)
        // Uses the current adapter position, so the id is set again on every bind as rows move.
        ContentDescriptionValues.setContentId(binding.arrowIcon, "ALARM_DEVICE", absoluteAdapterPosition.toString())
    }

    fun setupExpandedOrCollapsedState(item: AlarmSectorsItem) {
        val isExpanded = item.isExpanded
        val resId =
            if (isExpanded) R.drawable.ic_arrow_up
            else R.drawable.ic_arrow_down

        this.isExpanded = isExpanded

        binding.arrowIcon.setImageResource(resId)

        // Expanded loads the sectors and attaches the adapter; collapsed removes the adapter, so
        // the nested list shows no rows.
        if (isExpanded) setupSectorsAdapter(
            item.macAddress,
            item.sectors,
            item.selectedSector
        )
        else clearSectorsRecyclerView()
    }

    fun changeSelectedSector(sectorIndex: Int?) {
        // While collapsed the adapter is not attached, so the update is dropped; the next
        // expanding bind takes the selection from item.selectedSector.
        if (this.isExpanded) sectorsAdapter.selectedSector = sectorIndex
    }

    private fun setupClickListeners() {
        binding.deviceHeader.setOnClickListener {
            // Sends the inverse of the bound state. If the listener does not rebind the item, the
            // arrow and the nested list stay as they are.
            listener.onDeviceExpanded(
                absoluteAdapterPosition,
                !isExpanded
            )
        }
    }

    private fun setupRecyclerView(sectorsRecyclerPool: RecyclerView.RecycledViewPool) {
        binding.sectorsRecyclerView.apply {
            // With no item animator, the payload notifications from the nested adapter redraw the
            // radio rows without a change animation.
            itemAnimator = null
            // Recycling children on detach hands the nested rows back to the pool when the list
            // detaches.
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                .apply { setRecycleChildrenOnDetach(true) }

            // The pool comes from the caller, so other device rows given the same pool can reuse
            // these sector rows.
            this.setRecycledViewPool(sectorsRecyclerPool)
        }
    }

    private fun setupDeviceName(item: AlarmSectorsItem) {
        binding.alarmName.text = item.name
    }

    private fun setupSectorsAdapter(
        macAddress: String,
        sectors: List<Sector>,
        selectedSector: Int?
    ) {
        binding.sectorsRecyclerView.apply {
            sectorsAdapter.setAlarmSectorsList(
                macAddress,
                sectors,
                selectedSector
            )
            adapter = sectorsAdapter
        }
    }

    private fun clearSectorsRecyclerView() {
        binding.sectorsRecyclerView.adapter = null
    }

    override fun unbind() {
        // Resets the holder so a recycled one starts collapsed and holds no nested rows until its
        // next bind.
        isExpanded = false
        binding.sectorsRecyclerView.adapter = null
    }

    private class SectorRadioViewHolder(
        private val binding: ItemSectorRadioBinding,
        val listener: AlarmSectorsListener
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Stored by bind for the click handler. Until the first bind both are null, and a click
         * does nothing.
         */
        private var macAddress: String? = null
        private var sectorIndex: Int? = null

        init {
            setupClickListeners()
        }

        fun bind(
            macAddress: String,
            sector: Sector,
            isSelected: Boolean
        ) {
            this.macAddress = macAddress
            this.sectorIndex = sector.index
            setupViewState(sector, isSelected)

            // Numbers the id from one: position 0 gives "1".
            ContentDescriptionValues.setContentId(
                binding.radioButton,
                "SECTOR",
                (absoluteAdapterPosition + 1).toString()
            )
        }

        fun setSectorSelected(isSelected: Boolean) {
            binding.radioButton.isChecked = isSelected
        }

        private fun setupClickListeners() {
            binding.apply {
                // The radio does not take touches itself. Its state changes only through bind or a
                // payload, after the listener reports the selection.
                radioButton.isClickable = false
                root.setOnClickListener { onCardClicked() }
            }
        }

        private fun setupViewState(sector: Sector, isSelected: Boolean) {
            binding.apply {
                // The number is zero-padded to two digits: index 0 gives "01", 8 gives "09", 9
                // gives "10". A sector with a custom name shows "default (custom)".
                sectorTitle.text = itemView.context.getString(
                    R.string.alarm_sector_item_description,
                    if (sector.index <= 8) "0${sector.index + 1}"
                    else "${sector.index + 1}",
                    if (sector.name != sector.defaultName) "${sector.defaultName} (${sector.name})"
                    else sector.defaultName
                )
                radioButton.isChecked = isSelected
            }
        }

        private fun onCardClicked() {
            binding.apply {
                val isChecked = radioButton.isChecked
                // Tapping the row that is already checked does nothing. Otherwise the tap only
                // reports to the listener and does not check the radio.
                if (!isChecked) {
                    macAddress?.let { macAddress ->
                        sectorIndex?.let { sectorIndex ->
                            listener.onSectorSelected(
                                macAddress,
                                sectorIndex
                            )
                        }
                    }
                }
            }
        }

    }

    private class SectorsRadioAdapter(private val listener: AlarmSectorsListener) :
        RecyclerView.Adapter<SectorRadioViewHolder>() {

        private companion object : DiffUtil.ItemCallback<Sector>() {
            override fun areItemsTheSame(
                oldItem: Sector,
                newItem: Sector
            ): Boolean {
                return oldItem.index == newItem.index
            }

            override fun areContentsTheSame(
                oldItem: Sector,
                newItem: Sector
            ): Boolean {
                return oldItem == newItem
            }
        }

        // Setting a new value refreshes the radio state of the old and new rows
        var selectedSector: Int? = null
            set(value) {
                // Runs the notifications for the old and new rows first; changeSelectedSector
                // returns the new value so the setter stores it.
                field = changeSelectedSector(field, value)
            }
        private var sectors: List<Sector> = listOf()
        private var macAddress: String = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectorRadioViewHolder {
            val binding = ItemSectorRadioBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return SectorRadioViewHolder(binding, listener)
        }

        override fun onBindViewHolder(holder: SectorRadioViewHolder, position: Int) {
            // Selection is matched on sector.index, which need not equal the list position.
            val sector = sectors[position]
            val index = sector.index

            holder.bind(
                this.macAddress,
                sector,
                selectedSector == index
            )
        }

        override fun onBindViewHolder(
            holder: SectorRadioViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // The Boolean payloads come from changeSelectedSector: false for the old row and true
            // for the new one. When several are merged they are applied in order, so the last one
            // wins. With no Boolean payload, the full bind runs.
            val action = payloads.filterIsInstance<Boolean>()

            if (action.isNotEmpty()) action.forEach { holder.setSectorSelected(it) }
            else super.onBindViewHolder(holder, position, payloads)
        }

        fun setAlarmSectorsList(
            macAddress: String, sectors: List<Sector>,
            selectedSector: Int?
        ) {
            this.macAddress = macAddress
            this.sectors = sectors
            // The sectors are assigned first, so the setter looks up the old selection in the new
            // list. notifyDataSetChanged then rebinds every row anyway.
            this.selectedSector = selectedSector

            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return sectors.size
        }

        private fun changeSelectedSector(oldValue: Int?, newValue: Int?): Int? {
            if (oldValue != null) {
                // Converts a sector index to a list position. For sectors with indices [2, 5, 7],
                // the value 5 notifies position 1. An index that is not found (-1) is skipped.
                val index = sectors.indexOfFirst { it.index == oldValue }

                if (index != -1) {
                    notifyItemChanged(index, false)
                }
            }

            if (newValue != null) {
                val index = sectors.indexOfFirst { it.index == newValue }

                if (index != -1) {
                    notifyItemChanged(index, true)
                }
            }

            return newValue
        }

    }
}
