/*
 * Shows the device-setup screen and keeps it in step with an activity-scoped view model. Each step
 * change re-renders either a connecting or initializing animation or three form cards: password,
 * email and terms. Validated input from the cards is written into the view model before
 * stepApplied or stepCancelled advances the flow. When the view model asks to change Wi-Fi,
 * location and Wi-Fi permissions are requested, and the phone then joins the device's open network
 * by network suggestion on Android 11+ or by a WifiConfiguration on older versions; each path ends
 * in searchDevice. Failures, an enable-Wi-Fi prompt and an already-initialized notice are child
 * dialogs that call back into the listener methods at the end.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RawRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentInitDeviceBinding
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.DeviceInitializationViewModel
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.ACCEPT_TERMS_STEP
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.CONNECTING
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.INITIALIZING
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.SET_MAIL_STEP
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.SET_PASSWORD_STEP
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.dialogs.BottomSheetEnableWifi
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmationDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.extensions.hideKeyboard
import br.com.pelretra.guardianrefactor.utils.extensions.isEmail
import br.com.pelretra.guardianrefactor.utils.extensions.isValidUserPassword
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.textfield.TextInputEditText
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The fragment is the listener for all three dialog types it shows, so each dialog's buttons come
 * back to the override methods at the end.
 */
class DeviceInitializationFragment : Fragment(),
    TryAgainDialog.TryAgainListener,
    ConfirmationDialog.ConfirmationDialogListener,
    BottomSheetEnableWifi.BottomSheetEnableWifiListener {

    companion object : FragmentFactory {
        const val TAG = "DeviceInitializationFragment"
        /**
         * Alpha of a disabled apply button, passed to updateAlphaEnabledState wherever a button is
         * gated by validation.
         */
        private const val BUTTON_DISABLED_ALPHA = 0.24f
        /**
         * Alpha of a form card whose step has not been reached yet, making it visible but dimmed.
         */
        private const val ROOT_DISABLED_ALPHA = 0.16f
        /**
         * Alpha of a card that is current or already completed.
         */
        private const val ENABLED_ALPHA = 1f

        override fun newInstance(): Fragment {
            return DeviceInitializationFragment()
        }
    }

    private lateinit var binding: FragmentInitDeviceBinding
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with the host activity and
     * survives this fragment's view being recreated.
     */
    lateinit var viewModel: DeviceInitializationViewModel
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Registered as a property initializer so the launcher exists before the fragment is started,
     * as the Activity Result API requires. The result code is ignored: returning from either the
     * add-networks screen or Wi-Fi settings always starts a new device search, whatever the user
     * chose.
     */
    private val selectNetworkIntentCallback: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.searchDevice()
        }

    /**
     * Holds the running permission request so a new request or onDestroy can dispose it.
     */
    private var permissionsDisposable: Disposable? = null
    // The legacy path's Wi-Fi receiver while it waits for the device network.
    private var legacyWifiReceiver: BroadcastReceiver? = null

    //region ---- Fragment's overridden methods ----
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Scoped to the activity rather than the fragment, so step state and user input outlive
        // this view.
        this.viewModel = ViewModelProvider(requireActivity()).get(DeviceInitializationViewModel::class.java)
        // Inflated without the container, so the binding root is not attached here; the framework
        // attaches the returned view.
        binding = FragmentInitDeviceBinding.inflate(layoutInflater)

        // Both system services are read from the application context.
        wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager =
            context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setupObservers()
        setupListeners()
        setupValidators()

        // When viewModel.isFromFoundActivity is set and the flow is still at CONNECTING, the
        // connection step is applied directly instead of checking Wi-Fi and searching again.
        if (viewModel.isFromFoundActivity && isConnectingStep()) {
            viewModel.stepApplied()
        } else {
            checkUserConnection()
        }
    }

    override fun onResume() {
        super.onResume()

        // Rechecks the connection on every resume while still connecting, for example after
        // returning from system settings, but only when no child dialog or bottom sheet is
        // attached; otherwise that dialog's buttons drive the next attempt.
        if (isConnectingStep() && childFragmentManager.fragments.isEmpty()) {
            checkUserConnection()
        }
    }

    /**
     * The legacy receiver is registered on the application context, which outlives this fragment,
     * so it has to be unregistered here if it never saw the device network. The receiver clears
     * the field itself after it unregisters, so this does not unregister it a second time.
     */
    override fun onDestroy() {
        permissionsDisposable?.dispose()
        legacyWifiReceiver?.let { context?.applicationContext?.unregisterReceiver(it) }
        super.onDestroy()
    }
    //endregion

    //region ---- Setup View/Observers/Listeners methods ----
    private fun setupObservers() {
        // The emitted value is ignored; the screen is always rendered from
        // viewModel.currentInitializationStep.
        viewModel.initializationStepChangedLiveData.observe(viewLifecycleOwner) {
            updateView(viewModel.currentInitializationStep)
        }

        // Both failure events show the third warning and the retry dialog. The retry dialog's
        // buttons do not know which failure opened it: they act on the current step, as the
        // try-again overrides below show.
        viewModel.connectingFailureLiveData.observe(viewLifecycleOwner) {
            updateThirdWarning(true)
            showTryAgainDialog(
                titleRes = R.string.connecting_failure,
                positiveButtonRes = R.string.try_again,
                negativeButtonRes = R.string.connect_manually,
                messageRes = R.string.init_device_connection_failure_message
            )
        }

        viewModel.pollingFailureLiveData.observe(viewLifecycleOwner) {
            updateThirdWarning(true)
            showTryAgainDialog(
                titleRes = R.string.connect_failure,
                positiveButtonRes = R.string.try_again,
                negativeButtonRes = R.string.setup_later,
                messageRes = R.string.init_device_pooling_failure_message
            )
        }

        // The event carries a string resource id, resolved here into a toast.
        viewModel.showMessageLiveData.observe(viewLifecycleOwner) {
            context?.showToast(getString(it))
        }

        // A request to change WLAN starts the permission request, which leads to one of the two
        // Wi-Fi switching paths.
        viewModel.changeWlanLiveData.observe(viewLifecycleOwner) {
            checkPermissions()
        }

        // Emitted when the device turns out to be initialized already; the user picks between
        // closing the initialization and finishing the activity.
        viewModel.goToDashboardLiveData.observe(viewLifecycleOwner) {
            showConfirmationDialog()
        }
    }

    private fun showConfirmationDialog() {
        // The device serial is passed as a format argument to the message string.
        val confirmationDialog = ConfirmationDialog.newInstance(
            title = R.string.attention,
            message = R.string.device_already_initialized,
            positiveButton = R.string.close_initialization,
            negativeButton = R.string.go_back,
            formatArgs = arrayOf(viewModel.deviceModel.serial),
            listener = this
        )
        // If a dialog with this tag is already attached, the new instance is dropped, so a
        // repeated event never stacks a second copy.
        if (!childFragmentManager.fragments.any { it.tag == "ConfirmationDialog" }) {
            confirmationDialog.show(childFragmentManager, "ConfirmationDialog")
        }
    }

    private fun setupListeners() {
        binding.apply {
            closeButton.setOnClickListener {
                viewModel.stopInitialization()
            }

            // Cancel on a form step hides the keyboard and lets the view model decide which step
            // to return to.
            setPasswordStep.cancelButton.setOnClickListener {
                this@DeviceInitializationFragment.hideKeyboard()
                viewModel.stepCancelled()
            }
            setPasswordStep.applyButton.setOnClickListener {
                // Only the confirm field is stored. The apply button is enabled only when the
                // confirm field has no error, and its error state includes a mismatch with the
                // first field, so the two values are equal here.
                viewModel.userPassword = setPasswordStep.confirmPasswordEditText.text.toString()
                viewModel.stepApplied()
            }

            setMailStep.cancelButton.setOnClickListener {
                this@DeviceInitializationFragment.hideKeyboard()
                viewModel.stepCancelled()
            }
            setMailStep.applyButton.setOnClickListener {
                this@DeviceInitializationFragment.hideKeyboard()
                // The email is stored only on apply; typing alone never changes the view model.
                viewModel.userEmail = setMailStep.emailEditText.text.toString()
                viewModel.stepApplied()
            }

            acceptTermsStep.cancelButton.setOnClickListener {
                viewModel.stepCancelled()
            }
            acceptTermsStep.applyButton.setOnClickListener {
                // The phone's current IPv4 address on the active network is captured at the moment
                // the terms are accepted and stored before the step advances.
                viewModel.userIp = getUserIpAddress()
                viewModel.stepApplied()
            }
            // The checkbox is the only gate on the terms apply button: checked tints it green and
            // enables the button, unchecked tints it grey and disables it again.
            acceptTermsStep.checkbox.setOnCheckedChangeListener { checkBox, _ ->
                context?.let {
                    checkBox.buttonTintList = AppCompatResources.getColorStateList(
                        it,
                        if (checkBox.isChecked) R.color.new_pelretra_green
                        else R.color.blue_grey
                    )
                    acceptTermsStep.applyButton.updateAlphaEnabledState(
                        isEnabled = checkBox.isChecked,
                        alpha = BUTTON_DISABLED_ALPHA
                    )
                }
            }
        }
    }

    private fun getUserIpAddress(): String {
        val linkProperties =
            connectivityManager.getLinkProperties(connectivityManager.activeNetwork) as LinkProperties
        val ipAddress = linkProperties.linkAddresses.firstOrNull {
            it.address.hostAddress?.contains(".") == true
        }

        return ipAddress?.address?.hostAddress ?: ""
    }

    private fun isConnectingStep() = viewModel.currentInitializationStep == InitializationSteps.CONNECTING

    /**
     * With Wi-Fi on, the device search starts at once; with it off, the user is asked to enable
     * it, and that sheet's try-again button calls back here after a delay.
     */
    internal fun checkUserConnection() {
        if (wifiManager.isWifiEnabled) {
            viewModel.searchDevice()
        } else {
            showWiFiBottomSheet()
        }
    }

    /**
     * The set of permissions needed by both Wi-Fi switching paths; they are requested together.
     */
    private fun checkPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE
        )
        // Any earlier request still running is disposed so only one permission result is handled.
        permissionsDisposable?.dispose()
        // RxPermissions emits true only when every requested permission is granted. The subscriber
        // disposes its own subscription after the first result, so a later emission cannot switch
        // Wi-Fi twice.
        permissionsDisposable = RxPermissions(this).request(*permissions)?.subscribe { granted ->
            permissionsDisposable?.dispose()
            if (granted) {
                // Android 11 (API 30) added the add-networks settings action used by the
                // suggestion path; older versions use the deprecated WifiConfiguration calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    changeWifiApis()
                } else {
                    changeWifiLegacyApis()
                }
            } else {
                showTryAgainDialog(
                    R.string.connecting_failure,
                    R.string.try_again,
                    R.string.connect_manually,
                    R.string.init_device_connection_failure_message
                )
            }
        }
    }

    /**
     * Only called from checkPermissions behind the SDK check above.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun changeWifiApis() {
        // The SSID is a fixed prefix plus the device serial, unquoted for the suggestion API;
        // serial "A1" gives VIPW-A1.
        val ssid = "VIPW-${viewModel.deviceModel.serial}"
        // No passphrase is set, so the suggestion describes an open network.
        val networkSuggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setIsAppInteractionRequired(true)
            .setIsUserInteractionRequired(true)
            .build()

        val networkSuggestions = listOf(networkSuggestion)
        wifiManager.apply {
            // cleaning old suggestions
            removeNetworkSuggestions(wifiManager.networkSuggestions)
            // On success the system add-networks screen is opened with the same suggestion; when
            // it closes the launcher callback starts a device search. Any other status shows the
            // retry dialog.
            if (addNetworkSuggestions(networkSuggestions) == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                val intent = Intent(Settings.ACTION_WIFI_ADD_NETWORKS)
                intent.putExtra(Settings.EXTRA_WIFI_NETWORK_LIST, arrayListOf(networkSuggestion))
                selectNetworkIntentCallback.launch(intent)
            } else {
                showTryAgainDialog(
                    R.string.connecting_failure,
                    R.string.try_again,
                    R.string.connect_manually,
                    R.string.init_device_connection_failure_message
                )

            }
        }
    }

    @Suppress("DEPRECATION")
    private fun changeWifiLegacyApis() {
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes, so serial "A1" becomes
        // "\"VIPW-A1\"". The same quoted string is matched with contains against the broadcast's
        // extraInfo, so the quotes take part in that match.
        val ssid = "\"VIPW-${viewModel.deviceModel.serial}\""

        // Listens for Wi-Fi state changes until the phone reports a connected network whose extra
        // info contains the device SSID; a connection to any other network is ignored and the
        // receiver stays registered.
        val wifiChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                    val wifiInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    if (wifiInfo?.isConnected == true && wifiInfo.extraInfo.contains(ssid)) {
                        viewModel.searchDevice()
                        // The receiver unregisters itself and clears the field so onDestroy does
                        // not unregister it a second time, which would throw.
                        context?.applicationContext?.unregisterReceiver(this)
                        legacyWifiReceiver = null
                    }
                }
            }
        }

        val vipwWifiConfig = WifiConfiguration().apply {
            SSID = ssid
            // Key management NONE marks the device network as open, with no password.
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        // addNetwork returns the new network id, or -1 on failure, which offers a retry or manual
        // connection and leaves the current network connected.
        val result = wifiManager.addNetwork(vipwWifiConfig)
        // Without a network id there is nothing to enable, so the method returns before
        // disconnecting from the current network.
        if (result == -1) {
            showTryAgainDialog(
                R.string.connecting_failure,
                R.string.try_again,
                R.string.connect_manually,
                R.string.init_device_connection_failure_message
            )
            return
        }

        // disconnects from current network
        wifiManager.disconnect()
        // connects to device network
        wifiManager.enableNetwork(result, true)

        // registers a receiver to check for wifi changes
        val intentFilter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // Registered before reconnect() so the connected broadcast from that reconnect cannot
        // arrive before anything is listening. A retry replaces the receiver of the previous try.
        legacyWifiReceiver?.let { context?.applicationContext?.unregisterReceiver(it) }
        // Kept in the field so onDestroy or the next attempt can unregister it.
        legacyWifiReceiver = wifiChangedReceiver
        context?.applicationContext?.registerReceiver(wifiChangedReceiver, intentFilter)
        // tries to reconnect to wifi
        wifiManager.reconnect()
    }

    /**
     * Guarded by tag like the dialogs, so repeated connection checks with Wi-Fi off show one sheet
     * only.
     */
    private fun showWiFiBottomSheet() {
        val bottomSheet = BottomSheetEnableWifi.newInstance(this)
        if (!childFragmentManager.fragments.any { it.tag == "BottomSheetEnableWifi" }) {
            bottomSheet.show(childFragmentManager, "BottomSheetEnableWifi")
        }
    }

    /**
     * While a retry dialog is attached, a later failure with different texts is dropped and the
     * first dialog stays on screen.
     */
    private fun showTryAgainDialog(
        @StringRes titleRes: Int,
        @StringRes positiveButtonRes: Int,
        @StringRes negativeButtonRes: Int,
        @StringRes messageRes: Int
    ) {
        val tryAgainDialog = TryAgainDialog.newInstance(
            titleRes,
            positiveButtonRes,
            negativeButtonRes,
            messageRes,
            this
        )
        if (!childFragmentManager.fragments.any { it.tag == "TryAgainDialog" }) {
            tryAgainDialog.show(childFragmentManager, "TryAgainDialog")
        }
    }

    /**
     * All three apply buttons start disabled; the validators and the terms checkbox are the only
     * code that enables them.
     */
    private fun setupView() {
        binding.apply {
            setPasswordStep.applyButton.updateAlphaEnabledState(isEnabled = false, alpha = BUTTON_DISABLED_ALPHA)
            setMailStep.applyButton.updateAlphaEnabledState(isEnabled = false, alpha = BUTTON_DISABLED_ALPHA)
            acceptTermsStep.applyButton.updateAlphaEnabledState(isEnabled = false, alpha = BUTTON_DISABLED_ALPHA)

            // The step number shown is the enum's ordinal, so the order of InitializationSteps
            // sets both this numbering and the before-or-after comparison in handleViewSteps.
            setPasswordStep.title.text =
                getString(R.string.step, InitializationSteps.SET_PASSWORD_STEP.ordinal.toString())
            setMailStep.title.text =
                getString(R.string.step, InitializationSteps.SET_MAIL_STEP.ordinal.toString())
            acceptTermsStep.title.text =
                getString(R.string.step, InitializationSteps.ACCEPT_TERMS_STEP.ordinal.toString())

            // Links in the formatted terms text only respond to taps once LinkMovementMethod is
            // set on the view.
            acceptTermsStep.policyWarning.movementMethod = LinkMovementMethod.getInstance()
            acceptTermsStep.policyWarning.text =
                getString(
                    R.string.terms_and_policy_agreement,
                    AppConfiguration.TERMS_OF_USE_URL,
                    AppConfiguration.PRIVACY_POLICY_URL
                ).spannedHtml()
        }
        // The first render always assumes CONNECTING; the step observer re-renders with the real
        // step once LiveData delivers its latest value to the started view.
        updateView(InitializationSteps.CONNECTING)
    }

    /**
     * Each render first hides the third warning, which only the failure observers show. Animation
     * steps and form steps use separate layouts; any other step leaves the views as they were.
     */
    private fun updateView(currentStep: InitializationSteps) {
        binding.apply {
            updateThirdWarning(false)
            when (currentStep) {
                CONNECTING,
                INITIALIZING -> {
                    setupAnimationViews()
                }
                SET_PASSWORD_STEP,
                SET_MAIL_STEP,
                ACCEPT_TERMS_STEP -> {
                    // All three cards are re-rendered on every form step, each judged against the
                    // current step, so moving back with cancel redraws earlier cards correctly as
                    // well.
                    hideAnimationViews()
                    handleViewSteps(
                        setPasswordStep,
                        null,
                        setPasswordStep.endIcon,
                        setPasswordStep.stepContentGroup,
                        SET_PASSWORD_STEP
                    )
                    handleViewSteps(
                        setMailStep,
                        setMailStep.emailEditText,
                        setMailStep.endIcon,
                        setMailStep.stepContentGroup,
                        SET_MAIL_STEP
                    )
                    handleViewSteps(
                        acceptTermsStep,
                        null,
                        acceptTermsStep.endIcon,
                        acceptTermsStep.stepContentGroup,
                        ACCEPT_TERMS_STEP
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Puts one card in one of three states. For the current step it is expanded, showing the edit
     * icon and taking focus. For an earlier step it is collapsed with a check icon. For a later
     * step it is collapsed, dimmed and has no icon. For example, at SET_MAIL_STEP a step declared
     * before it shows the check and one declared after it is dimmed.
     */
    private fun handleViewSteps(
        viewBinding: ViewBinding,
        newFocusView: View?,
        endIcon: AppCompatImageView,
        stepContentGroup: Group,
        stepToCheck: InitializationSteps
    ) {
        val view = viewBinding.root
        val isStepCurrent = viewModel.currentInitializationStep == stepToCheck
        // Enum comparison uses ordinals, so "greater" means the current step is declared after
        // this card's step.
        val isStepGreater = viewModel.currentInitializationStep > stepToCheck

        when {
            isStepCurrent -> {
                view.visibility = View.VISIBLE
                view.alpha = ENABLED_ALPHA
                // Only the email card passes a focus view; the other cards take no focus.
                newFocusView?.requestFocus()
                stepContentGroup.visibility = View.VISIBLE
                endIcon.visibility = View.VISIBLE
                endIcon.setImageResource(R.drawable.ic_edit)
            }
            isStepGreater -> {
                view.visibility = View.VISIBLE
                view.alpha = ENABLED_ALPHA
                endIcon.visibility = View.VISIBLE
                endIcon.setImageResource(R.drawable.ic_check_circle_new_green)
                stepContentGroup.visibility = View.GONE
            }
            else -> {
                view.visibility = View.VISIBLE
                view.alpha = ROOT_DISABLED_ALPHA
                // INVISIBLE rather than GONE keeps the icon's space, so the card layout does not
                // shift between states.
                endIcon.visibility = View.INVISIBLE
                stepContentGroup.visibility = View.GONE
            }
        }
    }

    private fun setupAnimationViews() {
        // One layout serves both animation steps; only the texts, the animation and the close
        // button change.
        fun showAnimationViews(
            @StringRes titleRes: Int,
            @StringRes initializingTextRes: Int,
            @StringRes firstWarningRes: Int,
            @StringRes secondWarningRes: Int,
            @RawRes animationRes: Int
        ) {
            binding.apply {
                initializingGroup.visibility = View.VISIBLE
                // The close button is shown only while connecting, so the initializing animation
                // offers no close action.
                closeButton.visibility = if (isConnectingStep()) View.VISIBLE else View.GONE
                setPasswordStep.root.visibility = View.GONE
                setMailStep.root.visibility = View.GONE
                acceptTermsStep.root.visibility = View.GONE
                titleView.text = getString(titleRes)
                initializingText.text = getString(initializingTextRes)
                firstInitializationWarning.text = getString(firstWarningRes)
                secondInitializationWarning.text = getString(secondWarningRes)
                initializingAnimation.apply {
                    setAnimation(animationRes)
                    // The Lottie animation restarts from the beginning and loops with no end until
                    // the step changes.
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                    runAnimation()
                }
            }
        }

        if (isConnectingStep()) {
            showAnimationViews(
                titleRes = R.string.initialization_title,
                initializingTextRes = R.string.connecting_device,
                firstWarningRes = R.string.check_device_on_warning,
                secondWarningRes = R.string.wireless_on_warning,
                animationRes = R.raw.connecting_animation
            )
        } else {
            showAnimationViews(
                titleRes = R.string.initializing_title,
                initializingTextRes = R.string.initializing_device,
                firstWarningRes = R.string.turn_off_device_warning,
                secondWarningRes = R.string.turn_off_wireless_warning,
                animationRes = R.raw.working_animation
            )
        }
    }

    /**
     * Leaves the form cards alone; handleViewSteps makes them visible afterwards.
     */
    private fun hideAnimationViews() {
        binding.apply {
            initializingGroup.visibility = View.GONE
            bottomBackground.visibility = View.GONE
            closeButton.visibility = View.GONE
        }
    }

    private fun updateThirdWarning(isVisible: Boolean) {
        binding.thirdInitializationWarning.let {
            if (isVisible) it.visibility = View.VISIBLE else it.visibility = View.GONE
        }
    }
    //endregion

    //region ---- Enable/Disable validators and methods ----
    private fun setupValidators() {
        (::setupEmailValidator)()
        (::setupPasswordValidator)()
    }

    /**
     * The layouts' isErrorEnabled flags double as validity state: checkFilledField reads them to
     * enable the apply button, whether or not an error text is shown.
     */
    private fun setupPasswordValidator() {
        binding.apply {
            val applyButton = setPasswordStep.applyButton
            val passwordField = setPasswordStep.passwordInputLayout.editText!! as TextInputEditText
            val passwordInputLayout = setPasswordStep.passwordInputLayout
            val confirmPasswordField =
                setPasswordStep.confirmPasswordInputLayout.editText!! as TextInputEditText
            val confirmPasswordInputLayout = setPasswordStep.confirmPasswordInputLayout

            // An error message is shown only for a non-empty invalid value. An empty invalid value
            // keeps the helper text but still sets isErrorEnabled, so the button stays disabled
            // without showing a red error on an untouched field.
            val checkPasswordField = {
                val input = passwordField.text.toString()
                val isValid = input.isValidUserPassword()
                val errorRes = if (!isValid) R.string.invalid_password_helper else null
                passwordInputLayout.apply {
                    if (errorRes != null && input.isNotEmpty()) {
                        isHelperTextEnabled = false
                        helperText = null
                        isErrorEnabled = true
                        this.error = context.getString(errorRes)
                    } else {
                        isHelperTextEnabled = true
                        helperText = getString(R.string.set_password_helper)
                        isErrorEnabled = errorRes != null
                        this.error = null
                    }
                }
            }
            // An invalid value is reported before a mismatch. Two values that each pass
            // isValidUserPassword but differ give password_match_error; equal valid values clear
            // the error.
            val checkConfirmPasswordField = {
                val input = confirmPasswordField.text.toString()
                val isValid = input.isValidUserPassword()
                val errorRes =
                    if (!isValid) R.string.invalid_password_helper
                    else if (passwordField.text.toString() != input) R.string.password_match_error
                    else null
                confirmPasswordInputLayout.apply {
                    if (errorRes != null && input.isNotEmpty()) {
                        isHelperTextEnabled = false
                        helperText = null
                        isErrorEnabled = true
                        this.error = context.getString(errorRes)
                    } else {
                        isHelperTextEnabled = true
                        helperText = getString(R.string.confirm_password_helper)
                        isErrorEnabled = errorRes != null
                        this.error = null
                    }
                }
            }
            // Both fields are rechecked on any change to either, because the confirm result
            // depends on the first field's text as well.
            val checkFilledField = {
                checkPasswordField()
                checkConfirmPasswordField()
                applyButton.updateAlphaEnabledState(
                    isEnabled = !passwordInputLayout.isErrorEnabled && !confirmPasswordInputLayout.isErrorEnabled,
                    alpha = BUTTON_DISABLED_ALPHA
                )
            }

            passwordField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    checkFilledField()

                override fun afterTextChanged(s: Editable?) {}
            })
            // Focus changes rerun the checks as well, so the state is refreshed when the user
            // moves between fields.
            passwordField.setOnFocusChangeListener { _, _ -> checkFilledField() }

            confirmPasswordField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    checkFilledField()

                override fun afterTextChanged(s: Editable?) {}
            })
            confirmPasswordField.setOnFocusChangeListener { _, _ -> checkFilledField() }
            // Enter, on key-up only, submits the step if the button is enabled. Returning false
            // leaves the key event to the field's normal handling.
            confirmPasswordField.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP && applyButton.isEnabled) {
                    applyButton.callOnClick()
                }

                false
            }
        }
    }

    private fun setupEmailValidator() {
        binding.apply {
            val applyButton = setMailStep.applyButton
            val emailField = setMailStep.emailInputLayout.editText!! as TextInputEditText
            val emailInputLayout = setMailStep.emailInputLayout

            // Like the password check, an error shows only for non-empty invalid input. The button
            // also needs non-blank text, so an empty field keeps it disabled whatever isEmail
            // returns for an empty string.
            val checkEmailField = { field: TextInputEditText ->
                val input = field.text.toString()
                val isValid = input.isEmail()
                emailInputLayout.apply {
                    if (!isValid && input.isNotEmpty()) {
                        isHelperTextEnabled = false
                        helperText = null
                        isErrorEnabled = true
                        error = getString(R.string.email_helper)
                    } else {
                        isHelperTextEnabled = true
                        helperText = getString(R.string.email_helper)
                        isErrorEnabled = !isValid
                        error = null
                    }
                }
                binding.setMailStep.applyButton.updateAlphaEnabledState(
                    isEnabled = !emailInputLayout.isErrorEnabled && !emailField.text.isNullOrBlank(),
                    alpha = BUTTON_DISABLED_ALPHA
                )
            }

            emailField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkEmailField(emailField)
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            emailField.setOnFocusChangeListener { _, _ -> checkEmailField(emailField) }
            // Enter on key-up submits through the same click handler, so the keyboard is hidden
            // and the email stored just as with a tap.
            emailField.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP && applyButton.isEnabled) {
                    applyButton.callOnClick()
                }

                false
            }
        }
    }
    //endregion

    //region ---- Implementations for listeners ----
    override fun tryAgainListenerOnPositiveButtonClicked() {
        // Outside initialization a retry searches for the device again. During initialization it
        // restarts connectionPolling with 60.
        if (viewModel.currentInitializationStep != INITIALIZING) {
            viewModel.searchDevice()
        } else {
            viewModel.connectionPolling(60L)
        }
    }

    /**
     * Outside initialization this opens the system Wi-Fi settings so the user can join the device
     * network by hand, and the launcher searches again on return. During initialization it stops
     * the flow.
     */
    override fun tryAgainListenerOnNegativeButtonClicked() {
        if (viewModel.currentInitializationStep != INITIALIZING) {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            selectNetworkIntentCallback.launch(intent)
        } else {
            viewModel.stopInitialization()
        }
    }

    /**
     * The positive button of the already-initialized notice ends the initialization through the
     * view model.
     */
    override fun confirmationDialogListenerOnPositiveButtonClicked() {
        viewModel.stopInitialization()
    }

    /**
     * The other button finishes the whole host activity instead of only this fragment.
     */
    override fun confirmationDialogListenerOnCancelButtonClicked() {
        requireActivity().finish()
    }

    /**
     * Waits one second, then rechecks Wi-Fi on the main thread, so the Wi-Fi state is read a
     * second after the tap rather than at once.
     */
    override fun bottomSheetEnableWifiListenerOnTryAgainClicked() {
        var timer: Disposable? = null
        // Assigned before the one-second delay ends, so the callback can dispose its own timer.
        // Errors are swallowed by the empty handler.
        timer =
            Single.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        timer?.dispose()
                        checkUserConnection()
                    },
                    {}
                )
    }
    //endregion
}
