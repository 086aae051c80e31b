/*
 * Wraps the group endpoints of guardianClient: create, list, update, delete, and linking or
 * unlinking devices. Each method returns the client's Single or Completable with onErrorResumeNext
 * attached. As a result, any failure reaches subscribers as the output of toGuardianApiException
 * instead of the raw error. Nothing is cached or held in state beyond the shared client.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.models.GroupLinkRequest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class GroupsRepository {
    fun createGroup(group: Group): Single<Group> {
        return NetworkClientHelper.guardianClient.createGroup(group).onErrorResumeNext { error ->
            Single.error(error.toGuardianApiException())
        }
    }

    fun getGroups(): Single<List<Group>> {
        // A null results field becomes an empty list, so subscribers never receive null. Because
        // map runs before onErrorResumeNext, an exception thrown here is converted too.
        return NetworkClientHelper.guardianClient.getGroups().map { groups ->
            groups.results ?: listOf()
        }.onErrorResumeNext { error ->
            Single.error(error.toGuardianApiException())
        }
    }

    fun updateGroup(groupId: Int, group: Group): Single<Group> {
        return NetworkClientHelper.guardianClient.updateGroup(groupId, group).onErrorResumeNext { error ->
            Single.error(error.toGuardianApiException())
        }
    }

    fun deleteGroup(groupId: Int): Completable {
        return NetworkClientHelper.guardianClient.deleteGroup(groupId).onErrorResumeNext { error ->
            Completable.error(error.toGuardianApiException())
        }
    }

    /**
     * The same GroupLinkRequest type is used by unlinkDevicesToGroup below for the reverse
     * operation.
     */
    fun linkDevicesToGroup(groupId: Int, linkRequest: GroupLinkRequest): Completable {
        return NetworkClientHelper.guardianClient.linkDevicesToGroup(groupId, linkRequest)
            .onErrorResumeNext { error ->
                Completable.error(error.toGuardianApiException())
            }
    }

    fun unlinkDevicesToGroup(groupId: Int, linkRequest: GroupLinkRequest): Completable {
        return NetworkClientHelper.guardianClient.unlinkDevicesToGroup(groupId, linkRequest)
            .onErrorResumeNext { error ->
                Completable.error(error.toGuardianApiException())
            }
    }
}
