package br.com.pelretra.integrador.utils.interfaces

/**
 * Implementers drop the references they hold so they can be released.
 */
interface Unbindable {
    /**
     * Clean up references here.
     */
    fun unbind()
}
