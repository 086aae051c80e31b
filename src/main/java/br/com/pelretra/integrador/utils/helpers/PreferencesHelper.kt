/*
 * Keeps the app's tokens, selected place, saved cameras and other settings in one private
 * SharedPreferences file, and exposes each as a property whose getter and setter read or write one
 * key. initPreference must run first: until it sets prefs, every getter returns its default and
 * every setter does nothing. Lists, maps, arrays and the notification are stored as JSON strings
 * through Gson with fixed TypeTokens, while plain values use the typed getters. Writes go through
 * apply, so they are queued and not committed before the setter returns.
 */
package br.com.pelretra.integrador.utils.helpers

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.model.Notification
import br.com.pelretra.integrador.model.Place

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.HashMap

object PreferencesHelper {

    private var prefs: SharedPreferences? = null
    private const val KEY_PREFERENCE = "CKL_APP_PREFERENCES"

    private const val SHOULD_SHOW_ONBOARDING = "SHOULD_SHOW_ONBOARDING"
    private const val ACCESS_TOKEN = "ACCESS_TOKEN"
    private const val REFRESH_TOKEN = "REFRESH_TOKEN"
    private const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    private const val NEED_TO_DELETE_FIREBASE_TOKEN = "NEED_TO_DELETE_FIREBASE_TOKEN"
    private const val HAS_FIRST_PLACE = "HAS_FIRST_PLACE"
    private const val SELECTED_PLACE_ID = "SELECTED_PLACE_ID"
    private const val PLACES_LIST_STRING = "PLACES_LIST_STRING"
    /**
     * The TypeToken keeps the generic List<Place> type at runtime, so Gson builds Place objects
     * rather than untyped maps when reading.
     */
    private val placesBaseType: Type = object : TypeToken<List<Place>>() {}.type
    private const val HAS_VIDEO_DEVICE = "HAS_VIDEO_DEVICE"
    private const val USER_EMAIL = "USER_EMAIL"
    private const val PLAYBACK_SAVED_CAMERAS = "PLAYBACK_SAVED_CAMERAS"
    private const val SERVER_PORT = "SERVER_PORT"
    private const val LANGUAGE_SELECTED = "LANGUAGE_SELECTED"
    private const val PENDING_LOGOUT = "PENDING_LOGOUT"
    private const val EMERGENCY_NUMBER = "EMERGENCY_NUMBER"

    /**
     * Set by initPreference to the device's ANDROID_ID, or to "TEST" when that lookup returns
     * null.
     */
    var mobileId: String = ""

    private val camerasBaseType: Type = object : TypeToken<HashMap<Int, Camera>>() {}.type
    /** Saves each camera with its device less the device's camera list, which holds the camera again. */
    private val camerasGson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(field: FieldAttributes) = field.declaringClass == VideoDevice::class.java && field.name == "cameras"
        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()
    /**
     * The element type is Int? so a stored JSON array may hold null entries.
     */
    private val serverPortBaseType: Type = object : TypeToken<Array<Int?>>() {}.type
    private val pendingLogoutBaseType: Type = object : TypeToken<Notification>() {}.type

    fun initPreference(context: Context) {
        prefs = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE)

