/*
 * Rotates an array in place to the left: [a,b,c,d] shifted by 1 or by 5 becomes [b,c,d,a].
 */
package br.com.pelretra.integrador.utils

fun <T> Array<T>.leftShift(d: Int) {
    val ctr = d % this.size
    if (ctr == 0) {
        return
    }
    val head = copyOfRange(0, ctr)
    val tail = copyOfRange(ctr, size)
    System.arraycopy(tail, 0, this, 0, tail.size)
    System.arraycopy(head, 0, this, tail.size, head.size)
}
