/*
 * Shows one device row of an alarm output list: a header with the device name and an arrow, plus a
 * nested list of its outputs that appears only while the item is expanded. Tapping the header does
 * not expand anything locally. It asks the listener to flip the state, then relies on a later
 * bind() to redraw the arrow and attach or clear the nested adapter. Nested rows come from a
 * RecycledViewPool shared with other holders, and tapping a row passes its output and the device's
 * selected index back to the same listener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmConfigBinding
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListDefaultBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

class AlarmConfigViewHolder(
    private val binding: ItemAlarmOutputsListDefaultBinding,
    outputsRecyclerPool: RecyclerView.RecycledViewPool,
    listener: AlarmConfigListener,
) : RecyclerView.ViewHolder(binding.root), Unbindable {
    /**
     * Mirrors the last bound item, so a header tap can ask for the opposite state.
     */
    private var isExpanded: Boolean = false
    private val listener: AlarmConfigListener = listener

    private var outputsAdapter: ItemConfigListAdapter = ItemConfigListAdapter(listener)

    init {
        setupClickListeners()
        setupRecyclerView(outputsRecyclerPool)
    }

    fun bind(item: AlarmOutputItem) {
        setupDeviceName(item)
        setupExpandedOrCollapsedState(item)
    }

    fun setupExpandedOrCollapsedState(item: AlarmOutputItem) {
        val arrowRes = if (item.isExpanded) {
            R.drawable.ic_arrow_up
        } else {
            R.drawable.ic_arrow_down
        }

        isExpanded = item.isExpanded
        binding.arrowIcon.setImageResource(arrowRes)

        if (item.isExpanded) {
            setupOutputsAdapter(item)
        } else {
            clearOutputsRecyclerView()
        }
    }

    private fun setupClickListeners() {
        binding.deviceHeader.setOnClickListener {
            // The state is not flipped here. The listener must update the item and rebind this
            // holder before the arrow or list changes. The position is -1 (NO_POSITION) if the
            // holder is not bound to the adapter.
            listener.onDeviceExpanded(absoluteAdapterPosition, !isExpanded)
        }
    }

    private fun setupRecyclerView(pool: RecyclerView.RecycledViewPool) {
        val outputsRecyclerView = binding.outputsRecyclerView

        // Disables item animations, so nested rows appear and vanish without animation when the
        // adapter is attached or cleared.
        outputsRecyclerView.itemAnimator = null

        val layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Detaching the nested list returns its rows to the shared pool, so other device rows can
        // reuse them.
        layoutManager.recycleChildrenOnDetach = true

        outputsRecyclerView.layoutManager = layoutManager
        outputsRecyclerView.setRecycledViewPool(pool)
    }

    private fun setupDeviceName(item: AlarmOutputItem) {
        binding.outputName.text = item.name
    }

    private fun setupOutputsAdapter(item: AlarmOutputItem) {
        val outputsRecyclerView = binding.outputsRecyclerView

        // The list must be set before the adapter is attached, because getItemCount reads the
        // lateinit outputsList.
        outputsAdapter.setOutputsList(item)

        outputsRecyclerView.adapter = outputsAdapter
    }

    private fun clearOutputsRecyclerView() {
        // Removing the adapter drops all nested rows, which is what collapses the list.
        binding.outputsRecyclerView.adapter = null
    }

    override fun unbind() {
        // Resets the state, so a reused holder does not keep the previous item's expansion or
        // rows.
        isExpanded = false
        binding.outputsRecyclerView.adapter = null
    }

    private class ItemConfigListViewHolder(
        private val binding: ItemAlarmConfigBinding,
        val listener: AlarmConfigListener,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(output: GenericOutputAlarm, selectedOutputIndex: Int) {
            binding.outputConfigName.text = output.name
            binding.alarmConfigLayout.setOnClickListener {
                // Every row of one device reports the same selectedOutputIndex, taken from the
                // device item and not from the row position.
                listener.onAlarmOutputConfigPressed(output, selectedOutputIndex)
            }
        }
    }

    private class ItemConfigListAdapter(
        private val listener: AlarmConfigListener,
    ) : RecyclerView.Adapter<ItemConfigListViewHolder>() {
        /**
         * Reading this before setOutputsList throws UninitializedPropertyAccessException.
         */
        private lateinit var outputsList: List<GenericOutputAlarm>
        private var selectedOutputIndex: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemConfigListViewHolder {
            return ItemConfigListViewHolder(
                binding = ItemAlarmConfigBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                listener = listener
            )
        }

        override fun onBindViewHolder(holder: ItemConfigListViewHolder, position: Int) {
            holder.bind(outputsList[position], selectedOutputIndex)
        }

        fun setOutputsList(item: AlarmOutputItem) {
            // For example, a device with a multibox at index 3 gives 3 to every row, and a device
            // with no multibox gives -1.
            selectedOutputIndex = item.multibox?.index ?: -1

            // A missing list for the chosen type becomes an empty list, so the nested view shows
            // zero rows and does not fail.
            outputsList = when (item.type) {
                AlarmOutputType.LOCAL_ALARM -> item.localAlarmOutputs ?: mutableListOf()
                AlarmOutputType.MULTIBOX -> item.multibox?.outputs ?: mutableListOf()
            }

            // Rebinds every row, since no per-item difference is computed.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return outputsList.size
        }

        /**
         * Both checks use full equality, so any changed field makes two items count as different.
         */
        private companion object : DiffUtil.ItemCallback<AlarmOutputItem>() {
            override fun areItemsTheSame(
                oldItem: AlarmOutputItem,
                newItem: AlarmOutputItem,
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: AlarmOutputItem,
                newItem: AlarmOutputItem,
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
