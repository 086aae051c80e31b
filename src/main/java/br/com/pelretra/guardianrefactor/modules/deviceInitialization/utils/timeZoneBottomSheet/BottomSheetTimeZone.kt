/*
 * Shows a bottom sheet listing every TimeZone enum value sorted by its order, and passes the
 * tapped value to a listener before closing. The sheet is itself the adapter's TimeZoneListener,
 * so row taps arrive in onTimeZoneClicked and are relayed from there. The binding is set in
 * onCreateView, which runs before onViewCreated builds the list.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.timeZoneBottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.BottomSheetTimeZoneBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone.TimeZoneAdapter
import br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone.TimeZoneListener
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone

class BottomSheetTimeZone : BaseBottomSheetFragment(), TimeZoneListener {

    private lateinit var binding: BottomSheetTimeZoneBinding
    /**
     * Set only through newInstance, so a fragment re-created by the system through its no-argument
     * constructor starts with null here and relies on the activity fallback.
     */
    private var listener: BottomSheetTimeZoneListener? = null

    companion object {
        const val TAG = "BottomSheetTimeZone"

        fun newInstance(listener: BottomSheetTimeZoneListener? = null) = BottomSheetTimeZone().apply {
            this.listener = listener
        }
    }

    interface BottomSheetTimeZoneListener {
        fun bottomSheetTimeZoneListenerOnTimeZoneClicked(timeZoneValue: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetTimeZoneBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Fall back to the hosting activity when no listener was passed in
        if (listener == null) {
            // The as? cast gives null when the activity does not implement the interface, so taps
            // then only dismiss the sheet.
            listener = activity as? BottomSheetTimeZoneListener
        }

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // sortedBy is stable, so entries with equal order keep their declaration order.
        val list = TimeZone.values().toList().sortedBy { it.order }
        val adapter = TimeZoneAdapter(this)

        adapter.submitList(list)

        binding.recyclerViewTimeZoneList.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
    }

    override fun onTimeZoneClicked(timeZoneValue: Int) {
        listener?.bottomSheetTimeZoneListenerOnTimeZoneClicked(timeZoneValue)
        // Runs after notifying, even when no listener is set.
        dismiss()
    }
}
