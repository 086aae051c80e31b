/*
 * Returns a new list of at most the first numberOfObjects items and leaves the receiver unchanged.
 */
package br.com.pelretra.integrador.SDK.Utils

fun <T> ArrayList<T>.justFirst(numberOfObjects: Int): ArrayList<T>{
    return if (this.count() <= numberOfObjects) ArrayList(this) else ArrayList(this.filterIndexed { index, arrayItem -> index < numberOfObjects })
}
