/*
 * Shows a device's date, time, time zone and NTP switch, and sends edits to DateTimeViewModel,
 * which does all device work. onCreate builds the views, gets the view model bound to the device
 * id from the intent, then subscribes to its LiveData. onResume starts polling device time and
 * onPause stops it, so polling runs only while the screen is visible. Each polled
 * DahuaDeviceTimeModel rewrites the labels and the switch, and the switch state decides which
 * controls are enabled. Results come back as toasts, or as an error dialog whose positive button
 * closes the screen.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityDateTimeBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone.TimeZoneActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.setDisabledAlpha
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.DateFormatHelper
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone
import java.util.Calendar

class DateTimeActivity : BaseActivity(), MessageDialog.MessageDialogListener {

    private lateinit var binding: ActivityDateTimeBinding
    private lateinit var viewModel: DateTimeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDateTimeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()
        // Must follow setupViewModel, because the observers read the lateinit viewModel.
        setupViewModel()
        registerObservers()
    }

    override fun onResume() {
        super.onResume()
        viewModel.connectAndPolling()
    }

    override fun onPause() {
        // Polling is stopped before super.onPause, so it only runs while the screen is in front.
        viewModel.stopDeviceTimePolling()
        super.onPause()
    }

    private fun setupView() {
        setupToolbar()
        setClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarDatetime.toolbar)
        title = getString(R.string.date_time)
        setBackButton()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(DateTimeViewModel::class.java)
        // A missing extra becomes an empty string passed to setDevice.
        viewModel.setDevice(intent.getStringExtra("VIDEO_DEVICE_ID") ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun registerObservers() {
        viewModel.dateTimeLiveData.observe(this) { updateView(it) }
        viewModel.editTimeLiveData.observe(this) {
            showToast(getString(R.string.datetime_success))
        }
        viewModel.editNtpLiveData.observe(this) {
            showToast(getString(R.string.config_saved))
        }
        viewModel.errorMessageLiveData.observe(this) { showErrorDialog(it) }
        viewModel.connectionErrorLiveData.observe(this) { showErrorDialog(it) }
        // isLoadingTimer drives the inline progress bar, while isLoadingLiveData below drives the
        // blocking loading dialog.
        viewModel.isLoadingTimer.observe(this) {
            binding.dateTimeProgressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.isLoadingLiveData.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    private fun updateView(it: DahuaDeviceTimeModel) {
        val date = Calendar.getInstance()
        date.set(
            it.year.toInt(),
            (it.month - 1).toInt(),
            it.day.toInt(),
            it.hour.toInt(),
            it.minute.toInt()
        )
        val dateToShow = DateFormatHelper.getAppLongDateFormat().format(date.time)
        val timeToShow = DateFormatHelper.getAppHourMinuteFormat().format(date.time)
        // The label text is what the switch listener maps back to a zone value with fromTimeZone,
        // so the two mappings must match.
        binding.timeZoneDescription.text = TimeZone.fromValue(it.timeZone).timeZone
        binding.dateTimeDescription.text = "$dateToShow - $timeToShow"
        // The switch listener only fires on a change, so refresh the state here when it stays the same
        if (binding.switchNtpStatus.isChecked == it.isNtpEnable) {
            changeViewState(it.isNtpEnable)
        }
        // When this changes the switch, its listener fires, but isPressed is false, so no
        // modifyNtp call is sent back.
        binding.switchNtpStatus.isChecked = it.isNtpEnable
    }

    private fun setClickListeners() {
        binding.switchNtpStatus.setOnCheckedChangeListener { _, isChecked ->
            changeViewState(isChecked)
            // isPressed separates a user tap from the update made by updateView.
            if (binding.switchNtpStatus.isPressed) {
                viewModel.modifyNtp(isChecked, TimeZone.fromTimeZone(binding.timeZoneDescription.text.toString()).value)
            }
        }

        binding.timeZoneLayout.setOnClickListener {
            Intent(this, TimeZoneActivity::class.java).apply {
                // The time zone screen gets the same device id. On return, onResume restarts
                // polling, so the new zone shows up here.
                putExtra("VIDEO_DEVICE_ID", viewModel.device.getDeviceId)
                startActivity(this)
            }
        }

        binding.dateTimeLayout.setOnClickListener {
            dateTimePicker()
        }

        binding.syncTimeButton.setOnClickListener {
            // Passes null rather than a picked Calendar.
            viewModel.setTimeManual(null)
        }
    }

    private fun dateTimePicker() {
        val currentDate = Calendar.getInstance()
        // The pickers start at the phone's current date and time, not the device's. The date comes
        // first, then the 24-hour time dialog opens. The picker's month is already 0-based, so it
        // goes to Calendar.set unchanged, unlike in updateView.
        DatePickerDialog(
            this,
            R.style.OldDatePickerDialogTheme, { _, year, month, day ->
            TimePickerDialog(
                this,
                R.style.ThemeOverlay_MaterialComponents_MaterialCalendar, { _, hour, minute ->
                    Calendar.getInstance().apply {
                        set(year, month, day, hour, minute)
                    }.also {
                        viewModel.setTimeManual(it)
                    }
                },
                currentDate[Calendar.HOUR_OF_DAY],
                currentDate[Calendar.MINUTE],
                true
            ).show()
        }, currentDate[Calendar.YEAR], currentDate[Calendar.MONTH],
            currentDate[Calendar.DAY_OF_MONTH]
        ).show()
    }

    /**
     * Turning NTP on disables sync and manual date editing and enables time zone selection.
     * Turning it off does the reverse. For example, with true, syncTimeButton is disabled and
     * timeZoneLayout is enabled.
     */
    private fun changeViewState(enableState: Boolean) {
        binding.syncTimeButton.apply {
            isEnabled = !enableState
            isClickable = !enableState
            setDisabledAlpha(0.3f)
        }
        binding.timeZoneLayout.apply {
            isEnabled = enableState
            isClickable = enableState
            setDisabledAlpha(0.5f)
        }
        binding.dateTimeLayout.apply {
            isEnabled = !enableState
            isClickable = !enableState
            setDisabledAlpha(0.5f)
        }
    }

    /**
     * error is a string resource id. Errors and connection errors share this same dialog.
     */
    private fun showErrorDialog(error: Int) {
        val dialog = MessageDialog.newInstance(
            message = error,
            title = R.string.default_error_title,
            formatArgs = arrayOf()
        )
        showDialogFragment(dialog, "MessageDialog")
    }
    override fun messageDialogListenerOnPositiveButtonClicked() {
        // Confirming any error dialog finishes the screen, including after a connection error.
        finish()
    }
}
