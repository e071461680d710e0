/*
 * Rebuilds ErrorResult objects from a Parcel for ErrorResult.CREATOR and allocates arrays of them.
 */
package app.stdio.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorResultCreator implements Parcelable.Creator {
	@Override
	public ErrorResult createFromParcel(Parcel parcel) {
		// The cast null only selects the package-private Parcel constructor.
		return new ErrorResult(parcel, (ErrorResultCreator)null);
	}

	@Override
	public ErrorResult[] newArray(int size) {
		return new ErrorResult[size];
	}
}
