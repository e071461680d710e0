package com.milerio.android.barcodekbd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 
 * Filter for the result broadcast.
 * 
 */
public class ResultBroadcastFilter extends IntentFilter {

    /**
     * Matches only broadcasts whose action equals DemoJammerActivity.RESULT_ACTION, the same
     * action sendResultBroadcast uses.
     */
    public ResultBroadcastFilter() {
        super(DemoJammerActivity.RESULT_ACTION);
    }

    /**
     * Sends the result broadcast
     * 
     * @param context
     *            Current context
     * @param result
     *            Result value
     * @param destination
     *            Destination number, -1 to omit it
     */
    static void sendResultBroadcast(Context context, int result, int destination) {
        Intent intent = new Intent(DemoJammerActivity.RESULT_ACTION);
        intent.putExtra("RETURN_RESULT", result);
        // -1 is the sentinel for "no destination", so a destination of -1 can never be sent;
        // receivers must treat a missing RETURN_DESTINATION extra as absent.
        if (destination != -1) {
            intent.putExtra("RETURN_DESTINATION", destination);
        }
        context.sendBroadcast(intent);
    }
}
