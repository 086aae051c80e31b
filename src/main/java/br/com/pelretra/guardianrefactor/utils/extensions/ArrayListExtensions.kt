/*
 * Copies at most the first n elements of an ArrayList into a new list.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

/*
    /---------------------------------------------
    / Returns the n first elements of the list
    /---------------------------------------------
*/
fun <T> ArrayList<T>.justFirst(numberOfObjects: Int): ArrayList<T> {
    // Both branches return a new list, so callers can change the result without touching the
    // source; for five elements and n = 3, indices 0 to 2 are kept.
    if (this.size <= numberOfObjects)
        return ArrayList(this)
    else
        return ArrayList(this.filterIndexed { index, _ -> index < numberOfObjects })
}
