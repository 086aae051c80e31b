/*
 * Shows a list of groups with one radio button per row. A click on a row goes from the view holder
 * to the listener, and onGroupSelected clears the old mark and sets the new one. Both steps notify
 * with a payload, so only the radio is redrawn. onAddGroup appends a new group that is already
 * selected.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupSelector

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemGroupSelectableBinding
import br.com.pelretra.guardianrefactor.group.GroupManager

class GroupSelectorAdapter(
    private val helpers: MutableList<GroupSelectorHelper>,
    private val listener: GroupSelectorListener
) : RecyclerView.Adapter<GroupSelectorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupSelectorViewHolder {
        val binding = ItemGroupSelectableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupSelectorViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: GroupSelectorViewHolder, position: Int) {
        holder.bind(helpers[position])
    }

    /**
     * A non-empty payload, as sent by the selection methods below, updates only the radio. An
     * empty one falls back to the full bind.
     */
    override fun onBindViewHolder(holder: GroupSelectorViewHolder, position: Int, payloads: MutableList<Any>) {
        if(payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.updateSelected(helpers[position])
        }
    }

    override fun getItemCount() = helpers.size

    /**
     * Returns the id of the first selected group, or null if no row is selected.
     */
    fun getSelected() = helpers.find { it.isSelected }?.group?.id

    fun onGroupSelected(helper: GroupSelectorHelper) {
        clearSelects()

        val index = helpers.indexOf(helper)
        helper.isSelected = true
        notifyItemChanged(index, true)
    }

    private fun clearSelects() {
        val selectedIndex = helpers.indexOfFirst { it.isSelected }
        if(selectedIndex < 0) return

        helpers.forEach { it.isSelected = false }
        notifyItemChanged(selectedIndex, true)
    }

    fun onAddGroup(groupId: Int) {
        // This runs before the lookup, so an unknown id still clears the current selection.
        clearSelects()

        val group = GroupManager.getGroupById(groupId) ?: return

        val newHelper = GroupSelectorHelper(group, isSelected = true)
        helpers.add(newHelper)
        notifyItemInserted(helpers.size - 1)
    }
}
