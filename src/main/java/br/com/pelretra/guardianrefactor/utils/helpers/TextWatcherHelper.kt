/*
 * Builds TextWatchers that rewrite an EditText as the user types, then place the cursor at the
 * end. Each rewrite goes through setText, which fires onTextChanged again, so each watcher keeps
 * its own flag to skip that echoed call.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object TextWatcherHelper {
    fun macTextWatcher(editText: EditText): TextWatcher = object : TextWatcher {
        // Index of the twelfth hex digit: no colon follows it, and later digits are dropped.
        val MAC_LAST_INDEX = 11

        var updatingText = false

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This call came from our own setText below, so skip it once and clear the flag.
            if (updatingText) {
                updatingText = false
                return
            }
            val filtered =
                s.replace(Regex("[^\\p{XDigit}]+"), "").take(MAC_LAST_INDEX + 1)
            var formatted = ""

            // Puts a colon after each odd index except the last, so "a1b2c3" becomes "a1:b2:c3:".
            filtered.forEachIndexed { index, char ->
                formatted += if (index != MAC_LAST_INDEX && index % 2 != 0) "$char:" else "$char"
            }

            // When deleting, a trailing colon is removed; otherwise backspacing over a separator
            // would be undone at once.
            if (before > 0 && formatted.lastOrNull() == ':') {
                formatted = formatted.substring(0, formatted.length - 1)
            }

            // Set before setText so the nested onTextChanged returns early.
            updatingText = true
            editText.setText(formatted)
            editText.setSelection(formatted.length)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    fun ipReceiverAccountTextWatcher(editText: EditText): TextWatcher = object : TextWatcher {
        val INPUT_LENGTH = 4

        var updatingText = false

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (updatingText) {
                updatingText = false
                return
            }
            // Keeps digits and the letters b to f in either case, then the first four of them.
            val filtered =
                s
                    .replace(Regex("[^0-9b-fB-F]"), "")
                    .take(INPUT_LENGTH)

            updatingText = true
            editText.setText(filtered)
            editText.setSelection(filtered.length)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
