/*
 * Holds two non-null strings, a header and a message, immutably, and carries them across a Parcel.
 * writeToParcel writes the header then the message, and ParcelCreator reads them back in that same
 * order, so the two sides must stay in step. equals, hashCode and toString all use both fields.
 */
package com.talratro.landlordgo.registration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class RegisterPopupViewModel implements Parcelable {

  private final String headerText;
  private final String messageText;

  /**
   * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
   */
  public static final Creator<RegisterPopupViewModel> CREATOR = new ParcelCreator();

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Objects.requireNonNull(parcel, "parcel");
    parcel.writeString(this.headerText);
    parcel.writeString(this.messageText);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public RegisterPopupViewModel(String headerText, String messageText) {
    // A null here throws NullPointerException, which also covers a null string read back in
    // createFromParcel.
    Objects.requireNonNull(headerText, "headerText");
    Objects.requireNonNull(messageText, "messageText");
    this.headerText = headerText;
    this.messageText = messageText;
  }

  public final String getHeaderText() {
    return headerText;
  }

  public final String getMessageText() {
    return messageText;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof RegisterPopupViewModel) {
        RegisterPopupViewModel other = (RegisterPopupViewModel) o;
        if (Objects.equals(headerText, other.headerText) && Objects.equals(messageText, other.messageText)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    String headerText = this.headerText;
    // Example: a header hash of 5 and a message hash of 7 give 5 * 31 + 7 = 162.
    int result = (headerText != null ? headerText.hashCode() : 0) * 31;
    String messageText = this.messageText;
    return result + (messageText != null ? messageText.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "RegisterPopupViewModel(headerText="+headerText+", messageText="+messageText+")";
  }

  public static final class ParcelCreator implements Creator<RegisterPopupViewModel> {
    @Override
    public final RegisterPopupViewModel createFromParcel(Parcel in) {
      Objects.requireNonNull(in, "in");
      // Java evaluates arguments left to right, so the first string read becomes the header.
      return new RegisterPopupViewModel(in.readString(), in.readString());
    }

    @Override
    public final RegisterPopupViewModel[] newArray(int size) {
      return new RegisterPopupViewModel[size];
    }
  }
}
