/*
 * Runs a three-step device configuration wizard: setting the date and time, connecting the device
 * to a wireless network, and adding it with a name and group. Each step is a card in one layout.
 * All wizard state lives in a view model scoped to the hosting activity. User actions call into
 * the view model, and its LiveData updates come back to observers that re-render the cards by
 * comparing each card's step with the current step. Dialogs and bottom sheets are shown as child
 * fragments and report back through listener interfaces that this fragment implements. The binding
 * and view model are set up in onCreateView, and every setup method in onViewCreated depends on
 * them.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentConfigDeviceBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.addManually.DropdownItem
import br.com.pelretra.guardianrefactor.modules.addManually.GroupDropdownAdapter
import br.com.pelretra.guardianrefactor.modules.addManually.videoForm.DropdownItemType
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.DeviceInitializationViewModel
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.ConfigurationSteps
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.selectNetworkDIalog.SelectNetworkDialog
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.timeZoneBottomSheet.BottomSheetTimeZone
import br.com.pelretra.guardianrefactor.utils.dialogs.BottomSheetSaveInput
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmationDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.LoadingDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.NewGroupDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.setDisabledAlpha
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.helpers.DateFormatHelper
import br.com.pelretra.guardianrefactor.utils.helpers.EditTextFormHelper
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import kotlin.math.abs

/**
 * Implements the listener interface of each dialog it opens, so those dialogs call back into this
 * fragment; the devices-limit dialog is the one case that gets its own anonymous listener instead.
 */
