/*
 * Shows a form for adding or editing an alarm central by name, MAC address, password and model.
 * setupView turns each text field into a stream of validity flags and combines them, so the add
 * button is enabled only while all three fields are valid. onViewCreated then gets the
 * MacViewModel and registers LiveData observers. Input goes to the view model through
 * onAddClicked, and its LiveData drives the dialogs, the loading state, prefilled fields in edit
 * mode, and the partition or success screens. updateAlarmCentral switches to edit mode by locking
 * the MAC and model fields before handing the central to the view model.
 */
package br.com.pelretra.integrador.modules.addmanually.mac

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDevicePartitions.AddDevicePartitionsActivity
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.edits.MACEditUtil
import br.com.pelretra.integrador.utils.extensions.isMAC
import br.com.pelretra.integrador.utils.extensions.showError
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.providers.ResourceProvider
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_mac.view.*

class MacFragment : BaseFragment() {

    var viewModel: MacViewModel? = null
    // Holds the text-change subscriptions that write to views; onDestroyView clears them so they
    // stop before the view goes away.
    private val compositeDisposable = CompositeDisposable()

    // The getter always returns the fixed label, so the backing field is never read.
    override var screenName: String? = null
        get() = "Add Manualmente - MAC"

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with a null parent, so the container's layout params are not applied; the lint
        // suppression above covers this.
        return inflater.inflate(R.layout.fragment_mac, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners set up here reach viewModel only through safe calls, so they tolerate it being
        // null until the next lines assign it.
        setupView()

        viewModel = ViewModelProviders.of(this).get(MacViewModel::class.java)
        // init runs only while the fragment has a context.
        context?.let { viewModel?.init(ResourceProvider(it)) }

        // Observers are bound to viewLifecycleOwner, so each new view registers them again and
        // they are dropped with the old view.
        registerObservers()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        // Locks MAC and model so an edited central keeps its identity; name and password stay
        // editable.
        requireView().macEditText.isEnabled = false
        requireView().modelSpinner.isEnabled = false
        viewModel?.updateAlarmCentral(alarmCentral)
    }

