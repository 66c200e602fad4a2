package oms.mobeecommon;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedIndexStateCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    return new SavedIndexState(source);
  }

  @Override
  public final Object[] newArray(int size) {
    return new SavedIndexState[size];
  }
}
