/*
 * Uses the same ordering as BypassSectorsComparator1: it casts both arguments to String and
 * compares them with compareValues.
 */
package br.com.pelretra.integrador.utils.viewholders

import java.util.Comparator

class BypassSectorsComparator2<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues(p0 as String, p1 as String)
    }
}
