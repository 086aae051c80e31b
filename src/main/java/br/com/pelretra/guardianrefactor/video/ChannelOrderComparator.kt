package br.com.pelretra.guardianrefactor.video

/**
 * Comparator for sorting a ChannelStream list by [ChannelStream.order].
 * Equivalent to compareBy { it.order }.
 */
class ChannelOrderComparator : Comparator<ChannelStream> {
    /**
     * Ascending by order; ties keep their input order under a stable sort.
     */
    override fun compare(a: ChannelStream, b: ChannelStream): Int =
        compareValues(a.order, b.order)
}
