/*
 * Gives each dashboard entry a fixed position, numbered 0 through 5 in declaration order.
 */
package br.com.pelretra.integrador.utils.enums

enum class DashboardFragment(val position: Int) {
    PROFILE(0),
    PLACE(1),
    MANAGE_PLACES(2),
    ABOUT(3),
    UPDATE_PASSWORD(4),
    SETTINGS(5),
}
