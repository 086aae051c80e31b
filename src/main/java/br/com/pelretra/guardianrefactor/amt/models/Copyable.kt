/*
 * Contract for types that can return an independent copy of themselves.
 */
package br.com.pelretra.guardianrefactor.amt.models

interface Copyable<T> {
    fun deepCopy(): T
}
