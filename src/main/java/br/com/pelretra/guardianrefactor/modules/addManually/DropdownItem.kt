/*
 * Describes one dropdown option: its type, optional numeric id, display name, icon resource and
 * optional tint color.
 */
package br.com.pelretra.guardianrefactor.modules.addManually

import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.modules.addManually.videoForm.DropdownItemType

data class DropdownItem(
    val type: DropdownItemType,
    val id: Int? = null,
    val name: String,
    val iconRes: Int,
    val color: GroupColor? = null
)
