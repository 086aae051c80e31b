/*
 * Holds a date filter, optional helper and hint texts, and a dropdown definition. setupFields
 * copies the texts onto a text input layout and makes its autocomplete field non-editable.
 */
package br.com.pelretra.guardianrefactor.utils.adapters

import android.text.InputType
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDateFilter
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

data class SimpleDropdownArgs<T>(val selectedFilter: EventDateFilter, val helper: String? = null, val fieldHint: String? = null, val simpleDropdownField: SimpleDropdown<T>) {
    companion object {
        fun<T> SimpleDropdownArgs<T>.setupFields(textInputEditText: MaterialAutoCompleteTextView, textInputLayout: TextInputLayout) {
            textInputEditText.apply {
                // With focus and input type removed, no keyboard edits the text, so a value can
                // only be picked from the list.
                isFocusable = false
                inputType = InputType.TYPE_NULL
            }
            textInputLayout.apply {
                hint = fieldHint
                // this@setupFields marks helper as the args object's property, not something on
                // the layout receiver.
                helperText = this@setupFields.helper
            }
        }
    }
}
