/*
 * Settings screen for encryption, IVS drawing, biometry, noise reduction and the emergency number.
 * Encryption, IVS and noise reduction changes go to SettingsViewModel, and the encryption and IVS
 * switches are only redrawn when the view model reports success. Biometry is handled here: a
 * successful prompt flips its switch and stores the choice in PreferencesHelper. Noise reduction
 * is chosen in NoiseReductionDialog, which reports back through onNoiseReductionSelected. onCreate
 * binds the layout, creates the view model, fills the view, then wires listeners and observers.
 */
package br.com.pelretra.guardianrefactor.modules.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivitySettingsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.settings.emergencyNumber.EmergencyNumberActivity
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.dialogs.NoiseReductionDialog
import br.com.pelretra.guardianrefactor.utils.enums.UserSettingsType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.BiometricPromptHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper

import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModelProvider

import com.google.zxing.integration.android.IntentIntegrator

class SettingsActivity : BaseActivity(), NoiseReductionDialog.NoiseReductionListener {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var viewModel: SettingsViewModel

    /**
     * The order matters: setupView needs binding, and the listeners and observers read the
     * lateinit viewModel, which would throw if they ran before setupViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewModel()
        setupView()
        setupListeners()
        registerObservers()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
    }

    private fun setupView() {
        setupToolbar()

        // Initial states are read straight from the stored settings, not from the view model.
        binding.audioAndVideoEncryptionSwitchBtn.isChecked = SettingsManager.isAudioAndVideoEncryptionEnabled()
        binding.biometrySwitchBtn.isChecked = PreferencesHelper.isBiometryEnabled
        binding.ivsSwitchBtn.isChecked = SettingsManager.isIvsDrawingEnabled()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.settings)
        setBackButton()
    }

    private fun setupListeners() {
        // The switch is not flipped here; only the requested state goes to the view model, and the
        // observer redraws the switch on success.
        binding.audioAndVideoEncryptionLayout.setOnClickListener {
            val newStatus = !binding.audioAndVideoEncryptionSwitchBtn.isChecked
            viewModel.updatedState(newStatus, UserSettingsType.ENCRYPTION)
        }

        binding.biometryLayout.setOnClickListener {
            requestBiometricAuth()
        }

        binding.emergencyNumberLayout.setOnClickListener {
            val intent = Intent(this, EmergencyNumberActivity::class.java)
            startActivity(intent)
        }

        binding.ivsLayout.setOnClickListener {
            val newStatus = !binding.ivsSwitchBtn.isChecked
            viewModel.updatedState(newStatus, UserSettingsType.IVS_DRAWING)
        }

        // A stored level of 4 opens the dialog with newInstance(false, 4); with nothing stored it
        // opens with newInstance(true, 2).
        binding.noiseReductionLayout.setOnClickListener {
            var autoConfig = false
            // -1 means no level stored yet: open in auto mode at level 2
            val currentLevel = SettingsManager.getNoiseReductionLevel().let {
                if (it == -1) {
                    autoConfig = true
                    2
                }
                else it
            }
            val dialogFragment = NoiseReductionDialog.newInstance(autoConfig, currentLevel)
            showDialogFragment(dialogFragment, "NoiseReductionDialog")
        }
    }

    private fun registerObservers() {
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }
        // On success both switches are reloaded from the view model, whichever setting changed;
        // any other message is treated as a string resource id and shown as a toast.
        viewModel.messageLiveData.observe(this) { message ->
            if (message == R.string.success) {
                binding.audioAndVideoEncryptionSwitchBtn.isChecked = viewModel.isAudioAndVideoEncryptionEnabled
                binding.ivsSwitchBtn.isChecked = viewModel.isIvsDrawingEnabled
            } else {
                showToast(getString(message))
            }
        }
    }

    private fun requestBiometricAuth() {
        // Strong, weak biometrics and the device credential are all accepted, and the same set is
        // passed to the enrollment screen.
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL or
                BiometricManager.Authenticators.BIOMETRIC_WEAK
        val biometricManager = BiometricManager.from(applicationContext)

        when (biometricManager.canAuthenticate(authenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                // The lambda flips the biometry switch and then persists its new state, so the
                // stored flag always matches the switch.
                BiometricPromptHelper.createBiometricPrompt(this, {
                    binding.biometrySwitchBtn.isChecked = !binding.biometrySwitchBtn.isChecked
                    PreferencesHelper.isBiometryEnabled = binding.biometrySwitchBtn.isChecked
                })
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                showToast(
                    getString(R.string.biometrics_unavailable)
                )
            }
            // The system enrollment screen exists only from API 30 (R); older versions get the
            // same unavailable toast as other failures.
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                        putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticators)
                    }
                    startActivityForResult(enrollIntent, IntentIntegrator.REQUEST_CODE)
                } else {
                    showToast(
                        getString(R.string.biometrics_unavailable)
                    )
                }
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                showToast(
                    getString(R.string.biometrics_not_supported_by_device)
                )
            }
            else -> {
                showToast(
                    getString(R.string.biometrics_unavailable)
                )
            }
        }
    }

    /**
     * The chosen level reaches the view model under NOISE_REDUCTION; no switch is redrawn here.
     */
    override fun onNoiseReductionSelected(selectedLevel: Int) {
        viewModel.updatedState(settingsType = UserSettingsType.NOISE_REDUCTION, selectedLevel = selectedLevel)
    }
}
