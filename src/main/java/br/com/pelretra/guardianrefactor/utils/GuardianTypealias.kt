/*
 * Function type aliases for idle-state, success, failure and reference-list callbacks.
 */
package br.com.pelretra.guardianrefactor.utils

typealias GuardianIdleStateListener = (idleState: Boolean) -> Unit
/**
 * The Unit? return type lets a handler end with a safe call such as body?.let { ... }.
 */
typealias GuardianSuccessHandler<T> = (responseBody: T) -> Unit?
typealias GuardianFailureHandler = (rawOnFailureErrorMessage: String, guardianBadResponse: BadRequestResponseModel?) -> Unit?
typealias referencesListener = (references: List<String?>) -> Unit
