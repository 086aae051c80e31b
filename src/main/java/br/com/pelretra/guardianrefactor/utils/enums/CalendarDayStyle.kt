/*
 * Binds each day state (selected, today or other) to a fixed CalendarDayStyleInfo of font and
 * color resources, read through styleInfo. Each state has a with-highlight and a without-highlight
 * variant, giving six styles.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import br.com.pelretra.guardianrefactor.R

enum class CalendarDayStyle(val styleInfo: CalendarDayStyleInfo) {

    /**
     * Both selected styles share font and text color, differ only in background, and draw no
     * stroke.
     */
    SELECTED_WITH_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_700,
            textColorRes = R.color.selected_day_text,
            bgColorRes = R.color.selected_day_with_highlight_bg,
            strokeColorRes = R.color.transparent
        )
    ),

    SELECTED_WITHOUT_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_700,
            textColorRes = R.color.selected_day_text,
            bgColorRes = R.color.selected_day_without_highlight_bg,
            strokeColorRes = R.color.transparent
        )
    ),

    /**
     * The two today styles are the only ones whose stroke is not R.color.transparent, which is
     * what marks the current day.
     */
    TODAY_WITH_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_700,
            textColorRes = R.color.selectable_day_with_highlight_text,
            bgColorRes = R.color.selectable_day_with_highlight_bg,
            strokeColorRes = R.color.current_day_with_highlight_stroke
        )
    ),

    TODAY_WITHOUT_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_700,
            textColorRes = R.color.selectable_day_without_highlight_text,
            bgColorRes = R.color.transparent,
            strokeColorRes = R.color.current_day_without_highlight_stroke
        )
    ),

    /**
     * Same font, text and background as TODAY_WITH_HIGHLIGHT; only the stroke differs.
     */
    NOT_SELECTED_WITH_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_700,
            textColorRes = R.color.selectable_day_with_highlight_text,
            bgColorRes = R.color.selectable_day_with_highlight_bg,
            strokeColorRes = R.color.transparent
        )
    ),

    /**
     * The only style with nunito_sans_400; all five others use nunito_sans_700.
     */
    NOT_SELECTED_WITHOUT_HIGHLIGHT(
        CalendarDayStyleInfo(
            fontRes = R.font.nunito_sans_400,
            textColorRes = R.color.selectable_day_without_highlight_text,
            bgColorRes = R.color.transparent,
            strokeColorRes = R.color.transparent
        )
    );

}
