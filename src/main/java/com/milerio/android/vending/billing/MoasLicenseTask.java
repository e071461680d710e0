package com.milerio.android.vending.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.milerio.android.AppSnapshot;
import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseStatus;
import com.milerio.commons.logger.Logger;
import app.license.LicenseException;
import app.license.LicenseFile;
import app.license.LicenseResponse;
import app.license.LicenseServerClient;
import app.license.LicenseValidator;
import app.license.MoasActivationFile;
import app.license.RejectedResponse;
import app.license.RequestUrl;
import app.license.ServerMessage;
import app.license.ServerReply;

import java.io.IOException;

/**
 * Background task that loads, retrieves and validates the MOAS license.
 */
public class MoasLicenseTask extends AsyncTask {
    
    static Logger logger = IabEnvironment.LOG;
    
    private Context context;
    
    private LicenseFile licenseFile;
    
    private MoasActivationFile activationFile;
    
    private LicenseServerClient client;
    
    private LicenseValidator validator;
    
    private ActivationRequest request;
    
    LicenseSession session;
    
    private LicenseListener listener;
    
    /** Device description sent to the server. */
    private static final String deviceInfo = new StringBuilder("dev{")
            .append(Build.VERSION.RELEASE).append(",")
            .append(Build.MODEL).append("}").toString();

    /** Application description sent to the server. */
    private static final String appInfo;
    static {
        StringBuilder s = new StringBuilder("appl{");
        AppSnapshot snapshot = AppSnapshot.getInstance();
        // Version name and code, followed by the fixed suffix ",0,2".
        s.append(snapshot.getVersionName() + "," + snapshot.getVersionCode());
        s.append(",0,2}");
        appInfo = s.toString();
    }

    /**
     * URL of the MOAS license server.
     */
    private final String serverUrl;

    /**
     * Create a new MoasLicenseTask object.
     * @param context The instance of a {@link android.content.Context}.
     */
    private MoasLicenseTask(Context context, LicenseFile lf, MoasActivationFile af) {
        // The application context is cast to TApplication in several places, so the application
        // must be a TApplication.
        this.context = context.getApplicationContext();
        this.licenseFile = lf;
        this.activationFile = af;
        this.client = null;
        this.validator = new LicenseValidator((TApplication)this.context, logger);
        this.request = null;
        this.session = null;        
        listener = null;
        
        // Read once at construction; needs a valid context.
        this.serverUrl = this.context.getString(R.string.commons_MOAS_server_url);
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[]) 
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Retrieve prior license state.
        Void[] iParms = (Void[]) params;

        // A fresh session on each run; cached values are loaded into it before any action.
        session = new LicenseSession(this, context, null);
        session.cache.read();
        LicenseHolder license = session.licenseData;
        String key = session.cache.getLicenseKey();
        // Cached fields are restored under swapped names: the system id goes to payload, the
        // license key to deviceId and the licensee to code.
        if (key != null) {
            LicenseDetails loaded = new LicenseDetails();
            loaded.payload = session.cache.getSystemId();
            loaded.deviceId = key;
            loaded.code = session.cache.getLicensee();
            loaded.expiration = session.cache.getExpirationDate();
            license.details = loaded;
         }        
        String activation = session.cache.getActivationCode();
        if (activation != null) {
            DefaultLicenseResult old = new DefaultLicenseResult();
            old.message = activation;
            license.result = old;
        }
        
        session.lastCheckTime = session.cache.getLastCheck();
        
        try {
            // Perform the requested action.
            switch (request.mode) {
            case Auto:
                // Automatic loading and parsing of license and activation locations.
                loadAndValidate();
                break;
            case Activation:
                // Manual loading and parsing of activation code.
                applyActivationCode(request.key);
                break;
            }
        } catch (LicenseException e) {
            // A LicenseException only records its message; the cache is still written in finally.
            session.errorMessage = e.getMessage();
        } finally {
            saveCache();
        }

