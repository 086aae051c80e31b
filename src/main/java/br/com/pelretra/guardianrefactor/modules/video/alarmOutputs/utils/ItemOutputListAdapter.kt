/*
 * Shows the outputs of a single AlarmOutputItem as RecyclerView rows. Each row gets the shared
 * listener, the device id, its own output and one common selected index. setOutputsList must run
 * before the RecyclerView asks for a count or binds a row, because deviceId and outputsList are
 * lateinit and would throw if read first.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

class ItemOutputListAdapter(
    private val listener: AlarmOutputsListener
) : RecyclerView.Adapter<ItemOutputListViewHolder>() {
    private lateinit var deviceId: String
    private lateinit var outputsList: List<GenericOutputAlarm>
    private var selectedAlarmOutputIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemOutputListViewHolder =
        ItemAlarmOutputBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let { binding -> ItemOutputListViewHolder(binding, listener) }

    override fun onBindViewHolder(holder: ItemOutputListViewHolder, position: Int) {
        holder.bind(
            deviceId,
            outputsList[position],
            selectedAlarmOutputIndex
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setOutputsList(deviceId: String, item: AlarmOutputItem) {
        // For local alarms, or a missing multibox, -1 marks no selected output. Otherwise the
        // multibox index is passed to every row.
        selectedAlarmOutputIndex = item.multibox?.index ?: -1
        this.deviceId = deviceId

        // Picks the source list by type. A null source falls back to an empty list, so, for
        // example, LOCAL_ALARM with null localAlarmOutputs shows zero rows.
        outputsList = when (item.type) {
            AlarmOutputType.LOCAL_ALARM -> item.localAlarmOutputs
            AlarmOutputType.MULTIBOX -> item.multibox?.outputs
        } ?: arrayListOf()

        // No diff is computed, so every row is redrawn on each call.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = outputsList.size

    /**
     * Both checks use data-class equality across all constructor fields.
     */
    private companion object : DiffUtil.ItemCallback<AlarmOutputItem>() {
        override fun areItemsTheSame(oldItem: AlarmOutputItem, newItem: AlarmOutputItem): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: AlarmOutputItem, newItem: AlarmOutputItem): Boolean =
            oldItem == newItem
    }
}
