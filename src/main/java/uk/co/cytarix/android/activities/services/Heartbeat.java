/*
 * Writes a debug log line for each broadcast it receives, naming the intent's action; it keeps no
 * state and does nothing else.
 */
package uk.co.cytarix.android.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Heartbeat extends BroadcastReceiver {

    // string action to check in the intent
    public static final String HEARTBEAT = "uk.co.cytarix.android.activities.services.HEARTBEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is concatenated as the text "null".
        Log.d("ServiceHeartbeat", intent.getAction() + ".>> heart beating...");
    }
}
