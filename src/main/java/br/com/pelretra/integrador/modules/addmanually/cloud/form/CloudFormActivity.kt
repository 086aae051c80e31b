/*
 * An Android screen for adding or editing a cloud video device by hand. onCreate builds the form
 * and its reactive validation, then gets a CloudFormViewModel, observes its LiveData, and finally
 * hands it the intent extras. Text changes in five fields are combined to enable the add button,
 * while separate subscriptions show errors under the port and serial fields. All three
 * subscriptions share one CompositeDisposable, which is cleared in onDestroy. When the view model
 * publishes a device, the form fills itself in and switches to edit mode.
 */
package br.com.pelretra.integrador.modules.addmanually.cloud.form

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.extensions.isValidSerial
import br.com.pelretra.integrador.utils.extensions.showError
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PortHelper
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_cloud_form.*

class CloudFormActivity : BaseActivity() {
	
		
	// The getter ignores the backing field, so this fixed label is always returned, whatever value
	// is assigned.
	override var screenName: String? = null
        get() = "Add Manualmente - Form Cloud"
	
	// Holds the subscriptions made in listenToFormChanges. Clearing it in onDestroy stops the
	// text-change streams from touching the views of a destroyed activity.
	private val compositeDisposable = CompositeDisposable()
	
	var viewModel: CloudFormViewModel? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_cloud_form)
		
		setupView()
		
		// setupView has already run by this point, so its click listeners read viewModel at click
		// time through a null check.
		viewModel = ViewModelProviders.of(this).get(CloudFormViewModel::class.java)
		
		registerObservers()
		
		viewModel?.initWithExtras(intent.extras)
	}
	
	override fun onDestroy() {
		compositeDisposable.clear()
		super.onDestroy()
	}
	
	private fun setupView() {
		setSupportActionBar(toolbar)
		title = getString(R.string.cloud)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		
		listenToFormChanges()
		
		intent.getStringExtra("serial")?.let {
			serialEditText.setText(it)
		}
		
		// Prefilled with the default service port so that the port field starts out valid.
		portEditText.setText(VideoDevice.Defaults.SERVICE_PORT.toString())
		
		addButton.setOnClickListener {
			// The serial is sent uppercased. The button is enabled only while every field passes
			// its check in listenToFormChanges.
			viewModel?.let { viewModel ->
				viewModel.addButtonClicked(
					this@CloudFormActivity,
					nameEditText.text.toString(),
					serialEditText.text.toString().toUpperCase(),
					portEditText.text.toString().toInt(),
					80,
					1024,
					2000,
					userEditText.text.toString(),
					passwordEditText.text.toString()
				)
			}
		}
		
		updatePasswordButton.setOnClickListener {
			viewModel?.updatePasswordButtonClicked(this)
		}
		
		// The AllCaps filter is appended to the existing array, so it keeps any filters already
		// set instead of replacing them.
		serialEditText.filters = serialEditText.filters + InputFilter.AllCaps()
	}
	
	private fun listenToFormChanges() {
		val inputFilter = listOf(
			RxTextView.textChanges(nameEditText).map { !it.isBlank() },
			RxTextView.textChanges(serialEditText).map { it.toString().isValidSerial() },
			RxTextView.textChanges(portEditText).map { PortHelper.isValidServicePort(it) },
			RxTextView.textChanges(userEditText).map { !it.isBlank() },
			RxTextView.textChanges(passwordEditText).map { !it.isBlank() }
		)
		
		// combineLatest emits only after each of the five streams has emitted once. textChanges
		// emits the current text on subscribe, so the button state is corrected right away.
		addButton.isEnabled = false
		val observer = Observable.combineLatest(inputFilter, {
			formCombiner(it)
		}).subscribe {
			addButton.isEnabled = it
		}
		
		val portListener = RxTextView.textChanges(portEditText).subscribe {
			val errorMessage = if (!PortHelper.isValidServicePort(it)) {
				getString(R.string.invalid_service_port_message)
			} else {
				null
			}
			portInputLayout.showError(errorMessage)
		}
		
		// Unlike the port check, an empty serial shows no error. Only a non-empty, invalid serial
		// is flagged.
		val serialListener = RxTextView.textChanges(serialEditText).map { it.toString() }.subscribe({ serial ->
			val errorMessage = if (serial.isNotEmpty() && !serial.isValidSerial()) {
				getString(R.string.not_valid_serial)
			} else {
				null
			}
			
			serialInputLayout.showError(errorMessage)
		}, {
			serialInputLayout.showError(null)
		})
		
		compositeDisposable.addAll(observer, portListener, serialListener)
	}
	
	// ANDs every emitted boolean. For example, [true, true, false, true, true] gives false, and an
	// empty array gives true.
	private fun formCombiner(inputs: Array<Any>): Boolean {
		var booleanCombine = true
		inputs.forEach {
			booleanCombine = booleanCombine and (it as Boolean)
		}
		return booleanCombine
	}
	
	private fun registerObservers() {
		viewModel?.errorDialogLiveData?.observe(this, Observer {
			it?.let { title ->
				showErrorDialog(title)
			}
		})
		
		viewModel?.showLoadingDialogLiveData?.observe(this, Observer {
			showLoading(it == true)
		})
		
		// A published device switches the form to edit mode: the fields are filled in, the serial
		// is locked, and the update-password button is shown.
		viewModel?.videoDeviceLiveData?.observe(this, Observer {
			it?.let { videoDevice ->
				nameEditText.setText(videoDevice.name)
				serialEditText.setText(videoDevice.serial?.toUpperCase())
				serialEditText.isEnabled = false
				portEditText.setText(videoDevice.servicePort.toString())
				userEditText.setText(videoDevice.user)
				passwordEditText.setText(videoDevice.password)
				addButton.setText(R.string.save)
				showCloseButton()
				updatePasswordButton.visibility = View.VISIBLE
				title = getString(R.string.edit_device)
			}
		})
		
		// The emitted value is ignored. Any emission shows the success dialog.
		viewModel?.showSuccessDialog?.observe(this, Observer {
			val string = getString(R.string.edit_device_success)
			DialogHelper.createOkDialog(this, R.string.success_exclamation, string) {
				successConfirmationDismiss()
			}.show()
		})
	}
	
	// Runs when the success dialog's OK button is pressed, and lets the view model decide what
	// happens next.
	fun successConfirmationDismiss() {
		viewModel?.onSuccessConfirmationDismiss(this)
	}
	
	private fun showLoading(show: Boolean) {
		if (show) {
			showLoadingDialog()
		} else {
			dismissLoadingDialog()
		}
	}
	
	
}
