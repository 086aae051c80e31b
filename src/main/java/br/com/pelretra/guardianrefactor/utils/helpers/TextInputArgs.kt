/*
 * Holds serializable settings for a Material text field and applies them to the layout and its
 * edit text. Every property is optional, and a null one leaves the matching view setting
 * unchanged.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable

data class TextInputArgs(
    val inputValidatorType: TextInputType? = null,
    val textInputType: Int? = null,
    val textInputFilters: List<TextInputFilter>? = null,
    val endIcon: Int? = null,
    val endIconMode: Int? = null,
    val hint: String? = null,
    val helper: String? = null,
    val minCharacters: Int? = null,
    val minCharactersError: String? = null
) : Serializable {

    companion object {
        fun TextInputArgs.setupFields(
            context: Context,
            textInputEditText: TextInputEditText,
            textInputLayout: TextInputLayout,
        ) {
            textInputType?.let { textInputEditText.inputType = it }
            // Each TextInputFilter is mapped to an Android filter, and the results are appended to
            // the edit text's existing filters instead of replacing them.
            textInputFilters?.map { filter ->
                with(TextInputFilter) { filter.getFilter() }
            }?.let { inputFilters ->
                textInputEditText.filters += inputFilters
            }
            hint?.let { textInputLayout.hint = it }
            helper?.let { textInputLayout.helperText = it }
            // Setting the mode can install that mode's default icon, so the custom drawable is
            // applied after it.
            endIconMode?.let { textInputLayout.endIconMode = it }
            endIcon?.let {
                textInputLayout.endIconDrawable = AppCompatResources.getDrawable(context, it)
            }
        }
    }
}
