/*
 * In-place left rotation and a locked element read for generic arrays.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

@Synchronized
fun <T> Array<T>.leftShift(d: Int) {
    // d is reduced modulo size, so d=5 on three elements rotates by 2: [a,b,c] becomes [c,a,b].
    val realRotation = d % this.size
    if (realRotation == 0) return
    val tmp = copyOfRange(0, realRotation)
    System.arraycopy(this.copyOfRange(realRotation, this.size), 0, this, 0, this.size - realRotation)
    System.arraycopy(tmp, 0, this, this.size - realRotation, realRotation)
}

@Synchronized
fun <T> Array<T>.safeGet(index: Int): T = synchronized(this) { this[index] }
