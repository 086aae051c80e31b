/*
 * Keeps the app's saved settings and session data in one encrypted SharedPreferences file.
 * initPreferences opens that file and must run before any other call: until it succeeds, prefs is
 * null, so every getter returns its default and every setter does nothing. Flags and tokens are
 * stored as plain values under string keys. Per-device video settings, the pending logout, the
 * last filter item and the timeline scale are stored as Gson JSON strings. Video settings are
 * changed by reading the whole map, editing one entry and writing the whole map back while holding
 * the object's lock.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItemType
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.LastSelectedFilterItem
import br.com.pelretra.guardianrefactor.utils.models.ChannelCapabilities
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.models.VideoCapabilities
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import timber.log.Timber

object PreferencesHelper {
    /**
     * File name shared by the encrypted handle and by the plain handle that resetPreferences uses
     * to wipe the file, so both must keep using the same string.
     */
    private const val KEY_PREFERENCE = "CKL_APP_PREFERENCES"

    private const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    private const val SHOULD_RESEND_FIREBASE_ID = "SHOULD_RESEND_FIREBASE_ID"
    private const val ACCESS_TOKEN = "ACCESS_TOKEN"
    private const val REFRESH_TOKEN = "REFRESH_TOKEN"
    private const val ID_TOKEN = "ID_TOKEN"
    private const val IS_LOGGED = "IS_LOGGED"
    private const val PENDING_LOGOUT = "PENDING_LOGOUT"
    private const val SHOW_GRID_16_WARN = "SHOW_GRID_16_WARN"
    private const val LAUNCH_COUNTER = "LAUNCH_COUNTER"
    private const val REVIEW_ALREADY_REQUESTED = "REVIEW_ALREADY_REQUESTED"
    private const val SHOW_ENCODER_WARN = "SHOW_ENCODER_WARN"
    private const val SHOULD_SHOW_EVENTS_IMAGE_INFO = "SHOULD_SHOW_EVENTS_IMAGE_INFO"
    private const val VIDEO_CAPABILITIES = "VIDEO_CAPABILITIES"
    private const val HAS_MIGRATED_TO_V2 = "HAS_MIGRATED_TO_V2"
    /**
     * Only the string value is stored on disk, so changing it makes every saved value unreachable
     * and the flag reads false again.
     */
    private const val HAS_ONBOARDING_ALREADY_DISPLAYED = "HAS_ONBOARDING_ALREADY_DISPLAYED_2_12_0"
    private const val ALREADY_UPDATED_ALARM_COMPONENTS = "ALREADY_UPDATED_ALARM_COMPONENTS"
    private const val IS_BIOMETRY_ENABLED = "IS_BIOMETRY_ENABLED"
    private const val NEED_TO_MIGRATE_PGM_NAMES = "NEED_TO_MIGRATE_PGM_NAMES"
    private const val LAST_SELECTED_GROUP = "LAST_SELECTED_GROUP"
    private const val LAST_SELECTED_TIMELINE_SCALE = "LAST_SELECTED_TIMELINE_SCALE"

    // Shared Preferences object
    private var prefs: SharedPreferences? = null
    /**
     * Gson needs the full generic Type to rebuild Map<Int, VideoCapabilities> with Int keys and
     * typed values, because a plain class literal loses the type arguments at runtime.
     */
    private val videoCapabilitiesType: Type =
        object : com.google.gson.reflect.TypeToken<Map<Int, VideoCapabilities>>() {}.type
    private val filterType: Type =
        object : com.google.gson.reflect.TypeToken<LastSelectedFilterItem>() {}.type
    private val pendingLogoutType: Type =
        object : TypeToken<LogoutData?>() {}.type
    private val lastTimelineScaleType: Type =
        object : TypeToken<TimelineInterval?>() {}.type

    /**
     * If creating the encrypted file throws, the error is logged and recorded and the session is
     * cleared. On a first call prefs then stays null, so later reads return defaults and writes
     * are dropped.
     */
    fun initPreferences(context: Context) {
        try {
            createSessionPreference(context)
        } catch (ex: Exception) {
            Timber.e(ex, "Session Prefs error")
            FirebaseCrashlytics.getInstance().recordException(ex)
            SessionHelper.clearSession(false)
        }
    }

    /**
     * With true, six user-facing values survive the wipe and the file is reused. With false, the
     * whole file is erased and recreated, and the messaging token is fetched again.
     */
    fun clear(maintainKeys: Boolean = true) {
        if (maintainKeys) {
            clearPreferences()
        } else {
            resetPreferences()
        }
    }

    /**
     * All three removals and the false flag go in one editor, so they are applied together and
     * never leave tokens with IS_LOGGED still true.
     */
    @Synchronized
    fun clearLoginData() {
        prefs
            ?.edit()
            ?.remove(ACCESS_TOKEN)
            ?.remove(REFRESH_TOKEN)
            ?.remove(ID_TOKEN)
            ?.putBoolean(IS_LOGGED, false)
            ?.apply()
    }

    /**
     * The kept values must be read before clear(), because the clear empties the in-memory map at
     * once. The puts that follow are applied after it, so they survive. If any step throws, the
     * code falls back to a full reset.
     */
    private fun clearPreferences() {
        try {
            // mantém firebase token, info de imagens de eventos, aviso de grid 16, status de review, contador de aberturas e onboarding
            val firebaseToken = getFirebaseToken()
            val shouldShowEventsImageInfo = getShouldShowEventsImageInfo()
            val shouldShowGrid16Warn = getShowGrid16Warn()
            val reviewAlreadyRequested = getReviewAlreadyRequested()
            val launchCounter = getLaunchCounter()
            val hasOnboardingDisplayed = getHasOnboardingAlreadyDisplayed()
            prefs?.edit()?.clear()?.apply()
            setFirebaseToken(firebaseToken)
            setShouldShowEventsImageInfo(shouldShowEventsImageInfo)
            setShowGrid16Warn(shouldShowGrid16Warn)
            setReviewAlreadyRequested(reviewAlreadyRequested)
            setLaunchCounter(launchCounter)
            setHasOnboardingAlreadyDisplayed(hasOnboardingDisplayed)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            resetPreferences()
        }
    }

    /**
     * Opens the file as ordinary SharedPreferences (mode 0 is private) so it can be erased even
     * when the encrypted handle cannot read it. The encrypted handle is then rebuilt on the
     * now-empty file.
     */
    private fun resetPreferences() {
        val oldPrefs =
            GuardianApplication.applicationContext().getSharedPreferences(KEY_PREFERENCE, 0)
        oldPrefs?.edit()?.clear()?.apply()
        createSessionPreference(GuardianApplication.applicationContext())
        retrieveFirebaseToken()
    }

    private fun createSessionPreference(context: Context) {
        prefs =
            EncryptedSharedPreferences.create(
                KEY_PREFERENCE,
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
    }

    /**
     * The token arrives asynchronously and is stored only on success. A failed fetch is ignored
     * and leaves the key unset, so the next getFirebaseToken call starts another fetch.
     */
    private fun retrieveFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                setFirebaseToken(task.result)
            })
    }

    /**
     * Returns null when no entry exists for this id or when the entry has no stored method.
     */
    fun getLastConnectionMethod(id: Int): ConnectionMethod? {
        synchronized(this) {
            val capabilities = getVideoCapabilities()[id]
            return capabilities?.lastConnectionMethod
        }
    }

    /**
     * The map is freshly deserialized, so the existing entry can be changed in place to keep its
     * other fields. The whole map is then written back, all inside the lock so that two writers
     * cannot overwrite each other.
     */
    fun setLastConnectionMethod(id: Int, connectionMethod: ConnectionMethod) {
        synchronized(this) {
            val videoCapability = getVideoCapabilities().toMutableMap()
            val currentValue = videoCapability[id]
            if (currentValue != null) {
                currentValue.lastConnectionMethod = connectionMethod
            } else {
                videoCapability[id] = VideoCapabilities(connectionMethod)
            }
            setVideoCapabilities(videoCapability)
        }
    }

    /**
     * For example, updateVideoQuality(7, 2) loads the map and gets device 7's channel list,
     * creating defaults if needed. It then replaces channel 2's live quality with changeQuality()
     * of the current one, or the playback quality when isFromPlayback is true. Finally it puts the
     * list on the entry and saves the map. A channelIndex at or beyond the list size throws
     * IndexOutOfBoundsException.
     */
    fun updateVideoQuality(id: Int, channelIndex: Int, isFromPlayback: Boolean = false) {
        synchronized(this) {
            val videoCapability = getVideoCapabilities().toMutableMap()
            val channelCapability = getOrCreateChannels(id)
            if (isFromPlayback) {
                // A null playback quality stays null here, because the safe call skips
                // changeQuality.
                channelCapability[channelIndex].playbackVideoQuality =
                    channelCapability[channelIndex].playbackVideoQuality?.changeQuality()
            } else {
                channelCapability[channelIndex].videoQuality =
                    channelCapability[channelIndex].videoQuality.changeQuality()
            }
            // The channel list comes from a separate deserialized copy, so it must be attached to
            // this map's entry; otherwise the save below would keep the old list.
            val currentCapability = videoCapability[id]
            if (currentCapability != null) {
                currentCapability.channelsCapabilities = channelCapability
            } else {
                videoCapability[id] = VideoCapabilities(channelsCapabilities = channelCapability)
            }
            setVideoCapabilities(videoCapability)
        }
    }

    /**
     * Throws IllegalArgumentException when VideoManager has no device for the id. This method
     * takes no lock itself; the three callers above and below call it while holding the object's
     * lock.
     */
    fun getOrCreateChannels(videoId: Int): ArrayList<ChannelCapabilities> {
        val videoDevice = VideoManager.getVideoDeviceById(videoId)
            ?: throw IllegalArgumentException("VideoDevice can't be null")
        val videoCapability = getVideoCapabilities().toMutableMap()
        val currentChannelCapability = videoCapability[videoId]?.channelsCapabilities
        // A missing entry, a null list and an empty list are all treated alike and get defaults.
        if (currentChannelCapability.isNullOrEmpty()) {
            // There is no channelCapability -> Create a default one
            val maxChannels = videoDevice.getChannels.size
            // One entry per device channel, indexed from 0. For example, a device with 4 channels
            // gets indices 0 to 3, each built with VideoQuality.LOW, VideoQuality.HIGH and true.
            val defaultChannelCapability = ArrayList((0 until maxChannels).map {
                ChannelCapabilities(it, VideoQuality.LOW, VideoQuality.HIGH, true)
            })
            // The safe call stores the defaults only into an entry that already exists. When the
            // id has no entry, the callers that update quality or visibility add one themselves
            // before saving.
            videoCapability[videoId]?.channelsCapabilities = defaultChannelCapability
            setVideoCapabilities(videoCapability)
            return defaultChannelCapability
        } else {
            // There is a channelCapability -> returns existing one
            if (currentChannelCapability.any { it.playbackVideoQuality == null }) {
                currentChannelCapability.filter { it.playbackVideoQuality == null }
                    .forEach { it.playbackVideoQuality = VideoQuality.HIGH }
            }
            // When every channel is hidden, all are made visible and saved. This save also stores
            // any HIGH playback qualities filled in above; otherwise those filled values exist
            // only in the returned list.
            if (currentChannelCapability.none { it.isVisible }) {
                currentChannelCapability.forEach { it.isVisible = true }
                setVideoCapabilities(videoCapability)
            }
            return currentChannelCapability
        }
    }

    /**
     * Each input item's channelIndex picks the stored channel whose visibility it overwrites.
     * Channels not named in the input keep their current visibility, and an index beyond the
     * stored list throws.
     */
    fun updateChannelsVisibility(videoId: Int, channelsCapabilities: List<ChannelCapabilities>) {
        synchronized(this) {
            val videoCapability = getVideoCapabilities().toMutableMap()
            val channelCapability = getOrCreateChannels(videoId)
            channelsCapabilities.forEach { channelCapabilities ->
                channelCapability[channelCapabilities.channelIndex].isVisible =
                    channelCapabilities.isVisible
            }
            val currentCapability = videoCapability[videoId]
            if (currentCapability != null) {
                currentCapability.channelsCapabilities = channelCapability
            } else {
                videoCapability[videoId] = VideoCapabilities(channelsCapabilities = channelCapability)
            }
            setVideoCapabilities(videoCapability)
        }
    }

    /**
     * Removing an unknown id leaves the map unchanged but still rewrites it.
     */
    fun removeVideoCapabilities(id: Int) {
        synchronized(this) {
            val videoCapability = getVideoCapabilities().toMutableMap()
            videoCapability.remove(id)
            setVideoCapabilities(videoCapability)
        }
    }

    fun setFirebaseToken(value: String?) {
        prefs?.edit()?.putString(FIREBASE_TOKEN, value)?.apply()
    }

    /**
     * Reading also acts as a trigger: a missing token starts an asynchronous fetch. This call
     * still returns null, and a later call sees the value once the fetch succeeds.
     */
    fun getFirebaseToken(): String? {
        val token = prefs?.getString(FIREBASE_TOKEN, null)
        if (token == null) {
            retrieveFirebaseToken()
        }
        return token
    }

    @Synchronized
    fun setShouldResendFirebaseId(value: Boolean) {
        prefs?.edit()?.putBoolean(SHOULD_RESEND_FIREBASE_ID, value)?.apply()
    }

    @Synchronized
    fun getShouldResendFirebaseId(): Boolean {
        return prefs?.getBoolean(SHOULD_RESEND_FIREBASE_ID, false) ?: false
    }

    fun setAccessToken(value: String?) {
        prefs?.edit()?.putString(ACCESS_TOKEN, value)?.apply()
    }

    fun getAccessToken(): String? {
        return prefs?.getString(ACCESS_TOKEN, null)
    }

    fun setRefreshToken(value: String?) {
        prefs?.edit()?.putString(REFRESH_TOKEN, value)?.apply()
    }

    fun getRefreshToken(): String? {
        return prefs?.getString(REFRESH_TOKEN, null)
    }

    fun setIdToken(value: String?) {
        prefs?.edit()?.putString(ID_TOKEN, value)?.apply()
    }

    fun getIdToken(): String? {
        return prefs?.getString(ID_TOKEN, null)
    }

    @Synchronized
    fun setLogged(value: Boolean) {
        prefs?.edit()?.putBoolean(IS_LOGGED, value)?.apply()
    }

    @Synchronized
    fun isLogged(): Boolean {
        return prefs?.getBoolean(IS_LOGGED, false) ?: false
    }

    fun setShowGrid16Warn(value: Boolean) {
        prefs?.edit()?.putBoolean(SHOW_GRID_16_WARN, value)?.apply()
    }

    fun getShowGrid16Warn(): Boolean {
        // Defaults to true, so the warning shows until it is explicitly turned off. The encoder,
        // events-image and name-update flags below work the same way.
        return prefs?.getBoolean(SHOW_GRID_16_WARN, true) ?: true
    }

    fun setShowEncoderWarn(value: Boolean) {
        prefs?.edit()?.putBoolean(SHOW_ENCODER_WARN, value)?.apply()
    }

    fun getShowEncoderWarn(): Boolean {
        return prefs?.getBoolean(SHOW_ENCODER_WARN, true) ?: true
    }

    /**
     * Passing null removes the key rather than storing a JSON null, so getPendingLogout returns
     * null afterwards.
     */
    @Synchronized
    fun setPendingLogout(value: LogoutData?) {
        if (value != null) {
            val data = Gson().toJson(value, pendingLogoutType)
            prefs?.edit()?.putString(PENDING_LOGOUT, data)?.apply() ?: run {
                prefs?.edit()?.remove(PENDING_LOGOUT)?.apply()
            }
        } else {
            prefs?.edit()?.remove(PENDING_LOGOUT)?.apply()
        }
    }

    @Synchronized
    fun getPendingLogout(): LogoutData? {
        // Gson returns null for a null input string, so a missing key yields null instead of an
        // exception.
        return Gson().fromJson(
            prefs?.getString(PENDING_LOGOUT, null),
            pendingLogoutType
        )
    }

    fun setLaunchCounter(value: Int) {
        prefs?.edit()?.putInt(LAUNCH_COUNTER, value)?.apply()
    }

    fun getLaunchCounter(): Int {
        // Reads 0 when no value has been stored or when prefs is null.
        return prefs?.getInt(LAUNCH_COUNTER, 0) ?: 0
    }

    fun setReviewAlreadyRequested(value: Boolean) {
        prefs?.edit()?.putBoolean(REVIEW_ALREADY_REQUESTED, value)?.apply()
    }

    fun getReviewAlreadyRequested(): Boolean {
        return prefs?.getBoolean(REVIEW_ALREADY_REQUESTED, false) ?: false
    }

    fun setShouldShowEventsImageInfo(value: Boolean) {
        prefs?.edit()?.putBoolean(SHOULD_SHOW_EVENTS_IMAGE_INFO, value)?.apply()
    }

    fun getShouldShowEventsImageInfo(): Boolean {
        return prefs?.getBoolean(SHOULD_SHOW_EVENTS_IMAGE_INFO, true) ?: true
    }

    fun setHasMigratedToV2(value: Boolean) {
        prefs?.edit()?.putBoolean(HAS_MIGRATED_TO_V2, value)?.apply()
    }

    fun getHasMigratedToV2(): Boolean {
        return prefs?.getBoolean(HAS_MIGRATED_TO_V2, false) ?: false
    }

    fun setHasOnboardingAlreadyDisplayed(value: Boolean) {
        prefs?.edit()?.putBoolean(HAS_ONBOARDING_ALREADY_DISPLAYED, value)?.apply()
    }

    fun getHasOnboardingAlreadyDisplayed(): Boolean {
        return prefs?.getBoolean(HAS_ONBOARDING_ALREADY_DISPLAYED, false) ?: false
    }

    fun setAlreadyUpdatedAlarmComponents(value: Boolean) {
        prefs?.edit()?.putBoolean(ALREADY_UPDATED_ALARM_COMPONENTS, value)?.apply()
    }

    fun getAlreadyUpdatedAlarmComponents(): Boolean {
        return prefs?.getBoolean(ALREADY_UPDATED_ALARM_COMPONENTS, false) ?: false
    }

    /**
     * The whole map is serialized on every write. Concurrent read-modify-write sequences would
     * lose updates, which is why every public caller holds the object's lock.
     */
    private fun setVideoCapabilities(value: Map<Int, VideoCapabilities>) {
        val data = Gson().toJson(value, videoCapabilitiesType).toString()
        prefs?.edit()?.putString(VIDEO_CAPABILITIES, data)?.apply()
    }

    /**
     * Each call returns a new map built from JSON, never a shared live object, so changes to it
     * persist only through setVideoCapabilities. A missing key yields an empty HashMap.
     */
    private fun getVideoCapabilities(): Map<Int, VideoCapabilities> {
        val data = prefs?.getString(VIDEO_CAPABILITIES, null)
        return Gson().fromJson(data, videoCapabilitiesType) ?: HashMap()
    }

    fun setBiometryEnabled(value: Boolean) {
        prefs?.edit()?.putBoolean(IS_BIOMETRY_ENABLED, value)?.apply()
    }

    fun isBiometryEnabled(): Boolean {
        return prefs?.getBoolean(IS_BIOMETRY_ENABLED, false) ?: false
    }

    fun setNeedToUpdatePgmsName(value: Boolean) {
        prefs?.edit()?.putBoolean(NEED_TO_MIGRATE_PGM_NAMES, value)?.apply()
    }

    fun getNeedToUpdatePgmsName(): Boolean {
        return prefs?.getBoolean(NEED_TO_MIGRATE_PGM_NAMES, true) ?: true
    }

    /**
     * Gson writes null as the text "null", which reads back as null, so the getter then returns
     * its default.
     */
    fun setLastSelectedFilterItem(value: LastSelectedFilterItem?) {
        val data = Gson().toJson(value, filterType).toString()
        prefs?.edit()?.putString(LAST_SELECTED_GROUP, data)?.apply()
    }

    /**
     * With nothing stored, returns an item of FilterItemType.ALL_FILTER_ITEM with 0 as its second
     * value.
     */
    fun getLastSelectedFilterItem(): LastSelectedFilterItem {
        val data = prefs?.getString(LAST_SELECTED_GROUP, null)
        return Gson().fromJson(data, filterType)
            ?: LastSelectedFilterItem(FilterItemType.ALL_FILTER_ITEM, 0)
    }

    fun setLastSelectedTimelineScale(value: TimelineInterval) {
        val data = Gson().toJson(value, lastTimelineScaleType).toString()
        prefs?.edit()?.putString(LAST_SELECTED_TIMELINE_SCALE, data)?.apply()
    }

    /**
     * With nothing stored, falls back to TimelineInterval.FIVE_MINUTES, so callers always get a
     * non-null scale.
     */
    fun getLastSelectedTimelineScale(): TimelineInterval {
        val data = prefs?.getString(LAST_SELECTED_TIMELINE_SCALE, null)
        return Gson().fromJson(data, lastTimelineScaleType)
            ?: TimelineInterval.FIVE_MINUTES
    }

    // Property access to the values above, as the callers write it (the JVM names keep clear of the functions').
    var firebaseToken: String?
        @JvmName("firebaseTokenGet") get() = getFirebaseToken()
        @JvmName("firebaseTokenSet") set(value) = setFirebaseToken(value)
    var shouldResendFirebaseId: Boolean
        @JvmName("shouldResendFirebaseIdGet") get() = getShouldResendFirebaseId()
        @JvmName("shouldResendFirebaseIdSet") set(value) = setShouldResendFirebaseId(value)
    var accessToken: String?
        @JvmName("accessTokenGet") get() = getAccessToken()
        @JvmName("accessTokenSet") set(value) = setAccessToken(value)
    var refreshToken: String?
        @JvmName("refreshTokenGet") get() = getRefreshToken()
        @JvmName("refreshTokenSet") set(value) = setRefreshToken(value)
    var isLogged: Boolean
        @JvmName("isLoggedGet") get() = isLogged()
        @JvmName("isLoggedSet") set(value) = setLogged(value)
    /**
     * Setting null removes the stored JSON, and reading back then gives null.
     */
    var pendingLogout: LogoutData?
        @JvmName("pendingLogoutGet") get() = getPendingLogout()
        @JvmName("pendingLogoutSet") set(value) = setPendingLogout(value)
    /**
     * Each access is a separate read or write, so an increment such as launchCounter += 1 performs
     * one get call and then one set call.
     */
    var launchCounter: Int
        @JvmName("launchCounterGet") get() = getLaunchCounter()
        @JvmName("launchCounterSet") set(value) = setLaunchCounter(value)
    var reviewAlreadyRequested: Boolean
        @JvmName("reviewAlreadyRequestedGet") get() = getReviewAlreadyRequested()
        @JvmName("reviewAlreadyRequestedSet") set(value) = setReviewAlreadyRequested(value)
    var hasMigratedToV2: Boolean
        @JvmName("hasMigratedToV2Get") get() = getHasMigratedToV2()
        @JvmName("hasMigratedToV2Set") set(value) = setHasMigratedToV2(value)
    var hasOnboardingAlreadyDisplayed: Boolean
        @JvmName("hasOnboardingAlreadyDisplayedGet") get() = getHasOnboardingAlreadyDisplayed()
        @JvmName("hasOnboardingAlreadyDisplayedSet") set(value) = setHasOnboardingAlreadyDisplayed(value)
    var alreadyUpdatedAlarmComponents: Boolean
        @JvmName("alreadyUpdatedAlarmComponentsGet") get() = getAlreadyUpdatedAlarmComponents()
        @JvmName("alreadyUpdatedAlarmComponentsSet") set(value) = setAlreadyUpdatedAlarmComponents(value)
    var isBiometryEnabled: Boolean
        @JvmName("isBiometryEnabledGet") get() = isBiometryEnabled()
        @JvmName("isBiometryEnabledSet") set(value) = setBiometryEnabled(value)
    var needToUpdatePgmsName: Boolean
        @JvmName("needToUpdatePgmsNameGet") get() = getNeedToUpdatePgmsName()
        @JvmName("needToUpdatePgmsNameSet") set(value) = setNeedToUpdatePgmsName(value)
    /**
     * This property is non-null: an unset value reads as FIVE_MINUTES instead of null.
     */
    var lastSelectedTimelineScale: TimelineInterval
        @JvmName("lastSelectedTimelineScaleGet") get() = getLastSelectedTimelineScale()
        @JvmName("lastSelectedTimelineScaleSet") set(value) = setLastSelectedTimelineScale(value)
}
