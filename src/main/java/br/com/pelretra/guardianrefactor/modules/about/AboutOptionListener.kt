/*
 * Callback through which a tapped About row hands its option to the screen.
 */
package br.com.pelretra.guardianrefactor.modules.about

interface AboutOptionListener {
    fun onOptionSelected(option: AboutOption)
}
