/*
 * Runs a form screen that creates or edits a video device. It reads an optional device model and
 * an edit flag from the launching intent, fills the text fields and connection chips from them,
 * and on save builds a VideoDeviceModel that it passes to AddVideoViewModel. Text edits, chip
 * clicks and group choices lead to updateSaveButton, which enables saving only when isFormValid
 * passes and, in edit mode, when hasChanges finds a difference from the loaded model. The view
 * model reports back through LiveData observers, which show toasts or dialogs and, after a save
 * succeeds, open DashboardActivity. Callbacks from the QR, message, know-more and new-group
 * dialogs feed results back into the same fields and view model state.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.children
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAddVideoBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.addManually.DropdownItem
import br.com.pelretra.guardianrefactor.modules.addManually.GroupDropdownAdapter
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.dialogs.InvalidSerialNumberDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.KnowMoreDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.NewGroupDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.QrCodeDialog
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.isUUID
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddress
import br.com.pelretra.guardianrefactor.utils.extensions.isDomain
import br.com.pelretra.guardianrefactor.utils.extensions.isTcpPort
import br.com.pelretra.guardianrefactor.utils.extensions.isDeviceUser
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import br.com.pelretra.guardianrefactor.utils.helpers.EditTextFormHelper
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.LocalAlarmModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.abs

/**
 * Implements the listener interfaces of four dialogs so that those dialogs can call back into this
 * screen with scan results, button presses and group errors.
 */
