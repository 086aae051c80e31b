/*
 * Shows support telephones as list rows: each row view is inflated from its binding and bound to
 * the item at its position together with the listener that handles clicks. The whole list is
 * swapped by assigning items, which triggers no refresh by itself, so callers must notify the
 * adapter afterwards.
 */
package br.com.pelretra.guardianrefactor.modules.help.telephones

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemSupportTelephoneBinding
import br.com.pelretra.guardianrefactor.utils.enums.SupportTelephone

class TelephonesListAdapter(private val listener: TelephoneListener) : RecyclerView.Adapter<TelephoneViewHolder>() {

    /**
     * Starts empty, so no rows appear until items is assigned; the order of this list is the
     * on-screen order of rows.
     */
    var items = emptyList<SupportTelephone>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TelephoneViewHolder {
        val binding =
            ItemSupportTelephoneBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return TelephoneViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TelephoneViewHolder, position: Int) {
        // Binding runs again whenever a holder is recycled, so the item is read fresh from items
        // at that position.
        holder.bind(items[position], listener)
    }

    override fun getItemCount() = items.size

    private companion object : DiffUtil.ItemCallback<SupportTelephone>() {
        override fun areItemsTheSame(oldItem: SupportTelephone, newItem: SupportTelephone): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(oldItem: SupportTelephone, newItem: SupportTelephone): Boolean {
            return oldItem === newItem
        }
    }
}
