/*
 * Carries a batch of picture paths and its labels across Parcel boundaries. writeToParcel and
 * CREATOR must handle the fields in the same order: the six constructor values first, then qrtext,
 * which is set after construction.
 */
package com.bdjahjeg.amndamg

import android.os.Parcel
import android.os.Parcelable

/**
 * A set of pictures passed between the camera, the picker and the editor; qrtext holds recognised text.
 */
class PhotoBatch(
    var paths: MutableList<String>?,
    var category: String? = "",
    var batchName: String? = "",
    var caption: String? = "",
    var captureMode: Int = 0,
    var timestamp: Long = 0L
) : Parcelable {
    var qrtext: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written so that createStringArrayList reads it back as null.
        parcel.writeStringList(paths)
        parcel.writeString(category)
        parcel.writeString(batchName)
        parcel.writeString(caption)
        parcel.writeInt(captureMode)
        parcel.writeLong(timestamp)
        parcel.writeString(qrtext)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoBatch> {
            override fun createFromParcel(parcel: Parcel): PhotoBatch {
                val batch = PhotoBatch(
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readLong()
                )
                // Read last because it was written last.
                batch.qrtext = parcel.readString()
                return batch
            }

            override fun newArray(size: Int): Array<PhotoBatch?> = arrayOfNulls(size)
        }
    }
}
