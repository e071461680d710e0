/*
 * Starts barcode, camera, external-action and NFC scans for the keyboard and routes their results
 * back into text input. The constructor registers one receiver under four broadcast filters and
 * points the shared static ScanHandler at this instance; release undoes both, so the two calls
 * must be paired. A scan request runs startScan, then notifyAboutScanBegin, which settles a
 * LicenseType and may delay, then startBarCodeScanner, which dispatches by ScanSource to the
 * hardware device, a camera or wrapper activity, the NFC reader or a jammer dialog. Results come
 * back through onScanResult from the hardware device or through broadcasts handled in
 * onReceiveEvent. scanDeadline throttles how soon a hardware key press may start another scan.
 */
package com.milerio.android.barcodekbd;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.TApplication;
import com.milerio.android.activity.PasswordEvent;
import com.milerio.android.activity.PasswordIntentFilter;
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.ResultBroadcastFilter;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.barcodekbd.scanner.ArborGladiusScanner;
import com.milerio.android.barcodekbd.scanner.ScanCallback;
import com.milerio.android.barcodekbd.scanner.ScannerDevice;
import com.milerio.android.barcodekbd.scanner.ScannerFactory;
import com.milerio.android.barcodekbd.rating.AppRatingState;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.barcodekbd.scandata.ScanDataResolver;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseStatus;
import com.milerio.android.net.NetUtils;
import com.milerio.android.nfc.NFCReaderActivity;
import com.milerio.android.permission.GpsUtils;
import com.milerio.android.support.AppRating;
import com.milerio.android.support.FileUtils;
import com.milerio.commons.logger.Logger;
import com.milerio.zxing.client.android.InternalScannerChoice;
import com.milerio.zxing.client.android.ScannerChoice;
import com.milerio.zxing.client.android.ScanSettings;

import app.license.core.RetryThrottle;

import java.util.Locale;

/**
 * Implements ScanCallback so the hardware scanner started in startBarCodeScanner delivers its
 * results to onScanResult.
 */
public class ScanDeviceController implements ScanCallback
{
    protected static Logger logger = CameraKeyboard.logger;

    /*
     * (Constant)
     */
    private CameraKeyboard keyboard;
    private KeyboardConfiguration keyboardConfiguration;
    private CameraConfiguration scanConfig;
    /**
     * Shared by every instance; the constructor sets its controller link and release clears it, so
     * the handler only ever reaches the most recently constructed controller that has not been
     * released.
     */
    private static ScanHandler scanHandler = new ScanHandler(null);
    private ScanDeviceWrapper$EventReceiver eventReceiver;
    /**
     * Taken from the keyboard's autoscan controller; every hardware result is passed to it in
     * onScanResult.
     */
    InputSender scanResultHandler;

    /*
     * (Flags and conditions)
     */
    private LicenseInfo license;
    private ScannerDevice scanner;
    /**
     * Set only when a scan with bAutoScan actually starts on the hardware or camera path; a cancel
     * broadcast shows the autoscan-canceled dialog only while this is true.
     */
    private boolean autoscanActive;
    /**
     * Uptime in milliseconds before which a hardware key press cannot start a scan; 0 means no
     * hardware key has armed the throttle, and onScanResult extends it only when it is above 0.
     */
    private long scanDeadline;
    private RetryThrottle rateLimiter;
    /**
     * Charset copied from the camera settings; sent as the CHARACTER_SET extra only when non-null.
     */
    private String characterSet;
    /**
     * Batch flag and batch pause copied from the camera settings in reloadSettings.
     */
    boolean stateFlag;
    long savedDelay;

    /**
     * Registering the same receiver for all four filters sends scan, simulate-keys, jammer-result
     * and password broadcasts into onReceiveEvent; the scanner starts as whatever the factory
     * returns for "NONE" and all flags start cleared.
     */
    protected ScanDeviceController(CameraKeyboard keyboard)
    {
        this.keyboard = keyboard;
        this.scanResultHandler = keyboard.getAutoscanController();
        this.scanConfig = CameraConfiguration.getInstance();
        this.keyboardConfiguration = KeyboardConfiguration.getInstance();
        eventReceiver = new ScanDeviceWrapper$EventReceiver(this);
        keyboard.registerReceiver(eventReceiver, new BarcodeBroadcast());
        keyboard.registerReceiver(eventReceiver, new SimulateKeysBroadcast());
        keyboard.registerReceiver(eventReceiver, new ResultBroadcastFilter());
        keyboard.registerReceiver(eventReceiver, new PasswordIntentFilter());

        scanConfig.getNoneValue();
        this.scanner = ScannerFactory.create(keyboard, "NONE");
        this.autoscanActive = false;
        this.scanDeadline = 0;
        this.characterSet = null;
        this.stateFlag = false;
        this.savedDelay = 0;

        scanHandler.controller = this;
        license = ((TApplication)keyboard.getApplication()).getLicense();
        rateLimiter = new RetryThrottle(3, 5);
    }

