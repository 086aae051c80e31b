/*
 * Bundles a dropdown's items, item layout, view binder and display-text function into one value.
 */
package br.com.pelretra.guardianrefactor.utils.adapters

import android.view.View
import androidx.annotation.LayoutRes

data class SimpleDropdown<T>(val items: List<T>, @LayoutRes val layoutResource: Int, val bindData: (item: T, view: View) -> View, val itemToString: (item: T) -> String)
