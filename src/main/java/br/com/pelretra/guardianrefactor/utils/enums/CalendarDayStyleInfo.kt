/*
 * Groups the font and color resource ids for one calendar day style; the annotations let lint
 * check each id's kind.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import androidx.annotation.ColorRes
import androidx.annotation.FontRes

data class CalendarDayStyleInfo(
    @FontRes val fontRes: Int,
    @ColorRes val textColorRes: Int,
    @ColorRes val bgColorRes: Int,
    @ColorRes val strokeColorRes: Int
)