    /**
     * Returns false without doing anything when no scanner exists; otherwise stops it, logs any
     * Throwable instead of rethrowing, and nulls the field in finally so hasHardwareScanner is
     * false afterwards even when stop fails.
     */
    private boolean disposeScanner()
    {
        if (!hasHardwareScanner())
            return false;

        try
        {
            ((ArborGladiusScanner)scanner).stop();
        }
        catch (Throwable te)
        {
            TApplication.logError("Error while disposing resources", te);
        }
        finally
        {
            scanner = null;
        }

        return true;
    }

    /**
     * Any non-null scanner counts, so resolveScanType, hardwareSupports and the hardware branch of
     * startBarCodeScanner depend only on whether the factory returned a device.
     */
    private boolean hasHardwareScanner()
    {
        return scanner != null;
    }

    private void setAutoscanActive()
    {
        autoscanActive = true;
    }

    /**
     * Copies the batch and charset settings, then disposes the old device before creating the new
     * one so the old one is stopped first.
     */
    void reloadSettings()
    {
        ScanSettings cameraConfig = scanConfig.getCameraConfig();

        this.stateFlag = cameraConfig.isBatchEnabled();
        this.savedDelay = cameraConfig.getBatchPause();
        this.characterSet = cameraConfig.getCharset();

        scanConfig.getNoneValue();
        if (this.scanner != null)
        {
            ArborGladiusScanner dev = (ArborGladiusScanner)this.scanner;
        }

        disposeScanner();
        scanner = ScannerFactory.create(keyboard, "NONE");
    }

    /**
     * With 0 the next hardware key press may start a scan at once, and onScanResult stops pushing
     * the deadline forward until a key press arms it again.
     */
    void resetScanDeadline()
    {
        scanDeadline = 0;
    }

    void clearAutoscanActive()
    {
        autoscanActive = false;
    }

    /**
     * Turns the RETURN_DESTINATION integer back into the ScanSource that showJammerDialog sent as
     * an ordinal; values past the last constant throw IllegalArgumentException naming the enum.
     */
    static ScanSource scanTypeFromOrdinal(int ordinal)
    {
        ScanSource[] values = ScanSource.values();
        if (ordinal >= values.length)
            throw new IllegalArgumentException(String.format(Locale.US, "Internal Error: Invalid ordinal '%d' for enumeration %s",
                ordinal, ScanSource.class.getCanonicalName()));

        return values[ordinal];
    }

    /**
     * Counts a scan in the rating state on every call, including restarts from the jammer result
     * and redirect broadcasts. Demo wins over rating: demoMode true gives Demo, otherwise Rating
     * when a rating is due, otherwise None.
     */
    private void notifyAboutScanBegin(final ScanSource deviceType, final boolean demoMode, final boolean bAutoScan)
    {
        AppRatingState instance = (AppRatingState)AppRating.getInstance();
        instance.incrementScanCount();

        final LicenseType licType = demoMode
                ? LicenseType.Demo
                    : (instance.isRatingNeeded()
                        ? LicenseType.Rating
                        : LicenseType.None);


        logger.warn("notifyAboutScanBegin - begin");
        PackageManager pm = keyboard.getPackageManager();

        Intent intent = new Intent("com.procoit.kioskbrowser.APP_LAUNCH_REQUEST");
        // The launch-request broadcast is sent only if some receiver is registered for it, and
        // only then is the scan start deferred.
        boolean isBroadcastReceiverPresent = !pm.queryBroadcastReceivers(intent, 0).isEmpty();

        if (isBroadcastReceiverPresent)
        {
            keyboard.sendBroadcast(intent);
            logger.warn("notifyAboutScanBegin - sending broadcast");
        }
        logger.warn("notifyAboutScanBegin - end");

        if (isBroadcastReceiverPresent)
        {
            logger.warn("startBarCodeScannerAndNotify - scan delayed");
            // A Handler built with no arguments binds to the calling thread's Looper, so
            // DelayedScanTask runs on that thread 100 ms later with the same source, license type
            // and autoscan flag.
            Handler mainHandler = new Handler();
            Runnable run = new DelayedScanTask(this, deviceType, licType, bAutoScan);
            mainHandler.postDelayed(run, 100);
        }
        else
        {
            logger.warn("startBarCodeScannerAndNotify - immediately");
            startBarCodeScanner(deviceType, licType, bAutoScan);
        }
    }

