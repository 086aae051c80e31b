package br.com.pelretra.integrador.model

import android.os.Parcel
import android.os.Parcelable

enum class ChannelState(var value: Int) : Parcelable {
    /**
     * Estados possiveis de canais
     */
    UNKNOWN(0x00),
    CONNECTING(0x01),
    CONNECTED(0x02),
    /**
     * 断开连接
     */
    DISCONNECT(0x03),
    /**
     * 没有设备
     */
    EMPTY(0x04),
    /**
     * 通道禁用
     */
    DISABLE(0x05);

    /**
     * Verifica se o canal possui camera
     */
    fun hasCamera(): Boolean {
        // UNKNOWN, CONNECTING and CONNECTED all report a camera. Only disconnected, empty or
        // disabled channels do not.
        return when (this) {
            DISCONNECT, EMPTY, DISABLE -> false
            else -> true
        }
    }

    /**
     * Only the int value is written, and createFromParcel maps it back through fromValue.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Metodos de criacao do objeto parcelable
     */
    companion object CREATOR : Parcelable.Creator<ChannelState> {
        /**
         * Retorna o estado com o valor informado, ou UNKNOWN se nenhum corresponder
         */
        fun fromValue(value: Int): ChannelState {
            // An int with no matching state gives UNKNOWN instead of an error. The lookup map is
            // rebuilt on every call.
            return values().associateBy { it.value }[value] ?: UNKNOWN
        }

        override fun createFromParcel(parcel: Parcel): ChannelState {
            return fromValue(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ChannelState?> {
            return arrayOfNulls(size)
        }
    }
}
