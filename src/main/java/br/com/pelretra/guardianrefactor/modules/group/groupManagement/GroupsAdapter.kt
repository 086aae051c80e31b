/*
 * Holds a mutable list of groups and renders each one through a GroupViewHolder that shares the
 * adapter's listener. updateGroups and onGroupRemoved change the list in place and tell
 * RecyclerView the exact position instead of redrawing everything.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupManagement

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemGroupBinding
import br.com.pelretra.guardianrefactor.group.Group

/**
 * Adapter da lista de grupos usando ViewBinding.
 */
class GroupsAdapter(
    private val groups: MutableList<Group>,
    private val listener: GroupCardListener
) : RecyclerView.Adapter<GroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]
        holder.bind(group)
    }

    override fun getItemCount(): Int = groups.size

    /**
     * Atualiza ou insere um grupo na lista.
     */
    fun updateGroups(group: Group) {
        // Matches by id: an existing id is replaced at its current index, and a new id is added at
        // the end. For example, with 4 groups an unknown id lands at index 4.
        val existingGroup = groups.find { it.id == group.id }

        if (existingGroup != null) {
            val index = groups.indexOf(existingGroup)
            groups[index] = group
            notifyItemChanged(index)
        } else {
            groups.add(group)
            notifyItemInserted(groups.size - 1)
        }
    }

    /**
     * Remove um grupo da lista baseado no ID.
     */
    fun onGroupRemoved(groupId: Int) {
        // The position is found by id, so it stays correct after earlier inserts or removals.
        val position = groups.indexOfFirst { it.id == groupId }
        groups.removeAt(position)
        notifyItemRemoved(position)
    }
}
