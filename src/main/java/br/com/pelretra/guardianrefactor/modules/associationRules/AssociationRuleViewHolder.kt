/*
 * Shows one association rule as a list row with its name, a sector-and-stream description and an
 * overflow menu for editing or removing it. The popup menu and every click handler are built once
 * in init. After that, bind only swaps the stored rule and refreshes the texts and content ids, so
 * a recycled row acts on whatever rule it was last bound to. Tapping the row edits the rule; menu
 * choices first send an analytics event and then forward the rule to the listener.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules

import android.annotation.SuppressLint
import android.os.Build
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.databinding.ItemAssociationRuleBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AssociationRuleItem
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper

class AssociationRuleViewHolder(
    val binding: ItemAssociationRuleBinding,
    val listener: AssociationRulesListener,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Stays null until the first bind, and every click handler skips the listener call while it is
     * null.
     */
    private var rule: AssociationRule? = null
    private lateinit var popupMenu: PopupMenu

    /**
     * setupPopupMenu must run first because setupListeners reads the lateinit popupMenu; swapping
     * the two calls would throw UninitializedPropertyAccessException.
     */
    init {
        setupPopupMenu()
        setupListeners()
    }

    fun bind(ruleItem: AssociationRuleItem) {
        rule = ruleItem.rule
        setupTextLabels(ruleItem)
        // Ids use the 1-based adapter position, so the third row gets "3".
        ContentDescriptionValues.setContentId(
            binding.menuButton,
            "ASSOCIATION_RULE",
            (absoluteAdapterPosition + 1).toString(),
        )
        // Menu item ids are set only on Android O and later; older devices get just the menu
        // button's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContentDescriptionValues.setMenuContentId(
                popupMenu.menu.findItem(R.id.menuEditRule),
                "EDIT_RULE",
                (absoluteAdapterPosition + 1).toString(),
            )
            ContentDescriptionValues.setMenuContentId(
                popupMenu.menu.findItem(R.id.menuRemoveRule),
                "REMOVE_RULE",
                (absoluteAdapterPosition + 1).toString(),
            )
        }
    }

    private fun setupTextLabels(ruleItem: AssociationRuleItem) {
        // Destructuring takes the item's first three components in declared order, and this local
        // rule shadows the field.
        val (rule, sector, stream) = ruleItem
        val sectorName = sector.defaultName
        val streamName = stream.name

        binding.ruleName.text = rule.friendlyName
        binding.ruleDescription.text =
            itemView.context.getString(R.string.association_rule_short_description, sectorName, streamName)
    }

    @SuppressLint("RestrictedApi")
    private fun setupPopupMenu() {
        popupMenu = PopupMenu(itemView.context, binding.menuButton)
        popupMenu.menuInflater.inflate(R.menu.menu_association_rule, popupMenu.menu)

        // The cast to the restricted MenuBuilder type, hence the lint suppression, is what allows
        // icons to show in the overflow menu.
        val popupMenuHelper = popupMenu.menu as MenuBuilder
        popupMenuHelper.setOptionalIconsVisible(true)
    }

    private fun setupListeners() {
        binding.root.setOnClickListener {
            rule?.let { listener.onEditRuleSelected(it) }
        }

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menuEditRule -> {
                    rule?.let {
                        sendOverflowAnalyticsEvent("update")
                        listener.onEditRuleSelected(it)
                    }
                }
                R.id.menuRemoveRule -> {
                    rule?.let {
                        sendOverflowAnalyticsEvent("delete")
                        listener.onDeleteRuleSelected(it)
                    }
                }
            }
            // Returns true for every item, unknown ids included, so the click always counts as
            // handled.
            true
        }

        binding.menuButton.setOnClickListener { popupMenu.show() }
    }

    private fun sendOverflowAnalyticsEvent(action: String) {
        val overflowInfo = "rule_association"
        FirebaseAnalyticsHelper.sendOverflowActionEvent(overflowInfo, action)
    }
}
