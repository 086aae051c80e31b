/*
 * Orders items by ascending Sector index, treating each argument as a Sector.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.Sector

class SectorIndexComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((a as Sector).index, (b as Sector).index)

}
