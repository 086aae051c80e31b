package br.com.pelretra.guardianrefactor.utils.network.clients

import br.com.pelretra.guardianrefactor.utils.network.models.RefreshResponse

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The sign-in service's OAuth2 token endpoint, relative to its base URL (".../auth/"). Only the
 * refresh grant is called from here; AppAuth does the first sign-in.
 */
interface AuthServiceClient {

    @FormUrlEncoded
    @POST("oauth2/token")
    fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Single<RefreshResponse>
}
