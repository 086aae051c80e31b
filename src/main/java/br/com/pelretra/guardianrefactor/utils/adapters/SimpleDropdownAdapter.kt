package br.com.pelretra.guardianrefactor.utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.annotation.LayoutRes

/**
 * A simple dropdown adapter that can be used on [AutoCompleteTextView]s.
 * Using a dropdown (which is an [AutoCompleteTextView]) as replacement to spinners makes it so items are still selectable by clicking and after that there's some kind of search box (just like an AutoComplete field).
 * The displayed string is passed along as a function: [itemToString] is a `(item: Type) -> String` function that returns the desired string representation.
 *
 * @param context context used to inflate the item views.
 * @param layoutResource the item layout resource to be used on the adapter.
 * @param list the list that will be used as base to filter the results that the adapter displays.
 * @param bindData binding that will be used to create the view, if the function takes the parameters item [T] and the received view being used and return it after the configuration that you want - like that you don't have to worry about recycling view, the adapter does it for you.
 * @param itemToString string representation of an item of type [T], used both for filtering and for the text shown once an item is selected.
 *
 * example
 *
 * ```kotlin
 * class MainActivity : AppCompatActivity() {
 *     override fun onCreate(savedInstanceState: Bundle?) {
 *         super.onCreate(savedInstanceState)
 *         setContentView(R.layout.activity_main)
 *         md_home_dropdown.setAdapter(SimpleDropdownAdapter(
 *             this,
 *             R.layout.item_autocomplete,
 *             listOf(
 *                 "Foo",
 *                 "Bar",
 *                 "FooBar",
 *                 "Baz",
 *                 "Qux",
 *                 "Quux",
 *                 "Quuz",
 *                 "Corge",
 *                 "Grault",
 *                 "Garply",
 *                 "Waldo",
 *                 "Fred",
 *                 "Plugh",
 *                 "Xyzzy",
 *                 "Thud"
 *             ),
 *             bindData = { item, view ->
 *                 view.findViewById<TextView>(R.id.auto_complete_item_text).apply {
 *                     text = item
 *                 }
 *                 view
 *             },
 *             itemToString = { it }
 *         ))
 *     }
 * }
 * ```
 */
class SimpleDropdownAdapter<T: Any>(
    context: Context,
    @LayoutRes private val layoutResource: Int,
    val list: List<T>,
    private val bindData: (item: T, view: View) -> View,
    private val itemToString: (item: T) -> String
) : ArrayAdapter<T>(context, layoutResource, list.toMutableList()) {
    /**
     * A recycled convertView is passed to bindData as is; a row is inflated only when none is
     * given. bindData must therefore set every field it uses.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindData(getItem(position), convertView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false))
    }

    override fun getCount(): Int {
        return super.getCount()
    }

    override fun getItem(position: Int): T {
        return super.getItem(position)!!
    }

    /**
     * The position is used as the id, so ids describe places in the list rather than items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * The dropdown writes this text into the field when an item is picked. A null result
             * gives an empty string.
             */
            override fun convertResultToString(resultValue: Any?): CharSequence {
                return resultValue?.let { itemToString.invoke(it as T) }.orEmpty()
            }

            /**
             * A null or empty constraint returns the whole list. Otherwise an item matches when
             * its itemToString text contains the constraint, ignoring case. For example, "fo"
             * matches "Foo" and "FooBar" but not "Bar".
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults: FilterResults = FilterResults()
                filterResults.values = if (constraint?.isEmpty() == true || constraint.isNullOrEmpty()) {
                    list
                } else {
                    list.filter {
                        itemToString.invoke(it).contains(constraint, true)
                    }
                }
                // The count is always the size of the list stored in values.
                filterResults.count = (filterResults.values as List<T>).size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
                clear()
                (filterResults?.values as? List<T>)?.let {
                    addAll(it)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
