/*
 * Describes a serializable input-filter choice with an optional parameter and converts it into an
 * Android InputFilter on demand.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.text.InputFilter
import java.io.Serializable

data class TextInputFilter(
    val filterType: TextInputFilterType,
    val filterParameter: FilterParameter? = null
) : Serializable {
    companion object {
        fun TextInputFilter.getFilter(): InputFilter = when (filterType) {
            TextInputFilterType.LENGTH_FILTER -> {
                // A null or non-length parameter throws here instead of falling back to some
                // default limit.
                val parameter = filterParameter as? FilterParameter.FilterLength
                    ?: throw IllegalArgumentException("Invalid parameter type for MAX_LENGTH")
                InputFilter.LengthFilter(parameter.maxLength)
            }

            TextInputFilterType.ALL_CAPS -> InputFilter.AllCaps()
        }
    }
}
