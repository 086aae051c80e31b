package br.com.pelretra.integrador.utils.listeneres

/**
 * The callback carries no data about what changed.
 */
interface DevicesListener {

    /**
     * Invoked when device list (video device / alarm central) is updated
     * */
    fun onDevicesUpdated()

}