    private fun setupView() {
        setupMacEditText()

        val nameChange = RxTextView.textChanges(requireView().nameEditText).map { !it.isBlank() }
        // Partial input such as "AA:BB" fails isMAC, so the button stays off until the full
        // address is typed.
        val macChange = RxTextView.textChanges(requireView().macEditText).map { !it.isBlank() && it.toString().isMAC() }
        val passwordChange = RxTextView.textChanges(requireView().passwordEditText).map { !it.isBlank() }

        // Stays disabled until combineLatest has a value from all three sources.
        requireView().addButton.isEnabled = false
        // Reduces the three flags to one; a single false, such as a blank password, disables the
        // button.
        compositeDisposable.add(Observable.combineLatest(
            listOf(nameChange, macChange, passwordChange)
        ) { objects -> objects.all { it as Boolean } }
            .subscribe { requireView().addButton.isEnabled = it })

        compositeDisposable.add(RxTextView.textChanges(requireView().macEditText).map { it.toString() }.subscribe {
            // Blank input clears the error so an empty field is not flagged, although it still
            // disables the button through macChange.
            if (it.isMAC() || it.isBlank()) {
                requireView().macInputLayout.showError(null)
            } else {
                requireView().macInputLayout.showError(getString(R.string.not_valid_mac_address))
            }
        })

        // The keyboard GO action submits only when the button is enabled, which keeps the same
        // validation. Returning false leaves other actions to the default handling.
        requireView().passwordEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO && requireView().addButton.isEnabled) {
                addButtonClicked()
                true
            } else {
                false
            }
        }

        requireView().addButton.setOnClickListener { addButtonClicked() }

        setupModelSpinner()
    }

    private fun setupMacEditText() {
        requireView().macEditText.apply {
            filters += (InputFilter.AllCaps())
            // Each += builds a new filter array. 17 characters fit 12 hex digits plus 5 colons.
            filters += (InputFilter.LengthFilter(17))
            // Applies the colon mask as the user types.
            addTextChangedListener(MACEditUtil.insert(requireView().macEditText, "##:##:##:##:##:##"))
        }
    }

    private fun setupModelSpinner() {
        context?.let { context ->
            val adapter = NoPaddingSpinnerAdapter(context).apply {
                items = AlarmModel.getAlarmModels().map { getString(it.nameResource) }
            }

            requireView().modelSpinner.adapter = adapter
            requireView().modelSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        selectedItemView: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Strips the padding on the selected item's text every time a selection is
                        // made.
                        selectedItemView?.findViewById<TextView>(R.id.spinnerTextView)?.setPadding(0, 0, 0, 0)
                        viewModel?.onModelSelected(AlarmModel.fromPosition(position))
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        }
    }

    private fun registerObservers() {
        viewModel?.messageLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let { message ->
                showMessageDialog(message)
            }
        })

        viewModel?.showLoadingLiveData?.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // Cancelling the loading dialog is reported back to the view model.
                showLoadingDialog(true) {
                    viewModel?.loadingCancelled()
                }
            } else {
                dismissLoadingDialog()
            }
        })

        viewModel?.alarmCentralLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let { alarmCentral ->
                requireView().nameEditText.setText(alarmCentral.description)
                requireView().macEditText.setText(alarmCentral.formattedMac)
                requireView().passwordEditText.setText(alarmCentral.password)
                // Looks up the index in the same getAlarmModels list that fills the adapter in
                // setupModelSpinner.
                requireView().modelSpinner.setSelection(
                    AlarmModel.getAlarmModels().indexOf(alarmCentral.model)
                )
                // Relabels the button to Save and shows the model views that are used in edit
                // mode.
                requireView().addButton.setText(R.string.save)
                requireView().modelFrameLayout.visibility = View.VISIBLE
                requireView().modelSpinner.visibility = View.VISIBLE
            }
        })

        viewModel?.alarmCentralAddedLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let { model ->
                showSuccessActivity(model.alarmCentral, model.warningMessage)
            }
        })

        viewModel?.modelImageResourceLiveData?.observe(viewLifecycleOwner, Observer {
            // A null resource becomes 0, which clears the image.
            requireView().modelImageView.setImageResource(it ?: 0)
        })

        viewModel?.startPartitionsLiveEvent?.observe(viewLifecycleOwner, Observer {
            it?.let { deviceRegistered ->
                startPartitionsScreen(deviceRegistered.alarmCentral, deviceRegistered.newDeviceInfo)
            }
        })

        viewModel?.showEditionSuccessLiveEvent?.observe(viewLifecycleOwner, Observer {
            // The event's value is ignored; only its arrival matters.
            val message = getString(R.string.edit_device_success)
            DialogHelper.createOkDialog(context, R.string.success_exclamation, message) {
                successConfirmationDismiss()
            }.show()
        })
    }

    private fun successConfirmationDismiss() {
        // Passes the host activity, which is null if the fragment is detached.
        viewModel?.onSuccessConfirmationDismiss(activity)
    }

    private fun addButtonClicked() {
        // Strips the mask, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF".
        val mac = requireView().macEditText.text.toString().filter { it != ':' }
        viewModel?.onAddClicked(
            requireView().nameEditText.text.toString(),
            mac,
            requireView().passwordEditText.text.toString()
        )
    }

    private fun startPartitionsScreen(alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?) {
        val intent = Intent(context, AddDevicePartitionsActivity::class.java).apply {
            // Both values go to the partitions screen as extras under these string keys; either
            // may be null.
            putExtra("alarmCentral", alarmCentral)
            putExtra("newDeviceInfo", newDeviceInfo)
        }
        // The result comes back to this fragment under request code 212.
        startActivityForResult(intent, 212)
    }

    private fun showSuccessActivity(alarmCentral: AlarmCentral, warningMessage: String?) {
        val intent = Intent(context, AddDeviceSuccessActivity::class.java).apply {
            putExtra("alarmCentral", alarmCentral)
            putExtra("warningMessage", warningMessage)
        }
        // The warning message may be null and is passed to the success screen as is.
        startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
    }
}
