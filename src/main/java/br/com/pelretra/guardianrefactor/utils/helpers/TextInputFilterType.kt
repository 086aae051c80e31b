/*
 * Kinds of filter that TextInputFilter.getFilter converts into Android filters.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import java.io.Serializable

enum class TextInputFilterType : Serializable {
    LENGTH_FILTER,
    ALL_CAPS,
}
