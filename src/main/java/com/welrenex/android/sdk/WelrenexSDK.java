/*
 * Front end of the SDK: public calls become intents with action strings that start OCService.
 * Prefetch requests queue their listeners, and the static notify methods notify each queued
 * listener once and then empty the list. The app-wall URL and the interstitial Bundle are cached
 * with expiry dates and count as prefetched only while the expiry is still in the future. Status
 * bundles fan out to the registered result receivers. Loading the class posts InitRunnable to the
 * main looper.
 */
package com.welrenex.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Process-wide entry point; one instance is created lazily by getInstance and reused, so the
 * application Context of the first Context passed is the one every later call uses, and binds.
 */
public class WelrenexSDK
{
  /**
   * Set on the first getInstance call; Context arguments passed to later calls are ignored.
   */
  private static WelrenexSDK instance = null;
  
  static {
    // The post defers InitRunnable to a later turn of the main thread's loop, so it does not run
    // during class initialization itself.
    new Handler(Looper.getMainLooper()).post(new InitRunnable());
  }

  /**
   * These hold AdPrefetchListener instances that are waiting for one outcome; callers that arrive
   * while a prefetch is pending are added here.
   */
  final ArrayList fullScreenPrefetchListeners;
  final ArrayList appWallPrefetchListeners;

  private final Context context;
  private final ArrayList resultReceivers;
  
  final Messenger serviceMessenger;
  
  String appWallPrefetchedUrl;
  Date appWallExpiry;
  Bundle interstitialData;
  Date interstitialExpiry;
  
  private final ServiceConnection serviceConnection;
  
  Messenger replyMessenger = null;

  private WelrenexSDK(Context paramContext)
  {
    this.resultReceivers = new ArrayList();
    this.fullScreenPrefetchListeners = new ArrayList();
    this.appWallPrefetchListeners = new ArrayList();
    this.serviceMessenger = new Messenger(new ServiceMessageHandler(this));
    this.serviceConnection = new ServiceConnectionImpl(this);
    
    // Keeping only the application context stops the process-wide instance from holding whichever
    // Activity or Service was passed in.
    this.context = paramContext.getApplicationContext();
    
    AnalyticsTracker.getInstance(paramContext).initialize();
    
    SharedPreferences localSharedPreferences = 
        this.context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
    
    // "firstLaunch" defaults to true, so the install event is sent only until the false flag is
    // written; commit writes it synchronously.
    if (localSharedPreferences.getBoolean("firstLaunch", true))
    {
      Intent localIntent1 = new Intent(this.context, OCService.class);
      localIntent1.setAction("LOG_APP_INSTALL");
      this.context.startService(localIntent1);
      localSharedPreferences.edit().putBoolean("firstLaunch", false).commit();
    }

    // The launch event is sent every time the instance is constructed, which happens once per
    // process.
    Intent localIntent2 = new Intent(this.context, OCService.class);
    localIntent2.setAction("LOG_APP_LAUNCH");

    this.context.startService(localIntent2);
  }