    /**
     * NFC and BOTH both resolve to NFC; any other scan type uses the hardware device when one
     * exists and otherwise the camera.
     */
    protected ScanSource resolveScanType()
    {
        ScanSource ret = null;
        switch (scanConfig.getScanType())
        {
        case NFC:
        case BOTH:
            ret = ScanSource.NFC;
            break;
        default:
            ret = hasHardwareScanner()
                ? ScanSource.BARCODE_HARDWARE
                : ScanSource.BARCODE_SOFTWARE;
        }

        return ret;
    }

    boolean isAutoscanActive()
    {
        return autoscanActive;
    }

    /**
     * Returns true only when showDialog is true, the license manager is not active and the rate
     * limiter refuses; with false it returns false without checking anything.
     */
    public boolean checkAutoscanAllowed(boolean showDialog)
    {
        TApplication tapplication = (TApplication)keyboard.getApplication();
        if (showDialog && !tapplication.createLicenseManager().isActive())
            return !rateLimiter.isAllowed();

        return false;
    }

    /**
     * Stops the device, clears the static handler's link to this controller and unregisters the
     * receiver that the constructor registered four times.
     */
    void release()
    {
        disposeScanner();

        scanHandler.controller = null;
        keyboard.unregisterReceiver(eventReceiver);
    }

    /**
     * The camera path needs the CAMERA permission; without it only a short toast appears, and no
     * scan is counted and no license check runs.
     */
    protected void startScan(final ScanSource deviceID, final boolean bAutoScan)
    {
        if (deviceID == ScanSource.BARCODE_SOFTWARE
                && !GpsUtils.hasPermissions(keyboard, new String[] { Manifest.permission.CAMERA }))
        {
            Toast.makeText(keyboard, keyboard.getString(R.string.commons_toast_no_camera_permissions), Toast.LENGTH_SHORT).show();
            return;
        }

        final boolean demoMode = checkAutoscanAllowed(true);

        notifyAboutScanBegin(deviceID, demoMode, bAutoScan);
    }

