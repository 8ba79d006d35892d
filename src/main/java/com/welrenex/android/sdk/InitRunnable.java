package com.welrenex.android.sdk;

/** Loads AsyncTask on the main thread, where it must first be loaded. */
class InitRunnable implements Runnable {
	public void run() {
		try {
			// Loading the class here runs its static setup on this thread.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
