/*
 * Saved chip choice; id is compared only for group chips, and other kinds match by type.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter

data class LastSelectedFilterItem(
    val type: FilterItemType,
    val id: Int? = null,
)
