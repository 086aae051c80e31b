/*
 * Returns a Success value, or runs the Nothing-typed block on Failure, which must throw or return
 * non-locally.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

inline infix fun <T, E> Result<T, E>.onFailure(block: Result<T, E>.() -> Nothing): T = when (this) {
    is Result.Success -> value
    is Result.Failure -> block()
}
