package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that underlines whatever text it is given.
 */
class UnderlinedTextView : AppCompatTextView {

    /**
     * True while underlineText is assigning text. It stops the watcher from reacting to its own
     * change.
     */
    private var modifyingText = false

    /**
     * Inicializa uma nova instancia de UnderlinedTextView informando o [context] em que é executado
     */
    constructor(context: Context) : super(context) {
        // Every constructor adds the watcher, so each text change made after construction gets
        // underlined.
        initListener()
    }

    /**
     * Inicializa uma nova instância de UnderlinedTextView informando o [context] e os [attrs] opcionais em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initListener()
        underlineText()
    }

    /**
     * Inicializa uma nova instancia de UnderlinedTextView informando o [context] e o [defStyleAttr] opcional em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initListener()
    }

    private fun initListener() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Assigning text inside underlineText fires this again. Without the flag it would
                // recurse without end.
                if (modifyingText) return
                underlineText()
            }
        })
    }

    private fun underlineText() {
        if (modifyingText) return
        modifyingText = true
        val content = SpannableString(text)
        // The span covers the whole text. For empty text the span has zero length.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        text = content
        modifyingText = false
    }
}
