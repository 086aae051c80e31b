/*
 * Tags each FilterItem subclass with an enum value, so a saved selection can be compared by kind.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter

enum class FilterItemType {
    ALL_FILTER_ITEM,
    BOOKMARK_FILTER_ITEM,
    GROUP_FILTER_ITEM;

    companion object {
        /**
         * This `when` covers the sealed class exhaustively, so a new FilterItem subclass won't
         * compile until it is mapped here.
         */
        fun getFilterType(filter: FilterItem): FilterItemType {
            return when (filter) {
                is FilterItem.AllFilterItem -> ALL_FILTER_ITEM
                is FilterItem.BookmarkFilterItem -> BOOKMARK_FILTER_ITEM
                is FilterItem.GroupFilterItem -> GROUP_FILTER_ITEM
            }
        }
    }
}
