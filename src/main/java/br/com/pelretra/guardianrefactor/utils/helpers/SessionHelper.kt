package br.com.pelretra.guardianrefactor.utils.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.GuardianLifecycleListener
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.events.EventsManager
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.extensions.asLoggedResponse
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.models.WSO2AccountInfo
import br.com.pelretra.guardianrefactor.utils.network.models.RefreshResponse
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.EventsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The user's session: the tokens (kept by PreferencesHelper), the account shown in the menu, the
 * sign-in request for the account service, the user's data loaded into the managers, the periodic
 * check that the session is still this phone's, and logout.
 */
object SessionHelper {
    private const val TAG = "SessionHelper"

    /**
     * The account service's OpenID issuer; its authorize and token endpoints sit under it. The
     * setting guardian.oauth.issuer (a system property) points it elsewhere.
     */
    private val issuer: String
        get() = System.getProperty("guardian.oauth.issuer", "https://api.accounts.example/auth")!!.trimEnd('/')
    private const val CLIENT_ID = "guardian-mobile"
    private const val REDIRECT_URI = "br.com.pelretra.guardianrefactor:/oauth2redirect"
    private const val SCOPE = "openid email profile"
    private const val LOGGED_CHECK_MINUTES = 5L

    /**
     * The sign-in screen, named rather than imported: the session (and the Application that
     * initialises it) doesn't depend on the screens.
     */
    private const val WELCOME_ACTIVITY = "br.com.pelretra.guardianrefactor.modules.welcome.WelcomeActivity"

    private val authRepository by lazy { AuthenticationApiRepository() }

    @Volatile
    var isTryingToLogout: Boolean = false
        private set

    @Volatile
    private var resourcesLoaded = false

    private var loggedTimerDisposable: Disposable? = null

    /**
     * Name and e-mail of the signed-in account, read from the stored ID token.
     */
    val wso2UserInfo: WSO2AccountInfo?
        get() {
            val claims = PreferencesHelper.getIdToken()?.let { decodeJwtClaims(it) } ?: return null
            return WSO2AccountInfo(
                email = claims.optString("email").ifEmpty { null },
                firstName = claims.optString("given_name").ifEmpty { null },
                lastName = claims.optString("family_name").ifEmpty { null }
            )
        }

    val hasLoadedResources: Boolean
        get() = resourcesLoaded

    fun setHasLoadedResources(value: Boolean) {
        resourcesLoaded = value
    }

    /**
     * Data from before this version is moved to the current cloud format once per sign-in.
     */
    val shouldDoDataMigration: Boolean
        get() = !PreferencesHelper.getHasMigratedToV2()

    /**
     * The "what's new" pages are shown once per version.
     */
    val shouldShowOnboarding: Boolean
        get() = !PreferencesHelper.getHasOnboardingAlreadyDisplayed()

    fun isUserLogged(): Boolean =
        PreferencesHelper.isLogged() && PreferencesHelper.getAccessToken() != null

    @get:JvmName("isUserLoggedProperty")
    val isUserLogged: Boolean
        get() = isUserLogged()

    // Tokens

    fun getAuthorizationRequest(redirectNewUser: Boolean): AuthorizationRequest {
        val configuration = AuthorizationServiceConfiguration(
            Uri.parse("$issuer/oauth2/authorize"),
            Uri.parse("$issuer/oauth2/token"),
            null,
            Uri.parse("$issuer/oauth2/logout")
        )
        val builder = AuthorizationRequest.Builder(
            configuration,
            CLIENT_ID,
            ResponseTypeValues.CODE,
            Uri.parse(REDIRECT_URI)
        ).setScope(SCOPE)
        // A new user is sent to the account service's sign-up page instead of its sign-in page.
        if (redirectNewUser) {
            builder.setPrompt("create")
        }
        return builder.build()
    }

    fun saveUpdatedTokens(response: TokenResponse) {
        PreferencesHelper.setAccessToken(response.accessToken)
        PreferencesHelper.setRefreshToken(response.refreshToken)
        PreferencesHelper.setIdToken(response.idToken)
    }

    fun saveUpdatedTokens(userTokens: RefreshResponse) {
        PreferencesHelper.setAccessToken(userTokens.accessToken)
        PreferencesHelper.setRefreshToken(userTokens.refreshToken)
        PreferencesHelper.setIdToken(userTokens.idToken)
    }

    fun clearLoginData() {
        PreferencesHelper.clearLoginData()
    }

