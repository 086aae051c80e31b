/*
 * Shows a list of networks in a RecyclerView, creating one view holder per row that receives the
 * selection listener and a dismiss callback, while the owner replaces the whole list through
 * updateContent.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.selectNetworkDIalog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemSelectNetworkBinding
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel

class SelectNetworkAdapter(
    private val content: MutableList<NetworkInfoModel>,
    private val listener: SelectNetworkDialog.SelectNetworkDialogListener?,
    private val dismissCallback: () -> Unit
) : RecyclerView.Adapter<SelectNetworkViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectNetworkViewHolder {
        val binding = ItemSelectNetworkBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SelectNetworkViewHolder(
            binding,
            listener,
            dismissCallback
        )
    }

    override fun onBindViewHolder(holder: SelectNetworkViewHolder, position: Int) {
        holder.bind(content[position])
    }

    override fun getItemCount(): Int = content.size

    /**
     * Calls notifyDataSetChanged when update the content
     * @param newContent the updated list of networks
     */
    fun updateContent(newContent: List<NetworkInfoModel>) {
        // The list passed to the constructor is cleared and refilled in place, so the adapter
        // keeps the same reference and getItemCount follows the new size; notifyDataSetChanged
        // then redraws every row.
        content.clear()
        content.addAll(newContent)
        notifyDataSetChanged()
    }
}
