/*
 * Connects a barcode-to-keystroke keyboard to a single Bluetooth client or server device through a
 * bound StdIOClient service. bindService creates the shared client, startStdIODevice opens the
 * first stored device setting and starts it, and sendDataToBtDevice turns scanned text into
 * key-sequence bytes and writes them to the active handle. The service's callbacks arrive through
 * the package-private notify and on methods, which update the retry state and turn each event into
 * a notification or feedback tone via BluePianoNotifier. Several fields are shared across these
 * calls: deviceHandle and currentDevice for the active device, reconnectHandle, reconnecting and
 * connectAttempt for retry messages, pendingTasks for deferred removals, and connectedClients for
 * server mode. bindService must run before anything that uses stdIOClient, and only some entry
 * points return early while it is still null.
 */
package com.milerio.bluepiano.barcodekbd;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import comm.channel.DeviceSettings;
import comm.channel.DeviceState;
import app.device.status.DeviceNotStartedException;
import app.device.status.ConfigException;
import app.device.status.UnexpectedResultException;
import app.device.status.InvalidHandleException;
import app.device.status.DeviceNotStoppedException;
import app.device.status.ErrorCategory;
import app.device.status.CombinedException;
import app.device.status.StatusException;
import app.device.status.ErrorType;
import app.device.status.MissingDeviceException;
import app.device.status.NoClientResultException;
import app.device.status.DeviceNotConfiguredException;
import app.device.status.ServiceNotConnectedException;
import app.stdio.state.AdapterRegistry;
import app.stdio.state.ConnectionState;
import app.stdio.platform.ErrorResult;
import app.connection.DataSourceType;

import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.keys.DelayItem;
import com.milerio.android.barcodekbd.keys.KeyMapItem;
import com.milerio.android.barcodekbd.keys.StringItem;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.AppSnapshot;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.support.HexString;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.bluepiano.barcodekbd.feedback.BluePianoNotifier;
import com.milerio.bluepiano.barcodekbd.feedback.FeedbackResult;
import com.milerio.bluepiano.barcodekbd.feedback.FeedbackTone;
import com.milerio.bluepiano.barcodekbd.feedback.HandleTaskType;
import com.milerio.bluepiano.barcodekbd.feedback.PendingAction;
import com.milerio.bluepiano.barcodekbd.feedback.TaskHandle;
import com.milerio.bluepiano.barcodekbd.settings.StdioPreferences;
import com.milerio.bluepiano.barcodekbd.simulatekeys.SimulateKeySequence;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.stdio.android.preference.activity.BluetoothClientPreferences;
import com.milerio.stdio.android.preference.activity.BluetoothServerPreferences;
import com.milerio.stdio.android.preference.PreferencesDeviceStore;
import com.milerio.stdio.android.service.StdIOClient;
import com.milerio.stdio.android.service.StdIOListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Also listens to shared preferences, so that a change to the stored device name stops, removes
 * and restarts the device. The listener is attached by registerReceivers and detached by
 * unregisterReceivers.
 */
