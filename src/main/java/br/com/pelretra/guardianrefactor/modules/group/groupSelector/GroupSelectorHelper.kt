/*
 * Pairs a group with whether its row is currently selected.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupSelector

import br.com.pelretra.guardianrefactor.group.Group

data class GroupSelectorHelper(val group: Group, var isSelected: Boolean = false)
