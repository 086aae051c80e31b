package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.models.MultiboxModel

/**
 * Predicate for the second multibox lookup by [index].
 * Same semantics as MultiboxIndexMatcher.
 */
internal class MultiboxIndexMatcherSecond(
    private val index: Int
) : (MultiboxModel) -> Boolean {
    /**
     * Same test as MultiboxIndexMatcher; changing one leaves the other unchanged.
     */
    override fun invoke(multibox: MultiboxModel): Boolean =
        multibox.index == index
}
