/*
 * Toggles collapsing; expanded defaults to null when the caller omits it.
 */
package br.com.pelretra.integrador.utils.listeneres

interface CollapseEnabledListener {
    fun enableCollapse(enable: Boolean, expanded: Boolean? = null)
}
