/*
 * Orders items by ascending Partition index, treating each argument as a Partition.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.Partition

class PartitionIndexComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Partition).index, (b as Partition).index)
    }
}
