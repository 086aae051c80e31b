/*
 * Sets a button's enabled state and the alpha shown when disabled, 0.5 by default.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import com.google.android.material.button.MaterialButton

fun MaterialButton.updateAlphaEnabledState(isEnabled: Boolean, alpha: Float = 0.5F) {
    this.run {
        setEnabled(isEnabled)
        setDisabledAlpha(alpha)
    }
}
