/*
 * Models one credit loan request whose annotated properties Gson maps to JSON keys, and makes it
 * Parcelable for passing between Android components. writeToParcel writes the properties in
 * declaration order, and Creator.createFromParcel reads them back in that same order, so any field
 * change must update both.
 */
package com.lanredor.arktrader.data.model

import android.os.Parcel
import android.os.Parcelable
import com.lanredor.arktrader.data.global.RequestType
import com.google.gson.annotations.SerializedName

data class CreditLoan(

        @SerializedName("requestId")
        var requestId: Long = 0,

        @SerializedName("requestDate")
        var requestDate: String = "",

        @SerializedName("comment")
        var comment: String = "",

        @SerializedName("status")
        val status: Int = 0,

        @SerializedName("amount")
        val amount: Double = 0.00,

        @SerializedName("userId")
        var userId: Int = 0,

        @SerializedName("branchId")
        var branchId: Int = 0,

        @SerializedName("adminComment")
        var adminComment: String? = "",

        var itemType: RequestType = RequestType.TYPE_ITEM,

        var isChecked: Boolean = false): Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreditLoan> = CreditLoan.Creator()
    }

    class Creator : Parcelable.Creator<CreditLoan> {
        override fun createFromParcel(parcel: Parcel): CreditLoan {
            // Arguments follow the constructor order, which matches the write order. The non-null
            // assertions throw if requestDate or comment reads back null, while adminComment may
            // stay null.
            return CreditLoan(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.let { RequestType.valueOf(it.readString()!!) },
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CreditLoan?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(requestId)
        parcel.writeString(requestDate)
        parcel.writeString(comment)
        parcel.writeInt(status)
        parcel.writeDouble(amount)
        parcel.writeInt(userId)
        parcel.writeInt(branchId)
        parcel.writeString(adminComment)
        // The enum is stored by its name. On read, valueOf throws IllegalArgumentException if no
        // RequestType constant has that name, for example after a constant is renamed.
        parcel.writeString(itemType.name)
        // Written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if(isChecked) 1 else 0)
    }
}