public class BluetoothDeviceManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A single static logger is shared by every instance.
     */
    static Logger LOG = LoggerRegistry.getLogger("TEC-IT BluePiano");

    /**
     * Large and small icon resource ids for the Bluetooth states. Within this class only the
     * warning pair is used, by notifyServiceDisconnected.
     */
    public static final int disabledIconId = R.drawable.ic_bluetooth_disabled;
    public static final int searchingIconId = R.drawable.ic_bluetooth_searching;
    public static final int warningIconId = R.drawable.ic_bluetooth_warning;

    public static final int disabledSmallIconId = R.drawable.ic_bluetooth_disabled_small;
    public static final int searchingSmallIconId = R.drawable.ic_bluetooth_searching_small;
    public static final int warningSmallIconId = R.drawable.ic_bluetooth_warning_small;

    /**
     * Created by initPreferences, which the constructor calls. It is replaced with a new notifier
     * whenever restartService re-runs initPreferences.
     */
    BluePianoNotifier notifier = null;

    /**
     * Static, so it is shared by all instances. It stays null until bindService runs, and each
     * bindService call replaces it. sendDataToBtDevice, restartDevice and
     * onSharedPreferenceChanged return early while it is null, but the other callbacks use it
     * without that check.
     */
    static StdIOClient stdIOClient = null;
    Context context;

    private SharedPreferences preferences;
    private PreferencesDeviceStore deviceSettings;
    /**
     * A value of -1 means no device is open. getDevice sets it, and removeDevice and
     * restartService reset it to -1. canSendData treats any negative value as "no device
     * configured".
     */
    int deviceHandle = -1;
    /**
     * The handle whose state changes drive the reconnecting flag in onStateChanged. It is set to
     * the active handle on every successful getDevice inside startStdIODevice.
     */
    private int reconnectHandle = -1;
    /**
     * Set to true when the reconnect handle reports STARTED or RECONNECTING, and back to false on
     * ERROR or a device-name preference change. It selects the reconnect or the first-connect
     * limits, delays and texts in the attempt and failure notifications.
     */
    private boolean reconnecting = false;
    /**
     * The last attempt number reported by notifyConnectionAttempt. notifyConnectionFailed compares
     * it with the configured attempt counts to tell an intermediate failure from the last one.
     */
    private int connectAttempt = 0;
    /**
     * Created lazily by registerReceivers. It holds each registered receiver once, however many
     * filters that receiver was registered with.
     */
    private List registeredReceivers;
    private final String appName = AppSnapshot.getInstance().getAppName();
    /**
     * The settings of the active device, paired with deviceHandle. removeDevice sets it to null.
     * onStateChanged, notifyClientConnected and the server-mode check in notifyError read it
     * without a null check, so these callbacks expect a device to have been loaded.
     */
    private DeviceSettings currentDevice;
    private StdIOListener stdIOListener;
    /**
     * The delay taken from the last DelayItem of the current send. It is reset to 0 at the start
     * of each sendDataToBtDevice call.
     */
    private long waitTime;
    private CameraKeyboard cameraKeyboard;
    /**
     * TaskHandle entries for removals that could not run because the device was not yet STOPPED.
     * onStateChanged retries them.
     */
    private List pendingTasks;
    /**
     * In server mode, FeedbackTone entries used as name and handle pairs for the connected
     * clients. While the list is empty, canSendData blocks sending in server mode.
     */
    private List connectedClients;

    /**
     * Only stores its collaborators and creates the preference-backed state. The service is not
     * bound here; bindService has to be called separately.
     */
    public BluetoothDeviceManager(Context context, StdIOListener stdIOListener, CameraKeyboard cameraKeyboard) {
        this.context = context;
        this.stdIOListener = stdIOListener;
        this.cameraKeyboard=cameraKeyboard;
        // This must run in the constructor because every callback uses notifier, pendingTasks or
        // connectedClients.
        initPreferences();
    }

    /**
     * Closes a device only when it is open and in the STOPPED state. In any other state the
     * removal is queued as a REMOVE task, which onStateChanged retries once the device reports
     * STOPPED. A negative handle is logged and ignored, and nothing is queued when the service
     * holds no devices.
     */
    private void removeDevice(int handleID) {
        try {
            if (handleID < 0) {
                LOG.error("deviceHandleID < 0");
                return;
            }
            if (stdIOClient.getDeviceCount() > 0) {
                if (stdIOClient.isOpen(handleID) &&
                        stdIOClient.getState(handleID).equals(DeviceState.STOPPED)) {
                    LOG.warn("removeDevice hanldeID=" + handleID);
                    LOG.warn("removeDevice list before=" + stdIOClient.getDeviceCount());
                    stdIOClient.closeDevice(handleID);
                    LOG.warn("removeDevice list after=" + stdIOClient.getDeviceCount());
                    // Only the active device's fields are cleared. For example, closing handle 2
                    // while deviceHandle is 3 leaves handle 3 and its settings in place.
                    if (this.deviceHandle == handleID) {
                        LOG.warn("removeDevice this.hanldeID=" + handleID);
                        this.deviceHandle = -1;
                        currentDevice = null;
                    }
                } else {
                    // The state at the moment of queueing is recorded. onStateChanged acts on the
                    // task only when a later reported state differs from this recorded one.
                    pendingTasks.add(new TaskHandle(handleID,
                            stdIOClient.getState(handleID), HandleTaskType.REMOVE));
                }
            } else {
                LOG.error("RemoveDevice - empty lists!");
            }
        } catch (InvalidHandleException | DeviceNotStoppedException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            // A ServiceNotConnectedException means the service itself stopped answering, so the user gets a
            // disconnected notification rather than a log line only.
            LOG.error(e.getMessage());
            notifier.showDisconnectedNotification(e.getMessage());
        }
    }

    /**
     * Stops the device only if it is open; a negative handle returns at once. Stop failures are
     * logged, and a lost service connection also raises the disconnected notification.
     */
    private void stopStdIODevice(int handle) {
        LOG.error("stopStdioDevice, deviceHandle=" + handle);
        if (handle < 0) {
            return;
        }
        try {
            if (stdIOClient.isOpen(handle)) {
                stdIOClient.stopDevice(handle);
            }
        } catch (InvalidHandleException | DeviceNotStartedException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            notifier.showDisconnectedNotification(e.getMessage());
        }
    }

    /**
     * Shows a notification that opens CameraKeyboardPreferences with the CALLED_FROM_NOTIFICATION
     * extra. FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code and
     * intent, so the new extras always apply.
     */
    private void notifyNoDeviceConfigured() {
        LOG.warn("GetDevices: No device setting found. No device configured!");
        Intent innerIntent = new Intent(context, CameraKeyboardPreferences.class);
        innerIntent.putExtra("CALLED_FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, innerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String errMsg = context.getResources().getString(R.string.bluepiano_notification_bt_adapter_no_device_configured);
        // The same string is passed as both the long and the short text. The handle -1 means the
        // notification is not tied to any device.
        notifier.showNoDeviceConfiguredNotification(errMsg, errMsg, pendingIntent, PendingAction.SETTINGS, -1);
    }

    /**
     * Because readAgain is false, setDefaultValues writes the defaults for the client and server
     * preference screens only if they were never applied before. It also creates a fresh notifier
     * and fresh lists, so calling it again from restartService drops any queued tasks and recorded
     * server clients.
     */
    private void initPreferences() {
        PreferenceManager.setDefaultValues(context, R.xml.pref_bluetooth_client, false);
        PreferenceManager.setDefaultValues(context, R.xml.pref_bluetooth_server, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        deviceSettings = new PreferencesDeviceStore(
                new DefaultedPreferenceStore(context, true));
        // The integer passed to the notifier is used unchanged.
        notifier = new BluePianoNotifier(context, 666666);
        pendingTasks = new ArrayList();
        connectedClients = new ArrayList();
    }

    /**
     * Probes the service with a cheap call. Only when that probe throws ServiceNotConnectedException are
     * notifications cleared, state reset and the client rebound.
     */
    protected void restartService() {
        try {
            stdIOClient.getDeviceCount();
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            LOG.warn("onServiceDisconnected: service not responding, try restart");
            handleDisconnect();
            this.deviceHandle = -1;
            initPreferences();
            stdIOClient.connect(context);
        }
    }

    /**
     * A new StdIOClient is created on every call, replacing the static instance; the listener
     * given to the constructor receives its callbacks. If the adapter state is NOT_AVAILABLE,
     * nothing is created, the adapter-unavailable notification is shown and false is returned.
     */
    boolean bindService() {
        if (AdapterRegistry.getAdapterState() != ConnectionState.NOT_AVAILABLE) {
            stdIOClient = new StdIOClient(stdIOListener);
            stdIOClient.connect(context);
            LOG.warn("stdIOLocalClient.bind");
            return true;
        } else {
            LOG.error("No BT Adapter supported by the system!");
            notifier.showAdapterUnavailableNotification();
            return false;
        }
    }

    /**
     * Requires an earlier bindService call, since stdIOClient is used without a null check.
     */
    void unbindService() {
        stdIOClient.disconnect(context);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (stdIOClient == null) {
            return;
        }
        LOG.warn("onSharedPreferenceChanged key=" + key);
        if (key.equals(StdioPreferences.device0TypeName)) {
            LOG.warn(new StringBuilder().append("BluePiano.KEY_DEVICE_TYPE changed: ").append(sharedPreferences.getString(key, "NotExist")).toString());
        }
        if (key.equals(StdioPreferences.device0Name)) {
            this.reconnecting = false;
            stopStdIODevice(deviceHandle);
            removeDevice(deviceHandle);
            // Passing -1 lets getDevice open the first stored device rather than reuse a known
            // handle.
            startStdIODevice(-1);
            LOG.warn(new StringBuilder().append("BluePiano.KEY_DEVICE0 changed: ").append(sharedPreferences.getString(key, "NotExist")).toString());
        }
    }

    /**
     * Decides whether a send may go ahead, and shows the reason when it may not. Empty data
     * produces the invalid-data notification and returns false. Otherwise each adapter state picks
     * an error text, and only READY with a valid device can return true. For example, with state
     * READY, handle 0 and a server-mode device that has no clients, errMsg takes the no-client
     * text and proceed stays false.
     */
    private boolean canSendData(String enter, String msg, String deviceName, byte[] data) throws InvalidHandleException, ServiceNotConnectedException {
        String errMsg = "";
        boolean proceed = false;
        if (data.length > 0) {
            switch (AdapterRegistry.getAdapterState()) {
                case NOT_AVAILABLE:
                    notifier.showAdapterUnavailableNotification();
                    errMsg = context.getString(R.string.bluepiano_notification_bt_adapter_not_available);
                    break;
                case DISABLED:
                    notifier.showBluetoothDisabledNotification();
                    errMsg = context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long_bt_disabled, msg);
                    break;
                case READY:
                    // A negative handle means getDevice never opened a device, so the user is sent
                    // to the settings screen.
                    if (deviceHandle < 0) {
                        notifyNoDeviceConfigured();
                        errMsg = context.getResources().getString(
                                R.string.bluepiano_notification_bt_sending_failed_long_no_device_configured, msg);
                        break;
                    } else {
                        // When currentDevice is null, this validity check is skipped and the code
                        // falls through to the client branch, which asks the service for the
                        // handle's state.
                        if (this.currentDevice != null && !this.currentDevice.isValid()) {
                            notifyNoDeviceConfigured();
                            errMsg = context.getResources().getString(
                                    R.string.bluepiano_notification_bt_sending_failed_long_no_device_configured, msg);
                            break;
                        }
                        // In server mode, readiness means at least one recorded client. In client
                        // mode it means the device state is STARTED.
                        if (this.currentDevice != null
                                && this.currentDevice.getDataSourceType() == DataSourceType.BLUETOOTH_SERVER) {
                            if (this.connectedClients.isEmpty()) {
                                errMsg = this.context.getResources().getString(
                                        R.string.bluepiano_notification_bt_sending_failed_long_no_bt_server_client, msg);
                                break;
                            } else {
                                proceed = true;
                                break;
                            }
                        } else {
                            if (this.stdIOClient.getState(this.deviceHandle) != DeviceState.STARTED) {
                                errMsg = this.context.getResources().getString(
                                        R.string.bluepiano_notification_bt_sending_failed_long, msg, deviceName);
                                break;
                            } else {
                                proceed = true;
                                break;
                            }
                        }
                    }

                // Every path in READY ends in its own break, so this branch is reached only for
                // adapter states not listed above. In that case the text is only logged and then
                // shown as a failed send.
                default:
                    errMsg = new StringBuilder().append("Fatal Error: StdIOBluetoothAdapter State=").append(AdapterRegistry.getAdapterState()).toString();
                    LOG.error(errMsg);
                    break;
            }
            // The failed-send notification is shown for every refusal, including the adapter cases
            // that have already shown their own notification.
            if (!proceed) {
                this.notifier.showSendingFailedNotification(errMsg, deviceName);
            }
        } else {
            String str = this.context.getResources().getString(R.string.bluepiano_notification_bt_invalid_data_long, enter);
            this.notifier.showInvalidDataNotification(str);
            LOG.error("sendDataToBtDevice not possible: data=" + enter);
        }

        return proceed;

    }

    /**
     * Makes sure a device is open and sets deviceHandle and currentDevice. When the service holds
     * no devices, the first stored setting is opened, but only if it is a Bluetooth client or
     * server. When at least one device exists, the requested handle is adopted if it is open;
     * otherwise the first stored setting is opened again and its new handle adopted. Exceptions
     * are logged, leaving the fields with whatever values they held at that point, which
     * startStdIODevice then checks.
     */
    private void getDevice(int deviceHandleID) {
        try {
            if (this.stdIOClient.getDeviceCount() <= 0) {
                this.currentDevice = this.deviceSettings.loadFirstDevice();
                if (this.currentDevice.getDataSourceType()
                        .equals(DataSourceType.BLUETOOTH_CLIENT)
                        || this.currentDevice.getDataSourceType()
                        .equals(DataSourceType.BLUETOOTH_SERVER)) {
                    this.deviceHandle = this.stdIOClient.openDevice(this.currentDevice);
                    // Writing the new handle into the parameter lets the next block find it open
                    // and adopt it, instead of opening a second device. For example, with 0
                    // devices and an argument of -1, the device opens, say as handle 0, and the
                    // next block reads its settings back from the service.
                    deviceHandleID = this.deviceHandle;
                } else {
                    String dev = this.context.getResources().getString(
                            R.string.bluepiano_notification_bt_not_a_bt_device_long,
                            this.currentDevice.getDataSourceType()
                                    .toString());
                    // A stored device of another data source type is not opened, and deviceHandle
                    // keeps its previous value.
                    this.notifier.showErrorTextNotification(dev, R.string.bluepiano_notification_bt_not_a_bt_device);
                    LOG.error("getDevice - no BT settings loaded");
                }
            }
            if (this.stdIOClient.getDeviceCount() >= 1) {
                if (this.stdIOClient.isOpen(deviceHandleID)) {
                    this.deviceHandle = deviceHandleID;
                    // The settings are read back from the service, so currentDevice reflects what
                    // the service holds for this handle.
                    this.currentDevice = this.stdIOClient.getSettings(deviceHandleID);
                    LOG.warn("Load device with handleID: " + deviceHandle);
                } else {
                    // This branch runs when the requested handle is unknown to the service, so
                    // the stored device is loaded and added.
                    this.currentDevice = this.deviceSettings.loadFirstDevice();
                    this.deviceHandle = this.stdIOClient.openDevice(this.currentDevice);
                    LOG.warn("Load new Device from Settings. HandleID: " + deviceHandle);
                }
            }

        } catch (ConfigException | MissingDeviceException | UnexpectedResultException | InvalidHandleException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            this.notifier.showDisconnectedNotification(e.getMessage());
        }
    }

    /**
     * Loads or opens the device through getDevice, then starts it only if it is STOPPED or ERROR.
     * A device that is already STARTED is only logged. If no handle or settings result, the
     * no-device notification is shown, and a DeviceNotConfiguredException shows the same
     * notification.
     */
    void startStdIODevice(int deviceHandleID) {
        LOG.error("startStdIODevice, deviceHandleID=" + deviceHandleID);
        try {
            getDevice(deviceHandleID);
            if (deviceHandle < 0 || this.currentDevice == null) {
                notifyNoDeviceConfigured();
                return;
            }
            // Every start points the reconnect tracking at the active handle, so its later state
            // changes update the reconnecting flag.
            reconnectHandle = deviceHandle;
            if (this.stdIOClient.isOpen(deviceHandle)) {
                if (this.stdIOClient.getState(deviceHandle).equals(DeviceState.STARTED)) {
                    LOG.error(this.currentDevice.getName() + " already running: State=" + DeviceState.STARTED);
                }
                if (stdIOClient.getState(deviceHandle).equals(DeviceState.STOPPED)
                        || stdIOClient.getState(deviceHandle).equals(DeviceState.ERROR)) {
                    // The settings are pushed to the service before starting, so the device starts
                    // with the settings held in currentDevice.
                    this.stdIOClient.reconfigureDevice(deviceHandle, this.currentDevice);
                    this.stdIOClient.startDevice(deviceHandle);
                }

            } else {
                LOG.error("No device loaded that can be started");
            }
        } catch (InvalidHandleException | DeviceNotStoppedException | UnexpectedResultException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            this.notifier.showDisconnectedNotification(e.getMessage());
        } catch (DeviceNotConfiguredException e) {
            notifyNoDeviceConfigured();
            LOG.error(e.getMessage());
        }
    }

    /**
     * Shows the disconnected warning with a broadcast pending intent using the
     * RECONNECT_SERVICE_INTENT_ACTION_STRING action. Pending intents that share request code 666
     * but have a different action, as in the reconnect notifications, are still distinct intents.
     */
    void notifyServiceDisconnected() {
        Intent reconnectIntent = new Intent("RECONNECT_SERVICE_INTENT_ACTION_STRING");
        PendingIntent pendingReconnectIntent = PendingIntent.getBroadcast(this.context, 666, reconnectIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        this.notifier
                .showNotification(R.string.bluepiano_notification_disconnected_title_old,
                        R.string.bluepiano_notification_state_disconnected_title_new,
                        R.string.bluepiano_notification_state_disconnected,
                        warningSmallIconId, warningIconId, pendingReconnectIntent, -1, null);
        LOG.error("Bluetooth Service Disconnected!");
    }

    /**
     * Reacts to the service becoming available. A DISABLED adapter goes through notifyError with
     * an ErrorResult built from a DISABLED status, the same path that onBluetoothTurnedOff uses.
     * READY starts the first stored device, and any other state is only logged.
     */
    void onServiceConnected() {
        LOG.info("Bluetooth Service Connected!");
        if (AdapterRegistry.getAdapterState() == ConnectionState.DISABLED) {
            LOG.info("Bluetooth disabled, show user notification!");
            notifyError(-1, new ErrorResult(new CombinedException(new StatusException(ConnectionState.DISABLED))));
        } else if (AdapterRegistry.getAdapterState() == ConnectionState.READY) {
            LOG.info("Bluetooth enabled, try starting device!");
            startStdIODevice(-1);
        } else {
            LOG.error(new StringBuilder().append("Bluetooth state: ").append(AdapterRegistry.getAdapterState().toString()).toString());
        }
    }

    /**
     * Builds the short and long texts from the same resource and device name; the long one also
     * carries the reason from the error result. The broadcast carries the handle, so its receiver
     * can reconnect this specific device. FLAG_UPDATE_CURRENT keeps the existing pending intent
     * and replaces its extra.
     */
    void notifyConnectionLost(int handleID, ErrorResult errorResult) {
        LOG.warn(new StringBuilder().append("Bluetooth connection lost: ").append(errorResult.getMessage2()).toString());
        try {
            String devName = context.getResources().getString(R.string.bluepiano_notification_bt_connection_lost,
                    stdIOClient.getSettings(handleID).getName());
            String msg = context.getResources().getString(R.string.bluepiano_notification_bt_connection_lost,
                    stdIOClient.getSettings(handleID).getName()) + " Grund: " + errorResult.getMessage2();
            Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
            reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", handleID);
            PendingIntent pendingReconnectIntent = PendingIntent.getBroadcast(
                    context, 666, reconnectIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notifier.showBluetoothErrorNotification(msg, devName, pendingReconnectIntent, PendingAction.RECONNECT_BT,
                    handleID);
        } catch (InvalidHandleException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            this.notifier.showDisconnectedNotification(e.getMessage());
        }
    }

    /**
     * Turns scanned text into bytes and writes them to the active device. The text goes through
     * SimulateKeySequence and KeySequenceSimulator, which produce string, key-map and delay items.
     * The bytes are collected, checked with canSendData, and then written either at once or after
     * the last delay found. It returns at once if the service client does not exist yet, and
     * reports null or empty input as invalid data.
     */
    void sendDataToBtDevice(String enter) {
        String devName;
        if (stdIOClient == null) {
            return;
        }
        waitTime = 0;
        if (enter == null || enter.isEmpty()) {
            String msg = context.getResources().getString(R.string.bluepiano_notification_bt_invalid_data_long, "Empty String");
            notifier.showInvalidDataNotification(msg);
            LOG.error("sendDataToBtDevice: data null or Empty String!");
            return;
        }
        LOG.warn("sendDataToBtDevice Data: " + enter);
        try {
            // The name is only used in messages, so a failed lookup falls back to a placeholder
            // text rather than aborting the send.
            devName = stdIOClient.getSettings(deviceHandle).getName();
        } catch (InvalidHandleException | ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            devName = "[Device Name]";
        }
        StringBuilder msg = new StringBuilder();

        List byteList = new ArrayList();

        // An empty raw scan is passed to the key-sequence builder together with the text.
        RawScanData rsd = RawScanData.create("", null);

        KeySequenceSimulator kss = KeySequenceSimulator.create(cameraKeyboard);

        List keyEventTextList = new ArrayList();

        SimulateKeySequence ks = new SimulateKeySequence(enter, keyEventTextList);
        LOG.warn(new StringBuilder().append("rules size:").append(ks.getCommandCount()).append(" keyEventTextList size=").append(keyEventTextList.size()).toString());
        List dataList = kss.buildKeySequence(ks, rsd, false, keyEventTextList).getItems();
        LOG.warn(new StringBuilder().append("dataList size=").append(dataList.size()).toString());
        // Each item adds its bytes in order. For example, a StringItem "AB" adds 0x41 0x42, and a
        // KeyMapItem whose mapping yields 0x0D adds that byte and appends its spaced hex to msg.
        for (Object item : dataList) {
            // Starting from an empty array means delay items and items of other types add no
            // bytes.
            char[] data = new char[0];
            if (item instanceof StringItem) {
                StringItem si = (StringItem) item;
                String trace = si.getText();
                LOG.warn("TextString: " + trace);
                // Each char is later cast to byte, which keeps only its low 8 bits. A char above
                // 0xFF therefore loses its high bits.
                data = si.getText().toCharArray();
                msg.append(si.getText());
            } else if (item instanceof DelayItem) {
                // Only the last delay is kept. It postpones the whole write, not the bytes that
                // follow the delay item.
                waitTime = ((DelayItem) item).getDelay();
            } else if (item instanceof KeyMapItem) {
                HexString hexMap = ((KeyMapItem) item).getMapping();
                byte[] hexBytes = hexMap.toBytes();
                data = new char[hexBytes.length];
                for (int i = 0; i < hexBytes.length; i++) {
                    // A byte is sign-extended when cast to char. For example, 0x80 (-128) becomes
                    // the char 0xFF80, and the byte cast below turns it back into 0x80, so the
                    // value survives the round trip.
                    data[i] = (char) hexBytes[i];
                }
                HexString hexStr = ((KeyMapItem) item).getMapping();
                msg.append(hexStr.toSpacedHex());
            }
            for (int i = 0; i < data.length; i++) {
                byteList.add((byte) data[i]);
            }
        }
        byte[] sendData = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            sendData[i] = (byte) byteList.get(i);
        }
        try {
            // canSendData shows its own notification when it refuses. Exceptions from its state
            // query are handled by the catches below.
            if (canSendData(enter, msg.toString(), devName, sendData)) {
                LOG.info("sendDataToBtDevice: waitTime = " + waitTime);
                if (waitTime > 0) {
                    final BluetoothSendTask btSendTask = new BluetoothSendTask(
                            this, sendData, msg, devName);
                    // A new daemon Timer is created for each delayed send and runs the task once,
                    // after waitTime milliseconds. The send task receives the manager, the bytes,
                    // the message and the device name.
                    final Timer timer = new Timer(true);
                    timer.schedule(btSendTask, waitTime);
                } else {
                    // Writes the whole array, from offset 0 with its full length, to the active
                    // handle.
                    stdIOClient.writeData(deviceHandle, sendData, 0, sendData.length);
                }
            }
        } catch (InvalidHandleException | DeviceNotStartedException e) {

            LOG.error(e.getMessage());
            String errMsg = context.getResources().getString(R.string.bluepiano_notification_bt_sending_failed_long,
                    msg, devName);
            notifier.showSendingFailedNotification(errMsg, devName);
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            notifier.showDisconnectedNotification(e.getMessage());
        } catch (NoClientResultException e) {
            LOG.error(e.getMessage());
            String errMsg = context.getResources().getString(
                    R.string.bluepiano_notification_bt_sending_failed_long_no_bt_server_client, msg);
            notifier.showSendingFailedNotification(errMsg, devName);

        }
    }

    /**
     * Turns a service error into a notification, checking in this order: adapter disabled, maximum
     * connection attempts reached, server-mode device, and everything else. Only the first
     * matching case produces its notification.
     */
    void notifyError(int handleID, ErrorResult errorResult) {
        LOG.error(new StringBuilder().append("Bluetooth Error: ").append(errorResult.getMessage2()).toString());
        if ((errorResult.getAdapterState() != null)
                && errorResult.getAdapterState().equals(ConnectionState.DISABLED)) {
            notifier.showBluetoothDisabledNotification();
        } else {
            // After the last allowed attempt, a connection-failed notification is shown. Its
            // broadcast carries the handle so the device can be reconnected.
            if (errorResult.getErrorCategory() == ErrorCategory.MAX_CONNECTION_ATTEMPTS) {
                LOG.error(new StringBuilder().append("onError: MAX_CONNECTION_ATTEMPTS: ").append(errorResult.getMessage2()).toString());
                try {
                    Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
                    reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", handleID);
                    PendingIntent pendingReconnectIntent = PendingIntent.getBroadcast(
                            context, 666, reconnectIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String msg = context.getResources().getString(
                            R.string.bluepiano_notification_bt_connection_failed_max_connection_attempts_long,
                            this.stdIOClient.getSettings(handleID).getName());
                    CharSequence smallText = context.getText(R.string.bluepiano_notification_bt_connection_failed);
                    notifier.showConnectionFailedNotification(msg, smallText, pendingReconnectIntent,
                            PendingAction.SETTINGS, handleID);
                } catch (InvalidHandleException e) {
                    LOG.error(e.getMessage());
                } catch (ServiceNotConnectedException e) {
                    LOG.error(e.getMessage());
                    notifier.showDisconnectedNotification(e.getMessage());
                }
            } else if (currentDevice.getDataSourceType() == DataSourceType.BLUETOOTH_SERVER) {
                if (errorResult.getSourceState() != null) {
                    // A missing source state skips this text notification, but the error
                    // notification below is still shown.
                    switch (errorResult.getSourceState()) {
                        case NO_CLIENT_CONNECTED:
                            String message = context.getResources().getString(R.string.bluepiano_notification_no_bt_server_client);
                            notifier.showErrorTextNotification(message, R.string.bluepiano_notification_no_bt_server_client);
                            break;
                        default:
                            notifier.showErrorTextNotification(
                                    context.getResources().getString(
                                            R.string.bluepiano_notification_bt_server_error_long, errorResult.getMessage2()),
                                    R.string.bluepiano_notification_bt_server_error);
                            break;
                    }
                }
                // In server mode, the error notification always opens the general preferences
                // screen.
                Intent innerIntent = new Intent(context, CameraKeyboardPreferences.class);
                innerIntent.putExtra("CALLED_FROM_NOTIFICATION", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        innerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifier.showBluetoothErrorNotification(errorResult.getMessage2(),
                        new StringBuilder().append("Error number ")
                                .append(errorResult.getCode()).toString(),
                        pendingIntent, PendingAction.SETTINGS, -1);
            } else {
                LOG.error(new StringBuilder().append("onError: Default: ").append(errorResult.getMessage2()).toString());
                DeviceSettings device;
                try {
                    // A failed settings lookup leaves device null, which makes the notification
                    // open the general preferences screen.
                    device = stdIOClient.getSettings(handleID);
                } catch (InvalidHandleException e) {
                    LOG.error(e.getMessage());
                    device = null;
                } catch (ServiceNotConnectedException e) {
                    notifier.showDisconnectedNotification(e.getMessage());
                    device = null;
                }
                final Intent errorIntent;
                if (device != null) {
                    // Every type other than Bluetooth client, including server, opens the server
                    // preferences screen.
                    if (device.getDataSourceType() == DataSourceType.BLUETOOTH_CLIENT) {
                        LOG.error("onError: Default: innerIntent=BluetoothClientPreferences");
                        errorIntent = new Intent(context, BluetoothClientPreferences.class);
                    } else {
                        LOG.error("onError: Default: innerIntent=BluetoothServerPreferences");
                        errorIntent = new Intent(context, BluetoothServerPreferences.class);
                    }
                } else {
                    LOG.error("onError: Default: innerIntent=CameraKeyboardPreferences");
                    errorIntent = new Intent(context, CameraKeyboardPreferences.class);
                }
                errorIntent.putExtra("CALLED_FROM_NOTIFICATION", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, errorIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifier.showBluetoothErrorNotification(errorResult.getMessage2(),
                        new StringBuilder().append("Error number ").append(errorResult.getCode()).toString(),
                        pendingIntent, PendingAction.SETTINGS, -1);
            }
        }
    }

    /**
     * Plays a neutral feedback message, then removes every recorded client whose name and handle
     * both match, so duplicate entries all go. The iterator's remove is used to avoid modifying
     * the list while iterating over it. The handle is stored in the FeedbackTone count by
     * notifyClientConnected.
     */
    void notifyClientDisconnected(int handleID, String devName) {
        LOG.warn("Bluetooth client disconnected: " + devName);
        String message = context.getResources().getString(R.string.bluepiano_notification_bt_server_client_disconnected_long, devName);
        notifier.playFeedback(message, FeedbackResult.FEEDBACK_NONE, 0);
        for (Iterator<FeedbackTone> it = connectedClients.iterator(); it.hasNext(); ) {
            FeedbackTone client = it.next();
            if (client.getText().equals(devName) && client.getCount() == handleID) {
                it.remove();
            }
        }
    }

    /**
     * Reads the pending bytes for the handle. If the read fails, data stays an empty array.
     */
    RawScanData receiveData(int handleID, int numBytes) {
        byte[] data = new byte[0];
        String dataStr = null;
        LOG.warn(new StringBuilder().append("Bluetooth: data received from: ")
                .append(handleID).append(" Bytes: ").append(numBytes).toString());
        try {
            data = stdIOClient.readData(handleID);
        } catch (DeviceNotStartedException | InvalidHandleException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            notifier.showDisconnectedNotification(e.getMessage());
        }
        // Text is produced only when the byte count matches the announced count, decoding with the
        // platform default charset. For example, if numBytes is 5 and only 3 bytes were read,
        // dataStr stays null while the 3 raw bytes are still returned.
        if (data.length == numBytes) {
            dataStr = new String(data, Charset.defaultCharset());
        } else {
            LOG.error(new StringBuilder().append("Input data not correctly read! Numbytes=").append(numBytes).append(" bytesRead=").append(data.length).toString());
        }
        RawScanData rawScanData = RawScanData.create(dataStr, data);
        return rawScanData;

    }

    /**
     * Uses the same ErrorResult built from a DISABLED status as onServiceConnected, so both reach
     * the same branch of notifyError.
     */
    void onBluetoothTurnedOff() {
        LOG.warn("BT turned off");
        notifyError(-1, new ErrorResult(
                new CombinedException(new StatusException(ConnectionState.DISABLED))));
    }

    /**
     * Plays success feedback with the byte count and device name. If the name lookup fails, an
     * empty name is used instead.
     */
    void notifyDataSent(int handleID, int numBytes) {
        String devName;
        try {
            devName = stdIOClient.getSettings(handleID).getName();
        } catch (ServiceNotConnectedException | InvalidHandleException e) {
            LOG.error(e.getMessage());
            devName = "";
        }
        String msg = context.getResources().getString(
                R.string.bluepiano_notification_bt_number_of_byte, numBytes, devName);
        notifier.playFeedback(msg, FeedbackResult.FEEDBACK_SUCCESS, 0);
        LOG.warn(new StringBuilder().append("Bluetooth: data sent to: ")
                .append(handleID).append(" Bytes: ").append(numBytes).toString());
    }

    /**
     * Does nothing until the service client exists. Otherwise it starts the first stored device
     * with -1, as the preference change does.
     */
    void restartDevice() {
        if (stdIOClient == null) {
            return;
        }
        startStdIODevice(-1);
    }

    /**
     * Runs at most one pending task first. The task must have the same handle and a recorded state
     * different from the new one. A REMOVE task runs on STOPPED and a STOP task on STARTED; the
     * task is then dropped and the method returns, skipping the reconnect bookkeeping for this
     * event. A matching task whose state condition is not met stays queued.
     */
    void onStateChanged(int handleID, DeviceState deviceState) {
        LOG.info("onStateChanged, deviceHandle=" + handleID + " DeviceState=" + deviceState);
        if (!pendingTasks.isEmpty()) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                if (((TaskHandle) pendingTasks.get(i)).getHandleId() == handleID &&
                        ((TaskHandle) pendingTasks.get(i)).getState() != deviceState) {
                    switch (((TaskHandle) pendingTasks.get(i)).getTask()) {
                        case REMOVE:
                            if (deviceState == DeviceState.STOPPED) {
                                removeDevice(handleID);
                                LOG.warn(new StringBuilder().append("HandleTask: ")
                                        .append(((TaskHandle) pendingTasks.get(i)).toString()).toString());
                                // Removing at index i is safe here because the method returns
                                // straight away instead of continuing the loop.
                                pendingTasks.remove(i);
                                return;
                            }
                            break;
                        case STOP:
                            if (deviceState == DeviceState.STARTED) {
                                stopStdIODevice(handleID);
                                LOG.warn(new StringBuilder().append("HandleTask: ")
                                        .append(((TaskHandle) pendingTasks.get(i)).toString()).toString());
                                pendingTasks.remove(i);
                                return;
                            }
                            break;
                    }
                }
            }
        }
        // Below this point currentDevice is read without a null check, so a device must be loaded
        // when a state change arrives without a pending task.
        DataSourceType deviceSettingsType = this.currentDevice.getDataSourceType();
        DataSourceType serverType = DataSourceType.BLUETOOTH_SERVER;
        LOG.warn(new StringBuilder().append("deviceID: ")
                .append(handleID).append(" State: ").append(deviceState).append(" dviceReconID: ")
                .append(this.reconnectHandle).append(" reconnecting: ").append(this.reconnecting).toString());
        // Only the reconnect handle moves the flag: STARTED and RECONNECTING set it, and ERROR
        // clears it. For example, if reconnectHandle is 0 and handle 0 reports STARTED, later
        // attempt notifications use the reconnect limits. Any other handle or state leaves the
        // flag unchanged.
        if ((handleID == this.reconnectHandle) && (deviceState.equals(DeviceState.STARTED))) {
            this.reconnecting = true;
            LOG.warn(new StringBuilder().append("Bluetooth state changed: deviceHandleID: ").append(handleID).append(" state: ")
                    .append(deviceState.toString()).append(" reconnecting: ").append(this.reconnecting).toString());
        }
        if ((handleID == this.reconnectHandle) && (deviceState.equals(DeviceState.RECONNECTING))) {
            this.reconnecting = true;
            LOG.warn(new StringBuilder().append("Bluetooth state changed: deviceHandleID: ").append(handleID).append(" state: ")
                    .append(deviceState.toString()).append(" reconnecting: ").append(this.reconnecting).toString());
        }
        if ((handleID == this.reconnectHandle) && (deviceState.equals(DeviceState.ERROR))) {
            this.reconnecting = false;
            LOG.warn(new StringBuilder().append("Bluetooth state changed: deviceHandleID: ").append(handleID).append(" state: ")
                    .append(deviceState.toString()).append(" reconnecting: ").append(this.reconnecting).toString());
        }
        LOG.warn(new StringBuilder().append("Bluetooth state changed: deviceHandleID: ").append(handleID).append(" state: ").append(deviceState.toString()).toString());
    }

    /**
     * Records the attempt number and shows progress as "attempt of maximum". The maximum is the
     * reconnect count when reconnecting is set and the connect count otherwise. If the settings
     * lookup fails, a placeholder name is used and the maximum becomes -1.
     */
    void notifyConnectionAttempt(int handleID, int attemptNum) {
        this.connectAttempt = attemptNum;
        DeviceSettings device;
        try {
            device = this.stdIOClient.getSettings(handleID);
        } catch (ServiceNotConnectedException | InvalidHandleException e) {
            LOG.error(e.getMessage());
            device = null;
        }
        String devName;
        int maxAttempts;
        if (device == null) {
            devName = "[device name]";
            maxAttempts = -1;
        } else {
            LOG.warn(new StringBuilder().append("onConnectionAttempt Reconnecting=").append(this.reconnecting).toString());
            // The choice depends only on the flag, not on the handle. For example, with
            // reconnecting true, attempt 2 and 5 reconnect attempts configured, the message is
            // formatted with 2 and 5.
            maxAttempts = this.reconnecting ? device.getReconnectAttempts() : device.getConnectAttempts();
            devName = device.getName();
        }
        LOG.warn(new StringBuilder().append("Bluetooth Connection device: ")
                .append(handleID).append(" attempt: ").append(attemptNum).toString());
        String message;
        String tickerText;
        String contentTitle;
        String numbers;
        // The reconnect ticker and titles are used only when the flag is set and this is the
        // reconnect handle. Otherwise the connect texts are shown, with the same long message
        // format.
        if ((handleID == this.reconnectHandle) && (this.reconnecting)) {
            message = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_bt_reconnect_attempts_long,
                            new Object[]{Integer.valueOf(attemptNum),
                                    Integer.valueOf(maxAttempts)});
            tickerText = this.context.getResources().getString(
                            R.string.bluepiano_notification_bt_reconnect_attempts,
                            new Object[]{devName});
            contentTitle = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_title_bt_reconnect_attempts_old,
                            new Object[]{appName});
            numbers = this.context.getResources().getString(
                            R.string.bluepiano_notification_title_bt_reconnect_attempts_new);
        } else {
            message = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_bt_reconnect_attempts_long,
                            new Object[]{Integer.valueOf(attemptNum),
                                    Integer.valueOf(maxAttempts)});
            tickerText = this.context.getResources().getString(
                    R.string.bluepiano_notification_bt_connect_attempts,
                    new Object[]{devName});
            contentTitle = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_title_bt_connect_attempts_old,
                            new Object[]{appName});
            numbers = this.context.getResources().getString(
                            R.string.bluepiano_notification_title_bt_connect_attempts_new);
        }
        this.notifier.showOnConnectionAttemptNotification(message, tickerText,
                contentTitle, numbers);
    }

    /**
     * After a failed attempt, this shows the wait until the next attempt, or nothing once the last
     * allowed attempt is reached, or a final failure. When the lookup fails, device is null and
     * the attempt-limit checks below are skipped.
     */
    void notifyConnectionFailed(int handleID, ErrorResult errorResult) {
        DeviceSettings device;
        try {
            device = this.stdIOClient.getSettings(handleID);
        } catch (ServiceNotConnectedException | InvalidHandleException e) {
            LOG.error(e.getMessage());
            device = null;
        }
        int maxAttepmts;
        String devName;
        if (device == null) {
            maxAttepmts = -1;
            devName = "[device name]";
        } else {
            // This variable receives the reconnect or connect delay, depending on reconnecting. It
            // is then shown as the second argument of the time-to-next-attempt texts.
            maxAttepmts = this.reconnecting ? device.getReconnectDelay() : device
                    .getConnectDelay();
            devName = device.getName();
        }
        String connectionTime;
        String numbers;
        String contentTitle;
        String tickerText;
        // For example, with 3 reconnect attempts configured and connectAttempt 2, a wait
        // notification is shown. When connectAttempt reaches 3, the following branch ends
        // silently.
        if ((handleID == this.reconnectHandle) && (this.reconnecting)
                && (device != null) && (device.getReconnectAttempts() > this.connectAttempt)) {
            connectionTime = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_title_bt_reconnect_attempts_old,
                            new Object[]{appName});
            numbers = this.context.getResources().getString(
                            R.string.bluepiano_notification_title_bt_reconnect_attempts_new);
            contentTitle = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_bt_reconnect_time_long,
                            new Object[]{devName,
                                    Integer.valueOf(maxAttepmts)});
            tickerText = this.context.getResources().getString(
                            R.string.bluepiano_notification_bt_reconnect_attempts,
                            new Object[]{devName});
            LOG.warn(new StringBuilder()
                    .append("Bluetooth connection failed - RECONNECTING! (device:")
                    .append(handleID).append(": ")
                    .append(errorResult.getMessage2()).toString());
            this.notifier.showTimeToNextConnectionAttemptNotification(
                    contentTitle, tickerText, connectionTime, numbers);
        } else if (((handleID == this.reconnectHandle) && (this.reconnecting))
                && (device != null) && (device.getReconnectAttempts() == this.connectAttempt)) {
            // The last reconnect attempt failed: there is no next attempt to announce.
        } else if ((errorResult.getErrorCategory() == ErrorCategory.DATASOURCE_ERROR)
                && (errorResult.getSourceState() == ErrorType.FAILED)
                && (device != null) && (device.getConnectAttempts() > this.connectAttempt)) {
            connectionTime = this.context.getResources().getString(
                            R.string.bluepiano_notification_title_bt_connect_attempts_old,
                            new Object[]{appName});
            numbers = this.context.getResources().getString(
                            R.string.bluepiano_notification_title_bt_connect_attempts_new);
            contentTitle = this.context
                    .getResources()
                    .getString(
                            R.string.bluepiano_notification_bt_connect_time_long,
                            new Object[]{devName,
                                    Integer.valueOf(maxAttepmts)});
            tickerText = this.context.getResources().getString(
                            R.string.bluepiano_notification_bt_reconnect_attempts,
                            new Object[]{devName});
            LOG.warn(new StringBuilder()
                    .append("Bluetooth connection failed - new Connecting! (device:")
                    .append(handleID).append(": ")
                    .append(errorResult.getMessage2()).toString());
            this.notifier.showTimeToNextConnectionAttemptNotification(
                    contentTitle, tickerText, connectionTime, numbers);
        } else {
            // When the last first-connect attempt fails with DATASOURCE_ERROR and FAILED, nothing
            // is shown here; all other cases fall through to the final failure notification.
            if ((errorResult.getErrorCategory() == ErrorCategory.DATASOURCE_ERROR)
                    && (errorResult.getSourceState() == ErrorType.FAILED)
                    && (device != null) && (device.getConnectAttempts() == this.connectAttempt)) {
                return;
            } else {
                LOG.error(new StringBuilder()
                        .append("Bluetooth connection failed (device:")
                        .append(handleID).append(": ")
                        .append(errorResult.getMessage2()).toString());
                LOG.warn(new StringBuilder()
                        .append("Bluetooth connection failed error:")
                        .append(errorResult.getErrorCategory().toString())
                        .append("_")
                        .append(errorResult.getSourceState().toString())
                        .toString());
                // The device name is looked up again, so a failure here is reported through the
                // catches below instead of with the placeholder.
                try {
                    String msg = this.context
                            .getResources()
                            .getString(
                                    R.string.bluepiano_notification_bt_connection_failed_long,
                                    new Object[]{this.stdIOClient
                                            .getSettings(handleID).getName()});
                    this.notifier
                            .showConnectionFailedTextNotification(msg,
                                    R.string.bluepiano_notification_bt_connection_failed);
                } catch (InvalidHandleException e) {
                    LOG.error(e.getMessage());
                } catch (ServiceNotConnectedException e) {
                    LOG.error(e.getMessage());
                    this.notifier.showDisconnectedNotification(e.getMessage());
                }
            }
        }
    }

    /**
     * Plays success feedback and clears the current notification. In server mode it also records
     * the client's name and handle, which canSendData checks and notifyClientDisconnected removes.
     * Each call adds a new entry, even for a pair that is already recorded.
     */
    void notifyClientConnected(int handleID, String devName) {
        LOG.warn("Bluetooth client connected: " + devName);
        String message = this.context.getResources().getString(
                        R.string.bluepiano_notification_bt_client_connected,
                        new Object[]{devName});
        this.notifier.playFeedback(message, FeedbackResult.FEEDBACK_SUCCESS, 0);
        this.notifier.cancelNotification();
        if (this.currentDevice.getDataSourceType() == DataSourceType.BLUETOOTH_SERVER) {
            this.connectedClients.add(new FeedbackTone(devName, handleID));
        }
    }

    /**
     * Plays success feedback with the device name and clears the notification. If the name lookup
     * throws, neither happens, because the text is built before either call.
     */
    void notifyConnectionEstablished(int handleID) {
        LOG.warn("Bluetooth connection established (deviceHandle: " + handleID + ")");
        try {
            String msg = this.context.getResources().getString(
                                    R.string.bluepiano_notification_bt_connected,
                                    new Object[]{this.stdIOClient.getSettings(handleID).getName()});
            this.notifier.playFeedback(msg, FeedbackResult.FEEDBACK_SUCCESS,
                    0);
            this.notifier.cancelNotification();
        } catch (InvalidHandleException e) {
            LOG.error(e.getMessage());
        } catch (ServiceNotConnectedException e) {
            LOG.error(e.getMessage());
            this.notifier.showDisconnectedNotification(e.getMessage());
        }
    }

    /**
     * Registers the receiver once for each filter, records it a single time, and attaches this
     * object as the preference listener. This means device-name changes are only acted on after
     * receivers have been registered.
     */
    void registerReceivers(Context context, BroadcastReceiver receiver, IntentFilter[] filters) {
        if (this.registeredReceivers == null) {
            this.registeredReceivers = new ArrayList();
        }
        for (IntentFilter filter : filters) {
            context.registerReceiver(receiver, filter);
        }
        this.registeredReceivers.add(receiver);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters each recorded receiver and detaches the preference listener, and returns if
     * nothing was ever registered. The handled receivers are collected into a separate list and
     * removed afterwards, which avoids changing the list while looping over it.
     */
    void unregisterReceivers(Context context) {
        if (this.registeredReceivers == null)
            return;
        List unregisteredReceivers = new ArrayList();
        for (Object receiver : this.registeredReceivers) {
            context.unregisterReceiver((BroadcastReceiver) receiver);
            unregisteredReceivers.add(receiver);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        this.registeredReceivers.removeAll(unregisteredReceivers);
    }

    /**
     * Logs the three stored device preferences, each with a fixed default text when missing, then
     * cancels all notifications. restartService calls this before it resets the handle and
     * rebinds.
     */
    void handleDisconnect() {
        LOG.warn(new StringBuilder().append("OnDisconnect saved value STDIO.DEVICE0: ")
                .append(preferences.getString("STDIO.DEVICE0", "ich bin nicht existent")).toString());
        LOG.warn(new StringBuilder().append("OnDisconnect saved value STDIO.BLUETOOTH_DEVICE: ")
                .append(preferences.getString("STDIO.BLUETOOTH_DEVICE", "ich bin nicht existent")).toString());
        LOG.warn(new StringBuilder().append("OnDisconnect saved value KEY_DEVICE_TYPE: ")
                .append(preferences.getString(StdioPreferences.device0TypeName, "ich bin nicht existent")).toString());
        notifier.cancelAllNotifications();
    }
}
