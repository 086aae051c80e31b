package br.com.pelretra.guardianrefactor.bookmark

import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import br.com.pelretra.guardianrefactor.video.VideoManager

object BookmarkManager {
    private val bookmarks = mutableMapOf<Int, Bookmark>()

    val hasBookmarks: Boolean
        get() = bookmarks.isNotEmpty()

    /**
     * Each bookmark goes through updateBookmark, so one with id -1 throws and stops the rest of
     * the list.
     */
    fun addBookmarksFromList(list: List<Bookmark>) {
        list.forEach { updateBookmark(it) }
    }

    fun updateBookmark(bookmark: Bookmark) {
        val id = bookmark.id
        // Only -1 is rejected; any other id, even one already stored, replaces that entry.
        require(bookmark.id != -1) { "Bookmark id must be greater or equal than 0" }

        // Channels whose device id cannot be resolved are dropped, so the stored bookmark may hold
        // fewer channels than given. The passed object itself is changed and stored.
        val updatedChannels = bookmark.channels.mapNotNull { item ->
            updateBookmarkChannelWithDeviceId(item)
        }

        bookmark.channels = updatedChannels
        bookmarks[id] = bookmark
    }

    fun updateBookmarkName(bookmarkId: Int, name: String) {
        bookmarks[bookmarkId]?.name = name
    }

    fun getAllBookmarks(): List<Bookmark> {
        // Sorted by id, because map iteration follows insertion order.
        return bookmarks.values.map { it.deepCopy() }.sortedBy { it.id }
    }

    fun getBookmarkById(id: Int): Bookmark? = bookmarks[id]?.copy()

    // getting all bookmarks for a given list of videoId. Will return bookmarks with at least 1 video in this list
    fun getBookmarksByVideoId(videoIds: Set<Int>): List<Bookmark> {
        return bookmarks.values.map { it.deepCopy() }.sortedBy { it.id }.filter { bookmark ->
            bookmark.channels.any { channel -> videoIds.contains(channel.videoId) }
        }
    }

    // getting all bookmarks for a given videoId
    fun getBookmarksByVideoId(videoId: Int): List<Bookmark> {
        return bookmarks.values.map { it.deepCopy() }.sortedBy { it.id }.filter { bookmark ->
            bookmark.channels.any { videoId == it.videoId }
        }
    }

    /**
     * The stored map is left unchanged here. Remaining channels get positions renumbered from 0,
     * so positions 0,1,2 with the middle one removed become 0,1.
     */
    fun getBookmarksForVideoDeviceDelete(videoId: Int): List<Bookmark> {
        val filteredBookmarks = mutableListOf<Bookmark>()
        bookmarks.values.forEach {
            if (it.channels.any { it.videoId == videoId }) {
                val updatedBookmark = it.deepCopy()
                val updatedChannels =
                    it.channels.filter { it.videoId != videoId }.mapIndexed { index, channel ->
                        BookmarkChannel(
                            channel.videoId, channel.channelId, index, channel.deviceId
                        )
                    }
                updatedBookmark.channels = updatedChannels
                filteredBookmarks.add(updatedBookmark)
            }
        }
        return filteredBookmarks
    }

    fun removeBookmark(id: Int) {
        bookmarks.remove(id)
    }

    fun clearAllBookmarks() {
        bookmarks.clear()
    }

    /**
     * Update a BookmarkChannel with a deviceId attribute if it is null
     */
    private fun updateBookmarkChannelWithDeviceId(item: BookmarkChannel): BookmarkChannel? {
        if (item.deviceId != null) {
            return item
        }
        // Null, so the channel is removed, when VideoManager has no device for videoId or that
        // device has no id.
        return VideoManager.getVideoDeviceById(item.videoId)?.let {
            when {
                (it.getDeviceId != null) -> BookmarkChannel(
                    item.videoId, item.channelId, item.position, it.getDeviceId
                )
                // calling updateBookmarkChannelWithDeviceId will not help, so we remove this channel, and return null
                else -> null
            }
        } // if we do not have a VideoDevice for this channel, we return null
    }
}
