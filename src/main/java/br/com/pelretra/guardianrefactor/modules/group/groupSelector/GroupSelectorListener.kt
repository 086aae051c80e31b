/*
 * Callback that a row's view holder calls when that row is clicked.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupSelector

interface GroupSelectorListener {
    fun onGroupSelected(helper: GroupSelectorHelper)
}
