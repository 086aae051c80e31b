/*
 * Formats an EditText to a colon-separated mask, such as MAC_EDIT_TEXT_MASK, while the user types
 * or deletes. insert returns a TextWatcher that, on each change, strips colons with unmask,
 * rebuilds the text by walking the mask, writes it back to the EditText passed in and moves the
 * cursor to the end. The fields isUpdating and old are shared between the user's edit and the
 * callback that setText itself raises.
 */
package br.com.pelretra.integrador.utils.edits

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object MACEditUtil {
    const val MAC_EDIT_TEXT_MASK = "##:##:##:##:##:##"

    fun insert(editText: EditText, mask: String): TextWatcher? {
        return object : TextWatcher {
            /**
             * Set just before setText, so the callback that setText raises only records the
             * unmasked text in old and returns instead of reformatting again.
             */
            var isUpdating = false
            /**
             * Unmasked text as of the last write; comparing its length with the new one tells
             * typing, deleting and a removed colon apart.
             */
            var old = ""

            override fun beforeTextChanged(
                charSequence: CharSequence, start: Int, count: Int, after: Int,
            ) {
                // Do nothing
            }

            override fun onTextChanged(charSeq: CharSequence, start: Int, before: Int, count: Int) {
                val str = unmask(charSeq.toString())
                var mascara = ""
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                var i = 0
                for (m in mask.toCharArray()) {
                    if (m != '#') {
                        // While deleting, a separator right after the last character is dropped:
                        // going from AB:CD:E to AB:CD: gives str ABCD, shorter than ABCDE, so the
                        // result is AB:CD; while typing ABCD the colon is kept, giving AB:CD:.
                        if ((i == str.length && str.length < old.length)) {
                            continue
                        }
                        mascara += m
                        continue
                    }
                    try {
                        mascara += str[i]
                    } catch (_: Exception) {
                        break
                    }
                    i++
                }
                if (mascara.isNotEmpty()) {
                    var c = mascara.toCharArray()[mascara.length - 1]
                    var toRemove = false
                    // Equal unmasked lengths mean only a colon was removed, so the trailing colons
                    // go and then the character before them: deleting the colon of AB:CD: yields
                    // AB:C.
                    while (isAColon(c) && str.length == old.length) {
                        mascara = mascara.substring(0, mascara.length - 1)
                        c = mascara.toCharArray()[mascara.length - 1]
                        toRemove = true
                    }
                    if (mascara.isNotEmpty() && toRemove) {
                        mascara = mascara.substring(0, mascara.length - 1)
                    }
                }
                isUpdating = true
                editText.setText(mascara)
                editText.setSelection(mascara.length)
            }

            override fun afterTextChanged(editable: Editable) {
                // Do nothing
            }
        }
    }

    fun unmask(str: String): String {
        return str.replace(":".toRegex(), "")
    }

    fun isAColon(c: Char): Boolean {
        return c == ':'
    }
}
