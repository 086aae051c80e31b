/*
 * Feeds the help list with one row per HelpItem, in the order HelpItem.getAll gives. It creates
 * rows from ItemMenuBinding and passes the same listener into each bind.
 */
package br.com.pelretra.guardianrefactor.modules.help

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemMenuBinding
import br.com.pelretra.guardianrefactor.utils.enums.HelpItem

class HelpListAdapter(private val listener: HelpListener) : RecyclerView.Adapter<HelpItemViewHolder>() {

    /**
     * Read once at construction; nothing here changes it, so no notify calls are needed.
     */
    val items: List<HelpItem> = HelpItem.getAll()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemMenuBinding.inflate(inflater, parent, false)
        return HelpItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HelpItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener)
    }

    override fun getItemCount() = items.size
}
