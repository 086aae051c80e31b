/*
 * Replaces every case-sensitive occurrence of target in source.
 */
package br.com.pelretra.integrador.utils.helpers

object StringHelper {
    fun replaceString(source: String, target: String, replacement: String): String = source.replace(target, replacement)
}
