package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.selectNetworkDIalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogSelectNetworkBinding
import br.com.pelretra.guardianrefactor.modules.base.LoadableDialogFragment
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

class SelectNetworkDialog : LoadableDialogFragment() {

    interface SelectNetworkDialogListener {

        /**
         * function triggered when an item in list is selected
         * **/
        fun onNetworkSelected(item: NetworkInfoModel)
    }

    private var listener: SelectNetworkDialogListener? = null
    private lateinit var binding: DialogSelectNetworkBinding
    private lateinit var adapter: SelectNetworkAdapter
    private lateinit var viewModel: SelectNetworkDialogViewModel


    companion object {
        const val TAG = "SELECT_NETWORK_DIALOG"
        private const val DEVICE_MODEL = "DEVICE_MODEL"

        /**
         * @param listener [SelectNetworkDialogListener] used to handle the clicks in the list
         * @param videoDeviceModel [VideoDeviceModel] of the device whose visible networks should be loaded
         * @return [SelectNetworkDialog]
         */
        fun newInstance(
            videoDeviceModel: VideoDeviceModel,
            listener: SelectNetworkDialogListener? = null
        ): SelectNetworkDialog {
            val args = Bundle().apply {
                putParcelable(DEVICE_MODEL, videoDeviceModel)
            }
            val dialog = SelectNetworkDialog()
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.LightFullScreenDialog)
        // Back press and outside taps do not close the dialog; only the close button or picking a
        // network (dismissCallback) does.
        isCancelable = false

        // Falls back to the host activity when it implements the listener. The field is not saved,
        // so after recreation only this fallback remains.
        listener = listener ?: activity as? SelectNetworkDialogListener

        viewModel = ViewModelProvider(this).get(SelectNetworkDialogViewModel::class.java)
        // Read from arguments so the model survives recreation, unlike the listener.
        val deviceModel = arguments?.getParcelable(DEVICE_MODEL) as? VideoDeviceModel

        // Dismiss the dialog immediately if device model is null
        if(deviceModel == null) {
            context?.showToast(getString(R.string.default_error_message))
            dismiss()
            return
        }
        viewModel.deviceModel = deviceModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DialogSelectNetworkBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.swipeRefreshLayout.setColorSchemeResources(R.color.new_pelretra_green)

        // The adapter must exist before the observers, since the list observer calls
        // adapter.updateContent.
        setupAdapter()
        setupListeners()
        registerObservers()
        // Runs after the observers are registered so they see the first loading state and result.
        viewModel.getDeviceVisibleNetworks()
    }

    /**
     * Setup the [adapter]
     */
    private fun setupAdapter() {
        adapter = SelectNetworkAdapter(mutableListOf(), listener) {
            dismiss()
        }
        binding.networksRecyclerView.adapter = adapter
    }

    /**
     * Setup listeners for the close and reload buttons and the swipe refresh
     */
    private fun setupListeners() {
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        binding.reloadButton.setOnClickListener {
            viewModel.getDeviceVisibleNetworks()
        }
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.getDeviceVisibleNetworks()
        }
    }

    /**
     * Register observers for the loading state and the visible networks
     */
    private fun registerObservers() {
        binding.swipeRefreshLayout.apply {
            // While loading, swipe is disabled and its spinner stopped in favour of the loading
            // dialog, and both content groups are hidden.
            viewModel.loadingLiveData.observe(this@SelectNetworkDialog) {
                isEnabled = !it
                if (it) {
                    isRefreshing = false
                    handleVisibility(true)
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
        }
        // An empty result shows the error group instead of the list.
        viewModel.updateVisibleNetworksLiveData.observe(this) {
            handleVisibility(false, it.isNotEmpty())
            adapter.updateContent(it)
        }
    }

    /**
     * Handles list and error state visibilities
     * @param shouldHideAll if true, hides both the networks list and the empty state
     * @param shouldShowList if true, shows the networks list. Will hide empty state
     */
    private fun handleVisibility(
        shouldHideAll: Boolean = false,
        shouldShowList: Boolean = true
    ) {
        // (true, any) hides both groups; (false, true) shows only the list; (false, false) shows
        // only the error group.
        binding.errorGroup.isGone = shouldHideAll || shouldShowList
        binding.listGroup.isGone = shouldHideAll || !shouldShowList
    }

}
