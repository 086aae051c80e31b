/*
 * Defines the face-attribute filter options for gender, age, glasses, mask and beard, each as an
 * enum nested in one holder object and implementing FaceAttributes. Every enum has an ALL entry
 * meaning no filter, plus its concrete options. Each enum maps its entries to localized labels,
 * chip and bottom-sheet drawables, and numeric codes for a face recognition SDK and a face
 * detection SDK. Encoding goes from entry to SDK code, with null for ALL so that attribute can be
 * left out of the criteria. Decoding goes from an SDK value back to an entry through companion
 * functions that never yield ALL, and getAllOptions gives the ordered option list with ALL first.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import kotlinx.parcelize.Parcelize

/**
 * Holds no state of its own; each nested enum is self-contained and none calls another.
 */
object FaceEventFilters {
    //All
    //Masculino
    //Feminino
    @Parcelize
    enum class Gender(var value: Int) : FaceAttributes {
        /**
         * value is the app-side number returned by getEnumValue, separate from the SDK codes. It
         * is a var, so assigning it changes it on the single shared instance of that entry.
         */
        ALL(0),
        MALE(1),
        FEMALE(2);

        /**
         * ALL yields null so the gender criterion can be omitted. The recognition and detection
         * encodings give the same codes and differ only in type, Byte here and Int for detection.
         */
        fun getToFaceRecognitionSdkEnum(): Byte? {
            return when (this) {
                ALL -> null
                MALE -> 0x01
                FEMALE -> 0x02
            }
        }

