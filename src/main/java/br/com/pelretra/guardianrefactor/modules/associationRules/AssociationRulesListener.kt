/*
 * Callbacks for the edit and delete actions taken on a single association rule.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules

import br.com.pelretra.guardianrefactor.association.models.AssociationRule

interface AssociationRulesListener {
    fun onEditRuleSelected(rule: AssociationRule)
    fun onDeleteRuleSelected(rule: AssociationRule)
}
