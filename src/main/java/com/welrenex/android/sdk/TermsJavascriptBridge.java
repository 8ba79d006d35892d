/*
 * Receives accept and decline calls from the terms page's JavaScript and turns each into an
 * OCService request. Every method starts the service with an action and funnel step, attaching the
 * activity's funnelId, and then finishes the activity. Accepting sets RESULT_OK first, and one
 * overload also forwards the accepted types string.
 */
package com.welrenex.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

class TermsJavascriptBridge
{
    final Context mContext;
    final TermsAndConditionsActivity activity;

    TermsJavascriptBridge(TermsAndConditionsActivity activity, Context context)
    {
        this.activity = activity;
        this.mContext = context;
    }

    @JavascriptInterface
    public void acceptTermsAndConditions()
    {
        activity.setResult(Activity.RESULT_OK);
        Intent intent = new Intent(mContext, OCService.class);
        intent.setAction("ACCEPT_TERMS");
        intent.putExtra("funnelId", activity.funnelId);
        intent.putExtra("funnelStep", "EULA_ACCEPT");
        mContext.startService(intent);
        activity.finish();
    }

    /**
     * A string argument from the page is forwarded unchanged as the "acceptedTypes" extra;
     * otherwise this overload behaves like the one with no argument.
     */
    @JavascriptInterface
    public void acceptTermsAndConditions(String acceptedTypes)
    {
        activity.setResult(Activity.RESULT_OK);
        Intent intent = new Intent(mContext, OCService.class);
        intent.setAction("ACCEPT_TERMS");
        intent.putExtra("funnelId", activity.funnelId);
        intent.putExtra("funnelStep", "EULA_ACCEPT");
        intent.putExtra("acceptedTypes", acceptedTypes);
        mContext.startService(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void declineTermsAndConditions()
    {
        // No result is set here, so the activity finishes with the default RESULT_CANCELED.
        Intent intent = new Intent(mContext, OCService.class);
        intent.setAction("DECLINE_TERMS");
        intent.putExtra("funnelId", activity.funnelId);
        intent.putExtra("funnelStep", "EULA_DENY");
        mContext.startService(intent);
        activity.finish();
    }
}
