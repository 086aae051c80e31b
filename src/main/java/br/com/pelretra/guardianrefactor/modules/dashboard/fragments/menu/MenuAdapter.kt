/*
 * Builds one row per menu item for a RecyclerView. Each row is inflated into a MenuViewHolder, and
 * binding hands the item at that position to the holder. The count is the list size, and nothing
 * here changes the list.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.menu

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemDashboardMenuBinding
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

class MenuAdapter(private val items: List<GenericRecyclerViewMenuItem>) :
    RecyclerView.Adapter<MenuViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToRoot is false because the RecyclerView attaches rows itself. The parent is
        // passed only so the row's layout params resolve.
        val binding =
            ItemDashboardMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return MenuViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind(this.items[position])
    }

    override fun getItemCount(): Int {
        return this.items.count()
    }
}
