/*
 * Supplies a list of strings to a spinner, showing each one in a TextView from
 * item_simple_spinner; replacing items notifies the spinner.
 */
package br.com.pelretra.integrador.utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

import br.com.pelretra.integrador.R

class NoPaddingSpinnerAdapter(val context: Context) : BaseAdapter(), SpinnerAdapter {

    var items: List<String> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items.getOrNull(position)

    /**
     * Ids are positions, so an id does not stay with its item when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new view is inflated on each call and convertView is not reused; BaseAdapter's default
        // drop-down view also comes from this method.
        val view = LayoutInflater.from(context).inflate(R.layout.item_simple_spinner, parent, false)
        val spinnerTextView = view.findViewById<TextView>(R.id.spinnerTextView)
        spinnerTextView.text = items.getOrNull(position)

        return view
    }
}
