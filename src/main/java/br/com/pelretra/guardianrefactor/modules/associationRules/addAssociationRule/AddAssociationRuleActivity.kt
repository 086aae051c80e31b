/*
 * Lets the user name an association rule, pick an alarm-device origin and a video-device action,
 * and save the combined rule through AddAssociationRuleViewModel. The three rule fields are the
 * shared state: they are filled from the launching intent or from saved state, replaced when the
 * origin or action dialog posts a fragment result, and read by the two cards and the save button.
 * A card click opens a dialog, whose result updates a field and refreshes that card and the save
 * button. Saving builds or updates the rule and hands it to the view model, whose success value
 * either returns the rule to the caller at once (edit mode) or shows a dialog whose positive
 * button does so.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.databinding.ActivityAddAssociationRuleBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.helpers.EditTextFormHelper
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import com.google.android.material.button.MaterialButton

/**
 * Implements MessageDialogListener so that confirming the success dialog finishes the activity
 * with the saved rule as its result.
 */
class AddAssociationRuleActivity : BaseActivity(), MessageDialog.MessageDialogListener {
    private lateinit var viewModel: AddAssociationRuleViewModel
    private lateinit var binding: ActivityAddAssociationRuleBinding
    /**
     * Read from the "IN_EDIT_MODE" extra; it picks update versus create in the view model, the
     * analytics event, and whether success finishes at once or shows a dialog.
     */
    private var inEditMode = false
    /**
     * Only controls the visibility of the overlay view on the origin card.
     */
    private var alarmRuleUneditable = false
    private var associationRule: AssociationRule? = null
    private var alarmDeviceRule: AlarmDeviceRule? = null
    private var videoDeviceRule: VideoDeviceRule? = null
    /**
     * Null until onCreateOptionsMenu runs, so every use goes through a safe call.
     */
    private var saveButton: MaterialButton? = null
    /**
     * Empty when the "ORIGIN" extra is absent; it decides the default name and is passed to the
     * analytics events.
     */
    private var origin: String = ""

