package app.stdio.platform;

/**
 * indicates the type of result value of an operation
 */
public enum ResultType{
	/**
	 * result value is an error code 
	 */
	ERROR,
	/**
	 * result value is not specified, only success state returned
	 */
	VOID,
	/**
	 * result value is an integer 
	 */
	INT,
	/**
	 * result value is a boolean 
	 */
	BOOLEAN,
	/**
	 * result value is a string 
	 */
	STRING,
	/**
	 * result value is a string list
	 */
	STRINGLIST,
	/**
	 * result value indicates platform adapter state
	 */
	ADAPTERSTATE,
	/**
	 * result value indicates device state
	 */
	DEVICESTATE,
	/**
	 * device settings
	 */
	DEVICESETTINGS,
	/**
	 * result value is a byte array
	 */
	BYTES;
}
