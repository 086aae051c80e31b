package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.models.MultiboxModel

/**
 * Comparator for sorting a MultiboxModel list by index.
 * Equivalent to compareBy { it.index }.
 */
class MultiboxIndexComparator : Comparator<MultiboxModel> {
    /**
     * Ascending by index; equal indexes return 0, so a stable sort keeps their order.
     */
    override fun compare(a: MultiboxModel, b: MultiboxModel): Int =
        compareValues(a.index, b.index)
}
