/*
 * Shows a dialog through the child fragment manager, skipping it when singleTop is set and a child
 * fragment with that tag already exists.
 */
package br.com.pelretra.guardianrefactor.modules.base

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

abstract class BaseFragment: Fragment() {

    protected fun showDialogFragment(dialog: DialogFragment, tag: String, singleTop: Boolean = true) {
        val found = singleTop && childFragmentManager.fragments.any { it.tag == tag }
        if (!found) dialog.show(childFragmentManager, tag)
    }

}
