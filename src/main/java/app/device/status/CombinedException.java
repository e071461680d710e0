package app.device.status;

/**
 * Exception combining an error source and an error value into one error code.
 */
public class CombinedException extends Exception {

    protected int code;
    private ErrorOrigin dataSource;

    /**
     * Gets the error code.
     *
     * @return Error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Creates a new exception from an {@link ErrorCategory} error.
     *
     * @param updateError The error.
     */
    public CombinedException(ErrorCategory updateError) {
        super(updateError.toString(), null);
        // The bare ordinal is used, so the source bits stay 0 while the ordinal is below 0x100.
        code = updateError.ordinal();
        dataSource = null;
    }

    /**
     * Creates a new exception from a status exception.
     *
     * @param exception The status exception.
     */
    public CombinedException(StatusException exception) {
        super(exception.getStatus().toString(), exception.getCause());
        // The upper bits name the source: 0x200 for status errors, 0x300 for transport errors. The
        // low bits hold the enum ordinal.
        code = 0x200 | exception.getStatus().ordinal();
        ErrorCategory errorSource = ErrorCategory.ADAPTER_ERROR;
        dataSource = null;
    }

    /**
     * Creates a new exception from a transport exception.
     *
     * @param exception The transport exception.
     * @param dataSource The data source which provoked the exception.
     */
    public CombinedException(TransportException exception, ErrorOrigin dataSource) {
        super(exception.getMessage(), exception.getCause());
        // For example, TIMEOUT has ordinal 1, so it gives 0x301.
        code = 0x300 | exception.getCode().ordinal();
        ErrorCategory errorSource = ErrorCategory.DATASOURCE_ERROR;
        this.dataSource = dataSource;
    }

    /**
     * Gets the data source which provoked the exception.
     *
     * @return The data source.
     */
    public ErrorOrigin getDataSource() {
        return dataSource;
    }

    /**
     * Extracts the error source bits of an error code.
     *
     * @param errorCode Error code to process.
     * @return The error source bits of the code.
     */
    public static int getCategory(int errorCode) {
        // This keeps bits 8 to 11, so 0x301 gives 0x300. An ordinal of 0x100 or more would spill
        // into these bits.
        return errorCode & 0xf00;
    }
}
