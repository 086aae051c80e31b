package br.com.pelretra.integrador.utils.listeneres

/**
 * Listener to notify the floating action button click
 * */
interface FabClickListener {

    /**
     * Takes no arguments; the implementer decides what the FAB does.
     */
    fun onFabClicked()

}