    /**
     * Dispatches on the source, with licType deciding between a real scan and a jammer dialog.
     */
    void startBarCodeScanner(final ScanSource deviceId, final LicenseType licType,
        final boolean bAutoScan)
    {
        logger.warn("startBarCodeScanner - begin");

        switch (deviceId)
        {
        case BARCODE_HARDWARE:
            if (hasHardwareScanner())
            {
                if (bAutoScan)
                    setAutoscanActive();

                // Dialog ids: Demo gives 1 and Rating gives 4, both with demo true. For example
                // Rating gives a jammer dialog 4 with destination BARCODE_HARDWARE and no wait
                // time, because -1 suppresses that extra.
                int dialogId = 2;
                boolean demo = false;
                switch (licType)
                {
                    case Demo:
                        demo = true;
                        dialogId = 1;
                        break;
                    case Rating:
                        demo = true;
                        dialogId = 4;
                        break;
                    default:
                        if (scanner instanceof ArborGladiusScanner
                                && license.getState() == LicenseStatus.VALID)
                        {
                            demo = checkAutoscanAllowed(false);
                        }
                        else
                        {
                            dialogId = 0;
                        }
                        break;
                }

                if (demo)
                    showJammerDialog(dialogId, ScanSource.BARCODE_HARDWARE, -1);
                else
                {
                    // The setting is in seconds and the device takes milliseconds, so a setting of
                    // 10 gives 10000; passing this controller routes results to onScanResult.
                    int timeout = scanConfig.getHardScannerAutoStop() * 1000;
                    ((ArborGladiusScanner)scanner).startScanner(timeout, ScanDeviceController.this);
                }
            }
            else
            {
                // With no hardware device the hardware request falls back to the camera path with
                // the same license type.
                startSoftwareScanner(licType, bAutoScan);
            }
            break;
        case BARCODE_SOFTWARE:
            startSoftwareScanner(licType, bAutoScan);
            break;
        case EXTERNAL_ACTION:
            // Without external action enabled only a long toast appears; with it, the wrapper
            // activity gets the license extras and DEVICE set to EXTERNAL_ACTION, and the keyboard
            // is hidden before it starts.
            if (keyboardConfiguration.isExternalActionEnabled())
            {
                Intent intent = new Intent(keyboard, ScanDeviceWrapperActivity.class);
                applyScanExtras(intent, licType);
                intent.putExtra("DEVICE", ScanSource.EXTERNAL_ACTION);

                keyboard.hideKeyboard();
                keyboard.startActivity(intent);
            }
            else
            {
                Toast.makeText(keyboard, keyboard.getString(R.string.barcodekbd_no_external_scanner), Toast.LENGTH_LONG).show();
            }
            break;
        case NFC:
            // Demo shows jammer dialog 1 with a wait time of 5, Rating shows dialog 4 with 0, and
            // None opens the NFC reader in a new, cleared task.
            switch (licType)
            {
            case Demo:
                showJammerDialog(1, ScanSource.NFC, 5);
                break;
            case Rating:
                showJammerDialog(4, ScanSource.NFC, 0);
                break;
            default:
                Intent intent = new Intent(keyboard, NFCReaderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                keyboard.startActivity(intent);
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing but show a toast when no camera is available. An internal scanner choice
     * supplies its own launch intent, whose action is replaced by "DUMMY"; any other choice goes
     * through the wrapper activity. Autoscan is switched on in the suggestion strip before
     * launching.
     */
    private void startSoftwareScanner(final LicenseType licType, final boolean bAutoScan)
    {
        if (FileUtils.isCameraAvailable(keyboard))
        {
            if (bAutoScan)
                autoscanActive = true;

            ScannerChoice choice = scanConfig.getCameraConfig().getScanner();
            applyAutoscanEnabled(true);

            Intent intent;
            if (choice instanceof InternalScannerChoice)
            {
                intent = choice.createLaunchIntent(keyboard);
                intent.setAction("DUMMY");
            }
            else
            {
                intent = new Intent(keyboard, ScanDeviceWrapperActivity.class);
            }

            if (characterSet != null)
                intent.putExtra("CHARACTER_SET", characterSet);

            intent.putExtra("DEVICE", ScanSource.BARCODE_SOFTWARE);

            keyboard.hideKeyboard();

            applyScanExtras(intent, licType);

            keyboard.startActivity(intent);
        }
        else
        {
            Toast.makeText(keyboard, keyboard.getString(R.string.barcodekbd_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Casts without a check, so callers must first confirm a device exists, for example through
     * hardwareSupports. A scan starts only when the port is closed and the deadline has passed.
     */
    void handleHardwareKey(KeyEvent event)
    {
        ArborGladiusScanner dev = (ArborGladiusScanner)scanner;

        if (!dev.isPortOpen() && scanDeadline < SystemClock.uptimeMillis())
        {
            // The key's event time is already in the past on the same uptime clock, so by itself
            // it blocks nothing; it only makes the deadline positive so that onScanResult will
            // extend it. For example, a key at 5000 followed by a result at 6000 with a 3 s delay
            // gives a deadline of 9000.
            scanDeadline = event.getEventTime();
            startScan(ScanSource.BARCODE_HARDWARE, false);
        }
    }

    /**
     * None leaves dialog 0 and demo false. setFlags replaces any flags the intent already had,
     * including those from an internal scanner's launch intent.
     */
    private void applyScanExtras(Intent intent, LicenseType licType)
    {
        int dialogId = 0;
        boolean demo = false;
        switch (licType)
        {
        case Demo:
            demo = true;
            dialogId = 1;
            break;
        case Rating:
            demo = true;
            dialogId = 4;
            break;
        default:
            break;
        }

        intent.putExtra("PARAM_DIALOG", dialogId);
        intent.putExtra("demo", demo);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * The destination travels as an ordinal and comes back as RETURN_DESTINATION; a negative time
     * leaves out the PARAM_WAITTIME extra.
     */
    protected void showJammerDialog(int dialogId, ScanSource destination, int time)
    {
        Intent intent = new Intent(keyboard, DemoJammerActivity.class);

        intent.putExtra("PARAM_DIALOG", dialogId);
        intent.putExtra("PARAM_DESTINATION", destination.ordinal());

        if (time >= 0)
            intent.putExtra("PARAM_WAITTIME", time);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        keyboard.startActivity(intent);

        logger.warn("showJammerDialog -- started");
    }

    protected void onReceiveEvent(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // An intent without an action is treated as a scan result.
        if (action == null)
            action = BarcodeBroadcast.scannedAction;

        if (action.equals(BarcodeBroadcast.scannedAction))
        {
            if (bundle != null)
            {
                ScanDataResolver result = bundle.getParcelable(BarcodeBroadcast.scanDataExtra);
                ScanSource deviceID = (ScanSource)bundle.getSerializable(BarcodeBroadcast.deviceTypeExtra);

                logger.warn2("***** onReceiveEvent-ACTION_SCANNED: '%s'", result == null ? null : ((ScanData)result).getDefaultString());

                // Handed to the static handler with no delay; a bundle without the extras passes
                // null values through.
                scanHandler.scheduleSend(deviceID, result, 0L);
            }
        }
        else if (action.equals(BarcodeBroadcast.canceledAction))
        {
            IBinder token = keyboard.getWindowToken();
            // The dialog appears only during autoscan and only when the keyboard has a window
            // token, which is attached so the dialog can show over the keyboard window.
            if (autoscanActive && token != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.barcodekbd_dialog_text_autoscan_canceled)
                    .setTitle(R.string.barcodekbd_dialog_title_autoscan_canceled)
                    .setPositiveButton(android.R.string.ok, new StopAutoScanListener(this));

                AlertDialog alertDialog = builder.create();
                DialogUtils.setDialogToken(alertDialog, token);

                alertDialog.show();
            }
        }
        else if (action.equals(BarcodeBroadcast.autoscanPreferenceAction))
        {
            logger.warn("++++++ m_configuration.getAutoscanPermanentEnabled()=%s",
                scanConfig.isScanAutoStart());

            applyAutoscanEnabled(scanConfig.isScanAutoStart());
        }
        else if (action.equals(BarcodeBroadcast.redirectedAction))
        {
            // A redirected scan restarts on the hardware device if one exists, else on the camera,
            // with demoMode false.
            ScanSource deviceType = hasHardwareScanner()
                ? ScanSource.BARCODE_HARDWARE
                    : ScanSource.BARCODE_SOFTWARE;

            notifyAboutScanBegin(deviceType, false, false);
        }
        else if (action.equals(SimulateKeysBroadcast.simulateKeysAction))
        {
            if (bundle != null)
            {
                ScanDataResolver scanData = bundle
                    .getParcelable(SimulateKeysBroadcast.scanDataExtra);
                // The message is delayed by 400 ms before the handler processes the simulated
                // keys.
                scanHandler
                    .sendMessageDelayed(scanHandler.obtainMessage(1002, scanData), 400);
            }
        }
        else if (action.equals(DemoJammerActivity.RESULT_ACTION))
        {
            if (bundle != null)
            {
                // After the jammer dialog the scan restarts at the returned destination with
                // demoMode false, so the type is Rating or None again depending on the rating
                // state, and another scan is counted.
                ScanSource destination = scanTypeFromOrdinal(bundle.getInt("RETURN_DESTINATION"));
                notifyAboutScanBegin(destination, false, false);
            }
        }
        else if (NetUtils.qualifiedEnumName(PasswordEvent.PASSWORD_CORRECT).equals(action))
        {
            keyboard.launchSettings();
        }
        else
            logger.warn2("Unhandled broadcast action: %s", action); // $NON-NLS-1$
    }

    /**
     * Sends the result with false, then, only if a hardware key armed the deadline, moves it to
     * now plus the configured delay in seconds times 1000; a delay of 2 at uptime 10000 gives
     * 12000.
     */
    public void onScanResult(final ScanDataResolver result)
    {
        scanResultHandler.sendResult(result, false);

        if (scanDeadline > 0)
        {
            int time = scanConfig.getHardScannerScansDelay() * 1000;
            scanDeadline = SystemClock.uptimeMillis() + time;
        }
    }

    /**
     * Enabling is refused unless autostart is on and a camera is active: the hardware scanner and
     * the strip are both switched off, and Key's flag is left unchanged. Otherwise the value goes
     * to the config, the strip and Key alike, so disabling always takes this branch.
     */
    void applyAutoscanEnabled(boolean autoscanEnabled)
    {
        SuggestionStripView viewSuggestion = keyboard.getSuggestionStripView();

        if (!(scanConfig.isScanAutoStart() && scanConfig.hasActiveCamera()) && autoscanEnabled)
        {
            scanConfig.setHardScannerEnabled(false);
            if (viewSuggestion == null)
                logger.error("viewSuggestion is NULL!!!");
            else
                viewSuggestion.setAutoscanEnabled(false);
        }
        else
        {
            scanConfig.setHardScannerEnabled(autoscanEnabled);
            if (viewSuggestion == null)
                logger.error("viewSuggestion is NULL!!!");
            else
                viewSuggestion.setAutoscanEnabled(autoscanEnabled);
            Key.setAutoscanEnabled(autoscanEnabled);
        }
    }

    /**
     * False when no device exists; otherwise the device decides whether keyCode is one of its scan
     * keys.
     */
    boolean hardwareSupports(int keyCode)
    {
        return hasHardwareScanner()
            && ((ArborGladiusScanner)scanner).isScanKey(keyCode);
    }
}
