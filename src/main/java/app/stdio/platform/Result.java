package app.stdio.platform;

import android.os.Parcel;
import android.os.Parcelable;

import comm.channel.DeviceSettings;
import comm.channel.DeviceState;
import app.device.status.ConfigException;
import app.device.status.ResultCode;
import app.device.status.ResultException;
import app.device.status.InvalidHandleException;

import com.milerio.stdio.android.preference.PreferencesDeviceStore;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Parcelable result object, wraps values of several types
 */
public class Result implements Parcelable {

	/**
	 * Defined by the parcelable interface
	 */
	public static final Creator CREATOR = new ResultCreator();
	/**
	 * indicates the type of result
	 */
	private ResultType type;
	/**
	 * number value
	 */
	private int number;
	/**
	 * text value
	 */
	private String text;
	/**
	 * a string list
	 */
	private List stringList;

	/**
	 * byte array value
	 */
	private byte[] bytes;

	/**
	 * creates a empty result
	 */
	public Result() {
		type = ResultType.VOID;
	}

	public Result( ResultException error ) {
		this.type = ResultType.ERROR;
		// The error is stored as a ResultCode ordinal, so both ends must share the same enum
		// order.
		this.number = error.getCode().ordinal();
	}

	public Result( InvalidHandleException exception ) {
		this.type = ResultType.ERROR;
		this.number = ResultCode.INVALID_HANDLE.ordinal();
	}

	/**
	 * direct result constructor
	 */
	public Result( int value ) {
		this.type = ResultType.INT;
		this.number = value;
	}

	/**
	 * direct result constructor
	 */
	public Result( DeviceState value ) {
		this.type = ResultType.DEVICESTATE;
		this.number = value.ordinal();
	}

	/**
	 * result constructor for platform serialization of device configurations
	 */
	public Result( DeviceSettings value ) {
		this.type = ResultType.DEVICESETTINGS;
		// Settings travel as serialized text and are parsed again by getSettings.
		this.text = PreferencesDeviceStore.serializeConfig( value );
	}

	/**
	 * direct result constructor
	 */
	public Result( byte[] value ) {
		this.type = ResultType.BYTES;
		this.bytes = value;
		// number holds the byte count, 0 for a null array.
		this.number = value != null ? value.length : 0;
	}

	/**
	 * result from Parcel
	 */
	Result( Parcel in, ResultCreator creator ) {
		// The first int is the ResultType ordinal written by writeToParcel.
		this.type = ResultType.values()[in.readInt()];

		switch( this.type ) {
		case ADAPTERSTATE:
		case BOOLEAN:
		case INT:
		case DEVICESTATE:
			this.number = in.readInt();
			break;
		case ERROR:
			this.number = in.readInt();
			break;
		case BYTES:
			this.number = in.readInt();
			// The array carries its own length, -1 for a null array.
			this.bytes = in.createByteArray();
			break;
		case STRING:
		case DEVICESETTINGS:
			this.text = in.readString();
			break;
		case STRINGLIST:
			in.readStringList( this.stringList );
			break;
		}
	}

	public byte[] getBytes() {
		if( this.type == ResultType.BYTES ) {
			return this.bytes;
		}
		else {
			throw new NoSuchElementException( String.format("result type is %s", this.type) );
		}
	}

	/**
	 * Get a Settings object from a serialized setting in the string element
	 * @return the parsed settings, or null if they cannot be parsed
	 */
	public DeviceSettings getSettings() {
		if( this.type == ResultType.DEVICESETTINGS ) {
			DeviceSettings settings = null;
			try {
				settings = PreferencesDeviceStore.parseConfig( text );
			} catch (ConfigException e) {
				// A parse failure yields null, not an exception.
				settings = null;
			}
			return settings;
		}
		else {
			throw new NoSuchElementException( String.format("result type is %s", this.type) );
		}
	}

	public DeviceState getDeviceState() {
		if( this.type == ResultType.DEVICESTATE ) {
			// The stored ordinal must be a valid DeviceState index or this throws.
			return DeviceState.values()[this.number];
		}
		else {
			throw new NoSuchElementException( String.format("result type is %s", this.type) );
		}
	}

	public ResultCode getErrorCode() {
		if( this.type == ResultType.ERROR ) {
			return ResultCode.values()[this.number];
		}
		else {
			// Any non-error result reports OK here instead of throwing, unlike the other getters.
			return ResultCode.OK;
		}
	}

	public int getInt() {
		if( this.type == ResultType.INT ) {
			return this.number;
		}
		else {
			throw new NoSuchElementException( String.format("result type is %s", this.type) );
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// Each case must write the same fields in the same order as the parcel constructor reads
		// them.
		out.writeInt( this.type.ordinal() );

		switch( this.type ) {
		case ADAPTERSTATE:
		case BOOLEAN:
		case INT:
		case DEVICESTATE:
			out.writeInt( this.number );
			break;
		case ERROR:
			out.writeInt( this.number );
			break;
		case STRING:
		case DEVICESETTINGS:
			out.writeString( this.text );
			break;
		case STRINGLIST:
			out.writeStringList( this.stringList );
			break;
		case BYTES:
			out.writeInt( this.number );
			out.writeByteArray( this.bytes );
			break;
		case VOID:
		// VOID writes only the type ordinal.
		default:
			break;
		}
	}
}
