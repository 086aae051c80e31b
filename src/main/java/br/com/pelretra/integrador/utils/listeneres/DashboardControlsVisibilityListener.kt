package br.com.pelretra.integrador.utils.listeneres

/**
 * Listener to access the dashboard controls visibility
 * such as FAB and Snackbar
 * */
interface DashboardControlsVisibilityListener {

    /**
     * Each call sets one control; the snackbar and the FAB are independent.
     */
    fun enableSnackbar(enable: Boolean)
    fun setFabVisible(visible: Boolean)

}
