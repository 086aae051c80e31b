package br.com.pelretra.guardianrefactor.association.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *@description: Classe de Regra / Data Class que define os dados para
 *regras da central de alarme referente
 * as associações entre camera x setor
 * @param zoneId correspondente à ZONE da central
*/

@JsonClass(generateAdapter = true)
data class AlarmDeviceRule(
    @Json(name = "id")
    override val id: Int,
    @Json(name = "zone")
    val zoneId: Int
) : DeviceRule(id), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as id and then zoneId. createFromParcel reads them back in that order, so
     * both sides must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(zoneId)
    }

    /**
     * AssociationRule also calls this creator for a rule written inline in its own parcel.
     */
    companion object CREATOR : Parcelable.Creator<AlarmDeviceRule>{
        override fun createFromParcel(parcel: Parcel): AlarmDeviceRule {
            return AlarmDeviceRule(
                id = parcel.readInt(),
                zoneId = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AlarmDeviceRule?> {
            return arrayOfNulls(size)
        }
    }
}
