/*
 * Groups an association rule with its sector and channel stream; as a data class, equality
 * compares all three.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models

import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.video.ChannelStream

data class AssociationRuleItem(
    val rule: AssociationRule,
    val sector: Sector,
    val channel: ChannelStream
)
