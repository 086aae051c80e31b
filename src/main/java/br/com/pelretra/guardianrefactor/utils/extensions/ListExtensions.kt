/*
 * Small list helpers for swapping two elements in place, casting to a typed list and finding an
 * index that may be absent.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
    val tmp = this[index1]
    this[index1] = this[index2]
    this[index2] = tmp
}

inline fun <reified T> List<*>.asListOfType(): List<T> =
    if (all { it is T }) this as List<T> else emptyList()

fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? =
    indexOfFirst(predicate).takeIf { it != -1 }
