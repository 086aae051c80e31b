/*
 * Supplies dropdown views for a fixed list of DropdownItem options by inflating the given layout
 * and binding each item's name, icon, optional tint and a content id.
 */
package br.com.pelretra.guardianrefactor.modules.addManually

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemGroupDropdownOptionBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues.setContentId

class GroupDropdownAdapter(
    context: Context,
    val layoutResource: Int,
    val list: List<DropdownItem>
) : ArrayAdapter<DropdownItem>(context, layoutResource, list) {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): DropdownItem {
        return list[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = list[position]
        // A new view is inflated on every call and convertView is ignored, so the layout must
        // match ItemGroupDropdownOptionBinding.
        val view = LayoutInflater.from(context).inflate(layoutResource, parent, false)
        return bindData(item, view)
    }

    private fun bindData(
        item: DropdownItem,
        view: View
    ): ViewGroup {
        val binding = ItemGroupDropdownOptionBinding.bind(view)

        binding.text.setText(item.name)
        binding.icon.setImageResource(item.iconRes)
        // Without a color the icon keeps whatever tint the layout gives it.
        item.color?.let {
            binding.icon.imageTintList = context.getColorStateList(it.colorRes)
        }
        // getPosition matches by equality, so two equal data-class items both get the first one's
        // index.
        binding.itemLayout.setContentId(
            "GROUP",
            getPosition(item).toString()
        )

        return binding.root
    }

    override fun getItemId(position: Int): Long = position.toLong()

}
