/*
 * Lists help entries, each pairing a title and a description string resource with an icon
 * drawable, and hands them out as a sorted list.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.com.pelretra.guardianrefactor.R

enum class HelpItem(@StringRes val title: Int, @StringRes val description: Int, @DrawableRes val icon: Int) {
    FAQ(title = R.string.common_questions, description = R.string.common_questions_description, icon = R.drawable.ic_faq),
    PRODUCT_MANUAL(title = R.string.user_manual, description = R.string.user_manual_description, icon = R.drawable.ic_product_manual),
    CHAT_ONLINE(title = R.string.online_chat, description = R.string.online_chat_description, icon = R.drawable.ic_chat),
    WHATSAPP(title = R.string.whatsapp, description = R.string.whatsapp_description, icon = R.drawable.ic_whatsapp),
    EMAIL(title = R.string.email_suporte, description = R.string.email_description, icon = R.drawable.ic_mail),
    PHONE(title = R.string.telephone, description = R.string.telephone_description, icon = R.drawable.ic_phone),
    PELRETRA_CLASSES(title = R.string.pelretra_classes, description = R.string.pelretra_classes_description, icon = R.drawable.ic_classes);

    companion object {
        /**
         * Enum constants compare by ordinal, so this returns them in declaration order, FAQ first
         * and PELRETRA_CLASSES last; moving a constant moves it in the list.
         */
        fun getAll() = values().sorted()
    }
}