  /**
   * The error name comes from the throwable's simple class name, and the message may be null and
   * is stored as such.
   */
  static void reportError(Context paramContext, Throwable paramThrowable)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("errorCode", paramThrowable.getClass().getSimpleName());
    localHashMap.put("errorMessage", paramThrowable.getMessage());
    EventLogger localEventLogger = AnalyticsLogger.getInstance(paramContext).getEventLogger();
    localEventLogger.logEvent(paramContext, "Error", localHashMap);
  }

  /**
   * Each queued listener hears the interstitial success once, and then the list is cleared so a
   * later prefetch starts with no waiters.
   */
  static void notifyFullScreenPrefetchSuccess(WelrenexSDK sdk, Bundle data, Date expiry)
  {
    for (Object listener : sdk.fullScreenPrefetchListeners) {
      ((AdPrefetchListener)listener).onAdPrefetchSuccess(AdPrefetchListener.AD_TYPE_INTERSTITIAL);
    }
    sdk.fullScreenPrefetchListeners.clear();
  }

  static void notifyAppWallPrefetchSuccess(WelrenexSDK sdk, String url, Date expiry)
  {
    for (Object listener : sdk.appWallPrefetchListeners) {
      ((AdPrefetchListener)listener).onAdPrefetchSuccess(AdPrefetchListener.AD_TYPE_APP_WALL);
    }
    sdk.appWallPrefetchListeners.clear();
  }

  static void notifyFullScreenPrefetchFailure(WelrenexSDK sdk)
  {
    for (Object listener : sdk.fullScreenPrefetchListeners) {
      ((AdPrefetchListener)listener).onAdPrefetchFailure(AdPrefetchListener.AD_TYPE_INTERSTITIAL);
    }
    sdk.fullScreenPrefetchListeners.clear();
  }

  /**
   * A non-numeric config value makes parseLong throw NumberFormatException.
   */
  public static Long getCheckFrequency()
  {
    return Long.parseLong(ConfigReader.getValue("checkfrequency"));
  }

  public static WelrenexSDK getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new WelrenexSDK(paramContext);
    }
    return instance;
  }

  static void notifyAppWallPrefetchFailure(WelrenexSDK sdk)
  {
    for (Object listener : sdk.appWallPrefetchListeners) {
      ((AdPrefetchListener)listener).onAdPrefetchFailure(AdPrefetchListener.AD_TYPE_APP_WALL);
    }
    sdk.appWallPrefetchListeners.clear();
  }

  /**
   * Failures are printed and logged through reportError instead of being passed to the caller.
   */
  final void sendRegistrationStatus(int paramInt)
  {
    try {
      Intent localIntent = new Intent(this.context, OCService.class);
      localIntent.setAction("REGISTRATION");
      localIntent.putExtra("status", paramInt);
      this.context.startService(localIntent);
    }
    catch (Exception localException) {
      localException.printStackTrace();
      reportError(this.context, localException);
    }
  }

  /**
   * Receivers get the same Bundle in the order they registered.
   */
  final void notifyResultReceivers(Bundle paramBundle) {
    Iterator localIterator = this.resultReceivers.iterator();
    while (localIterator.hasNext()) {
      OCResultReceiver localOCResultReceiver = (OCResultReceiver)localIterator.next();
      localOCResultReceiver.onResultReceived(paramBundle);
    }
  }

  /**
   * Receivers see "Authorizing...", then "Binding." as soon as bindService returns, which may be
   * before the connection is made. Any exception from either service call instead sends
   * "Eligibility Check Failed.", even if the eligibility check was already started.
   */
  public final void authorize() {
    Bundle localBundle = new Bundle();
    localBundle.putString("status", "Authorizing...");
    notifyResultReceivers(localBundle);
    Intent localIntent1;
    try
    {
      localIntent1 = new Intent(this.context, OCService.class);
      localIntent1.setAction("ELIGIBILITY_CHECK");
      this.context.startService(localIntent1);
      Intent localIntent2 = new Intent(this.context, OCService.class);
      // BIND_AUTO_CREATE creates the service if it is not already running.
      this.context.bindService(localIntent2, 
          this.serviceConnection, 
          Context.BIND_AUTO_CREATE);
      Bundle localBundle2 = new Bundle();
      localBundle2.putString("status", "Binding.");
      notifyResultReceivers(localBundle2);
    } catch (Exception localException) {
      reportError(this.context, localException);
      localException.printStackTrace();
      Bundle localBundle1 = new Bundle();
      localBundle1.putString("status", "Eligibility Check Failed.");
      notifyResultReceivers(localBundle1);
    }
  }
  
  public void clearAppWallPrefetched() {
    this.appWallExpiry = null;
    this.appWallPrefetchedUrl = null;
  }

  public void clearInterstitialPrefetched() {
    this.interstitialExpiry = null;
    this.interstitialData = null;
  }

  /**
   * Each fragment gets a fresh random funnelId, and a valid cached URL is passed to at most one
   * fragment because the cache is cleared before returning.
   */
  public Fragment getAppWallFragment() {
    AppWallFragment localAppWallFragment = new AppWallFragment();
    Bundle localBundle = new Bundle();

    if (isAppWallPrefetched()) {
      localBundle.putString("prefetchedUrl", this.appWallPrefetchedUrl);
    }
    localBundle.putString("funnelId", UUID.randomUUID().toString());
    localAppWallFragment.setArguments(localBundle);
    clearAppWallPrefetched();
    return localAppWallFragment;
  }

  /**
   * Example: an expiry one minute ahead with the URL "x" gives true, while an empty URL or a past
   * expiry gives false.
   */
  public boolean isAppWallPrefetched() {
    return (this.appWallExpiry != null) && (this.appWallExpiry.after(new Date())) && (this.appWallPrefetchedUrl != null) && (0 < this.appWallPrefetchedUrl.length());
  }
  public boolean isInterstitialPrefetched() {
    // Valid interstitial data must hold a "url" key; other keys are not checked.
    return (this.interstitialExpiry != null) && (this.interstitialExpiry.after(new Date())) && (this.interstitialData != null) && (this.interstitialData.containsKey("url"));
  }

  /**
   * With a valid cache the listener is called back synchronously and the service is not started.
   * Otherwise, each call queues the listener and starts the service again, so a listener added
   * twice is notified twice.
   */
  public void prefetchAppWall(AdPrefetchListener paramAdPrefetchListener) {
    if ((isAppWallPrefetched()) && (this.appWallExpiry != null) && (new Date().before(this.appWallExpiry))) {
      paramAdPrefetchListener.onAdPrefetchSuccess(AdPrefetchListener.AD_TYPE_APP_WALL);
    } else {
      appWallPrefetchListeners.add(paramAdPrefetchListener);
      Intent localIntent = new Intent(this.context, OCService.class);
      localIntent.setAction("PREFETCH_APP_WALL");
      this.context.startService(localIntent);
    }
  }

  public void prefetchFullScreenAd(AdPrefetchListener paramAdPrefetchListener) {
    if ((isInterstitialPrefetched()) && (this.interstitialExpiry != null) && (new Date().before(this.interstitialExpiry))) {
      paramAdPrefetchListener.onAdPrefetchSuccess(AdPrefetchListener.AD_TYPE_INTERSTITIAL);
    } else {
      fullScreenPrefetchListeners.add(paramAdPrefetchListener);
      Intent localIntent = new Intent(this.context, OCService.class);
      localIntent.setAction("PREFETCH_EXIT_AD");
      context.startService(localIntent);
    }
  }

  public void registerForResults(OCResultReceiver paramOCResultReceiver) {
    this.resultReceivers.add(paramOCResultReceiver);
  }

  public void showAppWallAd() {
    Intent localIntent = new Intent(this.context, OCService.class);
    localIntent.setAction("AD_WALL");
    // Unlike getAppWallFragment, this leaves the cached URL in place after sending it.
    if ((isAppWallPrefetched()) && (this.appWallPrefetchedUrl != null)) {
      localIntent.putExtra("prefetchedUrl", this.appWallPrefetchedUrl);
    }
    context.startService(localIntent);
  }

  public void showFullScreenAd() {
    Intent localIntent = new Intent(this.context, OCService.class);
    localIntent.setAction("EXIT_AD");
    if (isInterstitialPrefetched()) {
      localIntent.putExtra("interstitialData", this.interstitialData);
    }
    this.context.startService(localIntent);
  }

  public void showFullScreenAd(PendingIntent paramPendingIntent) {
    Intent localIntent = new Intent(this.context, OCService.class);
    localIntent.setAction("EXIT_AD");
    // The PendingIntent goes to the service unchanged as the "nextIntent" extra, next to any valid
    // interstitial data.
    localIntent.putExtra("nextIntent", paramPendingIntent);
    if (isInterstitialPrefetched()) {
      localIntent.putExtra("interstitialData", this.interstitialData);
    }
    this.context.startService(localIntent);
  }

  public void unregisterForResults(OCResultReceiver paramOCResultReceiver) {
    // ArrayList.remove drops only the first receiver equal to the argument.
    this.resultReceivers.remove(paramOCResultReceiver);
  }
}
