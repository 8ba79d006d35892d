/*
 * Forwards each received broadcast, with its action and any extras, to OCService as a start
 * request, so the work runs on that service's worker thread.
 */
package com.welrenex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OCBroadcastReceiver extends BroadcastReceiver{
	@Override
    public final void onReceive(Context context, Intent intent){
        Intent serviceIntent = new Intent(context, OCService.class);
        serviceIntent.setAction(intent.getAction());
        if (intent.getExtras() != null){
            serviceIntent.putExtras(intent.getExtras());
        }
        context.startService(serviceIntent);
    }
}
