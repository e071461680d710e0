package com.milerio.android.nfc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.milerio.android.nfc.NfcEventListener;
import com.milerio.android.nfc.NfcReaderThread;
import com.milerio.android.nfc.ReadSettings;
import com.milerio.android.nfc.TagSession;
import com.milerio.android.nfc.TagState;

/** The service to handle the NFC interface. */
public class NFCService extends Service implements NfcEventListener {

  /** The binder for local service handling. */
  private final IBinder binder = new ServiceBinder(this);

  /** The NFC worker thread. */
  private NfcReaderThread worker = null;

  /** The registered clients handler. */
  private Handler client = null;

  /**
   * Notifies the registered client with a refresh event.
   */
  @Override public void onEvent() {
    // Event code 1 is the only value ClientListHandler turns into onRefresh calls.
    notifyClient(1);
  }

  @Override public IBinder onBind(Intent intent) {
    Log.d("NFCService", "bind service");
    return binder;
  }

  @Override public void onCreate() {
    Log.d("NFCService", "create service ----------");
    // The worker is created once per instance. Until it exists, the forwarding methods only log an
    // error.
    if (worker == null) {
      worker = new NfcReaderThread(this);
      worker.start();
    }
  }

  @Override public void onDestroy() {
    Log.d("NFCService", "destroy service ----------");
    // Dropping the client first keeps later worker events from reaching listeners.
    unregisterClient();
    if (worker != null) {
      // The reference is kept, so calls forwarded afterwards still go to the interrupted thread.
      worker.interrupt(); // stop the worker thread
    }
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent means the system restarted the service on its own.
    if (intent == null) {
      Log.d("NFCService", "auto re-start service");
    } else if (NFCServiceManager.ACTION_STOP.equals(intent.getAction())) {
      Log.d("NFCService", "stop service");
      // A service stopped while still bound keeps running until the last client unbinds.
      stopSelf();
    } else {
      Log.d("NFCService", "start service");
    }
    // If the process is killed, the system does not recreate the service without a new start
    // request.
    return Service.START_NOT_STICKY;
  }

  /**
   * Forwards the request to the handler, if available.
   */
  public synchronized void setTagObject(TagSession tag) {
    if (worker != null) {
      worker.setTagObject2(tag);
    } else {
      Log.e("NFCService", "setTagObject() -- FAILED");
    }
  }

  /**
   * Forwards the request to the handler, if available.
   */
  public synchronized TagState getTagObject() {
    if (worker != null) {
      return worker.getTagState();
    } else {
      Log.e("NFCService", "getTagObject() -- FAILED");
    }
    return null;
  }

  /**
   * Applies new settings to be used during NFC initialization.
   * 
   * @param settings New read settings.
   */
  public synchronized void applySettings(ReadSettings settings) {
    if (worker != null) {
      worker.setSettings(settings);
    } else {
      Log.e("NFCService", "applySettings() -- FAILED");
    }
  }

  /**
   * Registers the handler which receives the client notifications.
   */
  public synchronized void registerClient(Handler cb) {
    Log.d("NFCService", "registerClient()");
    client = cb;
  }

  /**
   * Unregisters the handler added by a previous call to registerClient().
   */
  public synchronized void unregisterClient() {
    Log.d("NFCService", "unregisterClient()");
    client = null;
  }

  /**
   * Notifies the client to update its view.
   */
  public synchronized void notifyClient(int event) {
    if (client != null) {
      // The message carries the event code as what and 0 in both args. It is handled on the thread
      // that owns the client handler.
      client.sendMessage(Message.obtain(null, event, 0, 0));
    }
  }
}
