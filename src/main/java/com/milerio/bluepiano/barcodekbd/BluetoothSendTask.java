package com.milerio.bluepiano.barcodekbd;

import app.stdio.core.errors.ConnectionLostException;
import app.stdio.core.errors.DeviceClosedException;
import app.stdio.core.errors.NoServerClientException;
import app.stdio.core.errors.SendFailedException;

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

    final BluetoothDeviceManager manager;
    final byte[] bytes;
    final StringBuilder message;
    final String deviceName;

    @Override
    public void run() {
        try
        {
            BluetoothDeviceManager.stdIOClient.send(
                    manager.deviceHandle,
                    bytes,
                    0,
                    bytes.length);
        }
        catch (SendFailedException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showNotification(notify, deviceName);
        }
        catch (ConnectionLostException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showNotification(notify, deviceName);
        }
        catch (DeviceClosedException e)
        {
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long,
                            message,
                            deviceName);
            manager.notifier.showNotification(notify, deviceName);
        }
        catch (NoServerClientException e)
        {

            BluetoothDeviceManager.LOG.error(e.getMessage());
            String notify =
                    manager.context.getResources().getString(
                            R.string.bluepiano_notification_bt_sending_failed_long_no_bt_server_client,
                            message);
            manager.notifier.showNotification(notify, deviceName);
        }
    }
}
