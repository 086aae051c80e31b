/*
 * Holds an outcome: either a Success value or a Failure carrying an AlarmError.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.response

sealed class Result<out T, out E> {
    data class Success<out T>(val value: T) : Result<T, Nothing>()

    data class Failure<out E>(val error: AlarmError) : Result<Nothing, E>()
}
