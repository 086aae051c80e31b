/*
 * Turns a fixed list of menu items into RecyclerView rows. Every view holder it creates gets the
 * same callback, so a tap on any row reports back to the bottom sheet that owns this adapter.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.addBottomSheet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemBottomSheetAddBinding
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

class BottomSheetDashboardAddAdapter(
    private val items: ArrayList<GenericRecyclerViewMenuItem>,
    private val onItemCallbackInvoked: () -> Unit,
): RecyclerView.Adapter<BottomSheetDashboardAddViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetDashboardAddViewHolder {
        val itemBinding = ItemBottomSheetAddBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return BottomSheetDashboardAddViewHolder(itemBinding, onItemCallbackInvoked)
    }

    override fun onBindViewHolder(holder: BottomSheetDashboardAddViewHolder, position: Int) {
        // RecyclerView only passes positions from 0 until getItemCount(), which keeps this index
        // inside the list.
        val dataItem = items[position]

        holder.bind(dataItem)
    }

    override fun getItemCount(): Int = items.size
}
