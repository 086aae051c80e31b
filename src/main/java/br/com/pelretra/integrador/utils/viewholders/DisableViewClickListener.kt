/*
 * One shared click listener whose onClick ignores every click.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View

internal object DisableViewClickListener : View.OnClickListener {
    override fun onClick(v: View?) {  }
}
