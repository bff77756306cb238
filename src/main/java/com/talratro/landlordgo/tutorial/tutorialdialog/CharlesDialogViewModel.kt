/*
 * Carries the message, action text, image and state of a tutorial dialog and flattens them into a
 * Parcel so they can be passed between Android components.
 */
package com.talratro.landlordgo.tutorial.tutorialdialog

import android.os.Parcel
import android.os.Parcelable

data class CharlesDialogViewModel(
    val message: String = "",
    val bottomActionText: String = "",
    val charlesDialogImage: CharlesDialogImage = CharlesDialogImage.NO_IMAGE,
    val state: String = ""
) : Parcelable {
    /**
     * Reads the four strings in the same order writeToParcel writes them; !! throws on a null
     * string, and valueOf throws if the stored name matches no CharlesDialogImage constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        CharlesDialogImage.valueOf(parcel.readString()!!),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(bottomActionText)
        parcel.writeString(charlesDialogImage.name)
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CharlesDialogViewModel> {
        override fun createFromParcel(parcel: Parcel): CharlesDialogViewModel {
            return CharlesDialogViewModel(parcel)
        }

        override fun newArray(size: Int): Array<CharlesDialogViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
