/*
 * Shows one row of the color list: a drop icon tinted with the row's color, the color's name, and
 * a click target that reports the color to the listener. The content id on colorItem is set even
 * when the icon cannot be loaded.
 */
package br.com.pelretra.guardianrefactor.modules.group.newGroup

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemColorSelectorBinding
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class ColorViewHolder(
    val binding: ItemColorSelectorBinding,
    val listener: ColorListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(color: GroupColor) {
        val context = itemView.context
        // If ic_drop cannot be loaded, the icon, name text and click listener are all left unset
        // for this row.
        AppCompatResources.getDrawable(context, R.drawable.ic_drop)?.let { drawable ->
            setupColorIcon(drawable, context, color)
        }

        ContentDescriptionValues.setContentId(binding.colorItem, "COLOR", color.name)
    }

    private fun setupColorIcon(
        drawable: Drawable,
        context: Context,
        color: GroupColor
    ) {
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable)
        // mutate() gives this row its own drawable state, so the tint does not spread to other
        // drawables that share ic_drop.
        DrawableCompat.setTint(wrappedDrawable.mutate(), context.getColor(color.colorRes))
        binding.colorName.setText(context.getString(color.nameRes))
        binding.colorIcon.setImageDrawable(wrappedDrawable)
        // Clicks pass only the color, so isRestoring keeps its default of false.
        binding.colorItem.setOnClickListener { listener.onColorSelected(color) }
    }
}
