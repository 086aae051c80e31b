/*
 * Forwards bookmark create, list, legacy list, delete and update calls to the shared
 * guardianClient and returns its Single or Completable unchanged, so failures reach subscribers as
 * the client raised them, not converted with toGuardianApiException as the groups and events
 * repositories do.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.LegacyBookmark
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class BookmarkRepository {
    fun createBookmark(bookmark: Bookmark): Single<Bookmark> {
        return NetworkClientHelper.guardianClient.createBookmark(bookmark)
    }

    fun getBookmarks(): Single<List<Bookmark>> {
        return NetworkClientHelper.guardianClient.getBookmarks()
    }

    fun getLegacyBookmarks(): Single<List<LegacyBookmark>> {
        return NetworkClientHelper.guardianClient.getLegacyBookmarks()
    }

    fun deleteBookmark(id: Int): Completable {
        return NetworkClientHelper.guardianClient.deleteBookmark(id)
    }

    /**
     * The id is read from the request and sent as its own argument next to the whole request, so
     * bookmarkRequest.id must name the bookmark being updated.
     */
    fun updateBookmark(bookmarkRequest: BookmarkRequest): Single<Bookmark> {
        return NetworkClientHelper.guardianClient.updateBookmark(bookmarkRequest.id, bookmarkRequest)
    }
}
