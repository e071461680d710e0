package app.stdio.platform;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.status.ErrorCategory;
import app.device.status.ErrorOrigin;
import app.device.status.ErrorType;
import app.device.status.CombinedException;
import app.stdio.state.ConnectionState;

/**
 * This class wraps a StdIO error
 * into a parcelable object (android)
 */
public class ErrorResult implements Parcelable {

	/**
	 * code of the error
	 */
	protected int code;
	
	/**
	 * message describing the error
	 */
	protected String message;

	/**
	 * cause of the error
	 */
	protected String cause;
	
	/**
	 * specific error type (from construction)
	 */
	private ErrorOrigin errorType;
	
	/**
	 * defined by the parcelable interface
	 */
	public static final Creator CREATOR = new ErrorResultCreator();

	/**
	 * Allocate a Result instance from a StdIO error
	 */
	public ErrorResult(CombinedException error) {
		this.code = error.getCode();
		this.message = error.getMessage();
		// Only the cause's message is kept, null when there is no cause.
		this.cause = error.getCause() != null ? error.getCause().getMessage() : null;
		this.errorType = error.getDataSource();
	}

	/**
	 * 
	 * @return the adapter state, if appropriate
	 */
	public ConnectionState getAdapterState() {
		// The category value 512 marks an adapter state code; the low 8 bits index
		// ConnectionState, so a value past its constants throws.
		return CombinedException.getCategory(this.code) == 512 ? ConnectionState.values()[this.code & 0xff] : null;
	}
	
	/**
	 * @return the device state, if appropriate (could be null)
	 */
	public ErrorType getSourceState() {
		// Category 768 marks a data source code whose low byte indexes ErrorType.
		return CombinedException.getCategory( this.code ) == 768 ? ErrorType.values()[this.code & 0xff] : null;
	}

	/**
	 * @return the code of the error wrapped by this adapter
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * @return the detail type of the error based on the error code processed during construction
	 */
	public ErrorCategory getErrorCategory() {
		// Category 0 means the low byte is itself an ErrorCategory ordinal.
		if( CombinedException.getCategory(this.code) == 0) {
			return ErrorCategory.values()[this.code & 0xff];
		}
		else { 
			// Otherwise bits 8 to 11 decide the category; for example code 0x203 masks to 0x200 =
			// 512, ADAPTER_ERROR.
			if( (this.code & 0xf00) == 256 )
				return ErrorCategory.API_ERROR;
			else if( (this.code & 0xf00) == 512 )
				return ErrorCategory.ADAPTER_ERROR;
			else if( (this.code & 0xf00) == 768 )
				return ErrorCategory.DATASOURCE_ERROR;
			else
				return null;
		}
	}

	/**
	 * @return an error message detailing the error
	 */
	public String getMessage2() {
		return this.message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The read order in the parcel constructor must match this write order exactly.
		parcel.writeInt( this.code );
		parcel.writeString( this.message );
		parcel.writeString( this.cause );

		// ordinal of the error type, -1 if none
		parcel.writeInt(this.errorType != null ? this.errorType.ordinal() : -1 );
	}

	ErrorResult(Parcel in, ErrorResultCreator creator ) {
		this.code = in.readInt();
		this.message = in.readString();
		this.cause = in.readString();

		// ordinal of the error type, -1 if none
		int errorTypeCode = in.readInt();
		// The ordinal stays valid only while ErrorOrigin keeps the same constant order on both
		// sides.
		this.errorType = errorTypeCode >= 0 ? ErrorOrigin.values()[errorTypeCode] : null;
	}
}
