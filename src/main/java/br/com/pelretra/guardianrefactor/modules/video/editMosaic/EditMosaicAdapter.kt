package br.com.pelretra.guardianrefactor.modules.video.editMosaic

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import br.com.pelretra.guardianrefactor.databinding.ItemEditMosaicEmptyVhBinding
import br.com.pelretra.guardianrefactor.databinding.ItemEditMosaicVhBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSectionVhBinding
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicAdapterItem
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicAdapterItem.Companion.isContent
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicAdapterItem.Companion.isEmpty
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicAdapterItem.Companion.isHeader
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicItemType
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders.EditMosaicEmptyItemViewHolder
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders.EditMosaicItemViewHolder
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders.EditMosaicSectionViewHolder

import java.security.InvalidParameterException

class EditMosaicAdapter(
    private val channelList: List<EditMosaicChannelItem>,
    private val pageSize: Int,
    private val listener: EditMosaicItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Built once from channelList. Every later move edits this list, not channelList.
     */
    private val adapterItemsList = initializeList()
    
    fun getChannelsList(): List<EditMosaicChannelItem> {
        return adapterItemsList.filter { it.isContent() }.mapNotNull { it.channelInfo }
    }
    
    /**
     * Rows from one page header to the next when a page is full. With pageSize 4, headers sit at 0
     * and 5.
     */
    private val fullPageDistance get() = pageSize + 1
    private val hiddenContentHeaderPosition get() = adapterItemsList.indexOfLast { it.type == EditMosaicItemType.HIDDEN_CONTENT_HEADER }
    private val lastContentHeaderPosition get() = adapterItemsList.indexOfLast { it.type == EditMosaicItemType.PAGE_HEADER }
    private val lastVisibleChannelPosition get() = adapterItemsList.indexOfLast { it.type == EditMosaicItemType.CONTENT }
    /**
     * Null rather than -1 when no hidden channel exists, which hasHiddenChannels relies on.
     */
    private val lastHiddenChannelPosition get() = adapterItemsList.indexOfLast { it.type == EditMosaicItemType.HIDDEN_CONTENT }.takeIf { it != -1 }
    private val firstHiddenChannelPosition get() = adapterItemsList.indexOfFirst { it.type == EditMosaicItemType.HIDDEN_CONTENT }
    private val hasHiddenChannels get() = lastHiddenChannelPosition != null
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EditMosaicItemType.CONTENT.ordinal -> {
                EditMosaicItemViewHolder(
                    ItemEditMosaicVhBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    listener
                )
            }
            
            EditMosaicItemType.HIDDEN_CONTENT.ordinal -> {
                EditMosaicItemViewHolder(
                    ItemEditMosaicVhBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    listener
                )
            }
            
            EditMosaicItemType.PAGE_HEADER.ordinal -> {
                EditMosaicSectionViewHolder(
                    ItemSectionVhBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            
            EditMosaicItemType.HIDDEN_CONTENT_HEADER.ordinal -> {
                EditMosaicSectionViewHolder(
                    ItemSectionVhBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            
            EditMosaicItemType.EMPTY.ordinal -> {
                EditMosaicEmptyItemViewHolder(
                    ItemEditMosaicEmptyVhBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            
            else -> {
                throw InvalidParameterException()
            }
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EditMosaicSectionViewHolder -> {
                (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
                // Each page takes pageSize + 1 rows, header included. With pageSize 4, the header
                // at row 5 shows page 2.
                holder.bind(
                    value = position / (pageSize + 1) + 1,
                    isHideHeader = adapterItemsList[position].type == EditMosaicItemType.HIDDEN_CONTENT_HEADER
                )
            }
            
            is EditMosaicItemViewHolder -> {
                holder.bind(adapterItemsList[position])
            }
        }
    }
    
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is EditMosaicItemViewHolder) {
            holder.unbind()
        }
        super.onViewRecycled(holder)
    }
    
    /**
     * Returning super's result leaves the view unrecycled, but the holder is still unbound.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        if (holder is EditMosaicItemViewHolder) {
            holder.unbind()
        }
        return super.onFailedToRecycleView(holder)
    }
    
    override fun getItemCount(): Int {
        return adapterItemsList.size
    }
    
    override fun getItemViewType(position: Int): Int {
        // View types are enum ordinals, which onCreateViewHolder maps back. Any other value throws
        // there.
        return adapterItemsList[position].type.ordinal
    }
    
    private fun initializeList(): MutableList<EditMosaicAdapterItem> {
        val mainChannelList = channelList.filter { it.isVisible }
        val hiddenChannelList = channelList.filter { !it.isVisible }
        
        val mutableList = mutableListOf<EditMosaicAdapterItem>()
        for (i in mainChannelList.indices) {
            // pageSize must be positive, since 0 makes the modulo throw. With pageSize 4 and six
            // visible channels the rows are H C C C C H C C.
            if (i % pageSize == 0) {
                mutableList.add(EditMosaicAdapterItem(EditMosaicItemType.PAGE_HEADER))
            }
            mutableList.add(EditMosaicAdapterItem(EditMosaicItemType.CONTENT, mainChannelList[i]))
        }
        
        if (mainChannelList.size % pageSize == 0 && hiddenChannelList.isNotEmpty()) {
            mutableList.add(EditMosaicAdapterItem(EditMosaicItemType.PAGE_HEADER))
        }
        
        // The hidden header is always added, even with no hidden channels, so
        // hiddenContentHeaderPosition is never -1.
        mutableList.add(EditMosaicAdapterItem(EditMosaicItemType.HIDDEN_CONTENT_HEADER))
        
        hiddenChannelList.forEach {
            mutableList.add(EditMosaicAdapterItem(EditMosaicItemType.HIDDEN_CONTENT, it))
        }
        
        return mutableList
    }
    
    fun moveCard(fromPosition: Int, toPosition: Int) {
        // Shifted when an empty view is inserted above it
        var fromPosition = fromPosition
        // Row 0 and out-of-range rows are ignored, so nothing moves above the first row.
        if (fromPosition <= 0 || toPosition <= 0 || fromPosition >= adapterItemsList.size || toPosition >= adapterItemsList.size) {
            return
        }
        
        // True when dropping on a trailing page header with no channel under it, or on the hidden
        // header while the hidden section is empty.
        val addingToLastPage = toPosition == lastContentHeaderPosition && lastContentHeaderPosition > lastVisibleChannelPosition
        val addingToHiddenSection = toPosition == hiddenContentHeaderPosition && !hasHiddenChannels
        
        // Prevent adjacent headers
        if ((addingToLastPage || addingToHiddenSection) && adapterItemsList.none { it.isEmpty() }) {
            // Adds an empty view that will be removed in onCardDropped
            adapterItemsList.add(toPosition + 1, EditMosaicAdapterItem(EditMosaicItemType.EMPTY))
            notifyItemInserted(toPosition + 1)
            // The placeholder went in above fromPosition, so the dragged item now sits one row
            // lower.
            if (fromPosition > toPosition) fromPosition += 1
        }
        
        //Main movement logic
        val tempItem = adapterItemsList.removeAt(fromPosition)
        adapterItemsList.add(toPosition, tempItem)
        
        //Verifies the indexes in the range and that also are headers
        val headersInRange = adapterItemsList
            .mapIndexed { index, item -> Pair(index, item) }
            .filter { (i, _) ->
                (fromPosition <= i && i <= toPosition) || (toPosition <= i && i <= fromPosition)
            }.filter { (_, item) ->
                item.isHeader()
            }
        
        notifyItemMoved(fromPosition, toPosition)
        headersInRange.forEach { (oldPos, header) ->
            // Where we will be moving the headers to
            // They will be moved to the correct side of the channel
            val newPos = if (toPosition > fromPosition) oldPos + 1 else oldPos - 1
            // Headers keep their indices while channels rotate past them. Removing the dragged
            // item shifted each header in range one step toward it, and this move undoes that, so
            // a channel crosses a page boundary instead of a header drifting.
            adapterItemsList.removeAt(oldPos)
            adapterItemsList.add(newPos, header)
            notifyItemMoved(oldPos, newPos)
        }
        
        // A visible channel displaced below the hidden header goes back
        // to the end of the visible section
        val oldLastVisibleChannelPosition = lastVisibleChannelPosition
        // The dragged item itself is left where it was dropped. Only another visible channel
        // pushed past the hidden header is moved back.
        if (lastVisibleChannelPosition > hiddenContentHeaderPosition && adapterItemsList[lastVisibleChannelPosition] != tempItem) {
            // The position getters re-scan the list on every read, so lastVisibleChannelPosition
            // below already reflects this removal. The index from before the removal is kept for
            // the notify call.
            val tempAdapterDisplacedItem = adapterItemsList.removeAt(lastVisibleChannelPosition)
            val insertPosition = if (lastContentHeaderPosition > lastVisibleChannelPosition)
                lastContentHeaderPosition + 1
            else lastVisibleChannelPosition + 1
            adapterItemsList.add(insertPosition, tempAdapterDisplacedItem)
            notifyItemMoved(oldLastVisibleChannelPosition, insertPosition)
        }
        
        // A hidden channel displaced above the hidden header goes back
        // to the hidden section
        val oldFirstHiddenChannelPosition = firstHiddenChannelPosition
        // hasHiddenChannels is tested first because firstHiddenChannelPosition is -1 when there
        // are none, and indexing with it would throw.
        if (hasHiddenChannels && hiddenContentHeaderPosition > firstHiddenChannelPosition && adapterItemsList[firstHiddenChannelPosition] != tempItem) {
            val tempAdapterDisplacedItem = adapterItemsList.removeAt(firstHiddenChannelPosition)
            val insertPosition = if (firstHiddenChannelPosition == -1) hiddenContentHeaderPosition + 1
            else firstHiddenChannelPosition
            adapterItemsList.add(insertPosition, tempAdapterDisplacedItem)
            notifyItemMoved(oldFirstHiddenChannelPosition, insertPosition)
        }
    }
    
    fun onCardDropped(position: Int, viewHolder: RecyclerView.ViewHolder) {
        val droppedItem = adapterItemsList[position]
        
        val currentViewType = droppedItem.type
        droppedItem.type =
            when {
                // The hidden content header is the margin between the main and
                // hidden sections, so the item takes the type of the section it was dropped in
                droppedItem.isContent() && hiddenContentHeaderPosition >= position -> EditMosaicItemType.CONTENT
                droppedItem.isContent() && position > hiddenContentHeaderPosition -> EditMosaicItemType.HIDDEN_CONTENT
                else -> droppedItem.type
            }

        // Keeps the channel's isVisible in step with its section. HIDDEN_CONTENT is the only type
        // that reads as hidden.
        droppedItem.channelInfo?.isVisible = droppedItem.type != EditMosaicItemType.HIDDEN_CONTENT

        // If the item moved between visible and hidden sections,
        // the holder is rebound
        if (currentViewType != droppedItem.type) {
            // A section change alters the view type, so the row is rebound. Otherwise only the
            // opacity is restored to 1.
            notifyItemChanged(position)
        } else viewHolder.itemView.alpha = 1f
        
        // This section removes the empty views added while dragging
        adapterItemsList.filter { it.isEmpty() }.forEach {
            val index = adapterItemsList.indexOf(it)
            adapterItemsList.removeAt(index)
            notifyItemRemoved(index)
        }
        
        // Runs after the placeholders are gone, so header distances count only channels and
        // headers.
        handleHeaderChanges()
    }

	fun cantHideChannel(position: Int): Boolean {
		val visibleChannels = adapterItemsList.filter {
			it.type == EditMosaicItemType.CONTENT && it.channelInfo?.isVisible == true
		}
		// True only for the last visible channel, so at least one channel stays visible.
		return visibleChannels.size == 1 && visibleChannels.first() == adapterItemsList[position]
	}

	/**
	 * @param fromPosition: position of the item clicked in the checkbox
	 */
	fun changeCardVisibility(fromPosition: Int) {
		val targetItem = adapterItemsList[fromPosition]
		val originItemIsVisibleChannel = targetItem.type == EditMosaicItemType.CONTENT
		
		// If moving it to the bottom it should get to the end of the hidden list
		// If moving it to the top it should go the bottom of the normal list
		val hiddenSectionTopPosition = (lastHiddenChannelPosition ?: hiddenContentHeaderPosition)
		// With a trailing empty page header the card goes just above it. Otherwise it goes right
		// after the last visible channel.
		val visibleSectionBottomPosition = if (lastContentHeaderPosition > lastVisibleChannelPosition) {
			lastContentHeaderPosition
		} else lastVisibleChannelPosition + 1
		
		val toPosition = if (originItemIsVisibleChannel) hiddenSectionTopPosition else visibleSectionBottomPosition
		
		// The type flips according to which side of the hidden header the card started on.
		targetItem.type = when {
			//If it was in the hidden section
			fromPosition > hiddenContentHeaderPosition -> EditMosaicItemType.CONTENT
			
			//If still in visible zone
			hiddenContentHeaderPosition >= fromPosition -> EditMosaicItemType.HIDDEN_CONTENT
			
			else -> targetItem.type
		}
		
		// Sets the checkbox state.
		targetItem.channelInfo?.isVisible = targetItem.type != EditMosaicItemType.HIDDEN_CONTENT
		
		//Main movement logic
		val tempItem = adapterItemsList.removeAt(fromPosition)
		// Moving down, the removal shifts later rows up by one, so inserting at the old last
		// hidden index lands after that item. With no hidden channels it lands just after the
		// hidden header.
		adapterItemsList.add(toPosition, tempItem)
		
		val pageHeadersInRange = adapterItemsList
			.mapIndexed { index, item -> Pair(index, item) }
			.filter { (i, _) ->
				(fromPosition <= i && i <= toPosition) || (toPosition <= i && i <= fromPosition)
			}.filter { (_, item) ->
				item.type == EditMosaicItemType.PAGE_HEADER
			}
		
		notifyItemMoved(fromPosition, toPosition)
		pageHeadersInRange.forEach { (oldPos, header) ->
			// Where we will be moving the headers to
			// They will be moved to the correct side of the channel
			val newPos = if (originItemIsVisibleChannel) oldPos + 1 else oldPos - 1
			// A page header is never moved onto the index the hidden header occupies.
			if (newPos != hiddenContentHeaderPosition) {
				adapterItemsList.removeAt(oldPos)
				adapterItemsList.add(newPos, header)
				notifyItemMoved(oldPos, newPos)
			}
		}
		
		handleHeaderChanges()
	}
	
	/**
	 * isFromRecursiveCall param exists so it doesn't enter infinite loop with the addition or removal of a page header after a swap since the swap changes the page header position
	 * U represents a normal view (the channel view)
	 * P represents the page we are looking at (2 if we are looking at page 2)
	 * | represents the headers ( | U U U U | U | P | )
	 */
	private fun handleHeaderChanges(isFromRecursiveCall: Boolean = false) {
		// Only the last two page headers matter. first() throws if there is none, so at least one
		// page header must exist when this runs.
		var pageHeadersPosition =
			adapterItemsList.mapIndexedNotNull { index, editMosaicAdapterItem ->
				index.takeIf { editMosaicAdapterItem.type == EditMosaicItemType.PAGE_HEADER }
			}
				.takeLast(2)
				.toMutableList()
			
		//The hidden position - first header position
		val hiddenPositionToCurrentPageDistance =
			hiddenContentHeaderPosition - pageHeadersPosition.first()

		//The hidden position - last header position
		val hiddenPositionToBottomPageDistance =
			hiddenContentHeaderPosition - pageHeadersPosition.last()
		
		//The last header position - first header position
		val currentPageDistance =
			pageHeadersPosition.last() - pageHeadersPosition.first()

		//When moved to eventual the last page that has only 1 channel, because it was
		// filled by a hidden channel that was taken from the first page
		// Moves the header one below
		if (pageHeadersPosition.size == 2 &&
			currentPageDistance != fullPageDistance &&
			hiddenPositionToBottomPageDistance == 2 &&
			!isFromRecursiveCall
		) {
			// Swaps the last page header with the row below it, so the header moves down one. The
			// recursive call with true re-reads positions and does not repeat this step.
			val from = lastContentHeaderPosition + 1
			val to = lastContentHeaderPosition
			
			val element = adapterItemsList.removeAt(from)
			adapterItemsList.add(lastContentHeaderPosition, element)
			notifyItemMoved(from, to)
			// Recalls itself to refresh values
			return handleHeaderChanges(true)
		}

		if (pageHeadersPosition.size == 1 &&
			hiddenPositionToCurrentPageDistance == fullPageDistance &&
			hasHiddenChannels
		) {
			// The only page is full and hidden channels exist, so a new page header goes after the
			// last visible channel.
			addNewPageHeader()
		} else

		//When there is a section before and after with the same size
		if (pageHeadersPosition.size == 2 &&
			currentPageDistance == fullPageDistance &&
			hiddenPositionToBottomPageDistance == fullPageDistance &&
			hasHiddenChannels
		) {
			addNewPageHeader()
		} else

		//When there are 2 pages, the first has the full page size,
		// but the second page is empty and there are no hidden channels
		// Removes the bottom header
		if (pageHeadersPosition.size == 2 &&
			currentPageDistance == fullPageDistance &&
			hiddenPositionToBottomPageDistance == 1 &&
			!hasHiddenChannels
		) {
			// The second page is empty and nothing is hidden, so the bottom header is dropped.
			removePageHeader(pageHeadersPosition.last())
		} else

		//When there is a section after that doesn't have the same size
		if (pageHeadersPosition.size == 2 &&
			currentPageDistance != fullPageDistance
		) {
			// currentPageDistance measures the page before the last header. When that page is not
			// full, the last header is dropped so its channels join it.
			removePageHeader(pageHeadersPosition.last())
		}
	}
	
	private fun addNewPageHeader() {
		adapterItemsList.add(
			lastVisibleChannelPosition + 1,
			EditMosaicAdapterItem(EditMosaicItemType.PAGE_HEADER)
		)
		notifyItemInserted(lastVisibleChannelPosition + 1)
	}
	
	private fun removePageHeader(position: Int) {
		adapterItemsList.removeAt(position)
		notifyItemRemoved(position)
	}
}
