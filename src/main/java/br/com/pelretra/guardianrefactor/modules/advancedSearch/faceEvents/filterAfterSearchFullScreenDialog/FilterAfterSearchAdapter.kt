/*
 * Feeds a RecyclerView one row per FilterAfterSearchRecyclerViewItem in a list handed in through
 * addAttributesList. Every view holder it creates gets the same callback and the same
 * before-search and after-search filter models, so the adapter only picks the item for each
 * position and leaves the row's work to FilterAfterSearchViewHolder.bind. Until a list is set, the
 * count is zero and no rows show.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.filterAfterSearchFullScreenDialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemAttributesFilterAfterSearchBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.filterAfterSearchFullScreenDialog.FilterAfterSearchFullScreenDialog.FilterAfterSearchRecyclerViewItem
import br.com.pelretra.guardianrefactor.video.models.FaceEventFiltersModel
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes

class FilterAfterSearchAdapter(
    private val filterAfterSearchAppliedCallback: (FaceAttributes?) -> Unit,
    private val filtersBeforeSearch: FaceEventFiltersModel,
    private val filtersAfterSearch: FaceEventFiltersModel,
) : RecyclerView.Adapter<FilterAfterSearchViewHolder>() {

    /**
     * addAttributesList swaps in the caller's own list rather than a copy, so later changes the
     * caller makes to that list show up here.
     */
    private var attributesList: ArrayList<FilterAfterSearchRecyclerViewItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterAfterSearchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        val binding = ItemAttributesFilterAfterSearchBinding.inflate(inflater, parent, false)

        return FilterAfterSearchViewHolder(
            binding = binding,
            filterAfterSearchAppliedCallback = filterAfterSearchAppliedCallback,
            filtersBeforeSearch = filtersBeforeSearch,
            filtersAfterSearch = filtersAfterSearch
        )
    }

    override fun onBindViewHolder(holder: FilterAfterSearchViewHolder, position: Int) {
        // Position indexes the same list that getItemCount measures, so it stays in range while
        // that list is unchanged.
        holder.bind(attributesList[position])
    }

    override fun getItemCount() = attributesList.size


    fun addAttributesList(attributesList: ArrayList<FilterAfterSearchRecyclerViewItem>) {
        this.attributesList = attributesList
        // All rows are rebound, since nothing here works out which items changed.
        notifyDataSetChanged()
    }

    private companion object : DiffUtil.ItemCallback<FilterAfterSearchRecyclerViewItem>() {

        override fun areItemsTheSame(
            oldItem: FilterAfterSearchRecyclerViewItem,
            newItem: FilterAfterSearchRecyclerViewItem
        ): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(
            oldItem: FilterAfterSearchRecyclerViewItem,
            newItem: FilterAfterSearchRecyclerViewItem
        ) = oldItem == newItem
    }
}
