/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver (the old GCM client library, which no registry serves).
 * The receiver the app declares in its manifest for the push (com.google.android.c2dm.intent.RECEIVE) and
 * registration broadcasts: it starts the app's intent service, GCMIntentService in the app's package, with the
 * broadcast's intent.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the library's receiver, no wake lock is held while starting.
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
