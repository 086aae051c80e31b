package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.models.MultiboxModel

/**
 * Predicate matching a multibox by [index].
 * Equivalent to { multibox -> multibox.index == index }.
 */
internal class MultiboxIndexMatcher(
    private val index: Int
) : (MultiboxModel) -> Boolean {
    /**
     * Exact equality on index; every multibox sharing the index matches.
     */
    override fun invoke(multibox: MultiboxModel): Boolean =
        multibox.index == index
}