class AddVideoActivity : BaseActivity(), QrCodeDialog.QrCodeListener,
    KnowMoreDialog.KnowMoreDialogListener,
    MessageDialog.MessageDialogListener, NewGroupDialog.NewGroupDialogListener {
    companion object {
        /**
         * Opacity used to show two things as unavailable: the locked serial field in edit mode,
         * and the cloud chip when the device model says cloud is not supported.
         */
        private const val DISABLED_ALPHA = 0.4f
    }

    private lateinit var binding: ActivityAddVideoBinding
    private lateinit var viewModel: AddVideoViewModel

    /**
     * Null until onCreateOptionsMenu runs. updateSaveButton uses a safe call, so calls made
     * earlier in onCreate (for example from setupView) do not touch the button.
     */
    private var saveButton: MaterialButton? = null
    /**
     * Device passed in the intent, or null for a blank new device. It decides whether fields are
     * prefilled, what hasChanges compares against, and whether the cloud-support and UUID checks
     * apply.
     */
    private var videoDeviceModel: VideoDeviceModel? = null
    private var isEditMode: Boolean = false
    /**
     * Id from the latest successful save. It is kept so that a warning dialog's positive button
     * can still open the dashboard for that device.
     */
    private var deviceId: Int? = null

    // Views' helpers
    private val isCloudSelected: Boolean
        get() = binding.cloudChip.isChecked
    private val isIpSelected: Boolean
        get() = binding.ipAddressChip.isChecked
    private val isDomainSelected: Boolean
        get() = binding.domainChip.isChecked

    // Form fields' helpers
    private val name: String
        get() = binding.nameEditText.text.toString()
    /**
     * Each getter reads the current text every time it is accessed, so validity checks always see
     * what is on screen.
     */
    private val serial: String
        get() = binding.serialEditText.text.toString()
    private val ip: String
        get() = binding.ipEditText.text.toString()
    private val domain: String
        get() = binding.domainEditText.text.toString()
    private val tcpPort: String
        get() = binding.portEditText.text.toString()
    private val user: String
        get() = binding.userEditText.text.toString()
    private val password: String
        get() = binding.passwordEditText.text.toString()
    /**
     * Comes from the view model, so it reflects the last call to onGroupSelected.
     */
    private val groupId
        get() = viewModel.groupId

    // AppCompatActivity overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(AddVideoViewModel::class.java)

        // Must run first, because setupView and setupToolbar read isEditMode and videoDeviceModel.
        getExtras()
        setupView()
        setupToolbar()
        setChipsListeners()
        // Registered after setupView has filled the fields, so the prefilled text does not trigger
        // the per-field checks.
        setFormListeners()
        setupObservables()
        setupGroupDropdown()
        setupFragmentListener()
        setupContentDescription()
    }

    // Options menu overrides
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // Runs after inflation because it looks up the R.id.save item in the menu that was just
        // inflated.
        setupSaveButton(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Treats the toolbar's home arrow the same as a back press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupSaveButton(menu: Menu) {
        // The save item's action view is a MaterialButton, and clicking it calls saveDevice.
        saveButton = menu.findItem(R.id.save).actionView as MaterialButton
        saveButton?.setOnClickListener { saveDevice() }
        // Sets the initial enabled state, because the fields may already be prefilled by the time
        // the menu is created.
        updateSaveButton()
    }

    // Activity utils
    private fun getExtras() {
        isEditMode = intent.getBooleanExtra("EDIT_DEVICE", false)
        videoDeviceModel = intent.getParcelableExtra("VIDEO_DEVICE_MODEL")
        // A device model that arrives without the edit flag sets the view model's
        // setFromLocalSearch flag.
        if (videoDeviceModel != null && !isEditMode) {
            viewModel.setFromLocalSearch(true)
        }
    }

    private fun setupView() {
        // With a model, the serial may be locked, QR scanning is offered only outside edit mode,
        // and the fields, chips and group come from the model. Without a model, the cloud chip is
        // turned on and the defaults are used.
        videoDeviceModel?.let {
            if (isEditMode) setupSerialFieldInEditMode(it)
            setQrCodeOnClickListener(!isEditMode)
            setupTextFieldsContent(it)
            binding.domainChip.isChecked = it.connections.isDdnsEnabled
            binding.ipAddressChip.isChecked = it.connections.isIpEnabled
            setupCloudChip(it.connections.isCloudEnabled)
            // Passing all three chips makes each connection field's visibility match the chip
            // states set just above, and then refreshes the save button.
            updateConnectionFieldVisibility(binding.ipAddressChip, binding.domainChip, binding.cloudChip)
            viewModel.onGroupSelected(it.groupId)
        } ?: run {
            setupCloudChip(true)
            setupTextFieldsContent(null)
            setQrCodeOnClickListener(true)
        }
    }

    private fun setupSerialFieldInEditMode(deviceModel: VideoDeviceModel) {
        // The serial is locked only when the saved serial is not blank, so a device without a
        // serial can still get one while being edited.
        if (deviceModel.serial.isNotBlank()) {
            binding.serialEditText.isEnabled = false
            binding.serialInputLayout.alpha = DISABLED_ALPHA
            binding.serialEditText.alpha = DISABLED_ALPHA
        }
    }

    private fun setupTextFieldsContent(deviceModel: VideoDeviceModel?) {
        deviceModel?.let { model ->
            binding.nameEditText.setText(model.name)
            binding.serialEditText.setText(model.serial)
            binding.ipEditText.setText(model.ip)
            binding.domainEditText.setText(model.ddns)
            binding.portEditText.setText(
                model.servicePort.toString().ifBlank { VideoDeviceModel.Defaults.SERVICE_PORT.toString() }
            )
            binding.userEditText.setText(
                model.user.ifBlank { "admin" }
            )
            binding.passwordEditText.setText(model.password)
        } ?: run {
            // A new device starts with the default service port and the user "admin". All other
            // fields stay empty.
            binding.portEditText.setText(VideoDeviceModel.Defaults.SERVICE_PORT.toString())
            binding.userEditText.setText("admin")
        }
    }

    private fun saveDevice() {
        // -1 marks a device that has no stored id yet.
        val id = videoDeviceModel?.id ?: -1
        val name = name
        // toInt throws NumberFormatException if the port text is not numeric.
        val port = tcpPort.toInt()
        val user = user
        val pass = password
        // The serial is kept if it passes isSerial, or if it is a UUID while in edit mode. Any
        // other serial is sent as an empty string, so a new device with a UUID serial is saved
        // with "".
        val serial = if (serial.isSerial() || (isEditMode && serial.isUUID())) serial else ""
        // An IP or domain that fails its check, including blank text, becomes null. A valid value
        // is saved even when its chip is unchecked.
        val ip = if (ip.isIpAddress()) ip else null
        val ddns = if (domain.isDomain()) domain else null
        val connections = getConnections()
        // -1 is sent when no group was chosen.
        val groupId = viewModel.groupId ?: -1
        // Multiboxes and the local alarm are copied from the loaded model so that an edit keeps
        // them. A new device gets an empty list and a default LocalAlarmModel.
        val multiboxes = videoDeviceModel?.multiboxes ?: mutableListOf()
        val localAlarmModel = videoDeviceModel?.localAlarm ?: LocalAlarmModel()

        // The positional arguments are, in order: id, name, user, pass, ip, ddns, port.
        val videoDeviceModel = VideoDeviceModel(
            id, name, user, pass, ip, ddns, port,
            serial = serial, groupId = groupId, connections = connections,
            multiboxes = multiboxes, localAlarm = localAlarmModel
        )
        viewModel.saveDevice(videoDeviceModel, isEditMode)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title =
            if (isEditMode) getString(R.string.edit_device) else getString(R.string.new_device)
        setCloseButton()
    }

    private fun setupGroupDropdown() {
        binding.selectGroupDropdown.apply {
            // The click listener indexes this same list by position. The list is rebuilt when
            // setupGroupDropdown runs again after a group is created.
            val dropdownItems = getDropdownItems()
            val groupAdapter = GroupDropdownAdapter(
                this@AddVideoActivity,
                R.layout.item_group_dropdown_option,
                dropdownItems
            )
            setAdapter(groupAdapter)
            setOnItemClickListener { _, _, position, _ ->
                val item = dropdownItems[position]

                when (item.type) {
                    DropdownItemType.NEW_GROUP -> {
                        // The new-group entry never remains as the shown selection. The text goes
                        // back to the no-group label, and the new group is selected later through
                        // the fragment result.
                        setText(R.string.no_group)
                        viewModel.onGroupSelected(item.id)
                        updateSaveButton()
                        // With 10 or more existing groups, only a toast is shown and no dialog
                        // opens.
                        if (GroupManager.getGroupsSize() >= 10) {
                            val message = getString(R.string.max_number_of_allowed_groups_reached)
                            showToast(message)
                        } else {
                            val newGroupDialog = NewGroupDialog.newInstance()
                            showDialogFragment(newGroupDialog, "NewGroupDialog")
                        }
                    }

                    DropdownItemType.GROUP, DropdownItemType.NO_GROUP -> {
                        setText(item.name)
                        viewModel.onGroupSelected(item.id)
                        updateSaveButton()
                    }

                    else -> {}
                }
            }
        }
    }

    private fun setupFragmentListener() {
        // Expects a bundle with an Int under "GROUP_ID". If it is missing or not an Int, nothing
        // happens. Otherwise the dropdown is rebuilt so it includes the new group, and that group
        // is selected.
        supportFragmentManager.setFragmentResultListener(
            "NewGroupDialog",
            this
        ) { _, bundle ->
            (bundle.get("GROUP_ID") as? Int)?.let { groupId ->
                setupGroupDropdown()
                viewModel.onGroupSelected(groupId)
                updateSaveButton()
            }
        }
    }

    private fun setupContentDescription() {
        ContentDescriptionValues.setEndIconContentId(binding.serialInputLayout, "QR_CODE")
    }

    /**
     * Returns a list containing all group items with additional entries for
     * "No group" and "New group".
     */
    private fun getDropdownItems() =
        listOf(
            DropdownItem(
                type = DropdownItemType.NO_GROUP,
                name = getString(R.string.no_group),
                iconRes = R.drawable.ic_no_group
            )
        ) + GroupManager.getGroups().map { group ->
            DropdownItem(
                type = DropdownItemType.GROUP,
                id = group.id,
                name = group.name,
                iconRes = R.drawable.ic_drop,
                color = group.groupColor
            )
        } + DropdownItem(
            type = DropdownItemType.NEW_GROUP,
            name = getString(R.string.create_new_group),
            iconRes = R.drawable.ic_new_group
        )

    /**
     * Each connection field is validated only when its chip is checked. The name, port, user and a
     * non-empty password are always required. For example, with only the IP chip checked, a blank
     * serial does not block saving.
     */
    private fun isFormValid(): Boolean =
        name.isValidName() &&
                (!isCloudSelected || serial.isSerial()) &&
                (!isIpSelected || ip.isIpAddress()) &&
                (!isDomainSelected || domain.isDomain()) &&
                tcpPort.isTcpPort() &&
                user.isDeviceUser() &&
                password.isNotEmpty()

    private fun setFormListeners() {
        for (view in getFormFields()) {
            // Only TextInputLayout children get listeners. getFormFields has already skipped the
            // first two children of the form layout.
            if (view is TextInputLayout) setupFieldListeners(view)
        }
        with(binding.serialEditText) {
            // Using += keeps any filters already on the field and adds upper-casing.
            filters += InputFilter.AllCaps()
        }
        with(binding.userEditText) {
            // Assigning the array replaces any existing filters on this field. Whitespace is
            // removed from both typed and pasted text.
            filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
                // Whitespaces are not allowed in this field
                source.toString().filterNot { it.isWhitespace() }
            })
        }
    }

    private fun setupFieldListeners(inputLayout: TextInputLayout) {
        // Layouts that have no checker mapped in getCheckField get no listeners at all.
        val checkField = getCheckField(inputLayout.id) ?: return

        inputLayout.editText?.apply {
            // Gaining or losing focus both re-check the field with false.
            onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                checkField(inputLayout, false)
            }

            // Single-character edits pass false to the field check
            doOnTextChanged { text, _, before, count ->
                text?.let {
                    // Typing one character gives count 1 and before 0, a difference of 1, so it
                    // counts as a single edit. Pasting "abc" gives a difference of 3, so true is
                    // passed. Replacing two characters with two others gives a difference of 0, so
                    // true is also passed.
                    val isSingleCharEdit = abs(count - before) == 1
                    checkField(inputLayout, !isSingleCharEdit)
                    updateSaveButton()
                }
            }
        }
    }

    private fun setQrCodeOnClickListener(isEnabled: Boolean) {
        with(binding.serialInputLayout) {
            if (!isEnabled) {
                // Removing the end icon's click action stops a scan from writing into the serial
                // field in edit mode.
                setEndIconOnClickListener(null)
            } else {
                setEndIconOnClickListener {
                    // The scanned device comes back through onReadQrCode.
                    val qrCodeDialog = QrCodeDialog.newInstance(DeviceType.VIDEO_DEVICE)
                    showDialogFragment(qrCodeDialog, "QrCodeDialog")
                }
            }
        }
    }

    fun updateSaveButton() {
        // Because of short-circuiting, hasChanges runs only after isFormValid has passed. So its
        // tcpPort.toInt call only sees a port that passed isTcpPort. A new device needs validity
        // alone.
        val enabled = isFormValid() &&
                (isEditMode == false || hasChanges())

        saveButton?.apply { updateAlphaEnabledState(enabled) }
    }

    /**
     * Blank IP and domain text become null to match the nulls that saveDevice stores. With no
     * loaded model, the result is true.
     */
    private fun hasChanges() = videoDeviceModel?.let {
        name != it.name ||
                serial != it.serial ||
                ip.nullIfBlank() != it.ip ||
                domain.nullIfBlank() != it.ddns ||
                tcpPort.toInt() != it.servicePort ||
                user != it.user ||
                password != it.password ||
                groupId != it.groupId ||
                it.connections.isCloudEnabled != isCloudSelected ||
                it.connections.isDdnsEnabled != isDomainSelected ||
                it.connections.isIpEnabled != isIpSelected
    } ?: true

    private fun setupObservables() {
        // Shows or hides the base activity's loading dialog to match the view model's loading
        // state.
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }

        viewModel.successEventLiveData.observe(this) { args ->
            handleSuccessEvent(args)
        }

        viewModel.errorEventLiveData.observe(this) {
            showToast(getString(it))
        }

        viewModel.onGroupCreatedLiveData.observe(this) {
            // Shows the created group's name in the dropdown and marks the result as RESULT_OK for
            // the caller.
            binding.selectGroupDropdown.setText(it)
            setResult(Activity.RESULT_OK)
        }

        viewModel.invalidSerialLiveData.observe(this) {
            // The know-more dialog answers through onKnowMoreConfirmed or onKnowMoreCanceled.
            showKnowMoreDialog()
        }

        viewModel.showErrorDialogLiveData.observe(this) {
            showErrorDialog(it)
        }
    }

    private fun handleSuccessEvent(args: VideoDeviceRegisterResult) {
        // Components are destructured in this order: id, whether the serial is a UUID, and whether
        // cloud is supported.
        val (id, isUuidSerial, isCloudSupported) = args
        deviceId = id

        // For a new device, the cloud-not-supported warning takes precedence over the UUID
        // warning. Either warning delays opening the dashboard until the message dialog's positive
        // button is pressed. In edit mode, a success always shows the toast and opens the
        // dashboard directly.
        if (!isCloudSupported && !isEditMode) {
            showPelretraCloudNotSupportedWarning()
        } else {
            if (isUuidSerial && !isEditMode) {
                showUUIDSerialWarning()
            } else {
                showToast(getString(R.string.success))
                startDashboard(id)
            }
        }
    }

    private fun startDashboard(id: Int?) {
        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TOP brings an existing DashboardActivity in the task to the front and finishes the
        // activities above it, including this one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The VIDEO_ID extra is added only for a non-null id. onKnowMoreCanceled passes null.
        id?.let { intent.putExtra("VIDEO_ID", id) }

        startActivity(intent)
    }

    private fun showKnowMoreDialog() {
        val message = getString(R.string.invalid_serial_warning)
        val dialog = KnowMoreDialog.newInstance(R.string.default_error_title, message)
        showDialogFragment(dialog, "KnowMoreDialog")
    }

    private fun showErrorDialog(message: Int) {
        val dialog = MessageDialog.newInstance(R.string.default_error_title, message)
        showDialogFragment(dialog, "MessageDialog")
    }

    /**
     * Returns a reference to a checker function that takes the layout and the flag, or null for
     * ids that have no mapping.
     */
    private fun getCheckField(fieldId: Int) =
        when (fieldId) {
            R.id.domainInputLayout -> EditTextFormHelper::checkDomainField
            R.id.ipInputLayout -> EditTextFormHelper::checkIpField
            R.id.nameInputLayout -> EditTextFormHelper::checkDeviceNameField
            R.id.passwordInputLayout -> EditTextFormHelper::checkVideoPasswordField
            R.id.portInputLayout -> EditTextFormHelper::checkTcpPortField
            R.id.serialInputLayout -> EditTextFormHelper::checkSerialCloudField
            R.id.userInputLayout -> EditTextFormHelper::checkUserField
            else -> null
        }

    // Chips' listeners
    private fun setChipsListeners() {
        // The cloud chip goes through the support checks. The other two chips toggle their fields
        // directly.
        binding.cloudChip.setOnClickListener { onCloudChipClicked() }
        binding.ipAddressChip.setOnClickListener { updateConnectionFieldVisibility(binding.ipAddressChip) }
        binding.domainChip.setOnClickListener { updateConnectionFieldVisibility(binding.domainChip) }
    }

    private fun onCloudChipClicked() {
        when {
            // When the model says cloud is unsupported, the chip is forced off again and a toast
            // explains why.
            videoDeviceModel?.isCloudSupported == false -> {
                binding.cloudChip.isChecked = false
                binding.serialEditText.visibility = View.GONE
                val message = getString(R.string.pelretra_cloud_not_supported)
                showToast(message)
            }
            // A saved UUID serial also keeps the cloud chip off, and the UUID warning dialog is
            // shown.
            videoDeviceModel?.serial?.isUUID() == true -> {
                binding.cloudChip.isChecked = false
                binding.serialEditText.visibility = View.GONE
                showUUIDSerialWarning()
            }
            else -> updateConnectionFieldVisibility(binding.cloudChip)
        }
    }

    /**
     * The vararg lets setupView sync all three chips in one call, while each click handler passes
     * just one chip.
     */
    private fun updateConnectionFieldVisibility(vararg view: Chip) {
        for (chip in view) {
            val visibility = if (chip.isChecked) View.VISIBLE else View.GONE

            when (chip.id) {
                R.id.cloudChip -> binding.serialInputLayout.visibility = visibility
                R.id.domainChip -> binding.domainInputLayout.visibility = visibility
                R.id.ipAddressChip -> binding.ipInputLayout.visibility = visibility
            }
        }
        // Called once after the loop, so the save state reflects every chip that was updated.
        updateSaveButton()
    }

    /**
     * Runs after setupView has set the domain and IP chips, so hasSelectedChips sees them. If no
     * chip is checked, cloud is forced on regardless of isEnabled, so a model with every
     * connection false still opens with cloud selected. isEnabled only applies when another chip
     * is already checked.
     */
    private fun setupCloudChip(isEnabled: Boolean) {
        when {
            videoDeviceModel?.isCloudSupported == false -> {
                disableCloudChip()
                binding.serialInputLayout.visibility = View.GONE
            }
            videoDeviceModel?.serial?.isUUID() == true -> {
                binding.cloudChip.isChecked = false
                binding.serialInputLayout.visibility = View.GONE
            }
            else -> {
                if (!hasSelectedChips()) {
                    binding.cloudChip.isChecked = true
                    binding.serialInputLayout.visibility = View.VISIBLE
                } else {
                    binding.cloudChip.isChecked = isEnabled
                    binding.serialInputLayout.visibility = if (isEnabled) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun disableCloudChip() {
        binding.cloudChip.isChecked = false
        binding.cloudChip.alpha = DISABLED_ALPHA
    }

    /**
     * Built from the chip states at the moment of saving.
     */
    private fun getConnections() =
        Connections(
            isDdnsEnabled = isDomainSelected,
            isCloudEnabled = isCloudSelected,
            isIpEnabled = isIpSelected
        )

    /**
     * drop(2) returns a lazy sequence of the form layout's children, starting from the third.
     */
    private fun getFormFields() = binding.formLayout.children.drop(2) // The first two children are skipped

    private fun hasSelectedChips() = binding.chipGroup.checkedChipIds.isNotEmpty()

    /**
     * Uses the same "MessageDialog" tag as the error dialog and the cloud warning. Its positive
     * button goes to messageDialogListenerOnPositiveButtonClicked.
     */
    private fun showUUIDSerialWarning() {
        val dialog = MessageDialog.newInstance(R.string.attention, R.string.uuid_serial_error)
        showDialogFragment(dialog, "MessageDialog")
    }

    private fun showPelretraCloudNotSupportedWarning() {
        val dialog = MessageDialog.newInstance(
            R.string.attention,
            R.string.pelretra_cloud_not_supported
        )
        showDialogFragment(dialog, "MessageDialog")
    }

    // QrCodeDialog's listener
    override fun onReadQrCode(device: DeviceModel) {
        (device as? VideoDeviceModel)?.deviceId?.let {
            // Only a VideoDeviceModel with a non-null deviceId fills in the serial. The text
            // listener then re-checks the field and refreshes the save button.
            binding.serialEditText.setText(it)
            viewModel.setUsedQrCode(true)
        }
    }

    // MessageDialog's listener
    override fun messageDialogListenerOnPositiveButtonClicked() {
        // In edit mode the button only dismisses the dialog. For a new device, the dashboard opens
        // only if a save has set deviceId, so the error dialog before any successful save leads
        // nowhere.
        if (!isEditMode) deviceId?.let { startDashboard(it) }
    }

    // KnowMoreDialog's listener
    override fun onKnowMoreConfirmed() {
        // Confirming the know-more dialog opens the invalid-serial explanation dialog.
        val dialog = InvalidSerialNumberDialog.newInstance()
        showDialogFragment(dialog, "InvalidSerialNumberDialog")
    }

    /**
     * Cancelling opens the dashboard without a VIDEO_ID extra.
     */
    override fun onKnowMoreCanceled() = startDashboard(null)

    // NewGroupDialog's listener
    override fun onGroupOperationError(errorMessage: Int) {
        // Group creation errors arrive as string resource ids and are shown as a toast.
        val message = getString(errorMessage)
        showToast(message)
    }
}
