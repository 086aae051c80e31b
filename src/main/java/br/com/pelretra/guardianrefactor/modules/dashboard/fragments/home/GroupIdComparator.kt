/*
 * Orders groups by ascending id, for sorting or comparing them.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import br.com.pelretra.guardianrefactor.group.Group

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Compare two groups using their IDs.
 */
class GroupIdComparator : Comparator<Group> {

    override fun compare(first: Group, second: Group): Int {
        // For example, ids 2 and 5 give a negative result.
        return compareValues(first.id, second.id)
    }
}
