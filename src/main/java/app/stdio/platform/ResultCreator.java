/*
 * Rebuilds Result objects from a Parcel for Result.CREATOR and allocates arrays of them.
 */
package app.stdio.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultCreator implements Parcelable.Creator {
	@Override
	public Result createFromParcel(Parcel parcel) {
		// The cast null only selects the Parcel constructor.
		return new Result(parcel, (ResultCreator)null);
	}

	@Override
	public Result[] newArray(int size) {
		return new Result[size];
	}
}
