/*
 * Turns AboutOption.values() into one RecyclerView row per option. The same listener goes to every
 * view holder, so any tap reports straight to the adapter's owner.
 */
package br.com.pelretra.guardianrefactor.modules.about

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemAboutOptionBinding

class AboutOptionAdapter(
    private val listener: AboutOptionListener
) : RecyclerView.Adapter<AboutOptionViewHolder>() {

    /**
     * The array is taken once, so the item count and positions stay fixed for the adapter's
     * lifetime.
     */
    private val options = AboutOption.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutOptionViewHolder {
        val binding = ItemAboutOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AboutOptionViewHolder(binding, listener)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: AboutOptionViewHolder, position: Int) {
        holder.bind(options[position])
    }
}
