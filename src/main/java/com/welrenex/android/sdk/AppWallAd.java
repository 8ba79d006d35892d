/*
 * Full-screen activity that hosts the app wall. It fills the window with a frame and calls
 * clearAppWallPrefetched on the SDK at every creation. Only on first creation does it add a wall
 * fragment built from the launching intent's extras. Pressing back logs an ABORT event under this
 * instance's funnel id, tells the ad manager the wall was exited, and finishes.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import java.util.UUID;

public class AppWallAd extends FragmentActivity{
	private final String funnelId = UUID.randomUUID().toString();
	
	/**
	 * Builds and records one event; the remark key is added only when a remark is given, so a null
	 * remark leaves the event without it.
	 */
	static void logAppWallEvent(String action, String remark, String funnelId, Context context){
		EventData data = new EventData();
		data.setAction(action);
		data.setFunnelId(funnelId);
		if (remark != null)
			data.put("remark", remark);
		EventLogger.recordEvent(data, context);
	}
	
	@Override
	public void onBackPressed(){
		AppWallAd.logAppWallEvent("ABORT", "Back button pressed by user.", funnelId, this.getApplicationContext());
		AdManager.exitAppWall(this.getApplicationContext(), true, "User Exit");
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Id 1 is the container the fragment transaction below adds into, so the two values must
		// stay equal.
		frame.setId(1);
		this.setContentView(frame);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		WelrenexSDK.getInstance(this).clearAppWallPrefetched();
		// After a rotation the fragment manager has restored the wall already.
		if (savedInstanceState == null) {
			Bundle args = this.getIntent().getExtras();
			AppWallFragment fragment = new AppWallFragment();
			fragment.setArguments(args);
			this.getSupportFragmentManager().beginTransaction().add(1, fragment, "app_wall_fragment").commit();
		}
	}
}
