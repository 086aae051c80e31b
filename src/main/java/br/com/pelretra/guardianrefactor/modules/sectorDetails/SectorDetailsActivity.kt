/*
 * Shows and edits one alarm sector, picked by the MAC address and sector position passed in the
 * launching intent, with the data held in a SectorDetailsViewModel. onCreate reads the extras and
 * builds the view model only for a valid position. It then sets up the views and subscribes to the
 * view model's LiveData, which fills the sector fields, the bypass switch and the association rule
 * panel. Taps open dialogs or the rule screen, or call the view model. Their results come back
 * through the dialog listener callbacks and the activity result launcher. A channel thumbnail
 * bitmap comes from a disk cache and is recycled before it is replaced and when the activity is
 * destroyed.
 */
package br.com.pelretra.guardianrefactor.modules.sectorDetails

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.databinding.ActivitySectorDetailsBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.AddAssociationRuleActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import io.reactivex.rxjava3.disposables.Disposable

class SectorDetailsActivity :
    BaseActivity(),
    EditTextDialog.SubmitInputListener,
    ConfirmDeleteDialog.DeleteListener {
    private lateinit var binding: ActivitySectorDetailsBinding
    /**
     * Stays null when an extra is missing or the position is EMPTY_POSITION; every use goes
     * through a safe call, so the screen then shows no sector data and its actions do nothing.
     */
    private var viewModel: SectorDetailsViewModel? = null
    /**
     * Kept so the bitmap shown in the thumbnail view can be recycled when it is replaced or the
     * screen closes.
     */
    private var thumbnailBitmap: Bitmap? = null
    private var sectorPosition: Int? = null
    private var macAddress: String? = null
    /**
     * Subscription for the current thumbnail load; disposed before a new load starts and in
     * onDestroy.
     */
    private var bitmapDisposable: Disposable? = null
    /**
     * Set only when an association rule resolves to a video device and stream; the snapshot button
     * checks isInitialized before using it.
     */
    private lateinit var channelPair: ChannelPair

    // <editor-fold desc="App life cycle methods">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectorDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The view model must exist before setupView, because setupTextFields reads its alarm
        // device model. Observers are registered last, so LiveData callbacks find the bindings and
        // listeners ready.
        setLocalValues()
        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        // Disposing first stops a late bitmap from reaching the view after the current one is
        // recycled.
        bitmapDisposable?.dispose()
        recycleCurrentBitmap()
        viewModel?.disposeUpdateSnapshotDisposable()
        super.onDestroy()
    }

    // </editor-fold>

    // <editor-fold desc="View setup ">
    private fun setLocalValues() {
        macAddress = intent.getStringExtra("MAC_ADDRESS")
        // A missing extra yields EMPTY_POSITION, which makes setupViewModel skip creating the view
        // model.
        sectorPosition = intent.getIntExtra("SECTOR_POSITION", EMPTY_POSITION)
    }

    private fun setupView() {
        setupToolbar()
        setupTextFields()
        setupRuleActionButtons()
        setupListeners()
    }

    private fun setupRuleActionButtons() {
        with(binding.ruleActionButtons) {
            confirm.setText(R.string.edit)
            cancel.setText(R.string.delete)
            confirm.isEnabled = true
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.details)
        setBackButton()
    }

    private fun setupTextFields() {
        with(binding.sectorFriendlyNameEditText) {
            // With no input type and no focus, the field acts as a button: a tap opens the rename
            // dialog instead of the keyboard.
            inputType = InputType.TYPE_NULL
            isClickable = true
            isFocusable = false
        }

        binding.bypassSectorDescription.setText(
            getString(
                if (viewModel?.alarmDevice?.getModel?.isAmt8000Model() == true) {
                    R.string.manual_execution_bypass
                } else {
                    R.string.bypass_sector_message
                },
            ),
        )
    }

    private fun setupListeners() {
        binding.sectorFriendlyNameEditText.setOnClickListener { showAliasDialog() }
        binding.associationRuleButton.setOnClickListener { showAssociationRuleScreen() }
        // Edit reuses the rule screen; showAssociationRuleScreen switches to edit mode when a rule
        // already exists.
        binding.ruleActionButtons.confirm.setOnClickListener { showAssociationRuleScreen() }
        binding.ruleActionButtons.cancel.setOnClickListener { showConfirmDeleteRuleDialog() }
        binding.updateSnapshotButton.setOnClickListener {
            // No channel is known until a rule with a resolvable video pair has been shown.
            if (!::channelPair.isInitialized) return@setOnClickListener
            viewModel?.updateChannelThumbnail(channelPair)
            // The button stays hidden and the spinner visible until the error or success observer
            // for the snapshot update restores them.
            binding.updateSnapshotButton.visibility = View.GONE
            binding.loadingProgressBar.visibility = View.VISIBLE
        }
    }

    private fun setupViewModel() {
        val address = macAddress ?: return
        val position = sectorPosition ?: return
        // Position 0 and above is accepted; the default -1 leaves viewModel null.
        if (position > EMPTY_POSITION) {
            viewModel =
                ViewModelProvider(
                    this,
                    SectorDetailsViewModelFactory(address, position),
                )[SectorDetailsViewModel::class.java]
        }
    }

    private fun registerObservers() {
        viewModel?.loadingLiveData?.observe(this) { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        viewModel?.successMessageLiveData?.observe(this) { messageId ->
            showToast(getString(messageId))
        }

        viewModel?.errorMessageLiveData?.observe(this) { messageId ->
            showToast(getString(messageId))
        }

        viewModel?.sectorLiveData?.observe(this) { sector ->
            updateSectorViews(sector)
        }

        viewModel?.associationRuleLiveData?.observe(this) { rule ->
            setupAssociationRuleVisibility(rule)
        }

        viewModel?.updateSnapshotErrorLiveData?.observe(this) {
            showToast(getString(R.string.update_snapshot_error))
            binding.updateSnapshotButton.visibility = View.VISIBLE
            binding.loadingProgressBar.visibility = View.GONE
        }

        viewModel?.updateSnapshotSuccessLiveData?.observe(this) {
            // After a new snapshot is taken, the thumbnail is reloaded from the disk cache for the
            // same channel.
            loadChannelThumbnail(channelPair)
            binding.updateSnapshotButton.visibility = View.VISIBLE
            binding.loadingProgressBar.visibility = View.GONE
        }
    }

    private fun updateSectorViews(sector: Sector) {
        with(binding) {
            sectorNameEditText.setText(sector.name)
            setupFriendlyNameContent(sector.friendlyName)
            // AMT 8000 models show the sector's current bypass status, and a null status counts as
            // not bypassed. Other models show the configured bypassOnActivation flag.
            if (viewModel?.alarmDevice?.getModel?.isAmt8000Model() == true) {
                setupBypassSwitchListener(sector.status?.isBypassed ?: false)
            } else {
                setupBypassSwitchListener(sector.bypassOnActivation)
            }
        }
    }

    private fun setupFriendlyNameContent(friendlyName: String?) {
        with(binding.sectorFriendlyNameEditText) {
            // Null, empty or whitespace-only names show the grey "not configured" placeholder
            // instead.
            if (friendlyName.isNullOrBlank()) {
                setTextColor(ContextCompat.getColor(this@SectorDetailsActivity, R.color.alpha_grey))
                setText(getString(R.string.not_configured))
            } else {
                setTextColor(ContextCompat.getColor(this@SectorDetailsActivity, R.color.dark_grey))
                setText(friendlyName)
            }
        }
    }

    private fun setupBypassSwitchListener(isChecked: Boolean) {
        with(binding.bypassSwitch) {
            // The listener is removed before setChecked, so a programmatic update does not send a
            // bypass command back. It is attached again afterwards.
            setOnCheckedChangeListener(null)
            setChecked(isChecked)
            setOnCheckedChangeListener { _, checked ->
                if (viewModel?.alarmDevice?.getModel?.isAmt8000Model() == true) {
                    viewModel?.bypassSectorAmt8000(checked)
                } else {
                    viewModel?.setBypassSectorStatus(checked)
                }
            }
        }
    }

    private fun setupAssociationRuleVisibility(rule: AssociationRule?) {
        if (rule != null) {
            showCurrentAssociationRule(rule)
        } else {
            showCreateAssociationRuleButton()
        }
    }
    // </editor-fold>

    // <editor-fold desc="Association rule methods">
    private fun showCurrentAssociationRule(rule: AssociationRule) {
        binding.associationRuleButton.visibility = View.GONE
        binding.associationRuleDetailsLayout.visibility = View.VISIBLE
        setupAssociationRuleDetails(rule)
    }

    private fun setupAssociationRuleDetails(rule: AssociationRule) {
        // Returns without changes when the rule's video device cannot be resolved. The description
        // and thumbnail keep their previous content, and channelPair may stay uninitialized.
        val videoPair = AssociationManager.getVideoPairByRule(rule.videoDevice) ?: return
        val (videoDevice, stream) = videoPair
        val description =
            getString(
                R.string.device_placeholder,
                stream.name,
                videoDevice.getName,
            )

        // Stored so the snapshot button and the snapshot success observer can refresh this channel
        // later.
        channelPair = ChannelPair(videoDevice.getDeviceId, stream.index)
        binding.associationDescription.text = description
        loadChannelThumbnail(channelPair)
    }

    private fun loadChannelThumbnail(channelPair: ChannelPair) {
        val channelThumbnailImageView = binding.channelThumbnail
        // The previous load is cancelled so an older result cannot overwrite a newer one.
        bitmapDisposable?.dispose()
        bitmapDisposable =
            DiskLruImageCache.getBitmapForChannel(channelPair).subscribe(
                {
                    // The old bitmap is recycled before the new one takes its place; FIT_XY
                    // stretches the snapshot to fill the view.
                    recycleCurrentBitmap()
                    thumbnailBitmap = it
                    with(channelThumbnailImageView) {
                        scaleType = ImageView.ScaleType.FIT_XY
                    }
                    binding.channelThumbnail.setImageBitmap(thumbnailBitmap)
                },
                {
                    // When the cache yields no bitmap or fails, a centered "no snapshot" icon is
                    // shown instead.
                    with(channelThumbnailImageView) {
                        scaleType = ImageView.ScaleType.CENTER
                        setImageDrawable(
                            AppCompatResources.getDrawable(
                                this@SectorDetailsActivity,
                                R.drawable.ic_no_snapshot,
                            ),
                        )
                    }
                },
            )
        with(ContentDescriptionValues) {
            channelThumbnailImageView.setContentId("THUMBNAIL")
        }
    }

    private fun recycleCurrentBitmap() {
        // The view is cleared before recycling, so it never draws a recycled bitmap.
        binding.channelThumbnail.setImageBitmap(null)
        thumbnailBitmap?.recycle()
        thumbnailBitmap = null
    }

    private fun showCreateAssociationRuleButton() {
        with(binding) {
            associationRuleButton.visibility = View.VISIBLE
            associationRuleDetailsLayout.visibility = View.GONE
        }
        // Hiding the rule details also frees the thumbnail memory.
        recycleCurrentBitmap()
    }
    // </editor-fold>

    // <editor-fold desc="Dialogs and activity results">
    private fun showAliasDialog() {
        // The field is prefilled with the current friendly name, with the sector name as the hint.
        // Both fall back to an empty string when no sector has loaded yet.
        val newAlias = viewModel?.sectorLiveData?.value?.friendlyName ?: ""
        val newAliasHint = viewModel?.sectorLiveData?.value?.name ?: ""
        showDialogFragment(
            EditTextDialog.newInstance(
                R.string.rename_sector,
                newAlias,
                textInputArgs = TextInputArgs(hint = newAliasHint),
            ),
            "EditTextDialog",
        )
    }

    private fun showAssociationRuleScreen() {
        val intent = Intent(this, AddAssociationRuleActivity::class.java)
        // An existing rule is sent in edit mode. Otherwise the base alarm rule is sent to prefill
        // a new one. In both cases the alarm device part is locked. When neither is available,
        // only ORIGIN is sent.
        viewModel?.associationRule?.let {
            intent.putExtra("IN_EDIT_MODE", true)
            intent.putExtra("ASSOCIATION_RULE", it)
            intent.putExtra("ALARM_DEVICE_RULE_UNEDITABLE", true)
        } ?: viewModel?.getBaseAlarmRule()?.let {
            intent.putExtra("ALARM_DEVICE_RULE", it)
            intent.putExtra("ALARM_DEVICE_RULE_UNEDITABLE", true)
        }
        intent.putExtra("ORIGIN", "SectorDetailsActivity")
        addAssociationResult.launch(intent)
    }

    private fun showConfirmDeleteRuleDialog() {
        // Nothing opens when no rule is linked; the rule id travels with the dialog and comes back
        // to onDeleteItemConfirmed.
        viewModel?.associationRule?.let { rule ->
            showDialogFragment(
                ConfirmDeleteDialog.newInstance(
                    rule.id,
                    messageRes = R.string.remove_association_dialog_description,
                    titleRes = R.string.remove_association_dialog_title,
                ),
                "DeleteDialog",
            )
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val addAssociationResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleAssociationResult(result)
        }

    private fun handleAssociationResult(result: ActivityResult?) {
        // A cancelled result, or one without a rule, is ignored.
        result?.data?.getParcelableExtra<AssociationRule>("ASSOCIATION_RULE")?.let { rule ->
            viewModel?.updateAssociationRule(rule)
        }
    }

    override fun onInputSubmitted(
        text: String,
        id: Int?,
    ) {
        // The id is ignored because this screen opens only one kind of text dialog.
        viewModel?.updateSectorFriendlyName(text)
    }

    override fun onDeleteItemConfirmed(
        id: Int?,
        type: HomeItemType?,
    ) {
        // The id and type from the dialog are ignored; the view model deletes the rule it has
        // linked to this sector.
        viewModel?.deleteLinkedAssociationRule()
    }
    // </editor-fold>

    companion object {
        /**
         * Sentinel for a missing sector position; real positions are 0 or greater.
         */
        private const val EMPTY_POSITION = -1
    }
}
