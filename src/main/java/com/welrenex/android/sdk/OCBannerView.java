/*
 * Shows a banner ad in a 320 by 50 dp web view centred in this frame. Each load request builds an
 * ad URL with a fresh UUID and loads it right away only if the banner is visible and attached.
 * Window visibility changes blank the web view on hide and reload or request a new ad on show. A
 * receiver for screen-off and user-present broadcasts is registered at construction and released
 * by destroy, and static helpers pass each banner event to every registered listener.
 */
package com.welrenex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.UUID;

public class OCBannerView extends FrameLayout implements View.OnTouchListener {
	public static final String ABOUTBLANK = "about:blank";
	public static final int BANNER_HEIGHT = 50;
	public static final int BANNER_WIDTH = 320;
	
	Context context;
	TermsWebView webView;
	String currentUrl;
	boolean visible;
	/**
	 * Holds OCBannerAdListener objects in the order they were added; duplicates are kept and
	 * notified once per entry.
	 */
	final ArrayList listeners;
	private BroadcastReceiver screenReceiver;
	private UrlBuilder urlBuilder;
	
	public OCBannerView(Context context) {
		this(context, null);
	}

	public OCBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listeners = new ArrayList();
		this.context = context;
		this.urlBuilder = new UrlBuilder(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimensionUtils.dpToPx(BANNER_WIDTH, this.context), 
				DimensionUtils.dpToPx(BANNER_HEIGHT, this.context));
		params.gravity = Gravity.CENTER;
		this.webView = new TermsWebView(this.context);
		this.webView.setLayoutParams(params);
		this.webView.setWebViewClient(new BannerWebViewClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new BannerWebChromeClient(this));
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setOnTouchListener(this);
		addView(webView);
		visible = this.getVisibility() == FrameLayout.VISIBLE;
		this.screenReceiver = new BannerScreenReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(this.screenReceiver, filter);
	}
	
	// Notify every registered listener about a banner event
	static void notifyBannerClicked(OCBannerView view, OCBannerView banner) {
		for (Object listener : view.listeners)
			((OCBannerAdListener) listener).onBannerClicked(banner);
	}
	
	static void notifyBannerFailed(OCBannerView view, OCBannerView banner, int reason) {
		for (Object listener : view.listeners)
			((OCBannerAdListener) listener).onBannerFailed(banner, reason);
	}
	
	static void notifyBannerLoading(OCBannerView view, OCBannerView banner) {
		for (Object listener : view.listeners)
			((OCBannerAdListener) listener).onBannerLoading(banner);
	}
	
	static void notifyBannerLoaded(OCBannerView view, OCBannerView banner) {
		for (Object listener : view.listeners)
			((OCBannerAdListener) listener).onBannerLoaded(banner);
	}
	
	public void destroy() {
		try {
			// Unregistering a receiver that is not registered throws, so the catch lets destroy
			// run more than once.
			this.context.unregisterReceiver(this.screenReceiver);
		} catch(Exception e) {
		}
		listeners.clear();
		// about:blank marks the banner as blank, so a later window show requests a fresh ad rather
		// than reloading.
		this.currentUrl = ABOUTBLANK;
		removeAllViews();
	}
	
	public void loadBannerAd() {
		currentUrl = UrlBuilder.build(UUID.randomUUID().toString());
		// A banner that shows already loads it now; else its window's showing loads it.
		if (visible && isAttachedToWindow())
			this.webView.loadUrl(currentUrl);
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes drag moves on the web view so the banner cannot be scrolled;
		// taps and other events still reach it.
		return view.getId() == webView.getId() && event.getAction() == MotionEvent.ACTION_MOVE;
	}
	
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			visible = true;
			// Trace: a hide sets currentUrl to about:blank and loads it, the next show sees
			// about:blank and requests a new ad, while a show with any other URL reloads that URL.
			if (currentUrl != null && currentUrl.equals(ABOUTBLANK)) {
				this.loadBannerAd();
				return;
			}
		} else {
			visible = false;
			this.currentUrl = ABOUTBLANK;
		}
		this.webView.loadUrl(currentUrl);
	}
	
	public void setOCBannerAdListener(OCBannerAdListener listener) {
		// Adds rather than replaces, so each call registers another listener.
		listeners.add(listener);
	}
}
