/*
 * Single 200 ms countdown that, once started, restores the picture button's normal icon. Ticks do
 * nothing.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.os.CountDownTimer
import android.widget.ImageButton
import br.com.pelretra.guardianrefactor.R

class PictureResetTimer(private val button: ImageButton) : CountDownTimer(200, 200) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        button.setImageResource(R.drawable.ic_picture_normal)
    }
}
