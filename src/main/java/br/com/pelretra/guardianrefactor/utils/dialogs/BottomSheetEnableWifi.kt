/*
 * Bottom sheet that loops a Lottie animation and has a try-again button, which notifies a listener
 * and then dismisses the sheet. The listener is either passed to newInstance or, if none was
 * given, taken from the host activity when the view is created. setupListeners and setupView both
 * run in onViewCreated, after onCreateView has set binding.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.databinding.BottomSheetEnableWifiBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import com.airbnb.lottie.LottieDrawable

class BottomSheetEnableWifi : BaseBottomSheetFragment(screenPercentage = 1.0) {

    companion object {
        const val TAG = "BottomSheetEnableWifi"

        fun newInstance(listener: BottomSheetEnableWifiListener? = null): BottomSheetEnableWifi {
            return BottomSheetEnableWifi().apply {
                // The listener lives only in a field, not in the arguments, so a recreated
                // fragment starts with null here and relies on the activity fallback.
                this.listener = listener
            }
        }
    }

    private lateinit var binding: BottomSheetEnableWifiBinding
    private var listener: BottomSheetEnableWifiListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomSheetEnableWifiBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        setupView()
    }

    private fun setupListeners() {
        // If the host activity does not implement the interface, the listener stays null and the
        // button only dismisses.
        if (listener == null) {
            listener = activity as? BottomSheetEnableWifiListener
        }

        binding.tryAgainButton.setOnClickListener {
            // The listener is notified before dismiss, while the sheet is still attached.
            listener?.bottomSheetEnableWifiListenerOnTryAgainClicked()
            dismiss()
        }
    }

    private fun setupView() {
        binding.wlanAnimation.apply {
            // Each loop restarts from the first frame and repeats without end. The playback calls
            // runAnimation on the same view.
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
        }.run {
            this.runAnimation()
        }
    }

    interface BottomSheetEnableWifiListener {
        fun bottomSheetEnableWifiListenerOnTryAgainClicked()
    }
}
