/*
 * A fixed list of UTC offsets, each with an index value, a city-name string resource, an offset
 * string and a display order. Lookups by index or by exact offset string fall back to GMT-03:00,
 * and getDescription builds the user-facing label from the city resource.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import android.content.Context

import br.com.pelretra.guardianrefactor.R

/**
 * The name clashes with java.util.TimeZone, so any file that uses both must tell them apart by
 * full name.
 */
enum class TimeZone(
    val value: Int,
    val description: Int,
    val timeZone: String,
    val order: Int
) {


    /**
     * Sorting by order lists GMT-01:00 (0) down to GMT-12:00 (12) first, then GMT+00:00 (13) up to
     * GMT+13:00 (32). The value field is just an index and does not follow the offset.
     */
    GMT_0(0, R.string.local_london, "GMT+00:00", 13),
    GMT_1(1, R.string.local_paris, "GMT+01:00", 14),
    GMT_2(2, R.string.local_cairo, "GMT+02:00", 15),
    GMT_3(3, R.string.local_moscow, "GMT+03:00", 16),
    GMT_4(4, R.string.local_tehran, "GMT+03:30", 17),
    GMT_5(5, R.string.local_abu_dhabi, "GMT+04:00", 18),
    GMT_6(6, R.string.local_kabul, "GMT+04:30", 19),
    GMT_7(7, R.string.local_islamabad, "GMT+05:00", 20),
    GMT_8(8, R.string.local_delhi, "GMT+05:30", 21),
    GMT_9(9, R.string.local_kathmandu, "GMT+05:45", 22),
    GMT_10(10, R.string.local_astana, "GMT+06:00", 23),
    GMT_11(11, R.string.local_yangon, "GMT+06:30", 24),
    GMT_12(12, R.string.local_bangkok, "GMT+07:00", 25),
    GMT_13(13, R.string.local_hongkong, "GMT+08:00", 26),
    GMT_14(14, R.string.local_tokyo, "GMT+09:00", 27),
    GMT_15(15, R.string.local_darwin, "GMT+09:30", 28),
    GMT_16(16, R.string.local_sydney, "GMT+10:00", 29),
    GMT_17(17, R.string.local_solomon_islands, "GMT+11:00", 30),
    GMT_18(18, R.string.local_majuro, "GMT+12:00", 31),
    GMT_19(19, R.string.local_wellington, "GMT+13:00", 32),
    GMT_20(20, R.string.local_cabo_verde, "GMT-01:00", 0),
    GMT_21(21, R.string.local_fernando_de_noronha, "GMT-02:00", 1),
    GMT_22(22, R.string.local_brasilia, "GMT-03:00", 2),
    GMT_23(23, R.string.local_newfoundland, "GMT-03:30", 3),
    GMT_24(24, R.string.local_amazon, "GMT-04:00", 4),
    GMT_25(25, R.string.local_acre, "GMT-05:00", 5),
    GMT_26(26, R.string.local_mexico, "GMT-06:00", 6),
    GMT_27(27, R.string.local_arizona, "GMT-07:00", 7),
    GMT_28(28, R.string.local_pacific, "GMT-08:00", 8),
    GMT_29(29, R.string.local_alaska, "GMT-09:00", 9),
    GMT_30(30, R.string.local_hawaii, "GMT-10:00", 10),
    GMT_31(31, R.string.local_unalaska, "GMT-11:00", 11),
    GMT_32(32, R.string.local_international_date_line_west, "GMT-12:00", 12);

    companion object {
        /**
         * Because this extension is declared inside the companion, callers need it in scope, for
         * example by importing it as a companion member. It fills the time_in_prefix format with
         * the localized city name.
         */
        fun TimeZone.getDescription(context: Context): String {
            return context.getString(R.string.time_in_prefix, context.getString(description))
        }

        fun fromValue(value: Int): TimeZone {
            val map = TimeZone.values().associateBy(TimeZone::value)
            // An unknown index such as 40 yields GMT_22, which is GMT-03:00.
            return map[value] ?: GMT_22
        }

        fun fromTimeZone(timeZone: String): TimeZone {
            // Only the exact text matches, so "GMT-3", or "GMT-03:00" with a trailing space,
            // misses and yields GMT_22.
            val map = TimeZone.values().associateBy(TimeZone::timeZone)
            return map[timeZone] ?: GMT_22
        }
    }

}
