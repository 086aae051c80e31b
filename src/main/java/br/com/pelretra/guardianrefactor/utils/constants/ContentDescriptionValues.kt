package br.com.pelretra.guardianrefactor.utils.constants

import android.os.Build
import android.view.MenuItem
import android.view.View
import com.google.android.material.textfield.TextInputLayout

/**
 * Content descriptions that identify views for UI automation: "PREFIX_SUFFIX" (for example
 * "POPUP_MENU_2"), or the bare prefix when there is no suffix.
 */
object ContentDescriptionValues {

    private fun contentId(prefix: String, suffix: String?): String =
        if (suffix.isNullOrEmpty()) prefix else "${prefix}_$suffix"

    fun setContentId(view: View?, contentIdPrefix: String, contentIdSuffix: String? = null) {
        view?.contentDescription = contentId(contentIdPrefix, contentIdSuffix)
    }

    /** The same, called on the view inside with(ContentDescriptionValues) (TimelineButtonsItem). */
    @JvmName("setViewContentId")
    fun View.setContentId(contentIdPrefix: String, contentIdSuffix: String? = null) =
        setContentId(this, contentIdPrefix, contentIdSuffix)

    /** The same, called on the item inside with(ContentDescriptionValues) (BookmarkViewHolder). */
    @JvmName("setItemMenuContentId")
    fun MenuItem?.setMenuContentId(contentIdPrefix: String, contentIdSuffix: String? = null) =
        setMenuContentId(this, contentIdPrefix, contentIdSuffix)

    fun setMenuContentId(menuItem: MenuItem?, contentIdPrefix: String, contentIdSuffix: String? = null) {
        // MenuItem content descriptions exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menuItem?.contentDescription = contentId(contentIdPrefix, contentIdSuffix)
        }
    }

    fun setEndIconContentId(textInputLayout: TextInputLayout?, contentDescription: String) {
        textInputLayout?.endIconContentDescription = contentDescription
    }
}
