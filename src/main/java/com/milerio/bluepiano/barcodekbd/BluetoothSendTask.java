/*
 * Timer task that writes one byte array to the Bluetooth device through the shared StdIO client
 * when it runs. Any of the four checked failures from writeData becomes a sending-failed
 * notification naming the device. A missing server or client uses a separate message and is also
 * logged.
 */
package com.milerio.bluepiano.barcodekbd;

import app.device.status.ServiceNotConnectedException;
import app.device.status.DeviceNotStartedException;
import app.device.status.NoClientResultException;
import app.device.status.InvalidHandleException;

import com.milerio.android.bluepiano.full.R;

import java.util.TimerTask;

class BluetoothSendTask extends TimerTask {

    BluetoothSendTask(
            final BluetoothDeviceManager manager,
            final byte[] bytes,
            final StringBuilder message,
            final String deviceName)
    {
        this.manager = manager;
        this.bytes = bytes;
        this.message = message;
        this.deviceName = deviceName;
    }

    /**
     * The manager supplies the device handle, context and notifier. deviceHandle is read when the
     * task runs, not when it is constructed, so a handle changed in between is the one used.
     */
    final BluetoothDeviceManager manager;
    final byte[] bytes;
    /**
     * Formatted into the failure text only if sending fails, so the text shows the builder's
     * contents at that moment.
     */
    final StringBuilder message;
    final String deviceName;

    @Override
    public void run() {
        try
        {
            // Writes the whole array, from offset 0 through bytes.length.
            BluetoothDeviceManager.stdIOClient.writeData(
                    manager.deviceHandle,
                    bytes,
                    0,
                    bytes.length);
        }
        catch (InvalidHandleException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showSendingFailedNotification(notify, deviceName);
        }
        catch (ServiceNotConnectedException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showSendingFailedNotification(notify, deviceName);
        }
        catch (DeviceNotStartedException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showSendingFailedNotification(notify, deviceName);
        }
        catch (NoClientResultException e)
        {

            // Only this case is logged. Its message text leaves out the device name, though the
            // notification still receives it.
            BluetoothDeviceManager.LOG.error(e.getMessage());
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long_no_bt_server_client,
                            message);
            manager.notifier.showSendingFailedNotification(notify, deviceName);
        }
    }
}
