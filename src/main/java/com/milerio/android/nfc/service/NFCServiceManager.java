package com.milerio.android.nfc.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.milerio.android.nfc.ReadSettings;
import com.milerio.android.nfc.TagSession;
import com.milerio.android.nfc.TagState;

/** Provides a light-weight service handling. */
public class NFCServiceManager {

  /**
   * List of {@link ServiceListener} clients, will be notified on refresh
   * events of the service
   */
  static ClientListHandler clients = new ClientListHandler(null);

  /** The internal service handle. */
  static NFCService service;

  /** For quick access to this class. */
  private Context context = null;

  /** To remember whether the service is bound to registered clients. */
  private boolean bound = false;

  /** The listener for the service managed here. */
  ServiceListener listener = null;

  /** The binding interface of the service managed here. */
  private ServiceConnection connection = new ManagerServiceConnection(this);

  /** Constructor */
  public NFCServiceManager(Context context, ServiceListener listener) {
    // A null listener is allowed. It is still added on bind and skipped on refresh.
    if (context == null) {
      throw new NullPointerException("No context!");
    }
    this.context = context;
    this.listener = listener;
  }

  /**
   * Returns the tag handler object from worker thread if service is running,
   * otherwise throws {@link ServiceNotConnectedException}.
   */
  public TagState getTagObject() throws ServiceNotConnectedException {
    if (service != null) {
      // The result may still be null while the service has no worker thread.
      return service.getTagObject();
    }
    throw new ServiceNotConnectedException();
  }

  /** Starts the service for this activity. */
  public void start() {
    Intent intent = new Intent(context, NFCService.class);
    // Start and stop both use startService. Stopping is signalled to onStartCommand by
    // ACTION_STOP.
    context.startService(intent);
  }

  /** Stops the service for this activity. */
  public void stop() {
    Intent intent = new Intent(context, NFCService.class);
    intent.setAction(ACTION_STOP);
    context.startService(intent);
  }

  /** Unbinds the service and all clients registered here. */
  public void unbind() {
    // Removes only the listener that bind() added, and a second call does nothing.
    if (bound) {
      clients.removeClient(listener);
      context.unbindService(connection);
      bound = false;
    }
  }

  /**
   * Forwards the request to the handler, if available.
   */
  public void applySettings(ReadSettings settings)
      throws ServiceNotConnectedException {
    if (service != null) {
      service.applySettings(settings);
    } else {
      throw new ServiceNotConnectedException();
    }
  }

  /**
   * Sets the tag object, if service is running.
   * 
   * @throws ServiceNotConnectedException
   */
  public void setTagObject(TagSession tag) throws ServiceNotConnectedException {
    if (service != null) {
      service.setTagObject(tag);
    } else {
      throw new ServiceNotConnectedException();
    }
  }

  /**
   * Binds the service for this activity.
   * 
   */
  public void bind() {
    // Each call adds the listener again, so binding twice delivers every refresh twice and leaves
    // one entry after unbind.
    clients.addClient(listener);
    Intent intent = new Intent(context, NFCService.class);
    // Connection is asynchronous. Until onServiceConnected runs, service may be null and the
    // forwarding methods throw.
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    bound = true;
  }

  /** Action string for internal use, to stop the service. */
  static final String ACTION_STOP = "com.milerio.android.nfc.STOP_SERVICE";
}
