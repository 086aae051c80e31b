/*
 * Pairs a sector with its linked association rule, if one exists.
 */
package br.com.pelretra.guardianrefactor.modules.sectors

import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.models.AssociationRule

data class SectorListItem(
    var sector: Sector,
    var linkedRule: AssociationRule? = null
) {
    /**
     * Computed from linkedRule on each read and never stored.
     */
    val hasLinkedRule: Boolean
        get() = (linkedRule != null)
}
