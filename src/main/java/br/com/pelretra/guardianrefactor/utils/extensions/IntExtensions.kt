/*
 * Reverses the byte order of an Int.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

/*
    /---------------------------------------------
    / Int extensions
    /---------------------------------------------
*/
fun Int.reverseBytes(): Int {
    // 0x11223344 becomes 0x44332211; ushr stops the top byte from sign-extending into the result.
    return (this.ushr(24)) or (this shl 24) or (this.shr(8) and 0x0000FF00) or (this shl 8 and 0x00FF0000)
}
