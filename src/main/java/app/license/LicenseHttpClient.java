/*
 * Subclasses the Apache DefaultHttpClient so it can be built from given HttpParams and closed
 * through one call.
 */
package app.license;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * HTTP client of the license server connection, set up with the application's parameters.
 */
@SuppressWarnings("deprecation")
public class LicenseHttpClient extends DefaultHttpClient {

    public LicenseHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * Closes the connections; the client cannot be used afterwards.
     */
    public void shutdown() {
        // Shutting down the connection manager closes the connections it holds.
        getConnectionManager().shutdown();
    }
}
