/*
 * Shows one onboarding page picked by position. On each resume it takes the animation file, image
 * folder, title and description at that index from four parallel lists and applies them to the
 * view. The host sets position before the view resumes. startAnimationWhenLoaded only records a
 * request, which onResume carries out once the animation is set; startAnimation and stopAnimation
 * act on the view at once, so it must already exist.
 */
package br.com.pelretra.integrador.modules.onboarding.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import br.com.pelretra.integrador.R

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class OnboardingFragment: Fragment() {

    /**
     * Index into all four lists; outside 0..2 getOrNull yields null, so onResume leaves the
     * animation, title and description untouched.
     */
    var position: Int = 0
    /**
     * Pending start request, set by startAnimationWhenLoaded and consumed by the next onResume
     * that finds an animation file.
     */
    private var startWhenLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView).setImageAssetsFolder(animationImageFolders.getOrNull(position))
        animationFilenames.getOrNull(position)?.let {
            requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView).setAnimation(it)
            requireView().findViewById<TextView>(R.id.onboardingTitleTextView).setText(
                titleResources.getOrNull(position)
                    ?: 0
            )
            requireView().findViewById<TextView>(R.id.onboardingDescriptionTextView).setText(
                descriptionResources.getOrNull(position)
                    ?: 0
            )
            // The flag is cleared before playing, so a later resume does not restart the animation
            // unless it is requested again.
            if (startWhenLoaded) {
                startWhenLoaded = false
                startAnimation()
            }
        }
    }

    fun startAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView).playAnimation()
        // The loop count is set right after play starts, so the page animation keeps repeating
        // until stopAnimation cancels it.
        requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView).repeatCount = LottieDrawable.INFINITE
    }

    fun stopAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView)?.cancelAnimation()
        // Rewinding to frame 0 makes the next start begin from the first frame.
        requireView().findViewById<LottieAnimationView>(R.id.onboardingAnimationView)?.frame = 0
    }

    fun startAnimationWhenLoaded() {
        startWhenLoaded = true
    }

    /**
     * The four lists are parallel: entry i of each belongs to page i.
     */
    private val animationFilenames = listOf(
        "onboarding_1.json",
        "onboarding_2.json",
        "onboarding_3.json"
    )

    /**
     * The third page passes a null folder, so its animation is loaded with no image assets folder.
     */
    private val animationImageFolders = listOf(
        "onboarding_1_images",
        "onboarding_2_images",
        null
    )

    private val titleResources = listOf(
        R.string.onboarding_1_title,
        R.string.onboarding_2_title,
        R.string.onboarding_3_title
    )

    private val descriptionResources = listOf(
        R.string.onboarding_1_description,
        R.string.onboarding_2_description,
        R.string.onboarding_3_description
    )

}