    private fun decodeJwtClaims(jwt: String): JSONObject? = try {
        val payload = jwt.split(".")[1]
        JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "Unreadable ID token")
        null
    }

    // User data

    /**
     * Loads the user's groups, devices, association rules, bookmarks, events and settings into
     * their managers, then connects to the devices.
     */
    fun getUserDataSingle(): Single<Boolean> =
        Single.zip(
            GroupsRepository().getGroups(),
            AlarmDeviceRepository().getAlarmCentrals(),
            VideoDeviceRepository().getVideoDevices(),
            AssociationRuleRepository().getAssociationRules(),
            BookmarkRepository().getBookmarks().onErrorReturnItem(emptyList()),
            EventsRepository().getEvents(),
            SettingsRepository().getUserSettings()
        ) { groups, alarms, videos, rules, bookmarks, events, settings ->
            GroupManager.clearAllGroups()
            GroupManager.addGroupsFromList(groups)
            alarms.forEach { AlarmManager.addAlarmDevice(AlarmDevice(it)) }
            videos.forEach { VideoManager.addVideoDevice(VideoDevice(it)) }
            AssociationManager.clearAllRules()
            AssociationManager.addRulesFromList(rules)
            BookmarkManager.clearAllBookmarks()
            BookmarkManager.addBookmarksFromList(bookmarks)
            events.results?.let { EventsManager.updateEvents(it) }
            SettingsManager.setUserSettings(settings)
            AlarmManager.connectWithAlarmDevices()
            VideoManager.connectWithDevices()
            setHasLoadedResources(true)
            true
        }

    @get:JvmName("userDataSingleProperty")
    val userDataSingle: Single<Boolean>
        get() = getUserDataSingle()

    // Routines of a signed-in session

    /**
     * Every few minutes asks the cloud whether this phone still holds the session; another phone
     * signing in to the account (code 3021) ends it here.
     */
    fun setupLoggedTimer() {
        loggedTimerDisposable?.dispose()
        loggedTimerDisposable = Observable.interval(LOGGED_CHECK_MINUTES, LOGGED_CHECK_MINUTES, TimeUnit.MINUTES)
            .flatMapCompletable { checkLogged() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.tag(TAG).e(it) })
    }

    private fun checkLogged(): Completable =
        if (!isUserLogged()) Completable.complete()
        else authRepository.logged().onErrorComplete { throwable ->
            throwable.asLoggedResponse?.let { response ->
                if (response.code == 3021) {
                    tryToLogout(LogoutData(anotherLogin = true, mobileName = response.mobileName, mobileModel = response.mobileModel))
                }
            }
            true
        }

    fun sendFirebaseTokenToServer() {
        val token = PreferencesHelper.getFirebaseToken()
        if (token == null || !isUserLogged()) {
            PreferencesHelper.setShouldResendFirebaseId(true)
            return
        }
        authRepository.updateFirebaseId(token)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { PreferencesHelper.setShouldResendFirebaseId(false) },
                { PreferencesHelper.setShouldResendFirebaseId(true) }
            )
    }

    /**
     * A logout that happened while the app was in the background is shown now.
     */
    fun onAppMovedToForeground() {
        val pendingLogout = PreferencesHelper.getPendingLogout() ?: return
        if (!isUserLogged()) {
            PreferencesHelper.setPendingLogout(null)
            openWelcome(pendingLogout)
        }
    }

    // Logout

    /**
     * Logout the user did not ask for (another phone signed in, the account was deleted, the login
     * expired): the session ends at once; the cloud is told when shouldSendLogoutData; the app
     * then shows the welcome screen with the reason.
     */
    fun tryToLogout(data: LogoutData, shouldSendLogoutData: Boolean = true) {
        if (isTryingToLogout) return
        isTryingToLogout = true
        FirebaseAnalyticsHelper.sendLogoutEvent(data)

        val notifyCloud = if (shouldSendLogoutData) authRepository.logout().onErrorComplete() else Completable.complete()
        notifyCloud
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                clearSession(true)
                isTryingToLogout = false
                if (GuardianLifecycleListener.isForegrounded) {
                    openWelcome(data)
                } else {
                    PreferencesHelper.setPendingLogout(data)
                }
            }
    }

    /**
     * Logout the user asked for: the cloud ends the session, then onSuccess gets the screen to open.
     */
    fun tryToLogout(context: Context, onSuccess: (Intent) -> Unit, onError: (Throwable) -> Unit): Disposable {
        isTryingToLogout = true
        return authRepository.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // A caller that disposes it (screen gone) must not leave later logouts blocked.
            .doOnDispose { isTryingToLogout = false }
            .subscribe({
                FirebaseAnalyticsHelper.sendLogoutEvent(LogoutData())
                clearSession(true)
                isTryingToLogout = false
                onSuccess(Intent().setClassName(context, WELCOME_ACTIVITY))
            }, {
                isTryingToLogout = false
                onError(it)
            })
    }

    /**
     * Forgets the session: stored preferences (all of them when maintainKeys is false) and every
     * manager's data; the devices are disconnected.
     */
    fun clearSession(maintainKeys: Boolean) {
        loggedTimerDisposable?.dispose()
        PreferencesHelper.clear(maintainKeys)
        resourcesLoaded = false
        try {
            AlarmManager.disconnectAllAlarmDevices()
            VideoManager.disconnectAllVideoDevices()
            GroupManager.clearAllGroups()
            AssociationManager.clearAllRules()
            BookmarkManager.clearAllBookmarks()
            EventsManager.clearEvents()
            SettingsManager.clearUserSettings()
        } catch (e: Exception) {
            // Called from PreferencesHelper.initPreferences before the managers can be used.
            Timber.tag(TAG).e(e)
        }
    }

    private fun openWelcome(data: LogoutData) {
        val context = GuardianApplication.applicationContext()
        val intent = Intent().setClassName(context, WELCOME_ACTIVITY).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("ANOTHER_LOGIN", data.anotherLogin)
            putExtra("LOGIN_EXPIRED", data.tokenExpired)
            putExtra("ACCOUNT_DELETED", data.accountDeleted)
            putExtra("MOBILE_NAME", data.mobileName)
            putExtra("MOBILE_MODEL", data.mobileModel)
        }
        context.startActivity(intent)
    }
}
