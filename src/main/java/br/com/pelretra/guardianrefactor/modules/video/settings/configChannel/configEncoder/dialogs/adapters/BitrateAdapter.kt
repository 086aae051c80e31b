/*
 * Shows bitrate integers as selectable rows, and the value -1 gets a custom-entry row instead of a
 * plain radio row. getItemViewType maps each item to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the row the shared selection state and the
 * listener. The selection fields are read only at bind time, so a row reflects a change to them
 * only when it is bound again.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemCustomBitrateBinding
import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.BitrateDialogListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders.BitrateViewHolder
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders.CustomBitrateViewHolder

/**
 * Adapter utilizado para exibir opções de bitrate (taxa de bits) em um RecyclerView.
 *
 * [Companion] é um DiffUtil.ItemCallback que compara bitrates (números inteiros) por valor.
 * O item -1 representa a opção de bitrate personalizado.
 *
 * @property isCustomSelected Indica se a opção personalizada de bitrate está selecionada.
 * @property selectedBitrate Contém o bitrate atualmente selecionado.
 * @property bitrateRange Contém um intervalo de valores personalizados de bitrate.
 */
class BitrateAdapter(private val listener: BitrateDialogListener) :
    ListAdapter<Int, RecyclerView.ViewHolder>(Companion) {

    /**
     * getItemViewType and onCreateViewHolder share these view type numbers, and any value other
     * than defaultType creates the custom row.
     */
    private val defaultType = 0
    private val customType = 1
    var isCustomSelected = false
    var selectedBitrate = 0
    var bitrateRange = intArrayOf()

    /**
     * Items are plain ints, so the identity test and the contents test are the same value
     * comparison.
     */
    private companion object : DiffUtil.ItemCallback<Int>() {
        override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == defaultType) {
            val binding = ItemRadioButtonTextBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            BitrateViewHolder(binding)
        } else {
            val binding = ItemCustomBitrateBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            CustomBitrateViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Marks the holder as not recyclable, so RecyclerView does not return it to the view pool
        // for reuse by another position.
        holder.setIsRecyclable(false)

        if (holder is BitrateViewHolder) {
            holder.bind(
                bitrate = getItem(position),
                selectedBitrate = selectedBitrate,
                isCustomSelected = isCustomSelected,
                listener = listener
            )
        } else if (holder is CustomBitrateViewHolder) {
            // The custom row gets no item value and works from bitrateRange and the current
            // selection instead.
            holder.bind(
                isCustomSelected = isCustomSelected,
                bitrateRange = bitrateRange,
                selectedBitrate = selectedBitrate,
                listener = listener
            )
        }
    }

    /**
     * For example, for the list [512, 1024, -1], positions 0 and 1 return defaultType (0) and
     * position 2 returns customType (1).
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            -1 -> customType
            else -> defaultType
        }
    }
}
