/*
 * Builds the color picker list. It works out the selectable colors once, when it is created, then
 * binds one ColorViewHolder per color, and every holder forwards clicks to the same listener.
 */
package br.com.pelretra.guardianrefactor.modules.group.newGroup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemColorSelectorBinding
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.group.GroupManager

class ColorsAdapter(
    val listener: ColorListener,
    private val groupColor: GroupColor? = null
) : RecyclerView.Adapter<ColorViewHolder>() {

    /**
     * Drops UNKNOWN and any color GroupManager reports as used, but keeps groupColor, so a group's
     * own current color stays selectable. The list is not recomputed if used colors change later.
     */
    private val colors = GroupColor.values()
        .filter { color ->
            color != GroupColor.UNKNOWN
                    && (!GroupManager.getUsedColors().contains(color) || color == groupColor)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = ItemColorSelectorBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ColorViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(colors[position])
    }

    override fun getItemCount(): Int = colors.size
}
