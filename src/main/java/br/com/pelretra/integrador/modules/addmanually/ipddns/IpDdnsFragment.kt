/*
 * Collects a device's name, address, port, user and password for manual IP/DDNS registration, and
 * enables the add button only while all five fields pass validation. Text changes from each field
 * are merged through RxJava into one boolean, while separate streams show inline errors under the
 * address and port fields. User actions go to IpDdnsViewModel, whose LiveData drives the loading
 * and error dialogs, the confirmation and success dialogs, and the prefilling of the form. The
 * view model is created in onViewCreated, so a call to updateVideoDevice before that does nothing.
 */
package br.com.pelretra.integrador.modules.addmanually.ipddns

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.extensions.isIP
import br.com.pelretra.integrador.utils.extensions.isIPV6
import br.com.pelretra.integrador.utils.extensions.isURL
import br.com.pelretra.integrador.utils.extensions.showError
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PortHelper
import br.com.pelretra.integrador.utils.listeneres.IpDdnsFragmentListener

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_ip_ddns.*

class IpDdnsFragment : BaseFragment() {

    // The getter always returns this fixed string, so the null backing value is never read.
    override var screenName: String? = null
        get() = "Add Manualmente - IP/DDNS"
    var viewModel: IpDdnsViewModel? = null
    // Holds the three form subscriptions. It is cleared in onDestroyView, and a recreated view
    // subscribes again through setupView.
    private val compositeDisposable = CompositeDisposable()
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    var listener: IpDdnsFragmentListener? = null

    
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ip_ddns, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        // setupView runs before the view model exists; its handlers reach the view model only
        // later, on user input.
        viewModel = ViewModelProviders.of(this).get(IpDdnsViewModel::class.java)
        registerObservers()
    }

    fun updateVideoDevice(videoDevice: VideoDevice) {
        viewModel?.setVideoDevice(videoDevice)
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Subscriptions are cleared when the view is destroyed and again in onDestroy.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupView() {
        // Prefilling the default port means the port field starts out valid.
        portEditText.setText(VideoDevice.Defaults.SERVICE_PORT.toString())
        addButton.isEnabled = false
        listenToFormChanges()
        // The keyboard Go action submits only while addButton is enabled, so it cannot skip the
        // form validation.
        passwordEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO && addButton.isEnabled) {
                onAddClicked()
                return@setOnEditorActionListener true
            }
            false
        }
        updatePasswordButton.setOnClickListener {
            // context!! throws if the fragment is no longer attached when the button is clicked.
            viewModel?.updatePasswordButtonClicked(context!!)
        }
        addButton.setOnClickListener {
            onAddClicked()
        }
    }

    private fun listenToFormChanges() {
        val inputList = listOf<Observable<Boolean>>(
            RxTextView.textChanges(nameEditText).map { !it.isBlank() },
            RxTextView.textChanges(ipEditText)
                .map { !it.isBlank() && (it.toString().isURL() || it.toString().isIP()) || it.toString().isIPV6() },
            RxTextView.textChanges(portEditText).map { PortHelper.isValidServicePort(it) },
            RxTextView.textChanges(userEditText).map { !it.isBlank() },
            RxTextView.textChanges(passwordEditText).map { !it.isBlank() }
        )
        // combineLatest waits until each of the five streams has emitted once. RxTextView emits
        // the current text on subscribe, so the button state is computed right away.
        val formDisposable = Observable.combineLatest(inputList, { formCombiner(it) })
            .subscribe({
                addButton.isEnabled = it
            }, {
                // If the combined stream fails, the error is recorded and the button keeps its
                // last state.
                crashlytics.recordException(it)
            })
        val ipDisposable = RxTextView.textChanges(ipEditText).map { it.toString() }.subscribe({
            // Blank text shows no error here, so an empty field is not flagged, while the combined
            // check still keeps the button disabled.
            ipInputLayout.showError(
                if (it.isIP() || it.isIPV6() || it.isURL() || it.isBlank()) null else getString(R.string.not_valid_ip_or_address)
            )
        }, {
            ipInputLayout.showError(null)
        })
        val portDisposable = RxTextView.textChanges(portEditText).subscribe({
            portInputLayout.showError(if (PortHelper.isValidServicePort(it)) null else getString(R.string.invalid_service_port_message))
        })
        compositeDisposable.addAll(formDisposable, ipDisposable, portDisposable)
    }

    // True only when every field reports a valid value
    private fun formCombiner(inputs: Array<Any?>): Boolean {
        var result = true
        inputs.forEach {
            // Each element is a Boolean produced by the maps above; for example, inputs of true,
            // true, false, true, true give false.
            result = result and (it as Boolean)
        }
        return result
    }

    private fun registerObservers() {
        viewModel?.isLoadingLiveData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it == true) {
                // Cancelling the loading dialog asks the view model to abort the connection
                // attempt.
                showLoadingDialog(true) {
                    viewModel?.cancelConnection()
                }
            } else {
                dismissLoadingDialog()
            }
        })
        viewModel?.errorLiveData?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                if (it != null) {
                    showErrorDialog(it)
                }
            })

        // The emitted value is ignored; any emission opens the success screen, but only while an
        // activity is attached.
        viewModel?.registeredSuccessfully?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            activity?.let { activity ->
                viewModel?.showSuccessScreen(activity)
            }
        })

        // Filling the fields makes the Rx streams run again, so validation and the button state
        // follow the loaded device. The screen then shows the password update button and relabels
        // the add button as save.
        viewModel?.videoDeviceLiveData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it?.let { videoDevice ->
                nameEditText.setText(videoDevice.name)
                ipEditText.setText(videoDevice.ip)
                portEditText.setText(videoDevice.servicePort.toString())
                userEditText.setText(videoDevice.user)
                passwordEditText.setText(videoDevice.password)
                updatePasswordButton.visibility = View.VISIBLE
                addButton.setText(R.string.save)
            }
        })

        viewModel?.showSuccessDialog?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                DialogHelper.createOkDialog(
                    context,
                    R.string.success_exclamation,
                    getString(R.string.edit_device_success)
                ) {
                    successConfirmationDismiss()
                }.show()
            }
        )

        viewModel?.showAddConfirmationLiveEvent?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // The positive choice confirms the add through the view model, and the other choice
            // hands the flow to the listener to add by cloud.
            DialogHelper.createCustomDialog(
                context,
                R.string.attention,
                getString(R.string.ip_ddns_confirmation_message),
                R.string.yes,
                R.string.add_by_cloud,
                {
                    activity?.let {activity ->
                        viewModel?.onAddConfirmationClicked(activity)
                    }
                },
                {
                    listener?.onAddByCloudClicked()
                }
            ).show()
        })
    }


    private fun onAddClicked() {
        // Raw field texts are passed on, possibly null, and activity may be null if the fragment
        // is detached.
        viewModel?.onAddClicked(activity, nameEditText.text?.toString(), ipEditText.text?.toString(),
            portEditText.text?.toString(), userEditText.text?.toString(), passwordEditText.text?.toString())
    }

    // Called when the success dialog is dismissed, and also reachable from outside because it is
    // public.
    fun successConfirmationDismiss() {
        viewModel?.onSuccessConfirmationDismiss(activity)
    }

    
}
