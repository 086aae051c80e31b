/*
 * Displays a full-screen dialog with an endlessly looping Lottie animation, a title, a subtitle
 * and an optional multi-line description. newInstance packs the content into the arguments and
 * sets cancelability. onCreate applies the full-screen style, onCreateView inflates the binding,
 * and onViewCreated reads the arguments back and fills the views. The close button appears only
 * when the dialog is cancelable, and pressing it dismisses the dialog.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogFullscreenAnimationBinding
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation

import com.airbnb.lottie.LottieDrawable

@Suppress("DEPRECATION")
class FullScreenAnimationDialog : AppCompatDialogFragment() {
	private lateinit var binding: DialogFullscreenAnimationBinding

	companion object {
		private const val ANIMATION = "ANIMATION"
		private const val TITLE = "TITLE"
		private const val SUBTITLE = "SUBTITLE"
		private const val DESCRIPTION = "DESCRIPTION"

		fun newInstance(
			animation: Int,
			title: String,
			subtitle: String,
			description: Array<String>? = null,
			isCancelable: Boolean,
		): FullScreenAnimationDialog {
			return FullScreenAnimationDialog().apply {
				arguments = Bundle().apply {
					putInt(ANIMATION, animation)
					putString(TITLE, title)
					putString(SUBTITLE, subtitle)
					// Stored only when non-null, so an absent key reads back as null and hides the
					// description view.
					description?.let { putStringArray(DESCRIPTION, it) }
				}
				// Read back later through isCancelable to decide whether the close button is
				// shown.
				setCancelable(isCancelable)
			}
		}
		const val TAG = "FullScreenAnimationDialog"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The style has to be set before the dialog is created, which is why it is applied in
		// onCreate.
		setStyle(STYLE_NORMAL, R.style.LightFullScreenDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)

		binding = DialogFullscreenAnimationBinding.inflate(inflater, container, false)

		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Null only when there are no arguments; a bundle without ANIMATION yields 0.
		val viewAnimation = arguments?.getInt(ANIMATION)
		val titleTxt = arguments?.getString(TITLE)
		val subtitleTxt = arguments?.getString(SUBTITLE)
		val description = arguments?.getStringArray(DESCRIPTION)

		with(binding) {
			titleText.text = titleTxt
			subtitleText.text = subtitleTxt
			description?.let {
				descriptionText.visibility = View.VISIBLE
				// Each array entry gets its own line, e.g. ["a", "b"] becomes "a" and "b" on two
				// lines joined by the platform separator.
				descriptionText.text = it.joinToString(System.lineSeparator())
			} ?: run {
				descriptionText.visibility = View.GONE
			}
			animation.apply {
				viewAnimation?.let { setAnimation(it) }
				// Together with INFINITE repeatCount, the animation restarts from its first frame
				// after each cycle for as long as the view exists.
				repeatMode = LottieDrawable.RESTART
				repeatCount = LottieDrawable.INFINITE
				runAnimation()
			}
		}

		setupCloseButton()
	}

	private fun setupCloseButton() {
		with(binding.closeButton) {
			// Hidden when the dialog is not cancelable, so there is no close control in that case.
			visibility = if (isCancelable) View.VISIBLE else View.GONE
			setOnClickListener { dismiss() }
		}
	}
}
