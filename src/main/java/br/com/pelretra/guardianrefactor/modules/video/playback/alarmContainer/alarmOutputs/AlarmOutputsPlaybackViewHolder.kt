/*
 * Binds one alarm output device row: names, an up or down arrow, dimmed opacity on error, and a
 * header tap that reports the wanted toggle to the listener. Expansion is driven from outside.
 * When the bound item is expanded and error-free, the nested outputs list gets this holder's
 * ItemOutputListAdapter; otherwise its adapter is removed. The nested list is configured once at
 * construction with the pool passed in.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListSubtitleBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.ItemOutputListAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.AlarmContainerConstants.DISABLED_ALPHA
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.AlarmContainerConstants.ENABLED_ALPHA
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

class AlarmOutputsPlaybackViewHolder(
    val binding: ItemAlarmOutputsListSubtitleBinding,
    outputsRecyclerPool: RecyclerView.RecycledViewPool,
    private val listener: AlarmOutputsListener
): RecyclerView.ViewHolder(binding.root), Unbindable {

    private var isExpanded = false
    private var outputsAdapter = ItemOutputListAdapter(listener)

    init {
        setupRecyclerView(outputsRecyclerPool)
    }

    fun bind(item: AlarmOutputItem) {
        setupDeviceName(item)
        setupExpandedOrCollapsedState(item)
    }

    fun setupExpandedOrCollapsedState(item: AlarmOutputItem) {
        isExpanded = item.isExpanded
        val arrow = if (item.isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down

        binding.root.alpha = if (!item.hasError) ENABLED_ALPHA else DISABLED_ALPHA
        binding.arrowIcon.setImageResource(arrow)
        // The position is read at tap time, and the listener receives the inverted isExpanded;
        // this holder changes no state itself.
        binding.deviceHeader.setOnClickListener { listener.onAlarmOutputPressed(absoluteAdapterPosition, !item.isExpanded, item.hasError, item.hasPermission) }

        // A row with an error never shows outputs, even when it is marked expanded.
        if (item.isExpanded && !item.hasError) {
            setupOutputsAdapter(deviceId = item.deviceId, item = item)
        } else {
            clearOutputsRecyclerView()
        }
    }

    private fun setupRecyclerView(pool: RecyclerView.RecycledViewPool) {
        val recyclerView = binding.outputsRecyclerView
        recyclerView.itemAnimator = null
        val manager = LinearLayoutManager(itemView.context)
        // Returns nested item views to the shared pool when the list detaches, so other rows can
        // reuse them at once.
        manager.recycleChildrenOnDetach = true
        recyclerView.layoutManager = manager
        recyclerView.setRecycledViewPool(pool)
    }

    private fun setupDeviceName(item: AlarmOutputItem) {
        binding.apply {
            headerTitle.text = item.deviceName
            headerSubtitle.text = item.name
        }
    }

    private fun setupOutputsAdapter(deviceId: String?, item: AlarmOutputItem) {
        val recyclerView = binding.outputsRecyclerView
        if (deviceId != null) outputsAdapter.setOutputsList(deviceId, item)
        recyclerView.adapter = outputsAdapter
    }

    private fun clearOutputsRecyclerView() {
        binding.outputsRecyclerView.adapter = null
    }

    override fun unbind() {
        // Clearing the adapter empties the nested list, so a reused row starts without the
        // previous device's outputs.
        isExpanded = false
        binding.outputsRecyclerView.adapter = null
    }
}
