package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemFilterChipBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper

/**
 * Single-selection chip list. At most one item is checked, and the listener hears of every new
 * selection.
 */
class FilterAdapter(private val listener: HomeListener.FilterListener) :
    ListAdapter<FilterItem, FilterItemViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        val binding = ItemFilterChipBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )

        return FilterItemViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: FilterItemViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Boolean payloads come from checkItem and only toggle the chip. Any other payload, or
        // none, falls back to a full bind.
        val updateChecks = payloads.filterIsInstance<Boolean>()

        if (updateChecks.isNotEmpty()) {
            updateChecks.forEach { holder.updateCheck(it) }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Gets the current checked item, without making and callback changes
     *
     * @return A filter item, or null if no item is checked
     */
    fun getFilter(): FilterItem? {
        return currentList.find { it.isChecked }
    }

    /**
     * Handles state changes on the checked chips
     *
     * @param index the chip index
     * @param isChecked if the item is checked
     */
    fun onChipPressed(index: Int, isChecked: Boolean) {
        // Unchecking is ignored, so pressing the checked chip keeps it selected and one chip
        // always stays checked.
        if (!isChecked) return

        checkItem(index)
    }

    /**
     * Updates all filters, if a update is needed
     *
     * @param newFilters List with all filters
     */
    fun updateFilters(newFilters: MutableList<FilterItem>) {
        // All is created checked, so the selection resets to All. The listener gets it even when
        // the list is empty and All is never shown.
        val all = FilterItem.AllFilterItem(true)

        // An empty list stays empty rather than showing a lone All chip.
        if (newFilters.isNotEmpty()) {
            // insert first item
            newFilters.add(0, all)
        }

        listener.onNewFilterSet(all)

        // submitList gets a copy, so later changes to newFilters do not alter the submitted list.
        submitList(newFilters.toList())
    }

    /**
     * Sets the new filter, determined by the shared preferences
     *
     * @param filters new filter
     */
    fun setSharedPreferencesFilter(filters: MutableList<FilterItem>) {
        // All starts unchecked here; only the matched item, or All as the fallback, gets checked.
        val all = FilterItem.AllFilterItem(false)

        if (filters.isNotEmpty()) {
            // insert first item
            filters.add(0, all)
        }

        // Groups must match both type and id, while All and Bookmarks match by type alone. With no
        // saved filter or no match, All is chosen.
        val findFilter = filters.find { item ->
            val isSameType = FilterItemType.getFilterType(item) ==
                    PreferencesHelper.getLastSelectedFilterItem()?.type

            if (item is FilterItem.GroupFilterItem) {
                isSameType && item.group.id == PreferencesHelper.getLastSelectedFilterItem()?.id
            } else {
                isSameType
            }
        } ?: all

        // Set before submitting, so the first bind already shows the saved selection.
        findFilter.isChecked = true

        listener.onNewFilterSet(findFilter)

        submitList(filters.toList())
    }

    /**
     * Checks an item and removes the checked status for any other item
     * @param index that item index
     */
    private fun checkItem(index: Int) {
        // keep a reference to the current item
        val item = currentList[index]

        // remove check status from any other item
        currentList.forEachIndexed { itemIndex, currentItem ->
            if (itemIndex != index && currentItem.isChecked) {
                // Items are mutated in place, which DiffUtil cannot see, so each changed row is
                // notified directly.
                currentItem.isChecked = false
                notifyItemChanged(itemIndex, false)
            }
        }

        item.isChecked = true
        notifyItemChanged(index, true)

        // Analytics fires only for user presses, never for updateFilters or
        // setSharedPreferencesFilter.
        handleEvents(item)

        listener.onNewFilterSet(item)
    }

    /**
     * Sends the analytics event for the last selected filter
     *
     * @param filter the last selected filter
     */
    private fun handleEvents(filter: FilterItem) {
        val type = when (filter) {
            is FilterItem.AllFilterItem -> "no_filter"
            is FilterItem.BookmarkFilterItem -> "bookmark"
            is FilterItem.GroupFilterItem -> "group"
        }

        FirebaseAnalyticsHelper.sendChipFilterUseEvent(type)
    }

    private companion object : DiffUtil.ItemCallback<FilterItem>() {
        /**
         * Groups are identified by id; All and Bookmarks are identified by type alone.
         */
        override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
            return when (oldItem) {
                is FilterItem.AllFilterItem -> {
                    newItem is FilterItem.AllFilterItem
                }
                is FilterItem.BookmarkFilterItem -> {
                    newItem is FilterItem.BookmarkFilterItem
                }
                is FilterItem.GroupFilterItem -> {
                    newItem is FilterItem.GroupFilterItem && oldItem.group.id == newItem.group.id
                }
            }
        }

        override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
            return when (oldItem) {
                is FilterItem.AllFilterItem, is FilterItem.BookmarkFilterItem -> {
                    oldItem.isChecked == newItem.isChecked
                }
                is FilterItem.GroupFilterItem -> {
                    // The cast holds because DiffUtil compares contents only for pairs
                    // areItemsTheSame accepted, which share a subclass.
                    oldItem.isChecked == newItem.isChecked &&
                            oldItem.group == (newItem as FilterItem.GroupFilterItem).group
                }
            }
        }
    }
}
