/*
 * Declares the app's HTTP API as a Retrofit service interface. Retrofit builds each request from a
 * method's annotations: the path comes from the companion constants, and segments such as
 * {placeId} are filled from the @Path arguments. No path starts with a slash, so every path
 * resolves under the base URL given to the Retrofit instance. Calls return RxJava 2 types: an
 * Observable emits the parsed response body, and a Completable only signals success or error. Most
 * resources sit under a place, so callers first need a place id from fetchPlaces or createPlace.
 */
package br.com.pelretra.integrador.utils.apis

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.model.CamerasOrderingRequest
import br.com.pelretra.integrador.model.DeviceLink
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.PaginatedResponse
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceInfo
import br.com.pelretra.integrador.model.Settings
import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.utils.apis.requests.LoggedRequest
import br.com.pelretra.integrador.utils.apis.requests.LoginRequest
import br.com.pelretra.integrador.utils.apis.requests.ProfileRequest
import br.com.pelretra.integrador.utils.apis.requests.RegisterRequest
import br.com.pelretra.integrador.utils.apis.requests.SocialLoginRequest
import br.com.pelretra.integrador.utils.apis.requests.UpdateFirebaseIdRequest
import br.com.pelretra.integrador.utils.apis.requests.UpdatePasswordRequest
import br.com.pelretra.integrador.utils.apis.responses.Devices
import br.com.pelretra.integrador.utils.apis.responses.LoggedResponse
import br.com.pelretra.integrador.utils.apis.responses.LoginResponse
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest
import br.com.pelretra.integrador.utils.pokos.LogoutRequest

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PelretraClient {

    /**
     * The constants are const vals because annotation arguments must be compile-time constants.
     * Nested paths are built with string templates over other constants, so LOGIN_ENDPOINT becomes
     * "auth/mobile/login/" and PROFILE_ENDPOINT becomes "auth/profile/".
     */
    companion object {
        private const val AUTHENTICATION_ENDPOINT = "auth/"
        private const val PLACES_ENDPOINT = "places/"
        private const val DEVICES_ENDPOINT = "devices/"
        private const val LOCAL_EVENTS_ENDPOINT = "local_events/"
        /**
         * Only SETTINGS_ENDPOINT builds on this prefix, which gives "guardian/mobile/settings/".
         */
        private const val DEFAULT_ENDPOINT = "guardian/mobile/"
        private const val ALARM_CENTRALS_ENDPOINT = "alarm_centrals/"
        private const val VIDEO_DEVICES_ENDPOINT = "video_devices/"
        /**
         * This path is keyed by a camera id, not a video device id, and is used by
         * fetchVideoDeviceByCameraId.
         */
        private const val VIDEO_DEVICES_CAMERA_ENDPOINT = "video_device_by_camera_id/"
        private const val DEVICES_CAMERA_ZONES_ENDPOINT = "devices_camera_zones/"
        private const val PROFILE_ENDPOINT = "${AUTHENTICATION_ENDPOINT}profile/"
        private const val PASSWORD_ENDPOINT = "${AUTHENTICATION_ENDPOINT}passwd/"
        private const val LOGGED_ENDPOINT = "${AUTHENTICATION_ENDPOINT}mobile/logged/"
        private const val REGISTER_ENDPOINT = "${AUTHENTICATION_ENDPOINT}mobile/register/"
        private const val LOGIN_ENDPOINT = "${AUTHENTICATION_ENDPOINT}mobile/login/"
        private const val SETTINGS_ENDPOINT = "${DEFAULT_ENDPOINT}settings/"
        private const val LOGOUT_ENDPOINT = "${AUTHENTICATION_ENDPOINT}mobile/logout/"
        private const val VALIDATION_EMAIL_ENDPOINT =
            "${AUTHENTICATION_ENDPOINT}send_validation_email/"
        private const val GOOGLE_LOGIN_ENDPOINT =
            "${AUTHENTICATION_ENDPOINT}social_login/google/"
    }

    /**
     * GET and PUT share SETTINGS_ENDPOINT and differ only in HTTP method.
     */
    @GET(SETTINGS_ENDPOINT)
    fun fetchSettings(): Observable<Settings>

    /**
     * Sends a whole Settings object as the PUT body and parses the Settings returned in the reply.
     */
    @PUT(SETTINGS_ENDPOINT)
    fun updateEmergencyNumber(@Body requestBody: Settings): Observable<Settings>?

    @PUT("$PLACES_ENDPOINT{placeId}/")
    fun updatePlace(@Path("placeId") placeId: Int, @Body place: PlaceInfo): Observable<Place>

    /**
     * POSTs to the places collection, while update, delete and the nested resources add
     * "{placeId}/" to the same prefix.
     */
    @POST(PLACES_ENDPOINT)
    fun createPlace(@Body place: PlaceInfo): Observable<Place>

    /**
     * The JSON array in the reply is parsed into an ArrayList of Place.
     */
    @GET(PLACES_ENDPOINT)
    fun fetchPlaces(): Observable<ArrayList<Place>>

    /**
     * For example, deletePlace(5) sends DELETE places/5/, and the Completable completes on a
     * successful reply without reading a body.
     */
    @DELETE("$PLACES_ENDPOINT{placeId}/")
    fun deletePlace(@Path("placeId") placeId: Int): Completable

    /**
     * Each map entry becomes one key of the JSON object sent as the body.
     */
    @POST(VALIDATION_EMAIL_ENDPOINT)
    fun sendValidationEmail(@Body email: HashMap<String, String>): Completable

    /**
     * register, googleLogin and login all parse the same LoginResponse type, whichever request
     * body they send.
     */
    @POST("$REGISTER_ENDPOINT")
    fun register(@Body registerRequest: RegisterRequest): Observable<LoginResponse>

    /**
     * Unlike login and register, SocialLoginRequest sends only a token and a firebase id, with no
     * mobile name or model.
     */
    @POST("$GOOGLE_LOGIN_ENDPOINT")
    fun googleLogin(@Body socialLoginRequest: SocialLoginRequest): Observable<LoginResponse>

    @POST(LOGIN_ENDPOINT)
    fun login(@Body loginRequest: LoginRequest): Observable<LoginResponse>

    /**
     * Posts the device identity in LoggedRequest to auth/mobile/logged/ and parses a
     * LoggedResponse.
     */
    @POST(LOGGED_ENDPOINT)
    fun logged(@Body loggedRequest: LoggedRequest): Observable<LoggedResponse>

    @POST(LOGOUT_ENDPOINT)
    fun logout(@Body logoutRequest: LogoutRequest): Completable

    /**
     * For example, fetchDevices(7) requests GET places/7/devices/.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$DEVICES_ENDPOINT")
    fun fetchDevices(@Path("placeId") placeId: Int): Observable<Devices>

    /**
     * The Kotlin default fills in limit when a caller leaves it out. For example,
     * fetchLocalEvents(7, 40) requests places/7/local_events/?offset=40&limit=20, which is the
     * third page of 20.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$LOCAL_EVENTS_ENDPOINT")
    fun fetchLocalEvents(
        @Path("placeId") placeId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): Observable<PaginatedResponse<LocalEvent>>

    /**
     * The same "auth/profile/" path is PATCHed by updateProfile and updateFirebaseId.
     */
    @GET(PROFILE_ENDPOINT)
    fun fetchProfile(): Observable<User>

    /**
     * With encoded = true, Retrofit puts alarmCentralId into the path unchanged instead of
     * percent-encoding it. placeId is a String here, while the fetch and delete calls take an Int,
     * and both end up as text in the URL.
     */
    @PATCH("$PLACES_ENDPOINT{placeId}/$ALARM_CENTRALS_ENDPOINT{alarmCentralId}/")
    fun updateAlarmCentral(@Path("placeId") placeId: String,
                           @Path(value = "alarmCentralId", encoded = true) alarmCentralId: String,
                           @Body alarmCentral: AlarmCentral): Observable<AlarmCentral>

    /**
     * POSTs to the alarm centrals collection of the place, and the reply is parsed as the created
     * AlarmCentral.
     */
    @POST("$PLACES_ENDPOINT{placeId}/$ALARM_CENTRALS_ENDPOINT")
    fun createAlarmCentral(@Path("placeId") placeId: String,
                           @Body alarmCentral: AlarmCentral): Observable<AlarmCentral>

    /**
     * Lists every alarm central of one place.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$ALARM_CENTRALS_ENDPOINT")
    fun fetchAlarmCentrals(@Path("placeId") placeId: Int): Observable<List<AlarmCentral>>?

    @DELETE("$PLACES_ENDPOINT{placeId}/alarm_centrals/{alarmCentralId}/")
    fun deleteAlarmCentral(@Path("placeId") placeId: Int,
                           @Path("alarmCentralId") alarmCentralId: Int): Completable

    /**
     * Uses the same path that updateAlarmCentral PATCHes, but with GET.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$ALARM_CENTRALS_ENDPOINT{alarmCentralId}/")
    fun fetchAlarmCentral(@Path("placeId") placeId: Int,
                          @Path("alarmCentralId") alarmCentralId: Int): Observable<AlarmCentral>?

    @POST("auth/refresh_token/")
    fun refreshToken(@Body refreshToken: HashMap<String, String>): Observable<HashMap<String, String>>

    /**
     * Lists the video devices under places/{placeId}/video_devices/.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT")
    fun fetchVideoDevices(@Path("placeId") placeId: Int): Observable<List<VideoDevice>>

    /**
     * Shares its URL with updateCamerasOrdering and differs only in body type, so the fields the
     * PATCH changes depend on which body is sent.
     */
    @PATCH("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT{videoDeviceId}/")
    fun updateVideoDevice(@Path("placeId") placeId: String,
                          @Path(value = "videoDeviceId", encoded = true) videoDeviceId: Int,
                          @Body videoDevice: VideoDevice): Observable<VideoDevice>

    /**
     * Sends only the CamerasOrderingRequest body to the video device URL and parses the whole
     * VideoDevice from the reply.
     */
    @PATCH("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT{videoDeviceId}/")
    fun updateCamerasOrdering(@Path("placeId") placeId: Int,
                              @Path("videoDeviceId") videoDeviceId: Int,
                              @Body cameras: CamerasOrderingRequest): Observable<VideoDevice>

    /**
     * POSTs to the video devices collection of the place and returns the created VideoDevice.
     */
    @POST("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT")
    fun createVideoDevice(@Path("placeId") placeId: String,
                          @Body videoDevice: VideoDevice): Observable<VideoDevice>

    /**
     * The literal "auth/profile/" is equal to PROFILE_ENDPOINT.
     */
    @PATCH("auth/profile/")
    fun updateProfile(@Body profileRequest: ProfileRequest): Observable<User>

    /**
     * Uses the same PATCH path as updateProfile but sends UpdateFirebaseIdRequest as the body.
     */
    @PATCH("auth/profile/")
    fun updateFirebaseId(@Body updateFirebaseIdRequest: UpdateFirebaseIdRequest): Observable<User>

    /**
     * POSTs to "auth/passwd/", and the Completable ignores any reply body.
     */
    @POST("${PASSWORD_ENDPOINT}")
    fun updatePassword(@Body updatePasswordRequest: UpdatePasswordRequest): Completable

    /**
     * Reads the device-to-camera-zone links from places/{placeId}/devices_camera_zones/.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$DEVICES_CAMERA_ZONES_ENDPOINT")
    fun fetchDeviceLinks(@Path("placeId") placeId: Int): Observable<List<DeviceLink>>

    /**
     * Link and unlink each POST a JSON array of LinkDeviceRequest, to the sibling paths
     * ".../link/" and ".../unlink/". Link parses the list from the reply, while unlink only
     * completes.
     */
    @POST("$PLACES_ENDPOINT{placeId}/${DEVICES_CAMERA_ZONES_ENDPOINT}link/")
    fun createDeviceLink(@Path("placeId") placeId: Int,
                         @Body linkDeviceRequests: List<LinkDeviceRequest>): Observable<List<LinkDeviceRequest>>

    @POST("$PLACES_ENDPOINT{placeId}/${DEVICES_CAMERA_ZONES_ENDPOINT}unlink/")
    fun deleteDeviceLink(@Path("placeId") placeId: Int,
                         @Body linkDeviceRequests: List<LinkDeviceRequest>): Completable

    /**
     * Uses GET on the same URL that updateVideoDevice and deleteVideoDevice use.
     */
    @GET("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT{videoDeviceId}/")
    fun fetchVideoDevice(@Path("placeId") placeId: Int,
                         @Path("videoDeviceId") videoDeviceId: Int): Observable<VideoDevice>?

    @GET("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_CAMERA_ENDPOINT{cameraId}/")
    fun fetchVideoDeviceByCameraId(@Path("placeId") placeId: Int,
                                   @Path("cameraId") cameraId: Int): Observable<VideoDevice>

    /**
     * For example, deleteVideoDevice(3, 9) sends DELETE places/3/video_devices/9/.
     */
    @DELETE("$PLACES_ENDPOINT{placeId}/$VIDEO_DEVICES_ENDPOINT{videoDeviceId}/")
    fun deleteVideoDevice(@Path("placeId") placeId: Int,
                          @Path("videoDeviceId") videoDeviceId: Int): Completable

}
