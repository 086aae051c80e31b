/*
 * Single callback for the add-by-cloud click, taking no arguments.
 */
package br.com.pelretra.integrador.utils.listeneres

interface IpDdnsFragmentListener {

    fun onAddByCloudClicked()

}
