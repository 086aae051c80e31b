/*
 * Renders one device row with a header and a nested list of its outputs, shown only while the row
 * is expanded. bind sets the name and then the expanded state; for partial updates the adapter
 * calls the state step alone. Header taps report back through the listener, which decides whether
 * expansion changes.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListDefaultBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.ItemOutputListAdapter
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

class AlarmOutputsViewHolder(
    val binding: ItemAlarmOutputsListDefaultBinding,
    outputsRecyclerPool: RecyclerView.RecycledViewPool,
    private val listener: AlarmOutputsListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    private var isExpanded = false
    /**
     * Created once per holder and refilled on each expand, instead of building a new adapter on
     * every bind.
     */
    private var outputsAdapter: ItemOutputListAdapter = ItemOutputListAdapter(listener)

    init {
        setupRecyclerView(outputsRecyclerPool)
    }

    fun bind(item: AlarmOutputItem) {
        setupDeviceName(item)
        setupExpandedOrCollapsedState(item)
    }

    fun setupExpandedOrCollapsedState(item: AlarmOutputItem) {
        val arrowIconId = if (item.isExpanded)
            R.drawable.ic_arrow_up else
            R.drawable.ic_arrow_down
        isExpanded = item.isExpanded

        binding.arrowIcon.setImageResource(arrowIconId)
        binding.deviceHeader.setOnClickListener {
            // The position is read at tap time, and the requested state is the inverse of the
            // item's current flag.
            listener.onAlarmOutputPressed(
                absoluteAdapterPosition,
                item.isExpanded.not(),
                item.hasError,
                item.hasPermission
            )
        }
        if (item.isExpanded) {
            setupOutputsAdapter(item.deviceId, item)
        } else {
            // Detaching the adapter lets the nested rows return to the shared pool while the row
            // is collapsed.
            clearOutputsRecyclerView()
        }
    }

    private fun setupRecyclerView(
        outputsRecyclerPool: RecyclerView.RecycledViewPool
    ) {
        with(binding.outputsRecyclerView) {
            // No item animator, so nested rows are not animated when the list is swapped.
            itemAnimator = null
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false).apply {
                // Returns nested rows to the shared pool when this list is detached from the
                // window.
                recycleChildrenOnDetach = true
            }

            setRecycledViewPool(outputsRecyclerPool)
        }
    }

    private fun setupDeviceName(item: AlarmOutputItem) {
        binding.outputName.text = item.name
    }

    private fun setupOutputsAdapter(
        deviceId: String,
        item: AlarmOutputItem
    ) {
        binding.outputsRecyclerView.apply {
            // Data is set before attaching so the nested list binds the current device's outputs.
            outputsAdapter.setOutputsList(deviceId, item)
            adapter = outputsAdapter
        }
    }

    private fun clearOutputsRecyclerView() {
        binding.outputsRecyclerView.apply {
            adapter = null
        }
    }

    override fun unbind() {
        isExpanded = false
        binding.outputsRecyclerView.adapter = null
    }
}
