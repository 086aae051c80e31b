/*
 * Wraps a GuardianApiError, resolving its localized message at construction and keeping the
 * resource id.
 */
package br.com.pelretra.guardianrefactor.utils.network.exceptions

class GuardianApiException(
    error: GuardianApiError
) : BaseException(error.message, error.messageResource)
