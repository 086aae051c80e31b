/*
 * Orders items by ascending Pgm index, exactly as PgmIndexComparator does.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.Pgm

class SpecialPgmIndexComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Pgm).index, (b as Pgm).index)
    }
}
