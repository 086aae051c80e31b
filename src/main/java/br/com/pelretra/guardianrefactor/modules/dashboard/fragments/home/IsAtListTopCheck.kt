package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import androidx.recyclerview.widget.RecyclerView

/**
 * Check to determine if the first item on RecyclerView is visible or not.
 */
internal class IsAtListTopCheck(private val fragment: HomeFragment) : () -> Boolean {

    override fun invoke(): Boolean {
        // With no layout manager this becomes NO_POSITION (-1), so it is false. A first item that
        // is only partly visible also counts as not at the top.
        return (fragment.getLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION) == 0
    }
}
