/*
 * Links WelrenexSDK to the bound OCService. On connect, it keeps a Messenger for the service's
 * binder as replyMessenger and sends message code 1 with the SDK's serviceMessenger as replyTo.
 * MessengerHandler then adds that to the service's clients. On disconnect, replyMessenger is set
 * back to null.
 */
package com.welrenex.android.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class ServiceConnectionImpl implements ServiceConnection {
	private final WelrenexSDK sdk;
	
	ServiceConnectionImpl(WelrenexSDK sdk) {
		this.sdk = sdk;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		sdk.replyMessenger = new Messenger(binder);
		// Code 1 is the value MessengerHandler checks for.
		Message message = Message.obtain(null, 1);
		message.replyTo = sdk.serviceMessenger;
		try {
			// A RemoteException is only printed, and no second attempt follows.
			sdk.replyMessenger.send(message);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {
		sdk.replyMessenger = null;
	}
}