        mobileId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "TEST"
    }

    /**
     * All three kept values are read before the wipe, because once clear runs their getters would
     * return only defaults. The clear and the rewrites are separate apply calls on one
     * SharedPreferences, applied in call order, so the restored values survive.
     */
    fun clear() {
        //mantendo informações pertinentes ao onboarding entre o logout e o login
        val shouldShowOnBoarding = shouldShowOnboarding
        val needToDeleteToken = needToDeleteFirebaseToken
        val lang = selectedLang

        prefs?.edit()?.clear()?.apply()

        selectedLang = lang
        shouldShowOnboarding = shouldShowOnBoarding
        needToDeleteFirebaseToken = needToDeleteToken
    }

    /**
     * Defaults to true, so a fresh install, or a read before initPreference, shows onboarding.
     */
    var shouldShowOnboarding: Boolean
        get() = prefs?.getBoolean(SHOULD_SHOW_ONBOARDING, true) ?: true
        set(value) = prefs?.edit()?.putBoolean(SHOULD_SHOW_ONBOARDING, value)?.apply() ?: Unit

    var accessToken: String?
        get() = prefs?.getString(ACCESS_TOKEN, null)
        set(value) = prefs?.edit()?.putString(ACCESS_TOKEN, value)?.apply() ?: Unit

    var refreshToken: String?
        get() = prefs?.getString(REFRESH_TOKEN, null)
        set(value) = prefs?.edit()?.putString(REFRESH_TOKEN, value)?.apply() ?: Unit

    var userEmail: String?
        get() = prefs?.getString(USER_EMAIL, null)
        set(value) = prefs?.edit()?.putString(USER_EMAIL, value)?.apply() ?: Unit

    var firebaseToken: String?
        get() = prefs?.getString(FIREBASE_TOKEN, null)
        set(value) = prefs?.edit()?.putString(FIREBASE_TOKEN, value)?.apply() ?: Unit

    /**
     * Defaults to true when the key is absent, and clear keeps its value.
     */
    var needToDeleteFirebaseToken: Boolean
        get() = prefs?.getBoolean(NEED_TO_DELETE_FIREBASE_TOKEN, true) ?: true
        set(value) = prefs?.edit()?.putBoolean(NEED_TO_DELETE_FIREBASE_TOKEN, value)?.apply() ?: Unit

    var hasFirstPlace: Boolean
        get() = prefs?.getBoolean(HAS_FIRST_PLACE, false) ?: false
        set(value) = prefs?.edit()?.putBoolean(HAS_FIRST_PLACE, value)?.apply() ?: Unit

    /**
     * Stored as a string, so the getter parses it: "12" gives 12, while a missing or non-numeric
     * value such as "abc" gives -1.
     */
    var selectedPlaceId: Int
        get() {
            val id = prefs?.getString(SELECTED_PLACE_ID, null)?.toIntOrNull()
            return id ?: -1
        }
        set(value) = prefs?.edit()?.putString(SELECTED_PLACE_ID, value.toString())?.apply() ?: Unit

    var places: List<Place>
        get() {
            val placesString = prefs?.getString(PLACES_LIST_STRING, null)
            // Gson returns null for a null input string, so a missing key yields an empty list.
            return Gson().fromJson<List<Place>>(placesString, placesBaseType) ?: emptyList()
        }
        set(value) {
            val placesString = Gson().toJson(value, placesBaseType)
            prefs?.edit()?.putString(PLACES_LIST_STRING, placesString)?.apply()
        }

    var hasVideoDevice: Boolean
        get() = prefs?.getBoolean(HAS_VIDEO_DEVICE, false) ?: false
        set(value) = prefs?.edit()?.putBoolean(HAS_VIDEO_DEVICE, value)?.apply() ?: Unit

    var playbackSavedCameras: HashMap<Int, Camera>
        get() {
            val camerasString = prefs?.getString(PLAYBACK_SAVED_CAMERAS, null)
            // A loaded device's camera list starts empty; its connection fills it.
            return camerasGson.fromJson<HashMap<Int, Camera>>(camerasString, camerasBaseType)
                ?.onEach { it.value.device.cameras = ArrayList() } ?: HashMap()
        }
        set(value) {
            // Gson writes the Int keys as JSON property names, such as {"3":{...}}, and
            // camerasBaseType lets them be parsed back to Int on read.
            val camerasString = camerasGson.toJson(value, camerasBaseType)
            prefs?.edit()?.putString(PLAYBACK_SAVED_CAMERAS, camerasString)?.apply()
        }

    var serverPort: Array<Int?>?
        get() {
            val serverPortString = prefs?.getString(SERVER_PORT, null)
            // A missing key gives a zero-length array, not null, although the property type allows
            // null.
            return Gson().fromJson<Array<Int?>>(serverPortString, serverPortBaseType) ?: arrayOfNulls(0)
        }
        set(value) {
            val serverPortString = Gson().toJson(value, serverPortBaseType)
            prefs?.edit()?.putString(SERVER_PORT, serverPortString)?.apply()
        }

    var selectedLang: String?
        get() = prefs?.getString(LANGUAGE_SELECTED, null)
        set(value) = prefs?.edit()?.putString(LANGUAGE_SELECTED, value)?.apply() ?: Unit

    var pendingLogout: Notification?
        get() {
            val pendingLogoutString = prefs?.getString(PENDING_LOGOUT, null)
            // With no stored string Gson returns null, so an absent key reads as no pending
            // logout.
            return Gson().fromJson<Notification>(pendingLogoutString, pendingLogoutBaseType)
        }
        set(value) {
            // Null removes the key instead of storing JSON null, which keeps the getter's
            // missing-key path returning null.
            if (value == null){
                prefs?.edit()?.remove(PENDING_LOGOUT)?.apply()
                return
            }
            val pendingLogoutString = Gson().toJson(value, pendingLogoutBaseType)
            prefs?.edit()?.putString(PENDING_LOGOUT, pendingLogoutString)?.apply()
        }

    var emergencyNumber: String
        get() = prefs?.getString(EMERGENCY_NUMBER, "") ?: ""
        set(value) {
            prefs?.edit()?.putString(EMERGENCY_NUMBER, value)?.apply()
        }
    /**
     * Depends only on whether an access token is stored. After clear removes it, this returns
     * false until a new token is set.
     */
    fun isLoggedIn(): Boolean {
        return accessToken != null
    }
}
