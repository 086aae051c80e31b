package br.com.pelretra.guardianrefactor.utils.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * A menu row: icon, title and what a tap does.
 */
data class GenericRecyclerViewMenuItem(
    @DrawableRes val icon: Int,
    @StringRes val text: Int,
    val clickCallback: () -> Unit
) : Serializable
