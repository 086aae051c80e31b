/*
 * Callback contract reporting a row's new checked state together with its position.
 */
package br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView

interface CheckableItemListener {
    fun onCheckStateChanged(
        isChecked: Boolean,
        position: Int,
    )
}
