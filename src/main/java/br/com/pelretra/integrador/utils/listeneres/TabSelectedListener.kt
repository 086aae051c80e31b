/*
 * Single callback fired on tab selection; it carries no tab information.
 */
package br.com.pelretra.integrador.utils.listeneres

interface TabSelectedListener {

    fun onTabSelected()

}
