/*
 * Runs a form that registers a new alarm device or edits an existing one, with two connection
 * modes picked by chips: cloud (MAC address) and IP receiver (address, port, account). onCreate
 * reads the launch extras first, because the chip, toolbar and field setup all branch on edit mode
 * and on the passed AlarmDeviceModel. Every text change re-runs per-field validation and
 * isFormValid, which enables or dims the save button from the options menu. Saving hands a model
 * to AddAlarmViewModel, and its LiveData drives the loading dialog, toasts, error dialogs and the
 * jump to the dashboard. Group choice lives in the view model and is changed by the dropdown, the
 * new-group dialog and prefilled data.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.alarmForm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.databinding.ActivityAddAlarmBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.addManually.DropdownItem
import br.com.pelretra.guardianrefactor.modules.addManually.GroupDropdownAdapter
import br.com.pelretra.guardianrefactor.modules.addManually.videoForm.DropdownItemType
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.NewGroupDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.QrCodeDialog
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.isAlarmPassword
import br.com.pelretra.guardianrefactor.utils.extensions.isIpOrDomain
import br.com.pelretra.guardianrefactor.utils.extensions.isMAC
import br.com.pelretra.guardianrefactor.utils.extensions.isTcpPort
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import br.com.pelretra.guardianrefactor.utils.extensions.removeColons
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.helpers.EditTextFormHelper
import br.com.pelretra.guardianrefactor.utils.helpers.TextWatcherHelper
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.math.abs

/**
 * Also receives callbacks from the QR code, message and new-group dialogs it opens with
 * showDialogFragment.
 */
