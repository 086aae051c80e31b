/*
 * Callback that receives a chosen group color, with a flag marking restored selections.
 */
package br.com.pelretra.guardianrefactor.modules.group.newGroup

import br.com.pelretra.guardianrefactor.group.GroupColor

interface ColorListener {
    fun onColorSelected(
        selectedGroupColor: GroupColor,
        isRestoring: Boolean = false
    )
}
