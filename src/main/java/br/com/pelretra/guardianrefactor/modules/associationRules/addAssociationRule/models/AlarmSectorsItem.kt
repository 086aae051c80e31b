/*
 * Holds one device's sectors with mutable view state: selectedSector stays null until chosen, and
 * isExpanded starts false.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models

import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType

data class AlarmSectorsItem(
    val macAddress: String,
    val name: String,
    val sectors: List<Sector>,
    var selectedSector: Int? = null,
    var isExpanded: Boolean = false,
    var deviceType: DeviceType?
)
