/*
 * Binds one network entry to a list row, showing its SSID and wireless icon, and turns a tap on
 * the row into a selection report followed by the supplied dismiss callback.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.selectNetworkDIalog

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemSelectNetworkBinding
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel

class SelectNetworkViewHolder(
    private val binding: ItemSelectNetworkBinding,
    private val listener: SelectNetworkDialog.SelectNetworkDialogListener?,
    private val dismissCallback: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: NetworkInfoModel) {
        binding.title.text = item.ssid
        binding.icon.setImageResource(item.getWirelessIcon())

        binding.root.setOnClickListener {
            // The listener is nullable; with none, a tap still runs dismissCallback.
            listener?.onNetworkSelected(item)
            dismissCallback()
        }
    }
}
