/*
 * Lists association rule items in a RecyclerView with one trailing empty-layout row after them.
 * Each row's type comes from its position compared with the list size. updateRule and deleteRule
 * edit the adapter's own copy of the list by rule id and send the matching fine-grained notify
 * call.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAssociationRuleBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AssociationRuleItem

class AssociationRulesAdapter(ruleItems: List<AssociationRuleItem>, val listener: AssociationRulesListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_RULE = 1
    }

    /**
     * Copied into a new mutable list, so edits made here don't change the caller's list.
     */
    private var ruleItems: MutableList<AssociationRuleItem> = ruleItems.toMutableList()

    // One extra position for the trailing empty view
    override fun getItemCount(): Int {
        return ruleItems.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
            EmptyViewHolder(view)
        } else {
            val binding: ItemAssociationRuleBinding =
                ItemAssociationRuleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AssociationRuleViewHolder(binding = binding, listener = listener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 2 rules, positions 0 and 1 are rules and position 2 is the empty row; with no
        // rules, position 0 is the empty row.
        return if (position == ruleItems.size) {
            VIEW_TYPE_EMPTY
        } else {
            VIEW_TYPE_RULE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty-row holders get no data, so only rule holders are bound.
        if (holder is AssociationRuleViewHolder && ruleItems.isNotEmpty()) {
            val item = ruleItems[position]
            holder.bind(item)
        }
    }

    fun updateRule(ruleItem: AssociationRuleItem) {
        // A matching id replaces the item in place; a new id is appended at the old size, so with
        // 3 rules it lands at 3 and the empty row moves to 4.
        val ruleIndex = ruleItems.indexOfFirst { it.rule.id == ruleItem.rule.id }.takeIf { it != -1 }
        ruleIndex?.let {
            ruleItems[it] = ruleItem
            notifyItemChanged(it)
        } ?: run {
            val index = ruleItems.size
            ruleItems.add(ruleItem)
            notifyItemInserted(index)
        }
    }

    fun deleteRule(ruleItem: AssociationRuleItem) {
        // An id that isn't found leaves the list and rows unchanged.
        ruleItems.indexOfFirst { it.rule.id == ruleItem.rule.id }.takeIf { it != -1 }
            ?.let {
                ruleItems.removeAt(it)
                notifyItemRemoved(it)
            }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