class AddAlarmActivity :
    BaseActivity(),
    QrCodeDialog.QrCodeListener,
    MessageDialog.MessageDialogListener,
    NewGroupDialog.NewGroupDialogListener {

    private lateinit var binding: ActivityAddAlarmBinding
    private lateinit var viewModel: AddAlarmViewModel
    /**
     * Rebuilt on every reloadChipState call. Readers use first { it.isSelected }, which throws
     * NoSuchElementException when no item is selected, so it must hold a selected item before
     * those readers run.
     */
    private lateinit var chipItems: ArrayList<ChipItem>
    private var saveButton: MaterialButton? = null
    /**
     * Prefill source: a device from the launch intent, or from a scanned QR code, which replaces
     * it.
     */
    private var alarmDeviceModel: AlarmDeviceModel? = null
    private var disposables = CompositeDisposable()
    private var isEditMode = false
    /**
     * Id from the last success event, sent to the dashboard. It stays -1 until one arrives.
     */
    private var alarmId = -1
    /**
     * Set only for the MAC mismatch dialog, so that dialog's button does not leave the form.
     */
    private var hasError = false

    private val connections: AlarmConnections
        get() {
            // Both flags come from the same first selected item, so at most one is true. If both
            // chips were selected, CLOUD wins because it is first in chipItems.
            val isCloudEditTextSelected = chipItems.first { it.isSelected }.type == AddAlarmDeviceChipType.CLOUD
            val isIpReceiverEditTextSelected = chipItems.first { it.isSelected }.type == AddAlarmDeviceChipType.IP_RECEIVER

            return AlarmConnections(
                isCloudEnabled = isCloudEditTextSelected,
                isIpReceiverEnabled = isIpReceiverEditTextSelected,
            )
        }

    private val name: String
        get() = binding.nameEditText.text.toString()

    private val mac: String
        get() = binding.macEditText.text.toString().removeColons()

    private val password: String
        get() = binding.passwordEditText.text.toString()

    private val ipReceiverAddress: String
        get() = binding.ipEditText.text.toString()

    private val ipReceiverPort: String
        get() = binding.portEditText.text.toString()

    private val ipReceiverAccount: String
        get() = binding.accountEditText.text.toString()

    private val groupId: Int?
        get() = viewModel.groupId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getExtras must run before setupChipsItems and setupView, because both read isEditMode
        // and alarmDeviceModel.
        binding = ActivityAddAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[AddAlarmViewModel::class.java]

        getExtras()
        setupChipsItems()
        setupView()
        setupObservers()
        setupFragmentListener()
        setupContentDescription()
    }

    override fun onDestroy() {
        // Clears pending subscriptions before the activity is torn down, so their callbacks no
        // longer reach its views.
        disposables.clear()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // The save button only exists from here on. Earlier updateSaveButton calls are no-ops
        // because of the null-safe call.
        setupSaveButton(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupChipsItems() {
        if (!isEditMode) {
            reloadChipState(true, false)
        } else {
            // In edit mode with no stored connections, this falls back to cloud, the same as a new
            // device.
            val (isCloudEnabled, isIpReceiverEnabled) = alarmDeviceModel?.connections?.let {
                Pair(it.isCloudEnabled, it.isIpReceiverEnabled)
            } ?: Pair(true, false)

            reloadChipState(isCloudEnabled, isIpReceiverEnabled)

            // In edit mode the connection type can't change, so the other chip is disabled
            val unselectedChip = if (isCloudEnabled) binding.receiverIpChip else binding.cloudChip
            // Because one chip is disabled, the edit-mode branches in the click listeners below
            // are not the only guard against switching modes.
            setChipDisabledState(unselectedChip)
        }

        binding.cloudChip.setOnClickListener {
            if (!isEditMode) reloadChipState(true, false)
        }

        binding.receiverIpChip.setOnClickListener {
            if (!isEditMode) reloadChipState(false, true)
        }

        // When isEletricfier is set, only the cloud mode can be chosen.
        binding.receiverIpChip.visibility = if (viewModel.isEletricfier) View.GONE else View.VISIBLE
    }

    private fun setChipDisabledState(chip: Chip) {
        chip.apply {
            isEnabled = false
            alpha = 0.24f
        }
    }

    private fun reloadChipState(isCloudEditTextSelected: Boolean, isIpReceiverEditTextSelected: Boolean) {
        with(binding) {
            cloudChip.isChecked = isCloudEditTextSelected
            receiverIpChip.isChecked = isIpReceiverEditTextSelected
        }

        chipItems = arrayListOf(
            ChipItem(AddAlarmDeviceChipType.CLOUD, isCloudEditTextSelected),
            ChipItem(AddAlarmDeviceChipType.IP_RECEIVER, isIpReceiverEditTextSelected),
        )

        // The CLOUD fallback covers the case where both flags are false. The view then shows cloud
        // fields even though no chip item is selected.
        val selectedChipItem: AddAlarmDeviceChipType = chipItems.find { it.isSelected }?.type ?: AddAlarmDeviceChipType.CLOUD

        reloadViewByChip(selectedChipItem)
        updateSaveButton()
    }

    private fun reloadViewByChip(type: AddAlarmDeviceChipType) {
        val isCloudInputSelected = type == AddAlarmDeviceChipType.CLOUD

        // The name and password fields are not touched, so they stay visible in both modes.
        binding.macInputLayout.isVisible = isCloudInputSelected

        binding.ipInputLayout.isVisible = !isCloudInputSelected
        binding.portInputLayout.isVisible = !isCloudInputSelected
        binding.accountInputLayout.isVisible = !isCloudInputSelected
    }

    private fun setupView() {
        setupMacEditText()
        setupIpReceiverAccountEditText()
        setupToolbar()
        setupFields()
    }

    private fun setupSaveButton(menu: Menu) {
        // This cast assumes the save menu item's action view is a MaterialButton. It throws
        // ClassCastException otherwise.
        saveButton = menu.findItem(R.id.save).actionView as MaterialButton

        saveButton?.setOnClickListener {
            if (isEditMode) {
                updateDevice()
            } else {
                createNewDevice()
            }
        }

        updateSaveButton()
    }

    private fun getExtras() {
        isEditMode = intent.getBooleanExtra("EDIT_DEVICE", false)
        alarmDeviceModel = intent.getParcelableExtra("ALARM_DEVICE_MODEL")
        viewModel.isEletricfier = intent.getBooleanExtra("IS_ELETRICFIER", false)

        // A device passed without edit mode is treated as a prefilled new device found by local
        // search.
        if (alarmDeviceModel != null && !isEditMode) viewModel.fromLocalSearch = true
    }

    private fun setupMacEditText() {
        binding.macEditText.apply {
            // filters += builds a new array holding the old filters plus the new one, so filters
            // set in the layout stay in place.
            filters += InputFilter.AllCaps()
            // 17 characters fits six colon-separated byte pairs, such as AA:BB:CC:DD:EE:FF. The
            // mac getter strips the colons and leaves 12 characters.
            filters += InputFilter.LengthFilter(17)
            addTextChangedListener(TextWatcherHelper.macTextWatcher(binding.macEditText))
        }
    }

    private fun setupIpReceiverAccountEditText() {
        binding.accountEditText.apply {
            filters += InputFilter.AllCaps()
            addTextChangedListener(TextWatcherHelper.ipReceiverAccountTextWatcher(binding.accountEditText))
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)

        title = if (isEditMode) getString(R.string.edit_device) else getString(R.string.new_device)

        setCloseButton()
    }

    private fun setupFields() {
        fillFields()
        setupFormListeners()
        setQrCodeOnClickListener()
        setupGroupDropdown()
    }

    private fun setQrCodeOnClickListener() {
        binding.macInputLayout.setEndIconOnClickListener {
            val qrCodeDialog = QrCodeDialog.newInstance(DeviceType.ALARM_DEVICE)
            showDialogFragment(qrCodeDialog, "QrCodeDialog")
        }
    }

    private fun fillFields() {
        alarmDeviceModel?.let {
            // If the stored description is blank, the current text of the name field is kept.
            binding.nameEditText.setText(it.description.nullIfBlank() ?: name)
            binding.macEditText.setText(it.macAddress)
            binding.ipEditText.setText(it.ipReceiverAddress)
            binding.portEditText.setText(it.ipReceiverPort)
            binding.accountEditText.setText(it.ipReceiverAccount)
            binding.passwordEditText.setText(it.password)

            // In edit mode the MAC is locked, as it identifies the device being updated.
            binding.macEditText.isEnabled = !isEditMode

            // The dropdown text is not changed here. Only the view model's selected group is set.
            viewModel.onGroupSelected(it.groupId)
        }
    }

    private fun setupFormListeners() {
        // Only direct children of formLayout are scanned, so an input layout nested deeper gets no
        // validation listeners.
        binding.formLayout.children
            .filterIsInstance<TextInputLayout>()
            .forEach { setupFieldListeners(it) }
    }

    private fun setupFieldListeners(inputLayout: TextInputLayout) {
        // Layouts with no entry in getCheckField are skipped completely. They get neither the
        // focus listener nor the text listener.
        val validationFunction = getCheckField(inputLayout.id) ?: return
        val editText = inputLayout.editText ?: return

        editText.setOnFocusChangeListener { _, _ ->
            validationFunction(inputLayout, false)
        }

        editText.doOnTextChanged { text, _, before, count ->
            text?.let {
                // A change of exactly one character (typing, count 1 and before 0) validates
                // without requesting focus. Pasting a 17-character MAC (count 17, before 0) or a
                // setText from fillFields gives a difference other than 1, so validation may
                // request focus.
                validationFunction(inputLayout, abs(count - before) != 1)
                // Called on every text change, so the save button always reflects the whole form
                // and not just this field.
                updateSaveButton()
            }
        }
    }

    private fun getCheckField(fieldId: Int): ((TextInputLayout, requestFocus: Boolean) -> Unit)? {
        return when (fieldId) {
            R.id.nameInputLayout -> EditTextFormHelper::checkDeviceNameField

            R.id.macInputLayout -> EditTextFormHelper::checkMacField

            R.id.ipInputLayout -> EditTextFormHelper::checkIpOrDomainField

            R.id.portInputLayout -> EditTextFormHelper::checkReceiverPortField

            R.id.accountInputLayout -> EditTextFormHelper::checkReceiverAccountNameField

            R.id.passwordInputLayout -> EditTextFormHelper::checkAlarmPasswordField

            else -> null
        }
    }

    private fun setupGroupDropdown() {
        binding.selectGroupDropdown.apply {
            // Takes a single snapshot, so the index i in the click listener matches the exact list
            // given to the adapter. The getter rebuilds the list on each access.
            val dropdownItems = dropdownItems

            setAdapter(GroupDropdownAdapter(this@AddAlarmActivity, R.layout.item_group_dropdown_option, dropdownItems))

            setOnItemClickListener { _, _, i, _ ->
                val item = dropdownItems[i]
                when (item.type) {
                    DropdownItemType.GROUP, DropdownItemType.NO_GROUP -> {
                        setText(item.name)
                        viewModel.onGroupSelected(item.id)
                        updateSaveButton()
                    }

                    DropdownItemType.NEW_GROUP -> {
                        // The field shows no group while the dialog is open. If creation succeeds,
                        // the fragment result and onGroupCreatedLiveData update it.
                        setText(R.string.no_group)
                        viewModel.onGroupSelected(item.id)
                        // At most 10 groups are allowed
                        if (GroupManager.getGroupsSize() >= 10) {
                            showToast(getString(R.string.max_number_of_allowed_groups_reached))
                            return@setOnItemClickListener
                        }
                        showDialogFragment(NewGroupDialog.newInstance(), "NewGroupDialog")
                    }

                    else -> {}
                }
            }
        }
    }

    private fun setupFragmentListener() {
        // The dialog reports a new group through the fragment result API, using the key
        // "NewGroupDialog".
        supportFragmentManager.setFragmentResultListener("NewGroupDialog", this) { _, bundle ->
            val groupId = bundle["GROUP_ID"] as? Int
            if (groupId != null) {
                // The adapter is rebuilt so that the new group from GroupManager appears as an
                // option.
                setupGroupDropdown()
                viewModel.onGroupSelected(groupId)
            }
        }
    }

    private fun setupContentDescription() {
        binding.macInputLayout.apply {
            ContentDescriptionValues.setEndIconContentId(this, contentDescription = "QR_CODE")
        }
    }

    /**
     * The order is fixed: no group first, then each group from GroupManager, then create new
     * group. With 3 groups there are 5 items, index 0 is no group and index 4 is create new group.
     */
    private val dropdownItems: List<DropdownItem>
        get() {
            val items = ArrayList<DropdownItem>()
            items.add(
                DropdownItem(
                    type = DropdownItemType.NO_GROUP,
                    name = getString(R.string.no_group),
                    iconRes = R.drawable.ic_no_group,
                ),
            )

            GroupManager.getGroups().forEach {
                items.add(
                    DropdownItem(
                        type = DropdownItemType.GROUP,
                        id = it.id,
                        name = it.name,
                        iconRes = R.drawable.ic_drop,
                        color = it.groupColor,
                    ),
                )
            }

            items.add(
                DropdownItem(
                    type = DropdownItemType.NEW_GROUP,
                    name = getString(R.string.create_new_group),
                    iconRes = R.drawable.ic_new_group,
                ),
            )

            return items
        }

    /**
     * Public, and safe to call before the menu exists, because saveButton is null until then.
     */
    fun updateSaveButton() {
        val isFormValid = isFormValid()
        saveButton?.updateAlphaEnabledState(isFormValid)
    }

    private fun isFormValid(): Boolean {
        // Works on the first selected chip item and needs one to exist, in the same way as the
        // connections getter.
        chipItems.first { it.isSelected }.apply {
            return if (this.type == AddAlarmDeviceChipType.CLOUD) {
                // Cloud mode checks name, MAC and password. The IP receiver fields are ignored
                // even when they contain text.
                name.isValidName() && mac.isMAC() && password.isAlarmPassword()
            } else {
                name.isValidName() &&
                    ipReceiverAddress.isIpOrDomain() &&
                    ipReceiverPort.isTcpPort() &&
                    ipReceiverAccount.isAlarmPassword() &&
                    password.isAlarmPassword()
            }
        }
    }

    private fun updateDevice() {
        // Does nothing unless a device was loaded, which is the case in edit mode launched with
        // ALARM_DEVICE_MODEL.
        alarmDeviceModel?.let { device ->
            AlarmDeviceModel(
                macAddress = mac,
                password = password,
                connections = connections,
                ipReceiverAddress = ipReceiverAddress,
                ipReceiverPort = ipReceiverPort,
                ipReceiverAccount = ipReceiverAccount,
            ).let {
                // Name and group are passed separately from the model. -1 stands for no group
                // selected.
                viewModel.updateDevice(it, name, groupId ?: -1)
            }
        }
    }

    private fun createNewDevice() {
        val deviceModel = fillAlarmDeviceModel()
        viewModel.registerDevice(deviceModel)
    }

    private fun setupObservers() {
        with(viewModel) {
            loadingLiveData.observe(this@AddAlarmActivity) {
                // The loading dialog follows each emitted Boolean, so the view model must emit
                // false to dismiss it.
                if (it) showLoadingDialog() else dismissLoadingDialog()
            }

            successEventLiveData.observe(this@AddAlarmActivity) {
                alarmId = it.first

                // The pair holds the device id first and a flag second. For a new device with the
                // flag false, the firmware notice is shown. Its button then calls startDashboard
                // through messageDialogListenerOnPositiveButtonClicked.
                if (!it.second && !isEditMode) {
                    showFirmwareNotUpdatedDialog()
                } else {
                    showToast(getString(R.string.success))
                    startDashboard()
                }
            }

            errorMessageLiveData.observe(this@AddAlarmActivity) {
                // Only the MAC mismatch error uses a dialog. Every other error resource id is
                // shown as a toast.
                if (it != R.string.mac_diff_error) {
                    showToast(getString(it))
                } else {
                    val messageDialog = MessageDialog.newInstance(
                        R.string.default_error_title,
                        it,
                        R.string.ok,
                    )
                    // Set before the dialog opens, so its positive button knows to stay on the
                    // form.
                    hasError = true
                    showDialogFragment(messageDialog, "MessageDialog")
                }
            }

            onGroupCreatedLiveData.observe(this@AddAlarmActivity) {
                binding.selectGroupDropdown.setText(it)
                // Lets the caller know a group was created even if no device is saved.
                this@AddAlarmActivity.setResult(Activity.RESULT_OK)
            }
        }
    }

    private fun startDashboard() {
        Intent(this, DashboardActivity::class.java).apply {
            // CLEAR_TOP makes an existing DashboardActivity in the task come to the front, and the
            // activities above it are finished.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The id goes under ELETRICFIER_ID when the launch flag is set or the loaded device's
            // type is ELETRICFIER_DEVICE. Otherwise it goes under ALARM_ID.
            if (!viewModel.isEletricfier && alarmDeviceModel?.deviceType != DeviceType.ELETRICFIER_DEVICE) {
                this.putExtra("ALARM_ID", alarmId)
            } else {
                this.putExtra("ELETRICFIER_ID", alarmId)
            }
            startActivity(this)
        }
    }

    private fun showFirmwareNotUpdatedDialog() {
        val messageDialog = MessageDialog.newInstance(
            R.string.device_created_successfully,
            R.string.alarm_with_firmware_deprecated_message,
            R.string.understood,
        )
        showDialogFragment(messageDialog, "MessageDialog")
    }

    private fun fillAlarmDeviceModel(): AlarmDeviceModel {
        return AlarmDeviceModel(
            macAddress = mac,
            password = password,
            description = name,
            model = alarmDeviceModel?.model,
            groupId = viewModel.groupId ?: -1,
            connections = connections,
            ipReceiverAddress = ipReceiverAddress,
            ipReceiverPort = ipReceiverPort,
            ipReceiverAccount = ipReceiverAccount,
        )
    }

    override fun onReadQrCode(device: DeviceModel) {
        // A scanned device of another type becomes null, so the following fillFields leaves the
        // form unchanged.
        alarmDeviceModel = device as? AlarmDeviceModel
        // The view model is told that the current data came from a scan.
        viewModel.usedQrCode = true
        fillFields()
    }

    /**
     * Both the firmware notice and the MAC mismatch error use this dialog. After the firmware
     * notice its button leads to the dashboard; after the MAC mismatch error the form stays open.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        if (hasError) {
            // The flag is cleared here, so a later firmware notice still leads to the dashboard.
            hasError = false
            return
        }
        startDashboard()
    }

    override fun onGroupOperationError(errorMessage: Int) {
        // errorMessage is a string resource id, not text.
        showToast(getString(errorMessage))
    }
}