        return session.licenseData;
    }

    /**
     * Order matters: the license file may set the data source first, which then blocks loading the
     * activation file, and validation runs on whatever record is left.
     */
    private void loadAndValidate() throws LicenseException {
        // Try to load the license file.
        if (licenseFile != null && licenseFile.isLicensed()) {
            loadLicenseFile(licenseFile);
        }        
        // Try to load the activation file.
        if (activationFile != null && activationFile.hasActivationFile()) {
            loadActivationFile(activationFile);
        }
        // If possible, retrieve the license key from server.
        retrieveFromWeb();
        validateCache();
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object parm0) {
        // Runs on the UI thread with the LicenseHolder returned by doInBackground.
        LicenseHolder license = (LicenseHolder)parm0;
        
        // Report only if license or activation data is present.
        if (license.details != null || license.result != null) {
            LicenseDetails loaded = license.details;

            // Determine the code of the license data source.
            int code = session.codeFor(session.dataSource);
            CachedLicense result;
            int resp;
            // Without a license record the response code is 6 and the session error message is
            // reported; with one it is 0.
            if (loaded == null) {
                result = new CachedLicense(code, null, -1L, session.errorMessage);
                resp = 6;
            } else {
                result = new CachedLicense(code, loaded.deviceId, loaded.expiration, loaded.account);
                resp = 0;
            }
            // A blank DefaultLicenseResult stands in when none exists, so the handler never gets null.
            DefaultLicenseResult activation = (license.result != null) ? license.result : new DefaultLicenseResult();
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(resp);
            builder.setDebugMessage(result.error);
            BillingResult billingResult = builder.build();
            ((BillingListenerAdapter) listener).manager.onMoasCalculated(result, activation, billingResult);
        }
    }
    
    private void retrieveFromWeb() throws LicenseException {
        String activation;
        LicenseDetails validated;
        
        LicenseHolder license = session.licenseData;
        activation = (license.result != null) ? license.result.message : null;
        RequestState actual = RequestState.NoConnection;
        
        // Fails the whole run before any server work when internet permission is missing.
        if (!((TApplication)context).hasInternetPermission()) {
            throw new LicenseException("Internal Error: No internet permissions!");
        }

        validated = null;
        try {
            // 30 days before expiry the shifted date already counts as expired, so renewal starts
            // a month early.
            Long expiration = (license.details == null) ? null : license.details.expiration;
            // Contact the server only if the license is missing, expiring or due for a check,
            // and an activation code exists.
            if ((expiration == null || !LicenseInfo.isUsable(expiration) ||
                    LicenseInfo.stateOf(expiration) == LicenseStatus.EXPIRED ||
                    LicenseInfo.stateOf(expiration - 1000L * 60 * 60 * 24 * 30L) == LicenseStatus.EXPIRED ||
                    session.isCheckDue()) && !TextUtils.isEmpty(activation)) {
                // The server is contacted only when an activation code exists.
                validated = new LicenseDetails();
                // Create communication tool, if not already created.
                if (client == null) {
                    client = new LicenseServerClient(((TApplication)context));
                }
                // Send activation code to web server and receive response.
                actual = RequestState.RequestSent;
                RequestUrl request = client.getDigest().createRequest(activation, "noreply@vendor.example", "No company",
                   deviceInfo, appInfo, "0000");
                logger.fatal("LIC: IabMoasLicenseTask.retrieveLicenseFromWeb.run: - m_communication.execute");
                ServerReply response = client.request(serverUrl, request);
                actual = RequestState.ResponseReceived;
                logger.fatal("LIC: IabMoasLicenseTask.retrieveLicenseFromWeb.run: - received");
                if (response instanceof RejectedResponse) {
                    logger.fatal("LIC: IabMoasLicenseTask.retrieveLicenseFromWeb.run: - rejected by server");
                    // A rejection becomes a LicenseException carrying the server message.
                    throw new LicenseException(
                        "Request rejected by server", ((ServerMessage)response).getMessage());
                }
                LicenseResponse lr = (LicenseResponse)response;
                validated.payload = lr.getSystemId();
                validated.deviceId = lr.getKey();
                validated.signature = lr.getSettings();            
                actual = RequestState.ResponseValid;
                if (validated.deviceId != null) {
                    logger.fatal("LIC: IabMoasLicenseTask.retrieveLicenseFromWeb: - license key loaded from web'");
                } else {
                    logger.fatal("LIC: IabMoasLicenseTask.retrieveLicenseFromWeb: - license key NOT loaded from web");
                }
            }
        } finally {
            // Runs on success and failure alike; validated stays null when no request was made.
            recordResult(actual, validated);
        }
    }
    
    private void validateCache() {
        LicenseDetails validated = session.licenseData.details;
        if (validated != null) {
            validator.setKeyType(validated.payload);
            validator.setCustomUsedId(validated.code);
            validator.setUseKeyType(TextUtils.isEmpty(validated.code));
            // validateKey returns a negative value for an invalid key; positive results get 15
            // days added (1296000000 ms).
            validated.expiration = validator.validateKey(validated.deviceId);
            if (validated.expiration > 0) {
                validated.expiration += 1296000000L; // 15 days
            }
            logger.fatal("LIC: MOASLicense.validate: systemId='%s'", validated.payload);
            logger.fatal("LIC: MOASLicense.validate: licenseKey='%s'", validated.deviceId == null ? null : "***");
            logger.fatal("LIC: MOASLicense.validate: expirationDate='%tc'", validated.expiration);
            // account holds the status text: invalid, the server settings text, or valid.
            if (validated.expiration < 0L) {
                validated.account = "Invalid MOAS license key";
            } else if (validated.signature != null) {
                validated.account = validated.signature;
            } else {
                validated.account = "Valid MOAS license key";
            }
    
            LicenseCache cache = session.cache;
            
            // Store MOAS system id and key in the cache.
            String key;
            key = validated.deviceId;
            // Only a non-empty key is cached, and the cache data source is set only if nothing set
            // it earlier.
            if (!TextUtils.isEmpty(key)) {
                cache.setLicense(validated.payload, key, validated.code, validated.expiration);
                if (session.dataSource == DataSource.NoData) {
                    session.dataSource = DataSource.ActivationCache;
                }
            }
        }
    }
        
    private void recordResult(RequestState state, LicenseDetails recent) {
        LicenseHolder license = session.licenseData;
        LicenseCache cache = session.cache;

        // A received key replaces the license and stamps the last check time; expiration is set to
        // -1 here and computed later by validateCache.
        if ((recent != null) && (!TextUtils.isEmpty(recent.deviceId))) {
            recent.expiration = (recent.deviceId == null) ? -2L : -1L;
            session.lastCheckTime = System.currentTimeMillis();
            license.details = recent;
            cache.setLicense(recent.payload, recent.deviceId, recent.code, recent.expiration);
            cache.setLastCheck(session.lastCheckTime);
        }
        // The request state is recorded only on an existing, non-empty activation code.
        if (license.result != null && !TextUtils.isEmpty(license.result.message)) {
            license.result.state = state;
            if (session.dataSource == DataSource.NoData) {
                session.dataSource = DataSource.ActivationCache;
            }
        }
    }
    
    public static MoasLicenseTask create(Context context, LicenseFile lf, MoasActivationFile af) {
        return new MoasLicenseTask(context, lf, af);
    }

    /** Starts the task, unless it is running or has already been started. */
    boolean start(LicenseListener listener) {
        // A task can be started once: after the first call listener is set and later calls return
        // false.
        if ((getStatus() != AsyncTask.Status.RUNNING)  && (this.listener == null)) {
            this.request = new ActivationRequest(StartMode.Auto, null);
            this.listener = listener;
            this.execute(new Void[0]);
            return true;
        } else {
            return false;
        }
    }

    private void saveCache() {
        session.cache.write();
    }
    
    /**
     * The function loads the license key and system data from the given license file
     * into the license data.
     * @param file The instance of a {@link LicenseFile}
     * @throws LicenseException if an error occurs
     */
    private void loadLicenseFile(LicenseFile file) throws LicenseException {
        logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: - license file found.");
        // Synchronize the external license file with the local one.
        try {
            // The file is synchronized before it is checked for changes; an IO failure aborts the
            // run.
            file.synchronize();
        } catch (IOException e) {
            throw new LicenseException(String.format(
                "Cannot copy license file %s", file.getFileName()));
        }
        SyncState newState = SyncState.Synchronized;
        logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: - license synchronized.");
        // Only load the license if no data source is set yet and the file was changed.
        LicenseDetails loaded;
        // Loading happens only if no earlier source was chosen and the file changed; otherwise
        // streams are closed.
        if (session.dataSource == DataSource.NoData && file.isSyncNeeded()) {
            loaded = new LicenseDetails();
            logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: - license file change.");
            loaded.deviceId = file.loadLicenseKey();
            loaded.payload = file.getLicenseDevice();
            loaded.code = file.getLicenseeId();
            logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: license key ='%s'", loaded.deviceId == null ? null : "***");
            if (loaded.deviceId == null) {                
                logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: Error='%s'", file.getFilePath());
                logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: - license file not loaded");
                newState = SyncState.Parsed;
            } else {
                logger.fatal("LIC: IabMoasLicenseTask.loadLicenseFromFile: - license key loaded from file");
                newState = SyncState.DataLoaded;
            }
        } else {
            // Not loading, so close the streams.
            file.closeStreams();
            loaded = null;
        }

        LicenseHolder license = session.licenseData;
        LicenseCache cache = session.cache;
        DataSource source = DataSource.LicenseFile;
        session.setState(newState);
        if (loaded != null) {
            // -2 marks a missing key, -1 a key still to be validated.
            loaded.expiration = (loaded.deviceId == null) ? -2L : -1L;
        } 
        switch (newState) {
        case Synchronized:
            // Silently ignore the case.
            break;
        // An unreadable license file wipes both the license and the activation data from session
        // and cache.
        case Parsed:
            // "Erase" license record and cached data.
            license.details = null;
            license.result = null;
            session.dataSource = source;
            cache.setLicense(null, null, null, null);
            cache.clearActivationCode();
            cache.setDataSource(session.dataSource);
            break;
        case DataLoaded:            
            // Cannot occur with the branch above, since DataLoaded is only set when loaded is
            // non-null.
            if (loaded == null) {
                throw new LicenseException("Internal Error: license data may not be null, when data has been loaded.");
            } else {
                license.details = loaded;
                license.result = null;
                session.dataSource = source;
                cache.setLicense(loaded.payload, loaded.deviceId, loaded.code, loaded.expiration);
                cache.clearActivationCode();
                cache.setDataSource(session.dataSource);
            }
            break;
        }
    }
    
    /**
     * The function loads the activation code from the given activation file and stores it
     * in the license data and the cache.
     * @param file The instance of a {@link MoasActivationFile}
     * @throws LicenseException if an error occurs
     */
    private void loadActivationFile(MoasActivationFile file) throws LicenseException {
        logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: - activation file found.");
        // Synchronize the external activation file with the local one.
        try {
            file.synchronize();
        } catch (IOException e) {
            throw new LicenseException(String.format(
                    "Cannot copy activation file %s", file.getFilePath2()));
        }
        SyncState newState = SyncState.Synchronized;
        logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: - activation file synchronized.");
        // Only load the activation code if no data source is set yet and the file was changed.
        DefaultLicenseResult loaded;
        if (session.dataSource == DataSource.NoData && file.isSyncNeeded()) {
            loaded = new DefaultLicenseResult();
            logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: - activation file changed.");
            loaded.message = file.loadActivation();
            logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: activation code ='%s'", loaded.message == null ? null : "***");
            if (loaded.message == null) {
                logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: Error='%s'", file.getFilePath());
                logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: - activation file not loaded");
                newState = SyncState.Parsed;
            } else {
                logger.fatal("LIC: IabMoasLicenseTask.loadActivationFromFile: - activation code loaded from file");
                newState = SyncState.DataLoaded;
            }
        } else {
            // Not loading, so close the streams.
            file.closeStreams();
            loaded = null;
        }

        LicenseHolder license = session.licenseData;
        LicenseCache cache = session.cache;
        DataSource source = DataSource.ActivationFile;
        session.applyState(newState);
        switch (newState) {
        case Synchronized:
            // Silently ignore the case
            break;
        case Parsed:
            // "Erase" license record and cached data
            license.details = null;
            license.result = null;
            session.dataSource = source;
            cache.setLicense(null, null, null, null);
            cache.clearActivationCode();
            cache.setDataSource(session.dataSource);
            break;
        // A loaded activation code replaces any license data; the key must be fetched from the
        // server again.
        case DataLoaded:
            license.details = null;
            license.result = loaded;
            session.dataSource = source;
            cache.setLicense(null, null, null, null);
            cache.setActivationCode(loaded.message);
            cache.setDataSource(session.dataSource);
            break;
        }

        // The handler is told only about a non-empty activation code.
        boolean validActivationCode = license.result != null && !TextUtils.isEmpty(license.result.message);
        if (validActivationCode) {
            ((BillingListenerAdapter) listener).dispatchMessage(license.result);
        }
    }

    /**
     * The function applies the passed activation code and export the data into the persistent storage.
     * @param key The activation code to process
     * @throws LicenseException if an error occurs
     */
    private void applyActivationCode(String key) throws LicenseException {
        logger.fatal("LIC: IabMoasLicenseTask.applyActivationCodeDirect: - new activation code '%s'.", key == null ? null : "***");
        // Store the new activation code.
        DefaultLicenseResult code = new DefaultLicenseResult();
        code.message = key;
        LicenseHolder license = session.licenseData;
        LicenseCache cache = session.cache;
        // A direct code overrides everything: license data is cleared and the source marked
        // ActivationDirect.
        session.dataSource = DataSource.ActivationDirect;
        license.details = null;
        license.result = code;
        cache.setLicense(null, null, null, null);
        cache.setActivationCode(code.message);
        cache.setDataSource(session.dataSource);

        ((BillingListenerAdapter) listener).dispatchMessage(code);

        // Try to load the license file.
        if (licenseFile != null && licenseFile.isLicensed()) {
            loadLicenseFile(licenseFile);
        }
        // Try to load the activation file.
        if (activationFile != null && activationFile.hasActivationFile()) {
            loadActivationFile(activationFile);
        }
        // If possible, retrieve the license key from server.
        retrieveFromWeb();
        validateCache();
    }
}
