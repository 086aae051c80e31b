/*
 * Describes one bottom bar entry: idle and selected icons, label resource, whether it can be
 * selected, and its tap action.
 */
package br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView

data class BottomNavigationItem(
    val defaultIcon: Int,
    val selectedIcon: Int,
    val label: Int,
    val isSelectable: Boolean = true,
    val clickCallback: () -> Unit,
)
