/*
 * Shows an edit screen for a single alarm output and saves the edited output through the view
 * model. The output, device id and multibox index are read from the launch intent and copied into
 * the form fields. Name and duration are validated reactively as the user types, while a network
 * monitor tracks connectivity. Those results decide whether saving is allowed. The view model
 * reports loading, errors and completion through LiveData, which this screen observes.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAlarmOutputsConfigurationBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.connection.NetworkConnectionMonitor
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class AlarmOutputConfigurationActivity : BaseActivity() {

    private lateinit var binding: ActivityAlarmOutputsConfigurationBinding
    private lateinit var viewModel: AlarmOutputConfigurationViewModel
    private var alarmOutput: GenericOutputAlarm? = null
    private var deviceId: String? = null
    /**
     * Replaced in onCreate, which falls back to -99, not this -1, when the extra is missing.
     */
    private var multiboxIndex: Int = -1
    /**
     * Starts as true so the save button is not held disabled before the first connectivity
     * emission arrives.
     */
    private var hasConnection: Boolean = true
    private var connectionDisposable: Disposable? = null
    private var saveButton: MaterialButton? = null

    private var disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        fun newIntent(
            context: Context,
            output: GenericOutputAlarm,
            multiboxIndex: Int,
            deviceId: String?
        ): Intent {
            val intent = Intent(context, AlarmOutputConfigurationActivity::class.java)
            intent.putExtra(EXTRA_OUTPUT, output)
            // Stored under a literal key that onCreate reads back with the same literal.
            intent.putExtra("VIDEO_DEVICE_ID", deviceId)
            intent.putExtra(EXTRA_INDEX, multiboxIndex)
            return intent
        }

        const val EXTRA_OUTPUT = "EXTRA_OUTPUT"
        const val EXTRA_INDEX = "EXTRA_INDEX"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = ActivityAlarmOutputsConfigurationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Extras are read only when a bundle exists. Otherwise alarmOutput stays null, the fields
        // load empty and onConfirmClicked does nothing.
        intent?.extras?.let {
            deviceId = intent?.getStringExtra("VIDEO_DEVICE_ID")
            alarmOutput =  intent?.extras?.getParcelable(EXTRA_OUTPUT)
        }

        multiboxIndex = intent.getIntExtra(EXTRA_INDEX, -99)

        setupView()
        setupViewModel()
        // The view model must exist before registerObservers subscribes to its LiveData.
        setShouldCheckInternetConnection(true)

        registerObservers()
    }

    override fun onResume() {
        super.onResume()
        // Subscribed here and disposed in onPause, so connectivity is tracked only while the
        // screen is in the foreground.
        observeNetworkConnectionState()
    }

    override fun onPause() {
        connectionDisposable?.dispose()
        super.onPause()
    }

    override fun onDestroy() {
        connectionDisposable?.dispose()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        // Field listeners are attached only after the menu is inflated, because they look up the
        // save menu item and call updateSaveButton on saveButton. Because textChanges emits the
        // current text on subscription, the pre-filled values are validated immediately.
        setupSaveButton(menu)
        setupFieldListeners()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun observeNetworkConnectionState() {
        connectionDisposable = NetworkConnectionMonitor.observeInternetConnection {
            hasConnection = it
            updateSaveButton()
        }
    }

    private fun setupSaveButton(menu: Menu) {
        saveButton = (menu.findItem(R.id.save).actionView as MaterialButton).apply {
            setOnClickListener {
                onConfirmClicked()
            }
        }
    }

    private fun setupFieldListeners() {
        // Create an observable for name verification
        val observableName = binding.editTextOutputName.textChanges()
            .map { it.isNotBlank() }

        // Create another observable to validate duration when the button type is selected
        val observableDuration = binding.editTextOutputDuration.textChanges()
            .map {
                (
                    it.isNotBlank() &&
                        TextUtils.isDigitsOnly(it) &&
                        binding.typeButton.isChecked
                    ) || !binding.typeButton.isChecked
            }

        // combineLatest emits only after both sources have emitted, then again on every change,
        // with the latest value from each.
        val observable = Observable.combineLatest(
            listOf(observableName, observableDuration)
        ) { t -> formCombiner(t) }

        val disposable = observable
            .subscribe {
                // This sets the menu item's enabled flag, separate from the alpha and enabled
                // state that updateSaveButton applies to the action view.
                binding.toolbarConfigAlarm.toolbar.menu.findItem(R.id.save).isEnabled = it
            }

        val disposeName = binding.editTextOutputName.textChanges()
            .map { it.isBlank() }
            .subscribe({ hasError ->
                if (hasError) {
                    // A blank name shows the error text, otherwise the helper text. The
                    // isErrorEnabled flag set below is what updateSaveButton reads.
                    binding.inputTextOutputName.error = getString(R.string.alarm_output_text_empty)
                } else {
                    binding.inputTextOutputName.helperText =
                        getString(R.string.insert_output_name)
                }
                binding.inputTextOutputName.isErrorEnabled = hasError
                updateSaveButton()
            }, {
                // In case of onError
                binding.inputTextOutputName.isErrorEnabled = false
                updateSaveButton()
            })

        // Example: "12" is valid; "1a" and "" are errors.
        val disposeDuration = binding.editTextOutputDuration.textChanges()
            .map { it.isBlank() || !TextUtils.isDigitsOnly(it) }
            .subscribe({ hasError ->
                if (hasError) {
                    binding.inputTextOutputDuration.error =
                        getString(R.string.alarm_output_duration_error)
                } else {
                    binding.inputTextOutputDuration.helperText =
                        getString(R.string.alarm_output_duration_description)
                }
                binding.inputTextOutputDuration.isErrorEnabled = hasError
                updateSaveButton()
            }, {
                binding.inputTextOutputDuration.isErrorEnabled = false
                updateSaveButton()
            })

        disposables.addAll(disposable, disposeName, disposeDuration)
    }

    private fun formCombiner(listValues: Array<out Any>): Boolean {
        // Each element is cast to Boolean. The form is valid only if every source is true.
        return listValues.all { it as Boolean }
    }

    private fun setupView() {
        setupToolbar()
        setupListeners()

        // The index is shown one-based, so index 0 is displayed with 1. A null output passes null
        // to the format.
        binding.editTextId.setText(
            getString(R.string.alarm_output_indexed, alarmOutput?.index?.plus(1))
        )
        binding.editTextOutputName.setText(alarmOutput?.name)
        binding.editTextOutputDuration.setText(alarmOutput?.timer?.toString())

        // ID is a uneditable field
        binding.editTextId.alpha = 0.4f
        // The wrapper is dimmed as well, alongside the text field.
        binding.inputTextId.alpha = 0.6f

        alarmOutput?.type?.let {
            setOutputType(it)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarConfigAlarm.toolbar)
        setCloseButton()
        title = getString(R.string.edit)
    }

    private fun setupListeners() {
        // The switch type hides the duration field, and the button type shows it. Each toggle
        // re-evaluates the save button, because a duration error only counts while the field is
        // visible.
        binding.typeSwitch.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.inputTextOutputDuration.visibility = View.INVISIBLE
            }
            updateSaveButton()
        }

        binding.typeButton.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.inputTextOutputDuration.visibility = View.VISIBLE
            }
            updateSaveButton()
        }
    }

    private fun setOutputType(outputType: Int) {
        // Type 1 selects the switch. Any other value selects the button and shows the duration,
        // mirroring the 1/0 encoding written in onConfirmClicked.
        when (outputType) {
            1 -> {
                binding.typeSwitch.isChecked = true
                binding.inputTextOutputDuration.visibility = View.INVISIBLE
            }
            else -> {
                binding.typeButton.isChecked = true
                binding.inputTextOutputDuration.visibility = View.VISIBLE
            }
        }
    }

    private fun setupViewModel() {
        // Scoped to this activity, so the same instance is returned while the activity is alive.
        viewModel = ViewModelProvider(this)[AlarmOutputConfigurationViewModel::class.java]
    }

    private fun registerObservers() {
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        // The emitted value is a string resource id, resolved here before showing the toast.
        viewModel.errorMessageLiveData.observe(this) { errorMsg ->
            val message = getString(errorMsg)
            showToast(message)
        }

        // Any emission closes the screen, whatever its value.
        viewModel.finishLiveData.observe(this) {
            finish()
        }
    }

    private fun updateSaveButton() {
        // Enabled only when the name has no error, the duration has no error or is hidden, and a
        // connection exists. Example: switch type with a blank duration is enabled if the name is
        // filled and the device is online.
        val enabled = !binding.inputTextOutputName.isErrorEnabled &&
            !(
                (
                    binding.inputTextOutputDuration.visibility == View.VISIBLE &&
                        binding.inputTextOutputDuration.isErrorEnabled
                    ) || !hasConnection
                )
        saveButton?.updateAlphaEnabledState(enabled)
    }

    private fun onConfirmClicked() {
        alarmOutput?.let {
            it.name = binding.editTextOutputName.text.toString()
            // The switch maps to 1 and anything else to 0, which setOutputType reads back.
            it.type = if (binding.typeSwitch.isChecked) { 1 } else { 0 }
            // The timer is overwritten only by non-empty, digits-only text. Otherwise the output
            // keeps its previous timer.
            if (binding.editTextOutputDuration.text.toString().isNotEmpty()) {
                val numberChars = binding.editTextOutputDuration.text
                if (numberChars != null && TextUtils.isDigitsOnly(numberChars)) {
                    it.timer = binding.editTextOutputDuration.text.toString().toInt()
                }
            }

            // deviceId may be null when the extra was absent; it is passed through as is.
            viewModel.saveAlarmOutput(deviceId, it, multiboxIndex)
        }
    }
}
