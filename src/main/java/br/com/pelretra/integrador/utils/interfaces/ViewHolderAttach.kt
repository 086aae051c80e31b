package br.com.pelretra.integrador.utils.interfaces

/**
 * Interface that defines the life cycle of a View Holder, for recycler view items
 * that can be detached/attached to the window.
 * */
interface ViewHolderAttach {
    /** Called when view holder is attached to the window */
    fun onAttach()

    /** Called when view holder is detached from the window */
    fun onDetach()
}
