package com.milerio.android.vending.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;

/**
 * Internal Android BroadcastReceiver to listen billing events.
 */
public class TIabBroadcastReceiver extends BroadcastReceiver {
    
    /** Application context. */
    private Context context;
    
    /** Reference to the listener that will receive notifications */
    private BillingListener listener;

    /** Intent extra key holding the error message. */
    public static final String errorMsgKey = NetUtils.qualify(TIabBroadcastReceiver.class, "ERROR_MSG");

    /** The actual Logger implementation to use throughout */
    protected static Logger logger = IabEnvironment.LOG;
    
    public TIabBroadcastReceiver(Context context, BillingListener listener) {
        // Keeps the application context so the receiver does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }
    
    /** Registers this receiver for all billing broadcast actions. */
    public void register() {
        IntentFilter filter = new IntentFilter();
        
        // Every BillingEvent2 is registered under its qualified enum name, so onReceive can
        // parse the action back into the enum.
        for (BillingEvent2 action : BillingEvent2.values()) {
            filter.addAction(NetUtils.qualifiedEnumName(action));
        }

        context.registerReceiver(this, filter);
    }
    
    /** Unregisters this receiver. */
    public void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // swallowed so unregister can be called more than once.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // ignore error here
        }
    }
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        logger.warn("-- Broadcast Received: %s", action);
        BillingEvent2 event = (BillingEvent2) NetUtils.parseEnum(BillingEvent2.class, action);

        // Dispatch is by ordinal: ordinal 0 is the error event and ordinals 1 to 7 are forwarded,
        // so reordering BillingEvent2 changes the routing.
        switch (event.ordinal()) {
        case 0:
            // Error event
            handleError(intent);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // Forward all other events to the listener.
            if (listener != null) {
                listener.onEvent(event);
            }
            break;
        default:
            break;
        }
    }
    
    /** Passes the error message of the intent to the listener. */
    void handleError(Intent intent) {
        // The message is null when the intent carries no extra under errorMsgKey; the listener
        // receives it as is.
        String sMsg = intent.getStringExtra(errorMsgKey);
        logger.warn("-- onError: sMsg=%s", sMsg);
        logger.warn("--          m_listener=%s", listener);
        if (listener != null) {
            listener.onError(sMsg);
        }
    }
}
