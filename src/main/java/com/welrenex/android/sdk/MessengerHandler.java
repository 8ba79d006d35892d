/*
 * Runs on the main looper for OCService and adds the replyTo Messenger of each message with code 1
 * to the service's clients.
 */
package com.welrenex.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessengerHandler extends Handler {
	private final OCService service;
	
	MessengerHandler(OCService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Every other message code is ignored.
		if (msg.what == 1)
			service.clients.add(msg.replyTo);
	}
}
