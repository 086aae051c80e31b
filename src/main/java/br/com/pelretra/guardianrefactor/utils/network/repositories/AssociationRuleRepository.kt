/*
 * Wraps the guardian client's association-rule calls in RxJava streams so that callers get
 * failures as the exception built by toGuardianApiException. The one exception is a not-found
 * error on the list call, which becomes a successful empty list. Each method forwards directly to
 * NetworkClientHelper.guardianClient and keeps no state between calls.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.utils.extensions.parseErrorBody
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiError
import br.com.pelretra.guardianrefactor.utils.network.models.AssociationRuleRequest
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException

class AssociationRuleRepository {

    fun getAssociationRules(): Single<List<AssociationRule>> {
        return NetworkClientHelper.guardianClient.getAssociationRules()
            .onErrorResumeNext { exception: Throwable ->
                val errorResponse: ErrorResponse? =
                    (exception as? HttpException)?.parseErrorBody(ErrorResponse::class.java)
                // Error code 4044 means there are no rules, which is reported as an empty list
                if (errorResponse?.code == GuardianApiError.ASSOCIATION_NOT_FOUND.code) {
                    Single.just(emptyList())
                } else {
                    // Non-HTTP failures, and HTTP failures whose body does not parse into an
                    // ErrorResponse, leave errorResponse null and end up here.
                    Single.error(exception.toGuardianApiException())
                }
            }
    }

    fun createAssociationRule(rule: AssociationRule): Single<AssociationRule> {
        return NetworkClientHelper.guardianClient.createAssociationRule(rule)
            .map {
                // Only the server's id is taken from the response; every other field comes from
                // the caller's rule, and the argument itself is left unchanged.
                val ruleCopy = rule.deepCopy()
                ruleCopy.id = it.id
                ruleCopy
            }
            .onErrorResumeNext { exception: Throwable ->
                Single.error(exception.toGuardianApiException())
            }
    }

    fun updateAssociationRule(ruleRequest: AssociationRuleRequest): Single<AssociationRule> {
        return NetworkClientHelper.guardianClient
            .updateAssociationRule(ruleRequest.id, ruleRequest)
            .map { it.first() }
            .onErrorResumeNext { exception: Throwable ->
                Single.error(exception.toGuardianApiException())
            }
    }

    fun removeAssociationRule(ruleId: Int): Completable {
        return NetworkClientHelper.guardianClient
            .removeAssociationRule(ruleId)
            .onErrorResumeNext { exception: Throwable ->
                Completable.error(exception.toGuardianApiException())
            }
    }
}
