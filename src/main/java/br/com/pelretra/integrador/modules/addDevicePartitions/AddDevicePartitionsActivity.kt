/*
 * Lets the user choose which of up to four alarm partitions (A to D) to enable for a new or edited
 * device. The alarm central and device info from the launching intent go to
 * AddDevicePartitionsViewModel, which gets every checkbox change and the continue click and
 * answers through LiveData that drives the checkboxes, container visibility, button state, dialogs
 * and navigation. The screen ends in one of three ways: it opens the success screen, it returns a
 * result and finishes, or it finishes after an edit-success dialog.
 */
package br.com.pelretra.integrador.modules.addDevicePartitions

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.providers.ResourceProvider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_add_device_partitions.*

class AddDevicePartitionsActivity : BaseActivity() {
    // The getter ignores the backing field, so this always reads as the fixed screen name.
    override var screenName: String? = null
        get() = "Add Alarme - Partições"

    var viewModel: AddDevicePartitionsViewModel? = null
    // Cleared in onDestroy.
    var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_partitions)

        // The view model has to exist first, because the listeners set up in setupView and the
        // observers both call it.
        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    // Only resultCode is examined and requestCode is ignored, so a matching code from any child
    // screen triggers these branches; other codes do nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> viewModel?.deviceRegistered()
            ResultCodes.DEVICE_REGISTRATION_FAILED -> {
                // This is null when the child returned no data or no extras, and the null is
                // passed on unchanged.
                val newDeviceInfo: NewDeviceInfo? = data?.extras?.getParcelable("newDeviceInfo")
                viewModel?.deviceRegistrationFailed(newDeviceInfo)
            }
        }
    }

    private fun setupViewModel(){
        viewModel = ViewModelProviders.of(this).get(AddDevicePartitionsViewModel::class.java)
        // Without extras, both values are null and are still handed to initWithExtras.
        val alarmCentral = intent.extras?.getParcelable<AlarmCentral>("alarmCentral")
        val newDeviceInfo = intent.extras?.getParcelable<NewDeviceInfo>("newDeviceInfo")

        viewModel?.initWithExtras(ResourceProvider(applicationContext), alarmCentral, newDeviceInfo)
    }

    private fun setupView(){
        setSupportActionBar(toolbar)
        showBackButton()
        setTitle(R.string.configure_partitions)

        // Both lists use the same A-to-D order, so tapping container i flips checkbox i.
        val checkboxes: List<CheckBox> = listOf(checkboxA, checkboxB, checkboxC, checkboxD)
        val containers: List<ConstraintLayout> = listOf(checkboxAContainer, checkboxBContainer, checkboxCContainer, checkboxDContainer)

        containers.forEachIndexed { index, constraintLayout ->
            constraintLayout.setOnClickListener {
                // Changing isChecked here fires the checked-change listener below.
                checkboxes.getOrNull(index)?.let { it.isChecked = !it.isChecked }
            }
        }

        // Only the partitions whose container is visible are reported
        checkboxes.forEach {
            // Only checkboxes whose parent view is VISIBLE are reported. With a partition count of
            // 2, only A and B count, so the view model receives two booleans. Checks set by the
            // partitionsEnabled observer also fire this whenever a value actually changes.
            it.setOnCheckedChangeListener { _, _ ->
                viewModel?.onPartitionsEnabledChanged(checkboxes.filter { (it.parent as? ViewGroup)?.visibility == View.VISIBLE }.map { it.isChecked })
            }
        }

        continueButton.setOnClickListener {
            viewModel?.continueClicked()
        }
    }

    private fun registerObservers(){
        viewModel?.messageLiveData?.observe(this, Observer {
            it?.let { dialogContent -> showMessageDialog(dialogContent) }
        })

        viewModel?.partitionsEnabledLiveData?.observe(this, Observer {
            // Missing entries mean unchecked: a list of [true, false] checks A and leaves B, C and
            // D unchecked, and a null list unchecks all four.
            listOf(checkboxA, checkboxB, checkboxC, checkboxD).forEachIndexed { index, checkBox ->
                checkBox.isChecked = it?.getOrNull(index) ?: false
            }
        })

        viewModel?.continueEnabledLiveData?.observe(this, Observer {
            // A null value disables the button.
            continueButton.isEnabled = it == true
        })

        viewModel?.showLoadingLiveData?.observe(this, Observer {
            if (it == true){
                // The loading dialog can be cancelled, and cancelling notifies the view model.
                showLoadingDialog(true) {
                    viewModel?.loadingCancelled()
                }
            } else {
                dismissLoadingDialog()
            }
        })

        viewModel?.editModeLiveData?.observe(this, Observer {
            setEditMode(it == true)
        })

        viewModel?.showEditionSuccessLiveEvent?.observe(this, Observer {
            DialogHelper.createOkDialog(this, R.string.success_exclamation, getString(R.string.edit_device_success)) {
                finish()
            }.show()
        })

        // A count of 3 shows A to C and hides D (GONE), a count of 4 or more shows all four, and 0
        // or less hides them all.
        viewModel?.partitionsCountLiveData?.observe(this, Observer {
            it?.let { count ->
                listOf(checkboxAContainer, checkboxBContainer, checkboxCContainer, checkboxDContainer).forEachIndexed { index, constraintLayout ->
                    constraintLayout.visibility =
                        if (index < count) View.VISIBLE else View.GONE
                }
            }
        })

        viewModel?.alarmCentralAddedLiveData?.observe(this, Observer {
            it?.apply { showSuccessActivity(alarmCentral, warningMessage) }
        })

        viewModel?.deviceRegisteredLiveData?.observe(this, Observer {
            it?.apply { returnResult(resultCode, alarmCentral, newDeviceInfo) }
        })
    }

    private fun showSuccessActivity(alarmCentral: AlarmCentral?, warningMessage: String?){
        val intent = Intent(this, AddDeviceSuccessActivity::class.java)

        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("warningMessage", warningMessage)

        // The result of the success screen comes back through onActivityResult and is routed by
        // its result code.
        startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
    }

    // This is an expression-bodied if whose branches only switch the toolbar button and the button
    // label.
    private fun setEditMode(editMode: Boolean) = if (editMode){
        showCloseButton()
        continueButton.setText(R.string.save)
    } else {
        showBackButton()
        continueButton.setText(R.string.next)
    }

    // Each extra is added only when it is non-null. The keys match the ones read in setupViewModel
    // and onActivityResult.
    private fun returnResult(resultCode: Int, alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?){
        val intent = Intent()
        alarmCentral?.let { intent.putExtra("alarmCentral", it) }
        newDeviceInfo?.let { intent.putExtra("newDeviceInfo", it) }

        setResult(resultCode, intent)
        finish()
    }
}
