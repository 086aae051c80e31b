/*
 * Copies any List into a new ArrayList holding the same elements in the same order.
 */
package br.com.pelretra.integrador.utils.extensions

fun <T> List<T>.toArrayList() : ArrayList<T> {
    return ArrayList(this)
}
