/*
 * Wraps socket and other IO failures in a checked exception that carries an ErrorType, so callers
 * can branch on a small set of connection errors instead of on concrete IOException subclasses.
 * The static wrap method sorts an IOException by its class and, for socket exceptions, by the
 * errno found on its cause, falling back to broader types when nothing more specific matches. Each
 * constructor stores the code, and the message comes from the ErrorType text or from the cause's
 * message.
 */
package app.device.status;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Exceptions which may occur on socket and other IO operations.
 */
public class TransportException extends Exception {

    /**
     * Error category returned by getCode; every constructor sets it, and the Throwable-only
     * constructor always uses FAILED.
     */
    private ErrorType code;

    /**
     * Creates a new connection exception.
     *
     * @param code The type of error.
     */
    public TransportException(ErrorType code) {
        super(code.toString());
        this.code = code;
    }

    /**
     * Returns the connection transport error code.
     *
     * @return The connection transport error code.
     */
    public ErrorType getCode() {
        return code;
    }


    /**
     * Creates a new connection exception.
     *
     * @param code The type of error.
     * @param cause Exception cause.
     */
    public TransportException(ErrorType code, Throwable cause) {
        super(code.toString(), cause);
        this.code = code;
    }

    /**
     * Converts an IOException.
     *
     * @param ioException The exception to convert.
     * @return The TransportException corresponding to the input
     * IOException. The returned exception type is as accurate as possible.
     */
    public static TransportException wrap(IOException ioException) {

        // Stays null until a branch assigns it; every outer branch ends with an assignment, so the
        // method never returns null.
        TransportException result = null;

        // A failed host name lookup is reported as HOST_UNREACH.
        if (ioException instanceof UnknownHostException) {
            result = new TransportException(ErrorType.HOST_UNREACH, ioException);
        }
        else if (ioException instanceof SocketException) {

            SocketException socketException = (SocketException) ioException;
            Throwable socketCause = socketException.getCause();
            // Zero means no errno was found; the ErrnoException cause is only read on Lollipop and
            // later, where that class exists.
            int errno = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) &&
                        (socketCause instanceof ErrnoException)) {

                ErrnoException errnoException = (ErrnoException) socketCause;
                errno = errnoException.errno;
            }

            // Known errno values pick a specific type, and ECONNRESET and ECONNABORTED both become
            // CONN_ABORTED; any other non-zero errno leaves result null for the fallback below.
            if (errno != 0) {

                if (errno == OsConstants.ENETUNREACH) {
                    result = new TransportException(ErrorType.NET_UNREACH, socketException);
                }
                else if (errno == OsConstants.ETIMEDOUT) {
                    result = new TransportException(ErrorType.TIMEOUT, socketException);
                }
                else if (errno == OsConstants.ECONNABORTED) {
                    result = new TransportException(ErrorType.CONN_ABORTED, socketException);
                }
                else if (errno == OsConstants.ECONNRESET) {
                    result = new TransportException(ErrorType.CONN_ABORTED, socketException);
                }
                else if (errno == OsConstants.ECONNREFUSED) {
                    result = new TransportException(ErrorType.CONN_REFUSED, socketException);
                }
            }
            else {

                // Without an errno, only the message text is left: a message that contains
                // unreachable somewhere after its first character maps to NET_UNREACH.
                String message = socketException.getMessage();

                if(message != null && message.indexOf("unreachable") > 0) {
                    result = new TransportException(ErrorType.NET_UNREACH, socketException);
                }
            }

            // Fallback for socket errors not sorted above: a ConnectException becomes
            // HOST_UNREACH, and anything else becomes FAILED through the Throwable constructor.
            if(result == null) {
                if (socketException instanceof ConnectException) {
                    result = new TransportException(ErrorType.HOST_UNREACH, socketException);
                }
                else {
                    result = new TransportException(socketException);
                }
            }
        }
        else if (ioException instanceof SocketTimeoutException) {
            // SocketTimeoutException extends InterruptedIOException rather than SocketException,
            // so it reaches this branch and maps to TIMEOUT.
            result = new TransportException(ErrorType.TIMEOUT, ioException);
        }
        else if (ioException instanceof SSLException) {
            result = new TransportException(ErrorType.SSL_FAILED, ioException);
        }
        else {
            // Any other IOException becomes the generic IO_ERROR.
            result = new TransportException(ErrorType.IO_ERROR, ioException);
        }

        return result;
    }

    /**
     * Creates a new connection exception.
     *
     * @param cause Exception cause.
     */
    public TransportException(Throwable cause) {
        // The message falls back to the FAILED text when the cause or its message is null, so a
        // null cause is accepted; the stored cause is the given throwable's own cause.
        super(
                cause != null && cause.getMessage() != null ?
                cause.getMessage() :
                        ErrorType.FAILED.toString(),
                cause != null ? cause.getCause() : null
        );

        code = ErrorType.FAILED;
    }
}
