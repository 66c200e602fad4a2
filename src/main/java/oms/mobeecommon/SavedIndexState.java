package oms.mobeecommon;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedIndexState extends View.BaseSavedState {
  public static final Parcelable.Creator CREATOR = new SavedIndexStateCreator();
  public int index = -1;

  SavedIndexState(Parcel parcel) {
    super(parcel);
    this.index = parcel.readInt();
  }

  public SavedIndexState(Parcelable superState) {
    super(superState);
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.index);
  }
}
