package com.welrenex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OCBroadcastReceiver extends BroadcastReceiver{
	@Override
    public final void onReceive(Context context, Intent intent1){
        Intent intent2 = new Intent(context, OCService.class);
        intent2.setAction(intent1.getAction());
        if (intent1.getExtras() != null){
            intent2.putExtras(intent1.getExtras());
        }
        context.startService(intent2);
    }
}
