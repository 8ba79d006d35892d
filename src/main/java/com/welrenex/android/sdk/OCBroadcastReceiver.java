package com.welrenex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OCBroadcastReceiver extends BroadcastReceiver{
	@Override
    public final void onReceive(Context context, Intent intent1){
		(new StringBuilder().append("intent1: ").append(intent1)).toString();
        Intent intent2 = new Intent(context, OCService.class);
        (new StringBuilder().append("intent2: ").append(intent1)).toString();
        intent2.setAction(intent1.getAction());
        (new StringBuilder().append("intent1 action: ").append(intent1.getAction())).toString();
        if (intent1.getExtras() != null){
            (new StringBuilder().append("intent1 extras: ").append(intent1.getExtras())).toString();
            intent2.putExtras(intent1.getExtras());
        }
        context.startService(intent2);
    }
}
