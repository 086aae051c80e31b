package br.com.pelretra.guardianrefactor.utils.interfaces

import androidx.fragment.app.Fragment

/**
 * Implemented by fragment companions, so pager adapters can build a new page on demand.
 */
interface FragmentFactory {
    fun newInstance(): Fragment
}