class DeviceConfigurationFragment :
    Fragment(),
    TryAgainDialog.TryAgainListener,
    MessageDialog.MessageDialogListener,
    NewGroupDialog.NewGroupDialogListener,
    ConfirmationDialog.ConfirmationDialogListener,
    SelectNetworkDialog.SelectNetworkDialogListener,
    BottomSheetTimeZone.BottomSheetTimeZoneListener,
    BottomSheetSaveInput.BottomSheetSaveInputListener {

    /**
     * Assigned in onCreateView; every setup and observer method reads it, so none may run before
     * that.
     */
    private lateinit var binding: FragmentConfigDeviceBinding

    /**
     * Holds the most recently shown loading dialog; it stays null until the first show, and
     * dismissing does not clear it.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with the activity's other
     * fragments and outlives this fragment's view.
     */
    private lateinit var viewModel: DeviceInitializationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // requireActivity throws if the fragment is not attached; the view model must exist before
        // any observer or listener is registered.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceInitializationViewModel::class.java)
        binding = FragmentConfigDeviceBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: setupView sets titles and card states first, then observers and
        // listeners are attached, and setupValidators sets the initial enabled state of the finish
        // button.
        setupView()
        setupObservers()
        setupListeners()
        setupValidators()
        setupNewGroupFragmentListener()
    }

    private fun setupObservers() {
        // The value is ignored; step titles are renumbered from stepsToShow, so a change in the
        // shown steps needs a full setupView.
        viewModel.configurationStepsTitleLiveData.observe(viewLifecycleOwner) {
            setupView()
        }

        // Re-renders the cards from viewModel.currentConfigurationStep; this also hides the
        // connecting animation if it is visible.
        viewModel.configurationStepChangedLiveData.observe(viewLifecycleOwner) {
            updateView()
        }

        // Text and enabled state are read back from the view model fields, not from the emitted
        // value.
        viewModel.dateTimeLiveData.observe(viewLifecycleOwner) {
            updateDateTimeText()
            updateDateTimeState()
        }

        viewModel.onGroupCreatedLiveData.observe(viewLifecycleOwner) {
            // Marks the activity result as OK so the caller sees RESULT_OK, then shows the emitted
            // group name in the dropdown.
            requireActivity().setResult(Activity.RESULT_OK)
            binding.addStep.selectGroupDropdown.setText(it)
        }

        viewModel.errorOnFinishLiveData.observe(viewLifecycleOwner) {
            showTryAgainDialog()
        }

        viewModel.showMessageLiveData.observe(viewLifecycleOwner) {
            // The emitted value is a string resource id; nothing is shown if the fragment has no
            // context.
            context?.showToast(getString(it))
        }

        // A true value replaces any loading dialog already open; false only dismisses it.
        viewModel.isLoadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }

        viewModel.devicesLimitReachedLiveData.observe(viewLifecycleOwner) {
            showDevicesLimitReachedDialog()
        }
    }

    private fun setupListeners() {
        setupDateListeners()
        setupWirelessListeners()
        setupAddListeners()
    }

    private fun setupValidators() {
        setupNameField()
        setupGroupDropdown()
    }

    //region VIEW SETUP
    private fun setupView() {
        // A step's number is its position in stepsToShow plus one; for example, with stepsToShow =
        // [WLAN_STEP, ADD_STEP] the add card reads step 2. A step missing from the list gets 0,
        // but handleViewSteps hides its card.
        val setupStepTitle = { step: ConfigurationSteps ->
            val index = viewModel.stepsToShow.indexOf(step) + 1
            getString(R.string.step, index.toString())
        }

        binding.dateStep.title.text = setupStepTitle(ConfigurationSteps.DATE_TIME_STEP)
        binding.wifiStep.title.text = setupStepTitle(ConfigurationSteps.WLAN_STEP)
        binding.addStep.title.text = setupStepTitle(ConfigurationSteps.ADD_STEP)

        updateView()
    }

    private fun updateView() {
        // Any re-render first leaves the connecting animation, whose cards handleViewSteps then
        // makes visible again, because every branch there sets the root visibility.
        hideAnimationViews()
        binding.titleView.text = getString(R.string.configuration_title)

        handleViewSteps(
            view = binding.dateStep,
            endIcon = binding.dateStep.endIcon,
            stepContentGroup = binding.dateStep.stepContentGroup,
            referenceStep = ConfigurationSteps.DATE_TIME_STEP
        )
        handleViewSteps(
            view = binding.wifiStep,
            endIcon = binding.wifiStep.endIcon,
            stepContentGroup = binding.wifiStep.stepContentGroup,
            referenceStep = ConfigurationSteps.WLAN_STEP
        )
        handleViewSteps(
            view = binding.addStep,
            endIcon = binding.addStep.endIcon,
            stepContentGroup = binding.addStep.stepContentGroup,
            referenceStep = ConfigurationSteps.ADD_STEP
        )
    }

    /**
     * Picks one of four card states. A card not in stepsToShow is hidden. The current step is
     * expanded with an edit icon. A step ordered before the current one, per ConfigurationSteps'
     * comparison, is collapsed with a green check. A later step is dimmed with no icon; for
     * example, with WLAN_STEP current, the add card is dimmed.
     */
    private fun handleViewSteps(
        view: ViewBinding,
        endIcon: AppCompatImageView,
        stepContentGroup: Group,
        referenceStep: ConfigurationSteps
    ) {
        val currentStep = viewModel.currentConfigurationStep
        val isCurrentStep = currentStep == referenceStep
        val isCurrentStepGreater = viewModel.currentConfigurationStep > referenceStep

        // Hidden steps skip the state logic entirely, so their alpha and icon keep whatever they
        // had before.
        if (!viewModel.stepsToShow.contains(referenceStep)) view.root.visibility = View.GONE
        else if (isCurrentStep) {
            view.root.visibility = View.VISIBLE
            view.root.alpha = ENABLED_ALPHA
            stepContentGroup.visibility = View.VISIBLE
            endIcon.visibility = View.VISIBLE
            endIcon.setImageResource(R.drawable.ic_edit)
        } else if (isCurrentStepGreater) {
            view.root.visibility = View.VISIBLE
            view.root.alpha = ENABLED_ALPHA
            endIcon.visibility = View.VISIBLE
            endIcon.setImageResource(R.drawable.ic_check_circle_new_green)
            stepContentGroup.visibility = View.GONE
        } else {
            view.root.visibility = View.VISIBLE
            view.root.alpha = ROOT_DISABLED_ALPHA
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift
            // between states.
            endIcon.visibility = View.INVISIBLE
            stepContentGroup.visibility = View.GONE
        }
    }

    /**
     * Swaps the step cards for the connecting animation. It is called just before configWlan and
     * stays up until updateView runs again, for example on a step change.
     */
    private fun setupConnectAnimationViews() {
        binding.animationGroup.visibility = View.VISIBLE
        binding.dateStep.root.visibility = View.GONE
        binding.wifiStep.root.visibility = View.GONE
        binding.addStep.root.visibility = View.GONE
        binding.titleView.text = getString(R.string.connecting_title)
        binding.configText.text = getString(
            R.string.connecting_device_to_wlan,
            viewModel.selectedNetwork?.ssid ?: getString(R.string.network).lowercase()
        )
        binding.firstConfigurationWarning.text = getString(R.string.turn_off_device_warning)
        binding.secondConfigurationWarning.text = getString(R.string.turn_off_wireless_warning)
        binding.thirdConfigurationWarning.text = getString(R.string.router_on_warning)
        binding.configAnimation.apply {
            setAnimation(R.raw.connecting_animation)
            // Restarts and loops without end; only hiding the animation group stops it being seen.
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
            runAnimation()
        }
    }

    private fun hideAnimationViews() {
        binding.animationGroup.visibility = View.GONE
        binding.bottomBackground.visibility = View.GONE
    }
    //endregion

    //region DATE
    private fun updateDateTimeState() {
        with(binding.dateStep) {
            // The NTP switch decides which row is usable: when on, only the time zone row works;
            // when off, only the manual date and time row works.
            val isChecked = switchNtpStatus.isChecked

            timeZoneLayout.apply {
                isEnabled = isChecked
                isClickable = isChecked
                setDisabledAlpha(ROOT_DISABLED_ALPHA)
            }
            dateTimeLayout.apply {
                isEnabled = !isChecked
                isClickable = !isChecked
                setDisabledAlpha(ROOT_DISABLED_ALPHA)
            }
        }
    }

    private fun updateDateTimeText() {
        with(binding.dateStep) {
            val selectedDate = DateFormatHelper.getAppLongDateFormat().format(
                viewModel.selectedDateTime.time
            )

            val selectedTime = DateFormatHelper.getAppHourMinuteFormat().format(
                viewModel.selectedDateTime.time
            )

            // Shown as "<date> - <time>", both formatted from the same selectedDateTime.
            dateTimeDescription.text = "$selectedDate - $selectedTime"

            // Shows the label of the currently selected time zone.
            timeZoneDescription.text = viewModel.selectedTimeZone.timeZone
        }
    }

    private fun setupDateListeners() {
        with(binding.dateStep) {
            ignoreButton.setOnClickListener {
                // Unlike the other two ignore buttons, skipping the date step advances at once,
                // with no confirmation.
                viewModel.nextStep()
            }

            applyButton.setOnClickListener {
                // Passes the switch state, so the view model receives whether NTP was chosen; the
                // switch itself is not stored until this click.
                viewModel.setDateTime(switchNtpStatus.isChecked)
            }

            // Only toggles the rows; the switch state reaches the view model through the apply
            // button.
            switchNtpStatus.setOnCheckedChangeListener { _, _ ->
                updateDateTimeState()
            }

            timeZoneLayout.setOnClickListener {
                showTimeZoneBottomSheet()
            }

            dateTimeLayout.setOnClickListener {
                dateTimePicker()
            }
        }
    }

    private fun showTimeZoneBottomSheet() {
        val bottomSheet = BottomSheetTimeZone.newInstance(this)
        // The tag check keeps repeated taps from stacking a second copy while one is already
        // attached; the new instance is simply dropped in that case.
        if (childFragmentManager.fragments.none {
                it.tag == "BottomSheetTimeZone"
            }
        ) {
            bottomSheet.show(childFragmentManager, "BottomSheetTimeZone")
        }
    }
    /**
     * Chains two pickers: a date picker, then a 24-hour time picker. Both start from the current
     * time, not from the previously selected value. Without a context it falls back to the
     * application context.
     */
    private fun dateTimePicker() {
        val pickerContext = context ?: GuardianApplication.applicationContext()

        val cal = Calendar.getInstance()

        DatePickerDialog(
            pickerContext,
            { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                TimePickerDialog(
                    pickerContext,
                    { _: TimePicker, hourOfDay: Int, minute: Int ->
                        val dateTime = Calendar.getInstance()
                        // DatePicker months are zero-based like Calendar's, so they pass straight
                        // through; for example, picking the third month gives monthOfYear 2.
                        // Seconds and milliseconds keep their values from getInstance.
                        dateTime.set(year, monthOfYear, dayOfMonth, hourOfDay, minute)
                        viewModel.selectedDateTime = dateTime
                        // Updates only the label; the chosen time reaches the device when apply
                        // calls setDateTime.
                        updateDateTimeText()
                    },
                    cal[Calendar.HOUR_OF_DAY],
                    cal[Calendar.MINUTE],
                    true
                ).show()
            },
            cal[Calendar.YEAR],
            cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH]
        ).show()
    }
    //endregion

    //region WLAN
    private fun setupWirelessListeners() {
        with(binding.wifiStep) {
            ignoreButton.setOnClickListener {
                // Confirming leads to confirmationDialogListenerOnPositiveButtonClicked, which
                // advances with nextStep because the current step is not ADD_STEP.
                showConfirmationDialog(
                    titleString = R.string.are_you_sure,
                    messageString = R.string.config_device_wireless_step_warning,
                    positiveButtonString = R.string.skip,
                    negativeButtonString = R.string.cancel
                )
            }
            applyButton.setOnClickListener {
                // Starts the chain network dialog → onNetworkSelected → password sheet →
                // bottomSheetSaveInputListenerOnSaveClicked → configWlan.
                showSelectNetworkDialog()
            }
        }
    }

    private fun showSelectNetworkDialog() {
        val selectNetworkDialog = SelectNetworkDialog.newInstance(
            viewModel.deviceModel,
            this
        )

        if (childFragmentManager.fragments.none {
                it.tag == "SELECT_NETWORK_DIALOG"
            }
        ) {
            selectNetworkDialog.show(childFragmentManager, "SELECT_NETWORK_DIALOG")
        }
    }

    private fun showSaveInputBottomSheet(item: NetworkInfoModel) {
        // The password field masks its input, needs at least 1 character, and uses the password
        // string as its short-input error.
        val args = TextInputArgs(
            inputValidatorType = TextInputType.WLAN_PASSWORD,
            textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            endIcon = R.drawable.ic_visibility_toggle,
            minCharacters = 1,
            minCharactersError = getString(R.string.password),
            helper = getString(R.string.request_password_helper)
        )

        val input = BottomSheetSaveInput.newInstance(
            title = R.string.request_password_title,
            message = R.string.request_password_message,
            positiveButton = R.string.send,
            negativeButton = R.string.cancel,
            formatArgs = arrayOf(item.ssid),
            textInputArgs = args,
            listener = this
        )

        if (childFragmentManager.fragments.none {
                it.tag == "BottomSheetSaveInput"
            }
        ) {
            input.show(childFragmentManager, "BottomSheetSaveInput")
        }
    }

    override fun onNetworkSelected(item: NetworkInfoModel) {
        // Stored before the password is asked for, so the connecting screen can name the SSID.
        viewModel.selectedNetwork = item
        showSaveInputBottomSheet(item)
    }

    override fun bottomSheetSaveInputListenerOnSaveClicked(inputValue: String) {
        // The animation is shown first; configWlan may then toggle loading or move the step, and
        // updateView hides the animation again.
        setupConnectAnimationViews()
        viewModel.configWlan(inputValue)
    }
    //endregion

    //region ADD DEVICE
    private fun setupAddListeners() {
        with(binding.addStep) {
            ignoreButton.setOnClickListener {
                // Confirming on this step calls stopInitialization, since the positive handler
                // checks for ADD_STEP.
                showConfirmationDialog(
                    titleString = R.string.are_you_sure,
                    messageString = R.string.config_device_add_step_warning,
                    positiveButtonString = R.string.ignore,
                    negativeButtonString = R.string.cancel
                )
            }
            applyButton.setOnClickListener {
                // Sends the raw field text; the button is only enabled while that text passes the
                // name checks below.
                viewModel.onFinishClicked(binding.addStep.nameEditText.text.toString())
            }
        }
    }
    //endregion

    //region NAME
    private fun setupNameField() {
        val nameInputLayout = binding.addStep.nameInputLayout
        val nameEditText = binding.addStep.nameEditText
        val applyButton = binding.addStep.applyButton

        // Validation flows through EditTextFormHelper; this fragment only chooses when to run it
        // and whether the change counts as autofill.
        val checkField: (TextInputLayout, Boolean) -> Unit = EditTextFormHelper::checkDeviceNameField
        val updateFinishButton: () -> Unit = {
            val text = nameEditText.text
            applyButton.apply {
                // Enabled only when the text is non-blank and isValidName accepts it; the initial
                // invoke below therefore disables the button for an empty field.
                isEnabled = text.toString().isValidName() && !text.isNullOrBlank()
                setDisabledAlpha(BUTTON_DISABLED_ALPHA)
            }
        }

        updateFinishButton.invoke()
        nameEditText.setOnFocusChangeListener { _, _ ->
            checkField(nameInputLayout, false)
            updateFinishButton.invoke()
        }

        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // A typed or deleted character changes the length by exactly one. Typing one
                // letter gives count 1 and before 0, so the result is false. Pasting "abc" into an
                // empty field gives 3, so the result is true. Replacing two characters with three
                // gives |3 - 2| = 1, so it is treated as typing.
                val isAutoFill = abs(count - before) != 1
                checkField(nameInputLayout, isAutoFill)
                updateFinishButton.invoke()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
    //endregion

    //region GROUPS
    private fun setupGroupDropdown() {
        val dropdown = binding.addStep.selectGroupDropdown

        // The listener looks rows up by position in this same list, so the adapter and listener
        // must be built from one list; setupGroupDropdown rebuilds both together.
        val dropdownItems = getDropdownItems()

        dropdown.setAdapter(
            GroupDropdownAdapter(
                dropdown.context,
                R.layout.item_group_dropdown_option,
                dropdownItems
            )
        )

        dropdown.setOnItemClickListener { _, _, position, _ ->
            val item = dropdownItems[position]

            when (item.type) {
                DropdownItemType.GROUP, DropdownItemType.NO_GROUP -> {
                    dropdown.setText(item.name)
                    viewModel.onGroupSelected(item.id)
                }
                DropdownItemType.NEW_GROUP -> {
                    dropdown.setText(R.string.no_group)
                    // Choosing "create new group" is not a real selection: the text and selection
                    // fall back to no group before the dialog opens, so a cancel or the limit
                    // leaves no group selected. first never fails because getDropdownItems always
                    // adds a NO_GROUP row.
                    viewModel.onGroupSelected(dropdownItems.first { it.type == DropdownItemType.NO_GROUP }.id)
                    // With 10 or more existing groups, only a toast is shown and no dialog opens.
                    if (GroupManager.getGroupsSize() >= 10) {
                        dropdown.context.showToast(getString(R.string.max_number_of_allowed_groups_reached))
                    } else {
                        showNewGroupDialog()
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * Rows are ordered no group first, then groups in GroupManager order, then create-new last;
     * with two groups, positions run 0 to 3 and create-new is at 3.
     */
    private fun getDropdownItems(): List<DropdownItem> {
        val items = mutableListOf<DropdownItem>()

        val noGroupText = getString(R.string.no_group)
        items.add(
            DropdownItem(
                type = DropdownItemType.NO_GROUP,
                name = noGroupText,
                iconRes = R.drawable.ic_no_group
            )
        )

        GroupManager.getGroups().forEach { group ->
            items.add(
                DropdownItem(
                    type = DropdownItemType.GROUP,
                    id = group.id,
                    name = group.name,
                    iconRes = R.drawable.ic_drop,
                    color = group.groupColor
                )
            )
        }

        val newGroupText = getString(R.string.create_new_group)
        items.add(
            DropdownItem(
                type = DropdownItemType.NEW_GROUP,
                name = newGroupText,
                iconRes = R.drawable.ic_new_group
            )
        )

        // Returns a read-only copy, so later edits to the builder list can't reach the adapter.
        return items.toList()
    }

    private fun showNewGroupDialog() {
        val dialog = NewGroupDialog.newInstance(this)
        if (childFragmentManager.fragments.none {
                it.tag == "NewGroupDialog"
            }
        ) {
            dialog.show(childFragmentManager, "NewGroupDialog")
        }
    }

    /**
     * Shows the generic add-group failure message; its OK goes to this fragment's no-op
     * messageDialogListenerOnPositiveButtonClicked.
     */
    override fun onGroupOperationError(@StringRes errorMessage: Int) {
        val messageDialog = MessageDialog.newInstance(
            R.string.attention,
            R.string.fail_to_add_group_message,
            R.string.understood,
            arrayOf(),
            this
        )

        if (childFragmentManager.fragments.none {
                it.tag == "MessageDialog"
            }
        ) {
            messageDialog.show(childFragmentManager, "MessageDialog")
        }
    }

    private fun setupNewGroupFragmentListener() {
        // Uses this fragment as the lifecycle owner, so the result reaches it only while it is at
        // least started.
        childFragmentManager.setFragmentResultListener(
            "NewGroupDialog",
            this
        ) { _, bundle ->
            bundle.get("GROUP_ID")?.let {
                // A non-Int GROUP_ID is ignored. Otherwise the dropdown is rebuilt so the new
                // group appears, and that group becomes the selection.
                if (it is Int) {
                    setupGroupDropdown()
                    viewModel.onGroupSelected(it)
                }
            }
        }
    }
    //endregion

    //region LOADING DIALOG
    private fun showLoadingDialog() {
        // Dismissing first means only one tracked loading dialog can be open at a time; it cannot
        // be cancelled by the user.
        dismissLoadingDialog()
        loadingDialog = LoadingDialog.show(
            context = context ?: GuardianApplication.applicationContext(),
            isCancelable = false,
            listener = null
        )
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away, so a loading dialog is not left showing over a
        // destroyed view.
        dismissLoadingDialog()
        super.onDestroyView()
    }
    //endregion

    //region DIALOGS - INTERFACES
    override fun bottomSheetSaveInputListenerOnCancelClicked() {
        //No-op
    }

    override fun bottomSheetTimeZoneListenerOnTimeZoneClicked(timeZoneValue: Int) {
        // The integer from the sheet is mapped through TimeZone.fromValue; only the label is
        // refreshed here.
        viewModel.selectedTimeZone = TimeZone.fromValue(timeZoneValue)
        updateDateTimeText()
    }

    /**
     * Every confirmation shares one tag, so a second request is dropped while one is attached;
     * args default to none and are spread into the dialog's format arguments.
     */
    private fun showConfirmationDialog(
        @StringRes titleString: Int,
        @StringRes messageString: Int,
        @StringRes positiveButtonString: Int = R.string.save,
        @StringRes negativeButtonString: Int = R.string.cancel,
        vararg args: String
    ) {
        val confirmationDialog = ConfirmationDialog.newInstance(
            title = titleString,
            message = messageString,
            positiveButton = positiveButtonString,
            negativeButton = negativeButtonString,
            formatArgs = arrayOf(*args),
            listener = this
        )

        if (childFragmentManager.fragments.none {
                it.tag == "ConfirmationDialog"
            }
        ) {
            confirmationDialog.show(childFragmentManager, "ConfirmationDialog")
        }
    }

    override fun confirmationDialogListenerOnPositiveButtonClicked() {
        // One handler serves two dialogs: on the add step, confirming stops initialization; on any
        // other step, it skips to the next one.
        if (viewModel.currentConfigurationStep == ConfigurationSteps.ADD_STEP) {
            viewModel.stopInitialization()
        } else {
            viewModel.nextStep()
        }
    }

    override fun confirmationDialogListenerOnCancelButtonClicked() {
        //No-op
    }

    /**
     * Positive retries the finish with the current name field; negative asks for confirmation and
     * then stops through the ADD_STEP branch.
     */
    private fun showTryAgainDialog() {
        val tryAgainDialog = TryAgainDialog.newInstance(
            titleRes = R.string.add_device_fail,
            positiveRes = R.string.try_again,
            negativeRes = R.string.add_later,
            messageRes = R.string.config_device_connection_failure_message,
            listener = this
        )

        if (childFragmentManager.fragments.none {
                it.tag == "TryAgainDialog"
            }
        ) {
            tryAgainDialog.show(childFragmentManager, "TryAgainDialog")
        }
    }

    override fun tryAgainListenerOnPositiveButtonClicked() {
        viewModel.onFinishClicked(binding.addStep.nameEditText.text.toString())
    }

    override fun tryAgainListenerOnNegativeButtonClicked() {
        showConfirmationDialog(
            titleString = R.string.are_you_sure,
            messageString = R.string.config_device_add_step_warning,
            positiveButtonString = R.string.ignore,
            negativeButtonString = R.string.cancel
        )
    }

    private fun showDevicesLimitReachedDialog() {
        // Uses its own listener so OK stops initialization. It shares the "MessageDialog" tag with
        // the group error dialog, so only one of the two can be attached at once.
        val messageDialog = MessageDialog.newInstance(
            R.string.device_limit_reached,
            R.string.device_limit_reached_desc,
            R.string.understood,
            arrayOf(),
            object : MessageDialog.MessageDialogListener {
                override fun messageDialogListenerOnPositiveButtonClicked() {
                    viewModel.stopInitialization()
                }
            }
        )

        if (childFragmentManager.fragments.none {
                it.tag == "MessageDialog"
            }
        ) {
            messageDialog.show(childFragmentManager, "MessageDialog")
        }
    }

    /**
     * Reached from the group error dialog, whose OK needs no action.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        //No-op
    }
    //endregion

    companion object : FragmentFactory {
        const val TAG = "DeviceConfigurationFragment"
        /**
         * Full opacity for active and completed cards; 0.16 dims future cards and the disabled
         * date rows, and 0.24 is given to the disabled finish button.
         */
        private const val ENABLED_ALPHA = 1.0F
        private const val ROOT_DISABLED_ALPHA = 0.16F
        private const val BUTTON_DISABLED_ALPHA = 0.24F

        /**
         * Returns a fresh fragment with no arguments; all its data comes from the activity's view
         * model.
         */
        override fun newInstance() = (DeviceConfigurationFragment())
    }
}
