/*
 * Supplies a new BookmarkRepository on each invocation; the object itself holds no state and
 * caches nothing.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository

internal object BookmarkRepositoryFactory : () -> BookmarkRepository {
    override fun invoke(): BookmarkRepository {
        return BookmarkRepository()
    }
}
