/*
 * Holds one checkbox row's text, icon resource, checked state and click callback.
 */
package br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView

data class CheckableItem(
    val text: String,
    val icon: Int,
    var isChecked: Boolean,
    val onCheckboxClicked: (Boolean) -> Unit
)
