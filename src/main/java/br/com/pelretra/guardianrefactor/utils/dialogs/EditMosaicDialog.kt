/*
 * Edits a mosaic from the channel list and card position held in the arguments, in a two-column
 * staggered grid. Dragging goes through the adapter's moveCard on each step and onCardDropped on
 * release; a visibility tap comes back through onChangeChannelVisibility. Save hands the adapter's
 * current list to the view model, and only when its update LiveData fires does the listener get
 * that list and the dialog close. On error a toast is shown and the dialog stays open. The view
 * model is assigned in onViewCreated before the toolbar and observers that use it are set up.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentEditMosaicBinding
import br.com.pelretra.guardianrefactor.modules.base.LoadableDialogFragment
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.EditMosaicAdapter
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.EditMosaicItemListener
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.EditMosaicViewModel
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem

/**
 * Edits a video card's mosaic: the channels in pages of four, dragged to reorder and toggled to
 * show or hide; Save sends the order to the cloud and tells the card.
 */
class EditMosaicDialog : LoadableDialogFragment(), EditMosaicItemListener {

    interface EditMosaicListener {
        fun onSaveMosaic(channels: List<EditMosaicChannelItem>, cardPosition: Int)
    }

    private lateinit var binding: FragmentEditMosaicBinding
    private lateinit var viewModel: EditMosaicViewModel
    private lateinit var mosaicAdapter: EditMosaicAdapter
    private var listener: EditMosaicListener? = null

    /**
     * Read from the arguments on every access; with no arguments it falls back to 0.
     */
    private val cardPosition: Int
        get() = arguments?.getInt(CARD_POSITION) ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (after a rotation or a process restore) it has no listener from
        // newInstance: the host fragment, the listener its caller gives, takes its place.
        if (listener == null) listener = parentFragment as? EditMosaicListener
        // The style has to be set here, before the dialog and its view are built, for the
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEditMosaicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this dialog, so it outlives view recreation along with the fragment.
        viewModel = ViewModelProvider(this).get(EditMosaicViewModel::class.java)
        setupToolbar()
        setupList()
        setupObservers()
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { dismiss() }
        binding.toolbar.inflateMenu(R.menu.menu_save)
        val save = binding.toolbar.menu.findItem(R.id.save)
        // Save is wired both on its action view and through the menu listener. Both paths call the
        // same update with the adapter's list as it stands at the tap.
        save?.actionView?.setOnClickListener { viewModel.onMosaicUpdate(mosaicAdapter.getChannelsList()) }
        binding.toolbar.setOnMenuItemClickListener {
            viewModel.onMosaicUpdate(mosaicAdapter.getChannelsList())
            true
        }
    }

    private fun setupList() {
        // Missing arguments give an empty grid rather than a crash.
        val channels = arguments?.getParcelableArrayList<EditMosaicChannelItem>(CHANNELS) ?: arrayListOf()
        mosaicAdapter = EditMosaicAdapter(channels, PAGE_SIZE, this)
        binding.channelsList.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.channelsList.adapter = mosaicAdapter
        // Drags may go in all four directions. Swipe flags are 0, so swiping is off and onSwiped
        // is never called.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Called for each target the dragged card passes over. Returning true tells
                // ItemTouchHelper the move happened, so the next step starts from the new
                // position.
                mosaicAdapter.moveCard(viewHolder.absoluteAdapterPosition, target.absoluteAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs once the drag ends. By then the holder may no longer be bound,
                // which is why NO_POSITION is checked before the drop is reported.
                val position = viewHolder.absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) mosaicAdapter.onCardDropped(position, viewHolder)
            }
        }).attachToRecyclerView(binding.channelsList)
    }

    private fun setupObservers() {
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
        viewModel.errorMessageLiveEvent.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
        viewModel.onMosaicUpdatedLiveData.observe(viewLifecycleOwner) {
            // The list is read again here, so the listener gets the adapter's order at the moment
            // the update succeeds.
            listener?.onSaveMosaic(mosaicAdapter.getChannelsList(), cardPosition)
            dismiss()
        }
    }

    override fun onChangeChannelVisibility(position: Int) {
        // Stale positions are ignored. The adapter's cantHideChannel can veto the toggle, and then
        // nothing changes.
        if (position == RecyclerView.NO_POSITION || mosaicAdapter.cantHideChannel(position)) return
        mosaicAdapter.changeCardVisibility(position)
    }

    companion object {
        private const val CHANNELS = "CHANNELS"
        private const val CARD_POSITION = "CARD_POSITION"
        /**
         * Handed to the adapter as the number of channels per page.
         */
        private const val PAGE_SIZE = 4

        fun newInstance(
            channels: List<EditMosaicChannelItem>,
            cardPosition: Int,
            listener: EditMosaicListener
        ): EditMosaicDialog = EditMosaicDialog().apply {
            arguments = Bundle().apply {
                // putParcelableArrayList needs an ArrayList, so any List is copied into one. For
                // example, cardPosition 3 is stored under CARD_POSITION and read back by the
                // cardPosition getter.
                putParcelableArrayList(CHANNELS, ArrayList(channels))
                putInt(CARD_POSITION, cardPosition)
            }
            // Kept only in this field, not in the bundle.
            this.listener = listener
        }
    }
}