        fun getToFaceDetectionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                MALE -> 0x01
                FEMALE -> 0x02
            }
        }

        /**
         * Every entry returns the same title, because the title belongs to the gender group and
         * not to one option.
         */
        override fun getBottomSheetTitle(): Int {
            return R.string.attributes_gender_filter
        }

        override fun getChipGroupTitle(): Int {
            return R.string.attributes_gender
        }

        companion object {
            /**
             * This is the inverse of the SDK encoding: 0x01 gives MALE and 0x02 gives FEMALE. Any
             * other value, 0 included, returns null, and ALL is never produced.
             */
            fun fromSdkEnumToGender(value: Int): Gender? {
                return when (value) {
                    0x01 -> MALE
                    0x02 -> FEMALE
                    else -> null
                }
            }

            /**
             * Builds a fresh list on each call in declaration order, so one caller's changes to it
             * do not reach another caller.
             */
            fun getAllOptions(): ArrayList<FaceAttributes> {
                return arrayListOf(
                    ALL,
                    MALE,
                    FEMALE
                )
            }
        }

        /**
         * Every entry, ALL included, has its own gender chip icon.
         */
        override fun getChipIconResource(): Int {
            return when (this) {
                ALL -> R.drawable.ic_fr_chip_gender_all
                MALE -> R.drawable.ic_fr_chip_gender_male
                FEMALE -> R.drawable.ic_fr_chip_gender_female
            }
        }

        /**
         * The first drawable of the pair is the selected state and the second is the unselected
         * one.
         */
        override fun getBottomSheetIconResource(): Pair<Int, Int> {
            return when (this) {
                ALL -> Pair(
                    R.drawable.ic_fr_bottom_gender_all_selected,
                    R.drawable.ic_fr_bottom_gender_all_unselected
                )
                MALE -> Pair(
                    R.drawable.ic_fr_bottom_gender_male_selected,
                    R.drawable.ic_fr_bottom_gender_male_unselected
                )
                FEMALE -> Pair(
                    R.drawable.ic_fr_bottom_gender_female_selected,
                    R.drawable.ic_fr_bottom_gender_female_unselected
                )
            }
        }

        /**
         * Looks up a localized label through the application context on every call, so that
         * context must already exist. Because the text depends on locale, name rather than
         * toString identifies an entry.
         */
        override fun toString(): String {
            return when (this) {
                ALL -> GuardianApplication.applicationContext().getString(R.string.all)
                MALE -> GuardianApplication.applicationContext().getString(R.string.attributes_gender_male)
                FEMALE -> GuardianApplication.applicationContext().getString(R.string.attributes_gender_female)
            }
        }

        /**
         * Null for ALL, since no specific gender applies; the other entries reuse their chip
         * icons.
         */
        fun getEventFoundIconFilter(): Int? {
            return when (this) {
                ALL -> null
                MALE -> R.drawable.ic_fr_chip_gender_male
                FEMALE -> R.drawable.ic_fr_chip_gender_female
            }
        }

        /**
         * Each branch reads the value of the same entry it matches, so the result always equals
         * this.value.
         */
        override fun getEnumValue(): Int {
            return when (this) {
                ALL -> Gender.ALL.value
                MALE -> Gender.MALE.value
                FEMALE -> Gender.FEMALE.value
            }
        }
    }

    //All
    //Crianca
    //Jovem
    //Adulto
    //Idoso
    @Parcelize
    enum class Age(var value: Int) : FaceAttributes {
        ALL(0),
        CHILD(1),
        YOUNG(2),
        ADULT(3),
        ELDERLY(4);

        /**
         * Returns a two-element [low, high] age band that matches the ranges in fromSdkEnumToAge.
         * ALL spans 1 to 99, which is the union of the four bands.
         */
        fun getToIntArray(): IntArray {
            return when (this) {
                ALL -> intArrayOf(1, 99)
                CHILD -> intArrayOf(1, 13)
                YOUNG -> intArrayOf(14, 19)
                ADULT -> intArrayOf(20, 64)
                ELDERLY -> intArrayOf(65, 99)
            }
        }

        override fun getBottomSheetTitle(): Int {
            return R.string.attributes_age_filter
        }

        override fun getChipGroupTitle(): Int {
            return R.string.attributes_age
        }

        companion object {
            /**
             * Sorts a numeric age into a band: 17 falls in 14..19 and yields YOUNG, 64 yields
             * ADULT and 65 yields ELDERLY. Values below 1 or above 99 return null, and ALL is
             * never returned.
             */
            fun fromSdkEnumToAge(value: Int): Age? {
                return when (value) {
                    in 1..13 -> Age.CHILD
                    in 14..19 -> Age.YOUNG
                    in 20..64 -> Age.ADULT
                    in 65..99 -> Age.ELDERLY
                    else -> null
                }
            }

            /**
             * ALL comes first, followed by the bands in ascending age order.
             */
            fun getAllOptions(): ArrayList<FaceAttributes> {
                return arrayListOf(
                    ALL,
                    CHILD,
                    YOUNG,
                    ADULT,
                    ELDERLY
                )
            }
        }

        override fun getChipIconResource(): Int {
            return when (this) {
                ALL -> R.drawable.ic_fr_chip_age_all
                CHILD -> R.drawable.ic_fr_chip_age_child
                YOUNG -> R.drawable.ic_fr_chip_age_young
                ADULT -> R.drawable.ic_fr_chip_age_adult
                ELDERLY -> R.drawable.ic_fr_chip_age_elderly
            }
        }

        override fun getBottomSheetIconResource(): Pair<Int, Int> {
            return when (this) {
                ALL -> Pair(
                    R.drawable.ic_fr_bottom_age_all_selected,
                    R.drawable.ic_fr_bottom_age_all_unselected
                )
                CHILD -> Pair(
                    R.drawable.ic_fr_bottom_age_child_selected,
                    R.drawable.ic_fr_bottom_age_child_unselected
                )
                YOUNG -> Pair(
                    R.drawable.ic_fr_bottom_age_young_selected,
                    R.drawable.ic_fr_bottom_age_young_unselected
                )
                ADULT -> Pair(
                    R.drawable.ic_fr_bottom_age_adult_selected,
                    R.drawable.ic_fr_bottom_age_adult_unselected
                )
                ELDERLY -> Pair(
                    R.drawable.ic_fr_bottom_age_elderly_selected,
                    R.drawable.ic_fr_bottom_age_elderly_unselected
                )
            }
        }

        override fun toString(): String {
            return when (this) {
                ALL -> GuardianApplication.applicationContext().getString(R.string.all)
                CHILD -> GuardianApplication.applicationContext().getString(R.string.attributes_age_child)
                YOUNG -> GuardianApplication.applicationContext().getString(R.string.attributes_age_young)
                ADULT -> GuardianApplication.applicationContext().getString(R.string.attributes_age_adult)
                ELDERLY -> GuardianApplication.applicationContext().getString(R.string.attributes_age_elderly)
            }
        }

        override fun getEnumValue(): Int {
            return when (this) {
                ALL -> Age.ALL.value
                CHILD -> Age.CHILD.value
                YOUNG -> Age.YOUNG.value
                ADULT -> Age.ADULT.value
                ELDERLY -> Age.ELDERLY.value
            }
        }

        /**
         * The else branch covers only ALL and returns null, as the other enums do for ALL.
         */
        fun getEventFoundIconFilter(): Int? {
            return when (this) {
                CHILD -> R.drawable.ic_fr_chip_age_child
                YOUNG -> R.drawable.ic_fr_chip_age_young
                ADULT -> R.drawable.ic_fr_chip_age_adult
                ELDERLY -> R.drawable.ic_fr_chip_age_elderly
                else -> null
            }
        }
    }

    //All
    //With Glasses
    //Without Glasses
    @Parcelize
    enum class Glasses(var value: Int) : FaceAttributes {
        ALL(0),
        WITH_GLASSES(1),
        WITHOUT_GLASSES(2);

        /**
         * The recognition codes here are the reverse of the detection codes below. WITH_GLASSES is
         * 0x02 for recognition and 0x01 for detection, while WITHOUT_GLASSES is 0x01 and 0x02.
         */
        fun getToFaceRecognitionSdkEnum(): Byte? {
            return when (this) {
                ALL -> null
                WITH_GLASSES -> 0x02
                WITHOUT_GLASSES -> 0x01
            }
        }

        fun getToFaceDetectionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                WITH_GLASSES -> 0x01
                WITHOUT_GLASSES -> 0x02
            }
        }

        override fun getBottomSheetTitle(): Int {
            return R.string.attributes_glasses_filter
        }

        override fun getChipGroupTitle(): Int {
            return R.string.attributes_glasses
        }

        companion object {
            /**
             * Decoding agrees with getToFaceDetectionSdkEnum: 0x01 gives WITH_GLASSES and 0x02
             * gives WITHOUT_GLASSES. 0x00 also maps to WITH_GLASSES, and any other value returns
             * null.
             */
            fun fromSdkEnumToGlasses(value: Int): Glasses? {
                return when (value) {
                    0x00, 0x01 -> WITH_GLASSES
                    0x02 -> WITHOUT_GLASSES
                    else -> null
                }
            }

            fun getAllOptions(): ArrayList<FaceAttributes> {
                return arrayListOf(
                    ALL,
                    WITH_GLASSES,
                    WITHOUT_GLASSES
                )
            }
        }

        /**
         * ALL has no icon of its own and shows the with-glasses chip.
         */
        override fun getChipIconResource(): Int {
            return when (this) {
                ALL -> R.drawable.ic_fr_chip_glasses_with
                WITH_GLASSES -> R.drawable.ic_fr_chip_glasses_with
                WITHOUT_GLASSES -> R.drawable.ic_fr_chip_glasses_without
            }
        }

        /**
         * ALL shares the with-glasses selected and unselected pair, so it looks like WITH_GLASSES
         * in the bottom sheet.
         */
        override fun getBottomSheetIconResource(): Pair<Int, Int> {
            return when (this) {
                ALL -> Pair(
                    R.drawable.ic_fr_bottom_glasses_with_selected,
                    R.drawable.ic_fr_bottom_glasses_with_unselected
                )
                WITH_GLASSES -> Pair(
                    R.drawable.ic_fr_bottom_glasses_with_selected,
                    R.drawable.ic_fr_bottom_glasses_with_unselected
                )
                WITHOUT_GLASSES -> Pair(
                    R.drawable.ic_fr_bottom_glasses_without_selected,
                    R.drawable.ic_fr_bottom_glasses_without_unselected
                )
            }
        }

        override fun toString(): String {
            return when (this) {
                ALL -> GuardianApplication.applicationContext().getString(R.string.all)
                WITH_GLASSES -> GuardianApplication.applicationContext().getString(R.string.attributes_glasses_with_glasses)
                WITHOUT_GLASSES -> GuardianApplication.applicationContext().getString(R.string.attributes_glasses_without_glasses)
            }
        }

        override fun getEnumValue(): Int {
            return when (this) {
                ALL -> Glasses.ALL.value
                WITH_GLASSES -> Glasses.WITH_GLASSES.value
                WITHOUT_GLASSES -> Glasses.WITHOUT_GLASSES.value
            }
        }

        /**
         * Null for ALL; the other entries reuse their chip icons.
         */
        fun getEventFoundIconFilter(): Int? {
            return when (this) {
                ALL -> null
                WITH_GLASSES -> R.drawable.ic_fr_chip_glasses_with
                WITHOUT_GLASSES -> R.drawable.ic_fr_chip_glasses_without
            }
        }
    }

    //All
    //With Mask
    //Without Mask
    @Parcelize
    enum class Mask(var value: Int) : FaceAttributes {
        ALL(0),
        WITH_MASK(1),
        WITHOUT_MASK(2);

        /**
         * Both SDK encodings use the same codes, 0x03 with a mask and 0x02 without. Unlike Gender
         * and Glasses, the recognition encoding returns Int here rather than Byte.
         */
        fun getToFaceRecognitionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                WITH_MASK -> 0x03
                WITHOUT_MASK -> 0x02
            }
        }

        fun getToFaceDetectionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                WITH_MASK -> 0x03
                WITHOUT_MASK -> 0x02
            }
        }

        override fun getBottomSheetTitle(): Int {
            return R.string.attributes_mask_filter
        }

        override fun getChipGroupTitle(): Int {
            return R.string.attributes_mask
        }

        companion object {
            /**
             * Only 0x03 and 0x02 are recognized. 0x01 or any other value gives null, so a null
             * result means the value matched no option.
             */
            fun fromSdkEnumToMask(value: Int): Mask? {
                return when (value) {
                    0x03 -> WITH_MASK
                    0x02 -> WITHOUT_MASK
                    else -> null
                }
            }

            fun getAllOptions(): ArrayList<FaceAttributes> {
                return arrayListOf(
                    ALL,
                    WITH_MASK,
                    WITHOUT_MASK
                )
            }
        }

        /**
         * ALL reuses the with-mask chip icon, and its bottom-sheet pair below reuses the with-mask
         * drawables too.
         */
        override fun getChipIconResource(): Int {
            return when (this) {
                ALL -> R.drawable.ic_fr_chip_mask_with
                WITH_MASK -> R.drawable.ic_fr_chip_mask_with
                WITHOUT_MASK -> R.drawable.ic_fr_chip_mask_without
            }
        }

        override fun getBottomSheetIconResource(): Pair<Int, Int> {
            return when (this) {
                ALL -> Pair(
                    R.drawable.ic_fr_bottom_mask_with_selected,
                    R.drawable.ic_fr_bottom_mask_with_unselected
                )
                WITH_MASK -> Pair(
                    R.drawable.ic_fr_bottom_mask_with_selected,
                    R.drawable.ic_fr_bottom_mask_with_unselected
                )
                WITHOUT_MASK -> Pair(
                    R.drawable.ic_fr_bottom_mask_without_selected,
                    R.drawable.ic_fr_bottom_mask_without_unselected
                )
            }
        }

        override fun toString(): String {
            return when (this) {
                ALL -> GuardianApplication.applicationContext().getString(R.string.all)
                WITH_MASK -> GuardianApplication.applicationContext().getString(R.string.attributes_mask_with_mask)
                WITHOUT_MASK -> GuardianApplication.applicationContext().getString(R.string.attributes_mask_without_mask)
            }
        }

        /**
         * Each branch reads the matching entry's value, so the result equals this.value.
         */
        override fun getEnumValue(): Int {
            return when (this) {
                ALL -> Mask.ALL.value
                WITH_MASK -> Mask.WITH_MASK.value
                WITHOUT_MASK -> Mask.WITHOUT_MASK.value
            }
        }

        fun getEventFoundIconFilter(): Int? {
            return when (this) {
                ALL -> null
                WITH_MASK -> R.drawable.ic_fr_chip_mask_with
                WITHOUT_MASK -> R.drawable.ic_fr_chip_mask_without
            }
        }
    }

    //All
    //Beard
    //Without Beard
    @Parcelize
    enum class Beard(var value: Int) : FaceAttributes {
        ALL(0),
        WITH_BEARD(1),
        WITHOUT_BEARD(2);

        /**
         * Uses the same code scheme as Mask: 0x03 with a beard, 0x02 without and null for ALL.
         * Both SDK encodings return identical Int codes.
         */
        fun getToFaceRecognitionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                WITH_BEARD -> 0x03
                WITHOUT_BEARD -> 0x02
            }
        }

        fun getToFaceDetectionSdkEnum(): Int? {
            return when (this) {
                ALL -> null
                WITH_BEARD -> 0x03
                WITHOUT_BEARD -> 0x02
            }
        }

        override fun getBottomSheetTitle(): Int {
            return R.string.attributes_beard_filter
        }

        override fun getChipGroupTitle(): Int {
            return R.string.attributes_beard
        }

        companion object {

            /**
             * Returns null for any value other than 0x03 or 0x02, 0x01 included, and never returns
             * ALL.
             */
            fun fromSdkEnumToBeard(value: Int): Beard? {
                return when (value) {
                    0x03 -> WITH_BEARD
                    0x02 -> WITHOUT_BEARD
                    else -> null
                }
            }

            fun getAllOptions(): ArrayList<FaceAttributes> {
                return arrayListOf(
                    ALL,
                    WITH_BEARD,
                    WITHOUT_BEARD
                )
            }
        }

        /**
         * ALL reuses the with-beard chip icon, and its bottom-sheet pair below reuses the
         * with-beard drawables too.
         */
        override fun getChipIconResource(): Int {
            return when (this) {
                ALL -> R.drawable.ic_fr_chip_beard_with
                WITH_BEARD -> R.drawable.ic_fr_chip_beard_with
                WITHOUT_BEARD -> R.drawable.ic_fr_chip_beard_without
            }
        }

        override fun getBottomSheetIconResource(): Pair<Int, Int> {
            return when (this) {
                ALL -> Pair(
                    R.drawable.ic_fr_bottom_beard_with_selected,
                    R.drawable.ic_fr_bottom_beard_with_unselected
                )
                WITH_BEARD -> Pair(
                    R.drawable.ic_fr_bottom_beard_with_selected,
                    R.drawable.ic_fr_bottom_beard_with_unselected
                )
                WITHOUT_BEARD -> Pair(
                    R.drawable.ic_fr_bottom_beard_without_selected,
                    R.drawable.ic_fr_bottom_beard_without_unselected
                )
            }
        }

        /**
         * Resolves the label from string resources on every call, so it follows the current
         * locale.
         */
        override fun toString(): String {
            return when (this) {
                ALL -> GuardianApplication.applicationContext().getString(R.string.all)
                WITH_BEARD -> GuardianApplication.applicationContext().getString(R.string.attributes_beard_with_beard)
                WITHOUT_BEARD -> GuardianApplication.applicationContext().getString(R.string.attributes_beard_without_beard)
            }
        }


        /**
         * Null for ALL; the other entries reuse their chip icons.
         */
        fun getEventFoundIconFilter(): Int? {
            return when (this) {
                ALL -> null
                WITH_BEARD -> R.drawable.ic_fr_chip_beard_with
                WITHOUT_BEARD -> R.drawable.ic_fr_chip_beard_without
            }
        }

        /**
         * Each branch reads the matching entry's value, so the result equals this.value.
         */
        override fun getEnumValue(): Int {
            return when (this) {
                ALL -> Beard.ALL.value
                WITH_BEARD -> Beard.WITH_BEARD.value
                WITHOUT_BEARD -> Beard.WITHOUT_BEARD.value
            }
        }
    }
}