    /**
     * The same keys name the saved-state entries, the intent extras read on first creation and the
     * result extra sent back on finish.
     */
    companion object {
        private const val ASSOCIATION_RULE = "ASSOCIATION_RULE"
        private const val ALARM_DEVICE_RULE = "ALARM_DEVICE_RULE"
        private const val VIDEO_DEVICE_RULE = "VIDEO_DEVICE_RULE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAssociationRuleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before setupView, because the name field and both cards read the rule fields it
        // fills.
        setLocalValues(savedInstanceState)
        viewModel = ViewModelProvider(this)[AddAssociationRuleViewModel::class.java]
        setupView()
        setupObservers()
        setupFragmentListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // The save item has to be inflated first, since setupSaveButton looks it up by id.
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

    /**
     * Only non-null rules are written, so a missing key simply restores as null in setLocalValues.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        associationRule?.let {
            outState.putParcelable(ASSOCIATION_RULE, it)
        }
        alarmDeviceRule?.let {
            outState.putParcelable(ALARM_DEVICE_RULE, it)
        }
        videoDeviceRule?.let {
            outState.putParcelable(VIDEO_DEVICE_RULE, it)
        }
        super.onSaveInstanceState(outState)
    }

    private fun setLocalValues(savedInstanceState: Bundle?) {
        alarmRuleUneditable = intent.getBooleanExtra("ALARM_DEVICE_RULE_UNEDITABLE", false)
        inEditMode = intent.getBooleanExtra("IN_EDIT_MODE", false)
        origin = intent.getStringExtra("ORIGIN") ?: ""

        savedInstanceState?.getParcelable<AssociationRule>(
            ASSOCIATION_RULE
        )?.let { associationRule = it }
        savedInstanceState?.getParcelable<AlarmDeviceRule>(
            ALARM_DEVICE_RULE
        )?.let { alarmDeviceRule = it }
        savedInstanceState?.getParcelable<VideoDeviceRule>(
            VIDEO_DEVICE_RULE
        )?.let { videoDeviceRule = it }

        // Intent extras are read only on first creation, so on recreation the restored rules are
        // kept. An alarm-rule extra returns early, so any ASSOCIATION_RULE extra is then ignored
        // and the video rule stays unset.
        if (savedInstanceState != null) return
        intent.getParcelableExtra<AlarmDeviceRule>(ALARM_DEVICE_RULE)?.let {
            alarmDeviceRule = it
            return
        }

        // An existing rule fills both selections, so the cards and save button start from its
        // current origin and action.
        intent.getParcelableExtra<AssociationRule>(ASSOCIATION_RULE)?.let {
            associationRule = it
            alarmDeviceRule = it.alarmDevice
            videoDeviceRule = it.videoDevice
        }
    }

    private fun setupView() {
        setupToolbar()
        setupTextInput()
        setupRuleCards()
    }

    private fun setupObservers() {
        // Drives the loading dialog shown while the view model saves.
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog()
            else dismissLoadingDialog()
        }

        viewModel.errorMessageLiveData.observe(this) { messageId ->
            showToast(getString(messageId))
        }

        // Delivers the saved rule paired with the alarm-update flag used to choose the success
        // message.
        viewModel.successLiveData.observe(this) { ruleAndFlag ->
            onRuleOperationSuccess(ruleAndFlag)
        }
    }

    private fun setupToolbar() {
        val toolbar = binding.customToolbar.toolbar
        setSupportActionBar(toolbar)
        setCloseButton()
        setTitle(getString(R.string.define_rule))
    }

    private fun setupSaveButton(menu: Menu) {
        // The menu item's action view must be a MaterialButton, otherwise this cast throws
        // ClassCastException.
        saveButton = menu.findItem(R.id.save).actionView as MaterialButton
        saveButton?.setOnClickListener { saveAssociationRule() }
        // Needed here because earlier calls from the text watcher ran while saveButton was still
        // null and had no effect.
        updateSaveButton()
    }

    private fun setupTextInput() {
        val textInputLayout = binding.nameInputLayout
        val checkFieldFunction = EditTextFormHelper::checkRuleNameField

        textInputLayout.editText?.apply {
            // From SectorDetailsActivity a missing name is replaced by a numbered default one
            // above the rule count, e.g. three stored rules give the argument 4; otherwise the
            // existing name, or empty text when there is none, is shown.
            when (origin) {
                "SectorDetailsActivity" -> {
                    val friendlyName = associationRule?.friendlyName
                        ?: getString(
                            R.string.default_rule_name,
                            AssociationManager.getRules().size + 1
                        )

                    setText(friendlyName)
                }

                else -> {
                    setText(associationRule?.friendlyName)
                }
            }

            // Runs on both gaining and losing focus, always with the flag false.
            setOnFocusChangeListener { _, _ ->
                checkFieldFunction(textInputLayout, false)
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    text?.let {
                        // The flag is false only when the text grows or shrinks by exactly one
                        // character: typing one letter gives count 1, before 0, so false; pasting
                        // five letters gives 5 and 0, so true; setText replacing four characters
                        // with ten gives 6, so true.
                        val basedOnTextLength = kotlin.math.abs(count - before) != 1
                        checkFieldFunction(textInputLayout, basedOnTextLength)
                        updateSaveButton()
                    }
                }

                override fun afterTextChanged(p0: Editable?) {}
            })
        }
    }

    private fun updateSaveButton() {
        val nameFieldValid = EditTextFormHelper.isRuleNameFieldValid(binding.nameInputLayout)

        val alarmRuleSelected = alarmDeviceRule != null
        val videoRuleSelected = videoDeviceRule != null

        // Saving needs all three: a valid name, an origin and an action.
        val enabled = nameFieldValid && alarmRuleSelected && videoRuleSelected
        saveButton?.updateAlphaEnabledState(enabled)
    }

    private fun setupRuleCards() {
        updateOriginCard()
        updateActionCard()
    }

    private fun updateOriginCard() {
        val (description, optionImage, color) = getOriginCardTextAndColor()

        binding.ruleOriginCard.apply {
            actionName.text = getString(R.string.rule_origin)
            actionDescription.text = description
            actionOptionImage.setImageResource(optionImage)
            colorView.setBackgroundColor(getColor(color))
            root.setOnClickListener { openSelectAssociationRuleOriginDialog() }
            // The overlay is shown only when the launching intent marked the alarm rule as
            // uneditable.
            alphaView.visibility = if (alarmRuleUneditable) View.VISIBLE else View.GONE
        }
    }

    private fun updateActionCard() {
        val (description, optionImage, color) = getActionCardTextAndColor()

        binding.ruleActionCard.apply {
            actionName.text = getString(R.string.rule_action)
            actionDescription.text = description
            actionOptionImage.setImageResource(optionImage)
            colorView.setBackgroundColor(getColor(color))
            root.setOnClickListener { openSelectAssociationRuleActionDialog() }
        }
    }

    private fun getOriginCardTextAndColor(): Triple<String, Int, Int> {
        // If the manager finds no pair for the rule, the card falls back to the empty "add"
        // appearance even though a rule is set.
        val alarmPair = alarmDeviceRule?.let { AssociationManager.getAlarmPairByRule(it) }

        if (alarmPair != null) {
            val (alarmDevice, sector) = alarmPair
            // The sector index is zero-based and shown one-based with two digits, e.g. index 0
            // becomes "01" and index 11 becomes "12".
            val sectorIndex = String.format("%02d", sector.index + 1)
            // A custom name is appended in parentheses after the default name, e.g. "Default
            // (Custom)"; an unchanged name appears once.
            val sectorName =
                if (sector.name == sector.defaultName) sector.defaultName
                else "${sector.defaultName} (${sector.name})"

            val description = getString(
                R.string.alarm_rule_card_description,
                sectorIndex,
                sectorName,
                alarmDevice.description
            )
            return Triple(description, R.drawable.ic_edit_light, R.color.aqua_blue)
        } else {
            val description = getString(R.string.rule_origin_description)
            return Triple(description, R.drawable.ic_add, R.color.blue_text)
        }
    }

    private fun getActionCardTextAndColor(): Triple<String, Int, Int> {
        // As with the origin card, a rule without a matching device and channel shows the empty
        // "add" appearance.
        val videoPair = videoDeviceRule?.let { AssociationManager.getVideoPairByRule(it) }

        if (videoPair != null) {
            val (videoDevice, channel) = videoPair

            val description = getString(
                R.string.video_rule_card_description,
                channel.name,
                videoDevice.getName
            )
            return Triple(description, R.drawable.ic_edit_light, R.color.general_event)
        } else {
            val description = getString(R.string.rule_action_description)
            return Triple(description, R.drawable.ic_add, R.color.blue_text)
        }
    }

    private fun saveAssociationRule() {
        // Returns without saving when either selection is missing.
        val alarmRule = alarmDeviceRule ?: return
        val videoRule = videoDeviceRule ?: return
        val nameInputText = binding.nameEditText.text.toString()

        // An existing rule is changed in place, keeping its other properties such as its id;
        // otherwise a new rule is created from the three values.
        associationRule?.apply {
            friendlyName = nameInputText
            videoDevice = videoRule
            alarmDevice = alarmRule
        } ?: let {
            associationRule = AssociationRule(
                friendlyName = nameInputText,
                videoDevice = videoRule,
                alarmDevice = alarmRule
            )
        }

        // The edit flag lets the view model choose between updating and creating.
        associationRule?.let { viewModel.saveAssociationRule(it, inEditMode) }
    }

    private fun onRuleOperationSuccess(ruleAndFlag: Pair<AssociationRule, Boolean?>) {
        // Only a flag of true selects the normal success message; false or null selects the
        // deprecated alarm firmware message.
        val (savedRule, isAlarmUpdateSupported) = ruleAndFlag
        // Stored so the success dialog's positive button returns the rule as saved by the view
        // model.
        associationRule = savedRule

        sendAnalyticsEvent()

        // In create mode the activity stays open until the user confirms the dialog, which calls
        // messageDialogListenerOnPositiveButtonClicked.
        if (inEditMode) setResultAndDismiss(savedRule)
        else showSuccessDialog(isAlarmUpdateSupported)
    }

    private fun sendAnalyticsEvent() {
        if (inEditMode) FirebaseAnalyticsHelper.sendRuleAssociationUpdatedEvent(origin)
        else FirebaseAnalyticsHelper.sendRuleAssociationCreatedEvent(origin)
    }

    private fun showSuccessDialog(isAlarmUpdateSupported: Boolean?) {
        val description = if (isAlarmUpdateSupported == true)
            R.string.association_success_message
        else R.string.association_with_deprecated_alarm_firmware_message

        val dialog = MessageDialog.newInstance(
            R.string.association_created_successfully,
            description,
            R.string.understood
        )

        showDialogFragment(dialog, "MessageDialog")
    }

    private fun setupFragmentListeners() {
        setupOriginFragmentListener()
        setupActionFragmentListener()
    }

    private fun openSelectAssociationRuleOriginDialog() {
        // Passes the current rule id, null for a new rule, and the current origin so the dialog
        // can start from the existing choice.
        val dialog = SelectAssociationRuleOriginDialog.newInstance(
            associationRule?.id,
            alarmDeviceRule
        )
        showDialogFragment(dialog, "SelectAssociationRuleOriginDialog")
    }

    private fun openSelectAssociationRuleActionDialog() {
        val dialog = SelectAssociationRuleActionDialog.newInstance(videoDeviceRule)
        showDialogFragment(dialog, "SelectAssociationRuleActionDialog")
    }

    private fun setupOriginFragmentListener() {
        // The request key equals the tag used when showing the dialog, and with this activity as
        // lifecycle owner results are delivered only while it is at least started.
        supportFragmentManager.setFragmentResultListener(
            "SelectAssociationRuleOriginDialog",
            this
        ) { _, bundle ->
            handleOriginRuleReceived(bundle)
        }
    }

    private fun setupActionFragmentListener() {
        supportFragmentManager.setFragmentResultListener(
            "SelectAssociationRuleActionDialog",
            this
        ) { _, bundle ->
            handleActionRuleReceived(bundle)
        }
    }

    private fun handleOriginRuleReceived(bundle: Bundle) {
        // A bundle without "ORIGIN_RULE" is ignored, leaving the current origin in place.
        val rule = bundle.getParcelable<AlarmDeviceRule>("ORIGIN_RULE")
        rule?.let { handleAlarmDeviceRuleReceived(it) }
    }

    private fun handleActionRuleReceived(bundle: Bundle) {
        // A bundle without "ACTION_RULE" is ignored, leaving the current action in place.
        val rule = bundle.getParcelable<VideoDeviceRule>("ACTION_RULE")
        rule?.let { handleVideoDeviceRuleReceived(it) }
    }

    /**
     * The parameter shadows the field, so the assignment needs this; the card and save button are
     * refreshed after the field changes.
     */
    private fun handleAlarmDeviceRuleReceived(alarmDeviceRule: AlarmDeviceRule) {
        this.alarmDeviceRule = alarmDeviceRule
        updateOriginCard()
        updateSaveButton()
    }

    private fun handleVideoDeviceRuleReceived(videoDeviceRule: VideoDeviceRule) {
        this.videoDeviceRule = videoDeviceRule
        updateActionCard()
        updateSaveButton()
    }

    private fun setResultAndDismiss(associationRule: AssociationRule) {
        val resultIntent = Intent().apply {
            // The caller reads the rule under the same ASSOCIATION_RULE key used for the incoming
            // extra.
            putExtra(ASSOCIATION_RULE, associationRule)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun messageDialogListenerOnPositiveButtonClicked() {
        // associationRule was set in onRuleOperationSuccess before the dialog was shown, so here
        // it holds the saved rule.
        associationRule?.let { setResultAndDismiss(it) }
    }
}
