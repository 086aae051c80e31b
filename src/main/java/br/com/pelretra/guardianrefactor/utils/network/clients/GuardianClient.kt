/*
 * Declares the remote API as a Retrofit service interface: each method maps to one endpoint, @Path
 * arguments fill the URL placeholders and @Body objects are serialized by the converter configured
 * on the Retrofit instance. Methods return an RxJava Single when the response body is decoded, and
 * a Completable when only success or failure matters. With Retrofit's RxJava adapter the request
 * is sent only when the returned stream is subscribed. Paths are relative to the Retrofit base
 * URL. The v1 paths end in a slash and the v2 paths do not, and that slash is part of the
 * requested URL.
 */
package br.com.pelretra.guardianrefactor.utils.network.clients

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.LegacyBookmark
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.settings.SettingsRequest
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.network.models.AssociationRuleRequest
import br.com.pelretra.guardianrefactor.utils.network.models.AssociationRulesResponse
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest
import br.com.pelretra.guardianrefactor.utils.network.models.FirebaseIdRequest
import br.com.pelretra.guardianrefactor.utils.network.models.GroupLinkRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LoggedRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LoginRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LogoutRequest
import br.com.pelretra.guardianrefactor.utils.network.models.PaginatedResponse
import br.com.pelretra.guardianrefactor.video.models.ChannelCreateModel
import br.com.pelretra.guardianrefactor.video.models.ChannelDeleteModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GuardianClient {

    /**
     * GET and PUT share one path; the PUT answers with the settings as the server returns them.
     */
    @GET("api/v1/guardian/mobile/settings/")
    fun getUserSettings(): Single<SettingsRequest>

    @PUT("api/v1/guardian/mobile/settings/")
    fun updateUserSettings(
        @Body userSettings: SettingsRequest
    ): Single<SettingsRequest>

    /**
     * Login, logout and logged return Completable, so any response body is ignored and only the
     * call's outcome reaches the caller.
     */
    @POST("api/v2/auth/mobile/login/")
    fun login(
        @Body loginRequest: LoginRequest
    ): Completable

    @POST("api/v2/auth/mobile/logout/")
    fun logout(
        @Body logoutRequest: LogoutRequest
    ): Completable

    @POST("api/v1/auth/mobile/logged/")
    fun logged(
        @Body loggedRequest: LoggedRequest
    ): Completable

    /**
     * The Int id is written into the URL; the response is decoded as a list of AlarmDeviceModel.
     */
    @POST("api/v2/alarm-centrals/temp/add-modules/{id}")
    fun addModules(@Path("id") alarmCentralId: Int, @Body alarm: AlarmRequestModel): Single<List<AlarmDeviceModel>>

    @POST("api/v2/alarm-centrals")
    fun createAlarmDevice(@Body alarmDevice: AlarmDeviceModel): Single<List<AlarmDeviceModel>>

    @GET("api/v2/alarm-centrals")
    fun getAlarmCentrals(): Single<List<AlarmDeviceModel>>

    /**
     * This id is a String while addModules and deleteAlarmCentral take an Int; either way it only
     * becomes a path segment.
     */
    @PATCH("api/v2/alarm-centrals/{alarmCentralId}")
    fun updateAlarmCentral(
        @Path("alarmCentralId") alarmCentralId: String,
        @Body alarm: AlarmRequestModel
    ): Single<List<AlarmDeviceModel>>

    @DELETE("api/v2/alarm-centrals/{id}")
    fun deleteAlarmCentral(@Path("id") alarmCentralId: Int): Completable

    @POST("api/v2/video-devices")
    fun createVideoDevice(@Body videoDevice: VideoDeviceModel): Single<List<VideoDeviceModel>>

    @GET("api/v2/video-devices")
    fun getVideoDevices(): Single<List<VideoDeviceModel>>

    /**
     * The PATCH body is a VideoRequestModel, not the VideoDeviceModel used on create, and the
     * response is a list.
     */
    @PATCH("api/v2/video-devices/{id}")
    fun updateVideoDevice(
        @Path("id") id: Int,
        @Body video: VideoRequestModel
    ): Single<List<VideoDeviceModel>>

    @DELETE("api/v2/video-devices/{id}")
    fun removeVideoDevice(@Path("id") deviceId: Int): Completable

    @POST("api/v2/video-devices/{id}/channels")
    fun addChannels(
        @Path("id") deviceId: Int,
        @Body channels: ChannelCreateModel
    ): Single<List<VideoDeviceModel>>

    @HTTP(method = "DELETE", path = "api/v2/video-devices/{id}/channels", hasBody = true)
    fun removeChannels(
        @Path("id") deviceId: Int,
        @Body channels: ChannelDeleteModel
    ): Completable

    /**
     * The Kotlin defaults make getEvents() request offset=0&limit=120; the next page of that size
     * is getEvents(offset = 120).
     */
    @GET("api/v2/events")
    fun getEvents(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 120
    ): Single<PaginatedResponse<LocalEvent>>

    @POST("api/v1/apps/mobile/videobookmark/")
    fun createBookmark(@Body bookmark: Bookmark): Single<Bookmark>

    /**
     * getBookmarks and getLegacyBookmarks hit the same URL and differ only in the model the
     * response is decoded into.
     */
    @GET("api/v1/apps/mobile/videobookmark/")
    fun getBookmarks(): Single<List<Bookmark>>

    @GET("api/v1/apps/mobile/videobookmark/")
    fun getLegacyBookmarks(): Single<List<LegacyBookmark>>

    /**
     * Unlike the v2 endpoints, the id path keeps a trailing slash.
     */
    @PATCH("api/v1/apps/mobile/videobookmark/{id}/")
    fun updateBookmark(
        @Path("id") id: Int,
        @Body bookmarkRequest: BookmarkRequest
    ): Single<Bookmark>

    @DELETE("api/v1/apps/mobile/videobookmark/{id}/")
    fun deleteBookmark(@Path("id") id: Int): Completable

    /**
     * The response is a PaginatedResponse, but no offset or limit is sent, so the server's default
     * page is what comes back.
     */
    @GET("api/v2/devices/groups")
    fun getGroups(): Single<PaginatedResponse<Group>>

    @POST("api/v2/devices/groups")
    fun createGroup(
        @Body group: Group
    ): Single<Group>

    /**
     * PUT sends the whole Group as the new state, while the device endpoints use PATCH with
     * request models.
     */
    @PUT("api/v2/devices/groups/{id}")
    fun updateGroup(
        @Path("id") groupId: Int,
        @Body group: Group
    ): Single<Group>

    @DELETE("api/v2/devices/groups/{id}")
    fun deleteGroup(@Path("id") groupId: Int): Completable

    /**
     * Link and unlink use the same GroupLinkRequest body and differ only in the final path
     * segment.
     */
    @POST("api/v2/devices/groups/{id}/link")
    fun linkDevicesToGroup(
        @Path("id") groupId: Int,
        @Body linkRequest: GroupLinkRequest
    ): Completable

    @POST("api/v2/devices/groups/{id}/unlink")
    fun unlinkDevicesToGroup(
        @Path("id") groupId: Int,
        @Body linkRequest: GroupLinkRequest
    ): Completable

    /**
     * The mobile id is a String path segment; the new token travels in the FirebaseIdRequest body.
     */
    @POST("api/v2/auth/mobile/{mobileId}/refresh-firebase-token")
    fun updateFirebaseId(
        @Path("mobileId") mobileId: String,
        @Body updateFirebaseIdRequest: FirebaseIdRequest
    ): Completable

    /**
     * Creating answers with an AssociationRulesResponse, while updating answers with a plain list
     * of AssociationRule.
     */
    @POST("api/v2/devices-association/camera-to-zones")
    fun createAssociationRule(
        @Body rule: AssociationRule
    ): Single<AssociationRulesResponse>

    @GET("api/v2/devices-association/camera-to-zones")
    fun getAssociationRules(): Single<List<AssociationRule>>

    @PATCH("api/v2/devices-association/camera-to-zones/{id}")
    fun updateAssociationRule(@Path("id") id: Int, @Body rule: AssociationRuleRequest): Single<List<AssociationRule>>

    @DELETE("api/v2/devices-association/camera-to-zones/{id}")
    fun removeAssociationRule(@Path("id") ruleId: Int): Completable
}
