/*
 * Gives each player mode a size: SINGLE 1, MULTIPLE 4.
 */
package br.com.pelretra.integrador.utils.enums

enum class PlayerMode(var size: Int) {
    SINGLE(1),
    MULTIPLE(4)
}
