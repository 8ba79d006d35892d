/*
 * Shows the terms page in a full-screen web view and links page script to native accept and
 * decline handling. onCreate builds a black container, adds a hidden web view with a centered
 * spinner above it, and logs a funnel step event. It then wires the web view client, loads the
 * terms URL for the requested version, and enables JavaScript, DOM storage, the Android bridge and
 * the chrome client. The funnelId read from the launching intent stays in a field so the bridge
 * can attach it to the accept or decline request.
 */
package com.welrenex.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

public class TermsAndConditionsActivity extends Activity
{
    /**
     * Read from the launching intent's "funnelId" extra in onCreate, so it is null when that extra
     * is missing; the JavaScript bridge reads it when the page reports a choice.
     */
    String funnelId;

    /**
     * The recipient and cc are each wrapped in a one-element array because the EMAIL and CC extras
     * take String arrays, so a null cc still yields an array holding one null. The
     * "message/rfc822" type narrows the chooser to apps that handle email.
     */
    static Intent buildEmailIntent(String recipient, String subject, String text, String cc)
    {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{recipient});
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.CC", new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait is forced only when the manifest set no orientation.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout container = new FrameLayout(this);
        setContentView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.BLACK);

        TermsWebView webView = new TermsWebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // The web view starts invisible and the spinner is drawn over it; both are handed to
        // TermsWebViewClient.
        webView.setVisibility(View.INVISIBLE);

        final ProgressBar progress = new ProgressBar(this);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(progressParams);
        progress.setIndeterminate(true);

        container.addView(webView);
        // A FrameLayout draws later children on top, so adding the spinner second keeps it above
        // the web view.
        container.addView(progress);

        Intent intent = getIntent();
        String version = intent.getStringExtra("termsVersion");
        funnelId = intent.getStringExtra("funnelId");
        EventLogger eventLogger = AnalyticsLogger.getInstance(this).getEventLogger();
        Map data = new HashMap();
        data.put("funnelId", funnelId);
        data.put("funnelStep", "EULA_REVIEW");
        eventLogger.logEvent(this, "UserActivationStep", data);

        TermsWebViewClient viewer = new TermsWebViewClient(this, webView, progress);
        webView.setWebViewClient(viewer);
        // The new instance is discarded, so only its construction runs before the static
        // getTermsUrl lookup.
        new UrlBuilder(getApplicationContext());
        String eulaURL = UrlBuilder.getTermsUrl(version);
        webView.loadUrl(eulaURL);
        webView.getSettings().setJavaScriptEnabled(true);

        TermsJavascriptBridge bridge = new TermsJavascriptBridge(this, this);
        // Page script reaches the bridge through the global name "Android", for example
        // Android.acceptTermsAndConditions().
        webView.addJavascriptInterface(bridge, "Android");
        webView.getSettings().setDomStorageEnabled(true);
        TermsWebChromeClient chrome = new TermsWebChromeClient(this);
        webView.setWebChromeClient(chrome);
    }
}
