/*
 * Base `FrameLayout` for views that act like screens, with resume, pause and destroy hooks for a
 * host to call and an optional title. It finds its `BaseActivity` by unwrapping its context, so
 * dialogs still work when inflated with a wrapped context.
 */
package br.com.pelretra.integrador.modules.base

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseViewGroup : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open fun onResume() {}

    open fun onPause() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onDestroy() {}

    fun getBaseActivity(): BaseActivity? {
        var context = context
        // Peels one `ContextWrapper` layer per pass and returns the first `BaseActivity`. It
        // returns null once a non-wrapper context is reached.
        while (context is ContextWrapper) {
            if (context is BaseActivity) {
                return context
            }
            context = context.baseContext
        }

        return null
    }

    fun getActivityContext(): Context? = getBaseActivity()

    fun showErrorDialog(error: String?) {
        // Does nothing when no `BaseActivity` is found in the context chain.
        getBaseActivity()?.showErrorDialog(error)
    }

    open fun getTitle(): String? = null
}
