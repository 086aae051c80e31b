/*
 * A serializable sealed set of filter settings, where FilterLength carries a maximum length.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import java.io.Serializable

sealed class FilterParameter: Serializable {
    data class FilterLength(val maxLength: Int) : FilterParameter()
}
