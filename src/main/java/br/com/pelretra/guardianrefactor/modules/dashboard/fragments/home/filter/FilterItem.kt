/*
 * Models one filter chip, with the mutable isChecked flag as its selection state; only group chips
 * carry a Group.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter

import br.com.pelretra.guardianrefactor.group.Group

sealed class FilterItem(
    var isChecked: Boolean,
) {
    class AllFilterItem(isChecked: Boolean = false) : FilterItem(isChecked)
    class BookmarkFilterItem(isChecked: Boolean = false) : FilterItem(isChecked)
    class GroupFilterItem(
        var group: Group,
        isChecked: Boolean = false,
    ) : FilterItem(isChecked)
}
