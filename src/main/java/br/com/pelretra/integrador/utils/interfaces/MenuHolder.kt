package br.com.pelretra.integrador.utils.interfaces

/**
 * Implementers close every popup menu they have open when this is called.
 */
interface MenuHolder {
    /** Dismiss all popup menus. */
    fun dismissMenu()
}
