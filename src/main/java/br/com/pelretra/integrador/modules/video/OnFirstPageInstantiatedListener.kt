/*
 * Callback interface with one method, fired for the first instantiated page.
 */
package br.com.pelretra.integrador.modules.video

interface OnFirstPageInstantiatedListener {
    fun onFirstPageInstantiated()
}
