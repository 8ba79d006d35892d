/*
 * Shows one full-screen web ad. Creation builds a black frame holding a hidden web view under a
 * centred spinner, and reads the ad URL, accept URL, funnel id and an optional pending intent from
 * the launching intent. Each resume loads the URL and logs DISPLAY once per ad. The page's
 * JavaScript bridge can set accepted, after which the next resume closes the activity. Finishing
 * sends the pending intent first, and the current URL survives recreation through saved state.
 */
package com.welrenex.android.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class FullScreenAd extends Activity {
	private String funnelId;
	private PendingIntent nextIntent;
	private boolean displayLogged = false;
	
	boolean accepted = false;
	WebView webView;
	String acceptUrl;
	String url = "";
	
    /**
     * Logs an event built from the intent extras: a missing adId becomes -1, a missing
     * campaignTypeId becomes "4", and any missing string field is sent as the literal text "null".
     */
    final void logEvent(String action) {
    	Bundle args = this.getIntent().getExtras();
    	EventData data = new EventData();
    	data.setAction(action);
    	data.setAdId(String.valueOf(args.getInt("adId" , -1)));
    	data.setFunnelId(this.funnelId);
    	data.setAdType("AdWall");
    	if (args.containsKey("campaignTypeId"))
    		data.setCampaignTypeId(String.valueOf(args.getInt("campaignTypeId")));
    	else
    		data.setCampaignTypeId("4");
    	String x = args.getString("advertiserName");
    	data.setAdvertiserName(x == null ? "null" : x);
    	x = args.getString("campaignName");
    	data.setCampaignName(x == null ? "null" : x);
    	x = args.getString("advertiserId");
    	data.setAdvertiserId(x == null ? "null" : x);
    	x = args.getString("campaignId");
    	data.setCampaignId(x == null ? "null" : x);
    	EventLogger.logEvent(data, this.getApplicationContext());
    }
	
	@Override
	public void finish() {
		// Every path that closes through finish (back, decline and the resume after accept) sends
		// the pending intent first; a cancelled intent is only printed and the activity still
		// closes.
		if (nextIntent != null) {
			try {
				nextIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed(){
		AdManager.exitFullScreenAd(this.getApplicationContext(), true, "User Control Exit");
		this.finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only when nothing else has set an orientation for this activity.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        FrameLayout frame = new FrameLayout(this);
        this.setContentView(frame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.setBackgroundColor(Color.BLACK);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        this.webView = new WebView(this.getApplicationContext());
        this.webView.setLayoutParams(new FrameLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.webView.setVisibility(View.INVISIBLE);
        
        ProgressBar progressBar = new ProgressBar(this.getApplicationContext());
        FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams
        		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayout.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressLayout);
        progressBar.setIndeterminate(true);
        // Page scripts reach the bridge as the global object Android, which is how accept and
        // decline calls come in.
        this.webView.addJavascriptInterface(new FullScreenAdBridge(this), "Android");
        this.acceptUrl = this.getIntent().getStringExtra("onAcceptUrl");
        this.funnelId = this.getIntent().getStringExtra("funnelId");
        frame.addView(this.webView);
        // Added after the web view, so the spinner draws on top of it.
        frame.addView(progressBar);
        if (this.getIntent() != null && this.getIntent().getExtras().containsKey("nextIntent")) {
        	this.nextIntent = this.getIntent().getParcelableExtra("nextIntent");
        } else {
        	this.nextIntent = null;
        }
        this.webView.setWebViewClient(new AdWebViewClient(this, progressBar));
        Intent args = this.getIntent();
        url = args.getStringExtra("url");
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new AdWebChromeClient(this));
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// A restored activity already logged DISPLAY before it was recreated, so the flag stops a
    	// second log; this runs after onCreate and before onResume, so the saved URL replaces the
    	// one read from the intent.
    	this.displayLogged = true;
    	if (savedInstanceState.containsKey("currentUrl"))
    		this.url = savedInstanceState.getString("currentUrl");
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	// Once the page has accepted, coming back to this activity closes it instead of reloading
    	// the ad.
    	if (this.accepted)
    		this.finish();
    	else {
    		this.webView.loadUrl(url);
	    	if (!this.displayLogged) {
		    	this.logEvent("DISPLAY");
				this.displayLogged = true;
	    	}
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    	bundle.putString("currentUrl", url);
    	super.onSaveInstanceState(bundle);
    }
}
